// Stand-in for the OFD SDK's RecoveryManager: reopens a document (from its file or its bytes,
// with its password) after the SDK ran out of memory.
package com.zaltero.sdk.common;

import com.zaltero.sdk.pdf.PDFDoc;

public class RecoveryManager {

    public static PDFDoc reloadDoc(PDFDoc doc) throws OFDException {
        if (doc.getPath() != null) {
            return new PDFDoc(doc.getPath(), doc.getPassword());
        }
        return new PDFDoc(doc.getData(), doc.getPassword());
    }
}
