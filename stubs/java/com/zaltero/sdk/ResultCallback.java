// Stand-in for the OFD SDK's ResultCallback (beside OFDViewCtrl): the result of a document
// operation (success, the document, the error code, an extra value).
package com.zaltero.sdk;

public interface ResultCallback<D, E, A> {

    void onResult(boolean success, D doc, E errorCode, A arg);
}
