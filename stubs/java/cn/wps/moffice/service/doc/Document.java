// Stand-in for the WPS Office SDK's Document: a document opened in WPS (remote interface).
package cn.wps.moffice.service.doc;

import android.os.IInterface;
import android.os.RemoteException;

public interface Document extends IInterface {

    /** WPS 应用对象 */
    IInterface getApplication() throws RemoteException;
}
