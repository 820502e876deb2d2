// Stand-in for the WPS Office SDK's PDFReader: a PDF opened in WPS (remote interface; the code
// only holds it).
package cn.wps.moffice.service.pdf;

import android.os.IInterface;

public interface PDFReader extends IInterface {
}
