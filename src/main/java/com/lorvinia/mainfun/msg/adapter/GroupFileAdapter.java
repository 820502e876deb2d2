/*
 * Fills rows for either group files (setList) or favorite files (setfList), inflating a fresh row
 * for every position. A group-file row whose cached copy exists under AndroidMobile/Cache opens
 * that copy on tap. Otherwise a tap starts a background download when the button shows the
 * download label. Its delete button sends a delete request and removes the row on the UI thread.
 * In type mode, a date header is shown above row 0 only, coordinated through the indexT field,
 * which bindView sets before dayForWeek reads it.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.risen.tclibrary.R;
import com.lorvinia.mainfun.msg.activity.GroupFileActivity;
import com.lorvinia.model.FavoriteFiles;
import com.lorvinia.model.GroupFile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GroupFileAdapter extends BaseAdapter {
	//构造更新界面，所用
	Button btn;
	/**
	 * Cast to GroupFileActivity for openFile, its map and runOnUiThread, so the adapter must be
	 * built with that activity for group-file rows.
	 */
	Context mContext;
	private List<GroupFile> list;
	//收藏界面使用
	private List<FavoriteFiles> fList;
	
	LayoutInflater layoutInflater;

	public GroupFileAdapter(Context c) {
		this.mContext = c;
		this.layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as 0. fList is checked last, so its size wins when both lists are
		// set.
		int count = 0;//相对少的方式赋值，防止空指针
		if (list != null) {
			count = list.size();
		}
		if (fList != null) {
			count = fList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public List<FavoriteFiles> getfList() {
		return fList;
	}

	public void setfList(List<FavoriteFiles> fList) {
		this.fList = fList;
	}

	/**
	 * Turns on the date header. When false, bindView hides the header on every row.
	 */
	private boolean type;
	public boolean isType() {
		return type;
	}

	public void setType(boolean type) {
		// bindView sets indexT again for each row, so only row 0 shows the time header.
		indexT = 0;
		this.type = type;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored: each call inflates a new row and holder, so no listener or label
		// carries over from an earlier row.
		ViewHolder holder = new ViewHolder();
		convertView = layoutInflater.inflate(R.layout.layout_groupfile, null);
		holder.tvFileName = (TextView) convertView
				.findViewById(R.id.tvFileName);
		holder.tvOwner = (TextView) convertView
				.findViewById(R.id.tvOwner);
		holder.btnDownload = (Button) convertView
				.findViewById(R.id.btnDownload);
		holder.btnDel = (Button) convertView
				.findViewById(R.id.btnDel);
		holder.ivFileIcon = (ImageView) convertView
				.findViewById(R.id.ivFileIcon);
		holder.tvFileSize = (TextView) convertView
				.findViewById(R.id.tvFileSize);
		holder.layoutGTime = (LinearLayout) convertView
				.findViewById(R.id.layoutGTime);
		holder.itemRl = (RelativeLayout) convertView.findViewById(R.id.itemRl);
		convertView.setTag(holder);
		bindView(holder, position);
		return convertView;
	}
	/**
	 * Holds the header state of the row before the one being bound. dayForWeek hides the header
	 * when it is unchanged, e.g. after setType(true) row 0 shows it and row 1 hides it.
	 */
	int indexT;
	private void bindView(final ViewHolder holder, final int position) {
		// Every row falls under the same header, so only row 0 follows a row without it, in
		// whatever order rows are bound.
		indexT = position == 0 ? 0 : 1;
		// The header is hidden here when not in type mode. dayForWeek changes it only in type
		// mode.
		if(!isType()){
			holder.layoutGTime.setVisibility(View.GONE);
		}
		// A non-null list selects group files. Otherwise the row is read from fList.
		if (list != null) {
			final GroupFile groupFile = list.get(position);
			// A null entry leaves the freshly inflated row with its layout defaults.
			if (groupFile == null) {
				return;
			}
			 holder.tvFileName.setText(groupFile.getFileName());
			 holder.tvOwner.setText(groupFile.getOwner());
			 // The size is shown with a "k" suffix, for example 12 becomes "12k".
			 holder.tvFileSize.setText(groupFile.getFileSize() + "k");
			 holder.ivFileIcon.setBackgroundResource(getImgId(groupFile
			 .getFileName()));
			// The local copy is looked up under the cache directory by the server-side file name.
			String	filePath = Environment.getExternalStorageDirectory()
						+ "/AndroidMobile/Cache/"
						+  groupFile
								.getFileName();

			final File file = new File(filePath);
			// Canonical paths are compared, so a name such as "../x.doc" that resolves outside the
			// cache counts as not cached. Its tap thread then returns at once.
			final boolean inCache = isInsideDir(new File(Environment.getExternalStorageDirectory(),
					"AndroidMobile/Cache"), file);
			// A date that does not parse as yyyy-MM-dd is only logged, and the header keeps the
			// state set above.
			try {
				dayForWeek(groupFile.getFilePublishTime(), holder); 
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// A cached copy exists, so the button takes the string tsxdk. A tap opens the file
			// with the text after its last dot, for example "plan.v2.docx" gives "docx".
			if (inCache && file.exists()) {
				holder.btnDownload
						.setText(mContext.getString(R.string.tsxdk));
				final String localPath = file.getPath();
				// A cached name without a dot gets no click listener.
				if (localPath.lastIndexOf(".") != -1) {
					holder.itemRl.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.startActivity(((GroupFileActivity) mContext)
									.openFile(
											localPath,
											file.getName().substring(
													file.getName().lastIndexOf(
															".") + 1,
													file.getName().length())));
						}
					});
				}
			} else {
				holder.itemRl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						 new Thread(new Runnable() {
							 
							 @Override
							 public void run() {
								 // Leaves nothing to do when the path falls outside the cache
								 // directory.
								 if (!inCache) {
									 return;
								 }
								 // The action depends on the button's current label: the download
								 // label starts a download, while the open and downloaded labels
								 // open the local file.
								 if ("下载".equals(holder.btnDownload.getText())) {
									 
									 btn = holder.btnDownload;
									 TCHttpUtil httpUtil = new TCHttpUtil();
									 ((GroupFileActivity) mContext).map.put(""+position, holder.btnDownload);
									 String filePath = groupFile.getFilePath();
									 // A path of exactly "/" becomes TCHttpUrlUtil.URL followed by
									 // the empty rest. Any other path drops its extension, for
									 // example "docs/a.pdf" becomes "docs/a".
									 if ("/".equals(filePath)) {
										 filePath = TCHttpUrlUtil.URL + groupFile.getFilePath().substring(1, groupFile.getFilePath().length());
									}else{//去掉后缀
										if (filePath.lastIndexOf(".") != -1) {
											filePath = filePath.replace(filePath.substring(filePath.lastIndexOf(".")), "");
										}
									}                                          
									 // The file is fetched from DOWNLOADURL under
									 // "ftp/groupfiles/" and saved into the cache directory under
									 // its file name.
									 httpUtil.httpDownload(TCHttpUrlUtil.DOWNLOADURL 
											 + "ftp/groupfiles/"+filePath,
											 groupFile.getFileName(),
											 "AndroidMobile/Cache",
											 groupFile.getFileSize(),
											 ""+position,
											 mContext);
								 } else if ("打开".equals(holder.btnDownload
								 .getText())
								 || "已下载".equals(holder.btnDownload
								 .getText())) {
									 mContext.startActivity(((GroupFileActivity) mContext)
											 .openFile(
													 file.getPath(),
													 file.getName()
													 .substring(
															 file.getName().lastIndexOf(".") + 1,
															 file.getName().length())));
								 }
							 }
						 }).start();
					}
				});
			}
			// 删除群文件的点击事件
			holder.btnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 new Thread(new Runnable() {
						 @Override
						 public void run() {
							 
							 btn = holder.btnDownload;
							 TCHttpUtil httpUtil = new TCHttpUtil();
							 // The request is sent off the main thread. The row is then removed on
							 // the UI thread, where the list and notifyDataSetChanged must be
							 // touched, whatever the reply says.
							 String findResult = httpUtil.httpGet(TCHttpUrlUtil.deleteFavoriteFile+"&fileid="+groupFile.getFileId());
							 ((GroupFileActivity) mContext).runOnUiThread(new Runnable() {
								 @Override
								 public void run() {
									 list.remove(groupFile);
									 notifyDataSetChanged();
								 }
							 });
						 }
					 }).start();
				}
			});
		} else {
			// Favorite rows hide the download button and get no click or delete listeners.
			final FavoriteFiles favorite = fList.get(position);
			if (favorite == null) {
				return;
			}
			 holder.tvFileName.setText(favorite.getFilename());
			 holder.tvOwner.setText(favorite.getSendername());
			 holder.tvFileSize.setText(favorite.getFilesiez() + "k");
			 holder.btnDownload.setVisibility(View.GONE);
			 holder.ivFileIcon.setBackgroundResource(getImgId(favorite
			 .getFilename()));
			try {
				dayForWeek(favorite.getSubmittime(), holder);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}

	private int getImgId(String fileName) {
		int imgFile = R.mipmap.icon_fmr;
		if (fileName == null) {
			return imgFile;
		}
		// The text after the last dot is used. A name without a dot yields the whole name, for
		// example "README" stays "README" and gets the default icon.
		String name = fileName.substring(fileName.lastIndexOf(".") + 1,
				fileName.length());
		if ("docx".equals(name) | "doc".equals(name)) {
			imgFile = R.mipmap.word;
		} else if (name.contains("xls")) {
			imgFile = R.mipmap.excel;
		} else if ("pdf".equals(name)) {
			imgFile = R.mipmap.pdf;
		} else if ("png".equals(name)) {
			imgFile = R.mipmap.icon_fpic;
		} else if ("jpg".equals(name)) {
			imgFile = R.mipmap.icon_fpic;
		} else if ("wps".equals(name)) {
			imgFile = R.mipmap.word;
		} else if ("exe".equals(name)) {
			imgFile = R.mipmap.exe;
		} else if ("ppt".equals(name) | "pptx".equals(name)) {
			imgFile = R.mipmap.ppt;
		} else if ("log".equals(name) | "txt".equals(name)) {
			imgFile = R.mipmap.txt;
		} else if ("zip".equals(name) | "rar".equals(name)) {
			imgFile = R.mipmap.rar;
		}
		return imgFile;
	}

	/**
	 * Parses timeS as yyyy-MM-dd and throws on bad input. In type mode, the header becomes visible
	 * with a fixed text only when indexT differs from 1, then indexT is set to 1. Row 0 enters
	 * with indexT 0 and shows the header, while row 3 enters with 1 and hides it.
	 */
	private String dayForWeek(String timeS, ViewHolder holder) throws Exception {
		String time = "\ufffd\ufffd\ufffd";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(sdf.parse(timeS));

		Calendar c2 = Calendar.getInstance();
		c2.setTime(new Date());

		if (isType() & false) {
			time = "\u04bb\ufffd\ufffd\u01f0";
			if(indexT!=2&isType()){
				((TextView)holder.layoutGTime.getChildAt(0)).setText("\u04bb\ufffd\ufffd\u01f0");
				holder.layoutGTime.setVisibility(View.VISIBLE);//相邻的头布局滤除
			}else{
				holder.layoutGTime.setVisibility(View.GONE);
			}
			indexT = 2;
		} else if (isType()) {
			time = "\ufffd\ufffd\ufffd";
			if(indexT!=1&isType()){
				holder.layoutGTime.setVisibility(View.VISIBLE);//相邻的头布局滤除
				((TextView)holder.layoutGTime.getChildAt(0)).setText("\ufffd\ufffd\ufffd");
			}else{
				holder.layoutGTime.setVisibility(View.GONE);
			}
			indexT = 1;
		}
		return time;
	}
	private void setLayoutTSH(String tsh){
		
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// The trailing separator stops a sibling such as "Cache2/x" from matching "Cache". A
			// failure to resolve either path counts as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Filled once per inflated row and attached as its tag.
	 */
	class ViewHolder {
		public ImageView ivFileIcon;
		public TextView tvFileName;
		public TextView tvTime;
		public TextView tvFileSize;
		public TextView tvOwner;
		public Button btnDownload;
		public Button btnDel;
		LinearLayout layoutGTime;
		RelativeLayout itemRl;
	}

	public List<GroupFile> getList() {
		return list;
	}

	/**
	 * Stored by reference, so the delete handler's list.remove changes the caller's list too.
	 */
	public void setList(List<GroupFile> list) {
		this.list = list;
	}


}
