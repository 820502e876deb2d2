/*
 * Copies the bundled database asset into a directory on external storage when the service starts,
 * but only if no file is there yet. The data is written to a temporary file and renamed into
 * place, after which DataBaseManager.getInstance is called with the application context. Failures
 * are logged and not rethrown.
 */
package com.example.risenstapp.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.basiclibery.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ContactsSqliteCopyService extends Service {

	public ContactsSqliteCopyService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		sqliteCopy();
	}
	private void sqliteCopy() {
		try {
			String databaseFilenames = UtilPath.DATABASE_PATH + "/"
					+ UtilPath.DATABASE_FILENAME;
			File dir = new File(UtilPath.DATABASE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
				LogUtil.i("ReleaseDataBaseActivity",
						"dir made:" + UtilPath.DATABASE_PATH);
			} else {
				LogUtil.i("ReleaseDataBaseActivity",
						"dir exist:" + UtilPath.DATABASE_PATH);
			}
			try {
				// The copy is skipped whenever the target file exists, so an existing database is
				// left untouched.
				if (!(new File(databaseFilenames)).exists()) {
					// Writing to a .tmp sibling and then renaming keeps a half-written copy from
					// ever appearing under the final name.
					File tmpFile = new File(databaseFilenames + ".tmp");
					InputStream is = getResources().getAssets().open(
							"risendb_YH");
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(tmpFile);
						byte[] buffer = new byte[1024];
						int count = 0;
						while ((count = is.read(buffer)) > 0) {
							fos.write(buffer, 0, count);
						}
						fos.flush();
						fos.close();
						// Nulling the stream after a clean close stops the finally block from
						// closing it a second time.
						fos = null;
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException ignored) {
							}
						}
						is.close();
					}
					// A failed rename becomes an IOException, which the catch below logs.
					if (!tmpFile.renameTo(new File(databaseFilenames))) {
						throw new IOException("rename failed: " + databaseFilenames);
					}
					DataBaseManager.getInstance(getApplicationContext());
				}
			} catch (FileNotFoundException e) {
				LogUtil.e("Database", "File not found");
				e.printStackTrace();
			} catch (IOException e) {
				LogUtil.e("Database", "IO exception");
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			LogUtil.e("Database", "File not found");
		}
	}
}
