// Stand-in for the WPS Office SDK's OfficeService (the AIDL interface of the service in the WPS
// app, reached by bindService). WPS is a separate app that is not installed here, so the binding
// fails as on a phone without WPS and the code's own fallback runs. Only an in-process
// implementation is taken by Stub.asInterface; WPS's remote call protocol is not part of this.
package cn.wps.moffice.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.doc.Documents;
import cn.wps.moffice.service.pdf.PDFReaders;
import cn.wps.moffice.service.presentation.Presentations;
import cn.wps.moffice.service.spreadsheet.Workbooks;

public interface OfficeService extends IInterface {

    Documents getDocuments() throws RemoteException;

    Document newDocument(String path, Intent intent) throws RemoteException;

    PDFReaders getPDFReaders() throws RemoteException;

    Presentations getPresentations() throws RemoteException;

    Workbooks getWorkbooks() throws RemoteException;

    class Stub {
        private static final String DESCRIPTOR = "cn.wps.moffice.service.OfficeService";

        public static OfficeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof OfficeService ? (OfficeService) local : null;
        }
    }
}
