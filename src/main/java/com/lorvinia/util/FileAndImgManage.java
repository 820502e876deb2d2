/*
 * Keeps app files under the external storage root: it builds nested folders there, maps each of
 * three fixed categories to a folder, and returns paths of cached images, writing them first when
 * they are absent. Head images are saved from a caller's bitmap, while QR images are drawn from
 * text with ZXing into a 180 by 180 black-and-white bitmap. Every write goes through saveBitmap as
 * a JPEG. Every lookup goes through getTypeFolderPath, so asking for a path also creates its
 * folders.
 */
package com.lorvinia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 文件和图片管理，用以管理存储下来的图片和文件
 */

public class FileAndImgManage {
	final String TAG = "FileAndImgManage";
	/**
	 * Size in pixels of both the encoded QR matrix and the bitmap built from it; the pixel loop
	 * assumes the matrix has exactly these dimensions.
	 */
	final int QR_WIDTH = 180, QR_HEIGHT = 180;

	Context mContext;

	// 定义该SDK的主目录
	private String sdkPath = "";

	/**
	 * Reads the external storage root once; every folder this object makes is relative to it.
	 */
	public FileAndImgManage(Context context) {
		mContext = context;

		// 获得外部设备path
		sdkPath = Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * @param Path
	 *            建立路径，中间使用／分开
	 * @return sdcard 完整路径
	 */
	public String createFolder(String Path) {
		String root = "";
		String[] items = Path.split("/");
		// Each segment is created under the folder made for the segment before it, so
		// "AndroidMobile/Cache" makes AndroidMobile under the root and then AndroidMobile/Cache.
		// The last folder's path is returned whether or not mkdir succeeded.
		for (int i = 0; i < items.length; i++) {
			if ("".equals(root))
				root = sdkPath; // 设置根目录地址
			File fi = new File(root + "/" + items[i]);
			if (!fi.exists()) {
				fi.mkdir(); // 在该目录下创建新目录
			}
			root = fi.getPath(); // 设置新目录地址
		}
		return root;
	}

	/**
	 * 获取特定类型path
	 * 
	 * @param type
	 * @return 该类型所在的dir
	 */
	public String getTypeFolderPath(Type type) {
		String returnselt = "";
		// Type's constructor is private, so these three constants are its only instances; the
		// identity checks cover every non-null Type, and a null type yields "".
		if (type == Type.CACHE)
			returnselt = createFolder("AndroidMobile/Cache");
		else if (type == Type.HEADPORTRAIT)
			returnselt = createFolder("AndroidMobile/headportrait");
		else if (type == Type.ZXING)
			returnselt = createFolder("AndroidMobile/zxing");
		return returnselt;
	}
	
	/**
	 * 获取路径，没有就生成保存到本地
	 * @param text
	 * @param filename 文件名
	 * @return
	 */
	public String getQRPath(String text,String filename){
		// The same ".jpg" suffix is added in createImage, so both methods look up the same file.
		File file = new File(getTypeFolderPath(Type.ZXING) + "/"+ filename + ".jpg");
		if (file.exists()) {
			return file.getPath();
		}
		return createImage(text, filename);
	}

	public String getHeadPath(String filename,Bitmap bitmap) {
		File file = new File(getTypeFolderPath(Type.HEADPORTRAIT) + "/"
				+ filename);
		// An existing file is returned as is and the bitmap is not written; "" means the save
		// failed.
		if (file.exists()) {
			return file.getPath();
		}else{
			if(saveBitmap(bitmap, file.getPath())){
				return file.getPath();
			}
		}
		return "";
	}

	public String getHeadSKCPath(String filename) {
		File file = new File(getTypeFolderPath(Type.HEADPORTRAIT) + "/"
				+ filename);
		if (file.exists()) {
			return file.getPath();
		}
		return "";
	}

	/**
	 * Fixed set of folder categories compared by reference; value only feeds toString.
	 */
	public static class Type {
		String value = "";
		public static final Type HEADPORTRAIT = new Type("headportrait");
		public static final Type CACHE = new Type("cache");
		public static final Type ZXING = new Type("zxing");

		private Type(String value) {
			if (null != value)
				this.value = value;
		}

		public String toString() {
			return value;
		};
	}

	public String getTypePath(Type type) {
		return getTypeFolderPath(type);
	}

	/**
	 * 生成二维码
	 * @param text
	 * @param filename
	 */
	public String createImage(String text,String filename){
		String path = "";
		try {
			// 判断选择路径
			File file = new File(getTypeFolderPath(Type.ZXING) + "/"
					+ filename+".jpg");
			// path is set for an existing file, but the image is still re-encoded below and
			// written over it.
			if (file.exists()) {
				path = file.getPath();
			}
			QRCodeWriter writer = new QRCodeWriter();
			Log.i(TAG, "生成的文本：" + text);
			// Null or empty text returns "" before any encoding, even when the image file already
			// exists.
			if (text == null || "".equals(text) || text.length() < 1) {
				return "";
			}
			// 把输入的文本转为二维码
			BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT);
			System.out.println("w:" + martix.getWidth() + "h:"
					+ martix.getHeight());
			// Only this second matrix, encoded with a UTF-8 character set hint, is drawn; the
			// first matrix is used just for the size log.
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			QRCodeWriter writer2 = new QRCodeWriter();
			BitMatrix martix2 = writer2.encode(text, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT, hst);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (martix2.get(x, y)) {
						// Row-major index, so the module at x=5, y=2 lands at 2*180+5 = 365; set
						// modules become opaque black and the rest opaque white.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			Bitmap tobitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			tobitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			if(saveBitmap(tobitmap, file.getPath())){
				path = file.getPath();
			}
		} catch (WriterException e) {
			return "";
		}
		return path;
	}

	/**
	 * 保存图片
	 * 
	 * @param mBitmap
	 * @param path
	 */
	public boolean saveBitmap(Bitmap mBitmap, String path) {
		File f = new File(path);
		FileOutputStream fOut = null;
		try {
			if(!f.exists()){
				f.createNewFile();
			}
			fOut = new FileOutputStream(f);
			// Writes a JPEG at quality 100; true is returned only after the stream is flushed and
			// closed, and any IO failure returns false.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			return  true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
