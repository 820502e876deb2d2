/*
 * Handles HTTP access in two ways. A per-instance Apache HttpClient from createHttpClient backs
 * the GET and POST helpers; these return the body text, stream or entity only on status 200 and
 * otherwise fall back to an empty string or null. The two download methods use HttpURLConnection
 * instead: downloadFileOrImg copies synchronously into the app photo folder and broadcasts integer
 * progress, while httpDownload builds a folder chain under external storage, copies on a
 * background thread, broadcasts percent text to the "Adapter" action and then opens the file. Both
 * check their target paths with isWithinDirectory before writing.
 */
package com.lorvinia.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.TCApplication;
import com.risen.tclibrary.R;
import com.lorvinia.mainfun.msg.activity.GroupFileActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class TCHttpUtil {
	/**
	 * Each instance builds its own client when constructed; the thread-safe connection manager
	 * lets one instance serve requests from several threads.
	 */
	HttpClient httpClient = createHttpClient();

	/**
	 * Returns "" for a null uri, a non-200 status or an IOException, so callers cannot tell a
	 * failure apart from an empty body.
	 */
	public String httpGet(String uri) {
		Log.i("TCHttpUtil", uri);
		if (uri == null) {
			return "";
		}
		String responseContent = "";
		HttpGet httpGet = new HttpGet(uri);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				responseContent = EntityUtils.toString(httpResponse.getEntity());
				Log.i("TCHttpUtil", "request:" + responseContent);
			}
		} catch (IOException e) {
			responseContent = "";
		}
	
		return responseContent;
	}
	
	/**
	 * On status 200 this returns the live entity stream, which the caller must read and close;
	 * otherwise it returns null.
	 */
	public InputStream httpGetInputStream(String uri) {
		InputStream inputStream = null;
		if (uri == null) {
			return null;
		}
		HttpGet httpGet = new HttpGet(uri);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				inputStream = httpResponse.getEntity().getContent();
			}
		} catch (IOException e) {
		}
	
		return inputStream;
	}
	
	/**
	 * Returns the unread entity on status 200; it returns null for any other status or an
	 * IOException.
	 */
	public HttpEntity httpGetHttpEntity(String uri) {

		Log.i("TEST", "httpGetHttpEntity(String url)__________" + uri);
		HttpEntity httpEntity = null;
		HttpGet httpGet = new HttpGet(uri);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			Log.i("TEST", "httpResponse.getStatusLine().getStatusCode():"
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				httpEntity = httpResponse.getEntity();
			
				Log.i("TEST", "request:" + httpEntity);
			}
		} catch (IOException e) {
		}

		return httpEntity;
	}
	
	/**
	 * Sends a POST with no body and uses the same empty-string fallbacks as httpGet.
	 */
	public String httpPost(String uri) {
		Log.i("TCHttpUtil", uri);
		String responseContent = "";
		HttpPost httpPost = new HttpPost(uri);
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				responseContent = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (IOException e) {
			responseContent = "";
			System.out.println("aaaaaaaaaaaaaaaaaaaa" + "");
		}

		return responseContent;
	}
	
    /**
     * Form-encodes params as UTF-8 when they are non-null. On a non-200 status, the entity is
     * consumed so that the pooled connection can be released for reuse.
     */
    public String httpPost(String uri, List<NameValuePair> params) {    	 
    	HttpPost post = new HttpPost(uri); 
        String responseContent = "";
        try {
        	if (params != null) {
        		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        	}
        	HttpResponse httpResponse = httpClient.execute(post);
    		if (httpResponse.getStatusLine().getStatusCode() == 200) {
            	responseContent = EntityUtils.toString(httpResponse.getEntity());
            } else if (httpResponse.getEntity() != null) {
            	httpResponse.getEntity().consumeContent();
            }
		} catch (IOException e) {
		}
          
        return responseContent;    
    }  
    
    /**
     * Returns false when the target falls outside photoPath, when the status is 400 or above, or
     * on a malformed URL or I/O error; otherwise it returns true. Only the last path segment is
     * URL-encoded, so ".../files/a b.png" is requested as ".../files/a+b.png".
     */
    @SuppressWarnings("deprecation")
	public boolean downloadFileOrImg(String uri, String reourceId,
			String fileName, Context context, String fileIndex) {
		boolean downloadSuccess = true;
		try {
			// The index points past the last '/', so the kept prefix still ends with a slash.
			int slashIndex = uri.lastIndexOf("/") + 1;
			String name = uri.substring(slashIndex, uri.length());
			uri = uri.substring(0, slashIndex);
			name = URLEncoder.encode(name, "UTF-8");
			uri = uri + name;
			URL url = new URL(uri);

			HttpURLConnection httpConnection = (HttpURLConnection) url
					.openConnection();

			InputStream inputStream;
			String path = TCApplication.photoPath;
			File filefile = new File(path);
			if (!filefile.exists()) {
				filefile.mkdir();
			}
			File file = new File(path + "/" + fileName);
			// A fileName such as "../x" resolves outside the photo folder and is rejected before
			// anything is written.
			if (!isWithinDirectory(filefile, file)) {
				return false;
			}
			if (httpConnection.getResponseCode() >= 400) {
				inputStream = httpConnection.getErrorStream();
				if (inputStream != null) {
					inputStream.close();
				}
				httpConnection.disconnect();
				return false;
			} else {
				inputStream = httpConnection.getInputStream();
			}
			if (!file.exists()) {
				file.createNewFile();
			}

			OutputStream outStream = null;
			try {
				outStream = new FileOutputStream(file);

				// The content length is -1 when unknown, in which case downloadSize exceeds it
				// from the first chunk and progress reads 100. With a known length, 2048 of 4096
				// bytes gives 50.
				float contentLength = httpConnection.getContentLength();
				float downloadSize = 0;
				byte[] tmpContent = new byte[1024];
				int byteReaded = 0;
				while ((byteReaded = inputStream.read(tmpContent)) != -1) {
					outStream.write(tmpContent, 0, byteReaded);
					downloadSize += byteReaded;
					Log.i("debugdownload", downloadSize / contentLength + "");
					// broadcast the download progress for this file
					Intent intent = new Intent("ServiceSend");
					intent.putExtra("type", "ServiceProgressBar");
					// The file index travels with every progress broadcast, so receivers can tell
					// which download it belongs to.
					intent.putExtra("mapUploadIndexl", fileIndex);
					int progress = 0;
					if (downloadSize > contentLength) {
						progress = 100;
					} else {
						progress = (int) (downloadSize * 1.0f / contentLength * 1.0f * 100);
					}
					intent.putExtra("progress", progress);
					context.sendBroadcast(intent);
				}
				outStream.flush();
			} finally {
				// Streams are closed and the connection dropped even when the copy fails; an
				// IOException raised here still makes the result false.
				if (outStream != null) {
					outStream.close();
				}
				inputStream.close();
				httpConnection.disconnect();
			}
		} catch (MalformedURLException m) {
			downloadSuccess = false;
			m.printStackTrace();
		} catch (IOException e) {
			downloadSuccess = false;
			e.printStackTrace();
		}
		return downloadSuccess;
	}
	
	/**
	 * Here file is the source URL, fileUrl a '/'-separated folder path under external storage,
	 * filename the saved name, fileSize a fallback size text and btn an index echoed in every
	 * broadcast. If the target already exists, only a downloaded status is broadcast; otherwise
	 * the copy runs on a new thread and the method returns at once. Errors raised before the
	 * thread starts are printed and swallowed.
	 */
	public void httpDownload(final String file,String filename,String fileUrl, final  String fileSize,final String btn,final Context context) {
		 URL url;
		try {
			url = new URL(file);
		
		  final HttpURLConnection OpenConnection = (HttpURLConnection) url.openConnection(); 
			
		  String fileSavePath = Environment.getExternalStorageDirectory()+"";
		  File baseDir = new File(fileSavePath);
		  // Folders are created segment by segment: "a/b" creates a and then a/b, and each one
		  // must stay under the storage root.
		  for(int i=0;i<fileUrl.split("/").length;i++){
			  File fileB= new File(fileSavePath+"/"+fileUrl.split("/")[i]); 
			  if (!isWithinDirectory(baseDir, fileB)) {
				  return;
			  }
		       if (!fileB.exists()) {
		    	   fileB.mkdir();
		       }
		     fileSavePath= fileB.getPath();
		  }
		  String fileSavePathAll=fileSavePath+"/"+filename;
		
		  final File file1 = new File(fileSavePathAll);    
		  if (!isWithinDirectory(baseDir, file1)) {
			  return;
		  }
		
		  InputStream inputStream = OpenConnection.getInputStream();
		if(file1.exists()){
			System.out.println("exits");
			
			Intent intent = new Intent();
			  intent.putExtra("ft", "已下载");
			  intent.putExtra("index", btn);
			  intent.setAction("Adapter");
			  context.sendBroadcast(intent);
		}else{
			
		final FileOutputStream[] fileOutputStream = {null};
		final InputStream[] inputStream1={null};
		 Thread thread = new Thread(new Runnable() {	
			@Override
			public void run() { 
				try {
					// The thread opens its own connection and reads from that stream.
					HttpURLConnection OpenConnection = (HttpURLConnection) url.openConnection(); 
					inputStream1[0]=OpenConnection.getInputStream();     
					long totalSize=OpenConnection.getContentLength();
					  // fall back to the given size text when the server sends no length
					  if(totalSize==-1&&!"".equals(fileSize)&!"null".equals(fileSize)&!"0.0kb".equals(fileSize.toLowerCase())){
						  // Converts the size text to bytes: "1.5kb" becomes 1536, "2mb" becomes
						  // 2097152 and "300b" becomes 300; text with no unit is parsed as it
						  // stands.
						  String size=fileSize.toLowerCase();
					  if(size.toLowerCase().contains("kb")){
						  size=(long)(Double.valueOf(size.replace("kb", ""))*1024)+"";
					  }else if(size.toLowerCase().contains("mb")){
						  size=(long)(Double.valueOf(size.replace("mb", ""))*1024*1024)+"";
					  }else if(size.toLowerCase().contains("gb")){
						  size=(long)(Double.valueOf(size.replace("gb", ""))*1024*1024*1024)+"";
					  }else if(size.toLowerCase().contains("b")){
						  size=(long)Double.parseDouble(size.replace("b", ""))+"";
					  }
					  if(!"".equals(size)&!"0".equals(size)){
						  totalSize=Long.valueOf(size);
					  }}                            
					double llen=0;                      
					if(inputStream1[0]!=null){  
					fileOutputStream[0] = new FileOutputStream(file1);   
					byte[] buffer = new byte[10240];        
					int read = 0;       
					    Intent intent = new Intent();  
					while ((read = inputStream1[0].read(buffer)) != -1) {   
					   
			    	llen += read;
			    	 fileOutputStream[0].write(buffer, 0, read);
		    		  // f is a percentage with two decimals. For example, 1234 of 5000 bytes gives
		    		  // 2468 after rounding, which reads as 24.68%.
		    		  double f=llen/totalSize*10000;
		    		 
		    		  f=Math.round(f)/100.0;
		    		  intent.putExtra("ft", f+"%");
		    		  intent.putExtra("index", btn);
		    		  intent.setAction("Adapter");
		    		  context.sendBroadcast(intent);
		         
					}
					 // After the copy, the completion text from resources is broadcast and the
					 // file is opened using the extension after its last dot, so "report.pdf"
					 // passes "pdf". Context must be a GroupFileActivity for the cast.
					 intent.putExtra("ft", context.getResources().getString(R.string.tsxdk));
					  intent.putExtra("index", btn);
					  intent.setAction("Adapter");
					  GroupFileActivity activity = (GroupFileActivity) context;
					  context.startActivity(GroupFileActivity.openFile(file1.getPath(),file1.getName().substring(file1.getName().lastIndexOf(".")+1, file1.getName().length())));
					  context.sendBroadcast(intent);
					 
					}
					fileOutputStream[0].flush(); 
					if(fileOutputStream[0]!=null){
						fileOutputStream[0].close();
					}
					if(inputStream1[0]!=null){
						inputStream1[0].close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// After an IOException, both streams are closed and any errors from closing
					// them are ignored.
					try {
						if(fileOutputStream[0]!=null){
							fileOutputStream[0].close();
						}
						if(inputStream1[0]!=null){
							inputStream1[0].close();
						}
					} catch (IOException e2) {
					}
				}
			}
		});
		thread.start();
		}} catch (MalformedURLException e1) {

			e1.printStackTrace(); 
		} catch (IOException e) {
			 
			e.printStackTrace();
		}
	}
	/**
	 * Compares canonical paths so that ".." and symbolic links are resolved first. The trailing
	 * separator keeps "/data/photos2" from matching the base "/data/photos", and the base itself
	 * counts as inside. Canonicalization can throw IOException, which passes to the caller.
	 */
	private static boolean isWithinDirectory(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	/**
	 * Configures HTTP/1.1, a UTF-8 content charset, expect-continue and 30-second connect and read
	 * timeouts. It serves http on port 80 and https on port 443 with the default SSL socket
	 * factory.
	 */
	public HttpClient createHttpClient() {
		BasicHttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");

		HttpProtocolParams.setUseExpectContinue(params, true);

		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);

		return new DefaultHttpClient(conMgr, params);
	}

}
