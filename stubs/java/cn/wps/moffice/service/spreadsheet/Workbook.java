// Stand-in for the WPS Office SDK's Workbook: a spreadsheet opened in WPS (remote interface; the
// code only holds it).
package cn.wps.moffice.service.spreadsheet;

import android.os.IInterface;

public interface Workbook extends IInterface {
}
