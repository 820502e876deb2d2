/*
 * Lists files described by FileDesc entries, each with an icon, a name, a size and a last-change
 * time. getView inflates or reuses a row, keeping its views in a ViewHolder in the row's tag.
 * bindView then fills the row: directories get a folder icon and no size, and other files get an
 * icon that getImgId picks from the extension.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.risen.tclibrary.R;
import com.lorvinia.model.FileDesc;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TCSDKFileAdapter extends BaseAdapter{
	private List<FileDesc> list;
	Context mContext;
	LayoutInflater layoutInflater;
	
	public TCSDKFileAdapter(Context context) {
		mContext = context;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (this.list == null)
			return 0;
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The new holder is replaced by the tagged one when the row is reused, so only inflated
		// rows keep it.
		ViewHolder holder = new ViewHolder();
		FileDesc desc = this.list.get(position);
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.layout_sckfile, null);
			holder.ivThumbnail = (ImageView) convertView
					.findViewById(R.id.ivThumbnail);
			holder.tvFileName = (TextView) convertView
					.findViewById(R.id.tvFileName);
			holder.tvFileSize = (TextView) convertView
					.findViewById(R.id.tvFileSize);
			holder.tvFileCreateTime = (TextView) convertView
					.findViewById(R.id.tvFileCreateTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(desc, holder);
		return convertView;
	}

	private void bindView(FileDesc desc, ViewHolder holder) {
		if (desc == null) {
			return;
		}
		// a size of "0" marks a directory
		if ("0".equals(desc.getFileSize())) {
			holder.ivThumbnail.setImageResource(R.mipmap.bg_directory);
			holder.tvFileSize.setVisibility(View.GONE);
		} else {
			// The size is made visible again because a reused row may have been a directory row
			// with the size hidden.
			holder.tvFileSize.setVisibility(View.VISIBLE);
			holder.ivThumbnail.setImageResource(getImgId(desc.getFileName()));
			holder.tvFileSize.setText(desc.getFileSize());
		}
		// A path that does not exist gives lastModified() 0, so the time shown below becomes the
		// epoch in the device's time zone.
		holder.tvFileName.setText(desc.getFileName());
		// A java.io.File has no creation time; its last change stands for it.
		holder.tvFileCreateTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
				new Date(new File(desc.getFilePath()).lastModified())));
	}

	// picks the icon by file extension
	private int getImgId(String fileName) {
		int imgID = R.mipmap.ico_filed;
		if (fileName == null) {
			return imgID;
		}
		// The extension is everything after the last dot. With no dot, the index -1 plus one gives
		// 0, so "README" is compared whole and keeps the default icon.
		String subFileName = fileName.substring(
				fileName.lastIndexOf(".") + 1, fileName.length());
		// Matching is case-sensitive: "PHOTO.JPG" yields "JPG", which matches nothing and falls
		// back to ico_filed.
		if ("docx".equals(subFileName) | "doc".equals(subFileName)) {
			imgID = R.mipmap.bg_filew;
		} else if ("xls".equals(subFileName) | "xlsx".equals(subFileName)) {
			imgID = R.mipmap.bg_filex;
		} else if ("ppt".equals(subFileName) | "pptx".equals(subFileName)) {
			imgID = R.mipmap.bg_filep;
		} else if ("log".equals(subFileName) | "txt".equals(subFileName)) {
			// Log and text files use the same icon as the default.
			imgID = R.mipmap.ico_filed;
		} else if ("zip".equals(subFileName) | "rar".equals(subFileName)) {
			imgID = R.mipmap.ico_filez;
		} else if ("jpg".equals(subFileName) | "png".equals(subFileName)) {
			imgID = R.mipmap.ico_fileimg;
		}
		return imgID;

	}
	public List<FileDesc> getList() {
		return list;
	}

	public void setList(List<FileDesc> list) {
		this.list = list;
	}

	class ViewHolder {
		public ImageView ivThumbnail;
		public TextView tvFileName;
		public TextView tvFileSize;
		public TextView tvFileCreateTime;
	}

}
