/*
 * Starts the OFD SDK with a serial number and key, then opens the file at the "filePaths" extra in
 * the OFDViewCtrl. Failures are reported in three ways: a non-zero init result goes to
 * showLibraryErrorInfo, an OFDException goes to the catch toast, and a failed open reported by the
 * listener's onDocOpened shows a toast. The back icon closes the document before finishing the
 * activity.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.risenstapp.R;
import com.zaltero.sdk.OFDViewCtrl;
import com.zaltero.sdk.common.Library;
import com.zaltero.sdk.common.OFDException;
import com.zaltero.sdk.pdf.PDFDoc;

/**
 * Shows an OFD document, whose path comes from the "filePaths" intent extra, in the Zaltero view
 * control.
 */
public class ZalteroOFDActivity extends FragmentActivity implements View.OnClickListener {

	static{
		// Loads the native "rdk" library once, when the class is loaded, so it is in place before
		// Library.init runs.
		System.loadLibrary("rdk");
	}

	private static String sn = "YOUR_ZALTERO_SN";
	private static String key = "YOUR_ZALTERO_KEY";
	/**
	 * Kept static, so it holds the latest init result shared by all instances.
	 */
	private static int initErrCode = 0;

	OFDViewCtrl.IDocEventListener docListener = new OFDViewCtrl.IDocEventListener() {

		@Override
		public void onDocWillOpen() {

		}

		@Override
		public void onDocOpened(PDFDoc doc, final int errCode) {

			// A zero errCode means the document opened, so only non-zero codes produce a toast.
			if (errCode != 0) {
				Toast.makeText(ZalteroOFDActivity.this, "文档打开失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onDocWillClose(PDFDoc doc) {

		}

		@Override
		public void onDocClosed(PDFDoc doc, int errCode) {

		}

		@Override
		public void onDocWillSave(PDFDoc doc) {

		}

		@Override
		public void onDocSaved(PDFDoc doc, int errCode) {

		}
	};

	private OFDViewCtrl ofdViewCtrl ;
	private String filePaths ;
	private ImageView ivBack;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zaltero_ofd_activity);
		filePaths = getIntent().getStringExtra("filePaths");
		try {
			initErrCode = Library.init(sn, key);
			ofdViewCtrl = (OFDViewCtrl)findViewById(R.id.ofdviewer);
			// The listener is registered before openDoc so that onDocOpened reports the outcome of
			// this open.
			ofdViewCtrl.registerDocEventListener(docListener);
			if (initErrCode != 0) {
				showLibraryErrorInfo();
				// Returning here also skips the back-button setup below, whereas after a caught
				// OFDException execution continues to it.
				return;
			} else {
				// open a document
				ofdViewCtrl.openDoc(filePaths, null);
			}
		} catch (OFDException e) {
			e.printStackTrace();
			Toast.makeText(ZalteroOFDActivity.this, "文档打开失败", Toast.LENGTH_SHORT).show();
		}


		ivBack = (ImageView)findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
	}


	private void showLibraryErrorInfo() {
		if (initErrCode != 0) {
			// 7: invalid license
			if (initErrCode == 7) {
				Toast.makeText(ZalteroOFDActivity.this, "The license is invalid!", Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(ZalteroOFDActivity.this, "Failed to initialize the library!", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			// The document is closed before finish so the view control releases it while the
			// activity still exists.
			ofdViewCtrl.closeDoc();
			finish();
		}
	}
}
