/*
 * Shows a file-browser list of FileDesc entries and picks each row's icon and checkbox from the
 * file on disk and the entry's name. It keeps each entry's checked flag in sync with its checkbox.
 * Callers fill the public filelist directly. Rows are reused through a Holder stored as the view's
 * tag.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.model.FileDesc;
import com.example.risenstapp.network.DownLoadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUpLoadAdapter extends BaseAdapter {
    /**
     * Icon resources indexed by position; only indexes 0, 1, 2 and 4 are read below.
     */
    int[] bitmaps = new int[] {
            // 返回上一层
            R.mipmap.back_icon,
            // 文件夹：可以读取
            R.mipmap.bg_directory,
            // 文件夹：不可以读取
            R.mipmap.folder_notread_icon,
            // 文件：TXT
            R.mipmap.text_icon,
            // 文件：不可以读取
            R.mipmap.text_notread_icon,
            // 文件：图片
            R.mipmap.picture_icon,
            // 文件：PDF
            R.mipmap.pdf_icon,
            // 文件：APK
            R.mipmap.apk_icon,
            // 文件：音频
            R.mipmap.audio_icon,
            // 文件：压缩
            R.mipmap.comp_icon };
    public List<FileDesc> filelist = null;
    Context context;
	public FileUpLoadAdapter(Context ctx) {
		context = ctx;
		// filelist always starts null, so this gives an empty list and getCount works before any
		// caller fills it.
		if (filelist == null) filelist = new ArrayList<FileDesc>();
	}
	
	@Override
	public int getCount() {
		if(filelist==null) return 0;
		return filelist.size();
	}

	@Override
	public Object getItem(int position) {
		return filelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A Holder is built once per inflated view and stored as its tag, so reused views skip
		// findViewById.
		if(convertView==null){
			convertView = View.inflate(context, R.layout.filelist_item, null);
			holder = new Holder();
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
			holder.fileName = (TextView) convertView.findViewById(R.id.fileName);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder );
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// Every branch below sets both the icon's and the checkbox's visibility, so a reused view
		// never keeps the previous row's state.
		setIconAndClick(holder,position);
		
		return convertView;
	}
	
	private void setIconAndClick(final Holder holder,final int position) {
		File file = new File(filelist.get(position).getFilePath());
		FileDesc fileDesc = filelist.get(position);
		String fileName = fileDesc.getFileName();
		holder.fileName.setText(fileName);
		
		// No directory row shows its checkbox, so only readable files can be selected. A name
		// containing the current-path marker is a header row with no icon.
		if(file.isDirectory()){
			if(fileName.contains("当前路径")){
				holder.imageIcon.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.INVISIBLE);
			}else if ("Back".equals(fileName)) {
				holder.imageIcon.setVisibility(View.VISIBLE);
				holder.imageIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), bitmaps[0]));
				holder.checkBox.setVisibility(View.INVISIBLE);
			}else{
				if(file.canRead()){
					holder.imageIcon.setVisibility(View.VISIBLE);
					holder.imageIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), bitmaps[1]));
					holder.checkBox.setVisibility(View.INVISIBLE);
					holder.checkBox.setChecked(fileDesc.isChecked());
				}else{
					holder.imageIcon.setVisibility(View.VISIBLE);
					holder.imageIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), bitmaps[2]));
					holder.checkBox.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			if(file.canRead()){
				//设置图标
				holder.imageIcon.setImageResource(new DownLoadFile(context).getMIMEType(fileName));
				// The checked state is restored from the entry, so a reused checkbox shows this
				// entry's state.
				holder.checkBox.setChecked(fileDesc.isChecked());
				holder.checkBox.setVisibility(View.VISIBLE);
			}else{
				//不能读操作
				//设置图标
				holder.imageIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), bitmaps[4]));
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
			holder.imageIcon.setVisibility(View.VISIBLE);
		} 
		// 记录选中状态
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is replaced on every bind with the current position, so a click
				// updates the entry now shown.
				filelist.get(position).setChecked(holder.checkBox.isChecked());
			}
		});
	}
		
	class Holder{
		ImageView imageIcon;
		TextView fileName;
		CheckBox checkBox;
	}
	
}
