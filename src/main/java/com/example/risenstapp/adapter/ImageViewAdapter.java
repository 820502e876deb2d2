/*
 * Adapts an array of image URLs to image views, loading each through the shared Universal Image
 * Loader instance with BasicApplication.options. Each row has two image views: a lone image goes
 * into imageView2, while each image of a larger set goes into imageView1, and the other view is
 * hidden. Tapping a shown image clears ListFormFragment1.isNeedRefrsh and starts ScanPicActivity
 * with the full array and the tapped index.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.basiclibery.BasicApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.ScanPicActivity;
import com.example.risenstapp.fragment.ListFormFragment1;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageViewAdapter extends BaseAdapter {

    private Context context;
    private String[] images;

    public ImageViewAdapter(Context context, String[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null array counts as empty; getItem and getView index the array directly, so they are
        // only reached when the count is positive.
        return images == null ? 0 : images.length;
    }

    @Override
    public Object getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        public ImageView imageView1;
        public ImageView imageView2;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A new row is inflated only when there is no view to reuse; otherwise the holder stored
        // in the tag supplies both image views.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.imageview_item, null);
            holder.imageView1 = (ImageView) view.findViewById(R.id.imageView1);
            holder.imageView2 = (ImageView) view.findViewById(R.id.imageView2);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The choice depends on the array size, not on the position, so every row of one adapter
        // uses the same view. Both visibilities are set each time because a reused row may hold
        // either state.
        if (images.length == 1) {
            holder.imageView2.setVisibility(View.VISIBLE);
            holder.imageView1.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(images[position], holder.imageView2,
                    BasicApplication.options);
            holder.imageView2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The flag is cleared before the activity starts. page is the tapped position,
                    // for example 2 for the third image.
                    ListFormFragment1.isNeedRefrsh = false;
                    Intent intent = new Intent(context, ScanPicActivity.class);
                    intent.putExtra("images", images);
                    intent.putExtra("page", position);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.imageView2.setVisibility(View.GONE);
            holder.imageView1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(images[position], holder.imageView1,
                    BasicApplication.options);
            holder.imageView1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ListFormFragment1.isNeedRefrsh = false;
                    Intent intent = new Intent(context, ScanPicActivity.class);
                    intent.putExtra("images", images);
                    intent.putExtra("page", position);
                    context.startActivity(intent);
                }
            });
        }

        return view;
    }

}
