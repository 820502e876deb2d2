// Stand-in for the WPS Office SDK's Documents: opens documents in WPS (remote interface).
package cn.wps.moffice.service.doc;

import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;

public interface Documents extends IInterface {

    Intent getDocumentIntent(String path, String password, Intent intent) throws RemoteException;

    Document waitForDocument(String path) throws RemoteException;
}
