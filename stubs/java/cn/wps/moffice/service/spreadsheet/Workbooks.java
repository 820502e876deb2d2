// Stand-in for the WPS Office SDK's Workbooks: opens spreadsheets in WPS (remote interface).
package cn.wps.moffice.service.spreadsheet;

import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;

public interface Workbooks extends IInterface {

    Intent getBookExIntent(String path, String password, Intent intent) throws RemoteException;

    Workbook waitForWorkbook(String path) throws RemoteException;
}
