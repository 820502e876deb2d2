// Stand-in for the OFD SDK's ThumbAdapter (beside OFDViewCtrl): one row per page of the open
// document, shaped like the page and numbered, that takes OFDViewCtrl to that page when tapped.
package com.zaltero.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

class ThumbAdapter extends BaseAdapter {
    private static final int THUMB_WIDTH_DP = 90;

    private Context context;
    private OFDViewCtrl viewCtrl;
    private DocumentController docController;

    ThumbAdapter(Context context, OFDViewCtrl viewCtrl, DocumentController docController) {
        this.context = context;
        this.viewCtrl = viewCtrl;
        this.docController = docController;
    }

    @Override
    public int getCount() {
        return viewCtrl.getDoc() == null ? 0 : Math.max(viewCtrl.getPageCount(), 0);
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView thumb = convertView == null ? new TextView(context) : (TextView) convertView;
        float density = context.getResources().getDisplayMetrics().density;
        int width = (int) (THUMB_WIDTH_DP * density);
        PointF size = docController.getCachedPageSize(position);
        int height = size == null || size.x <= 0 ? width * 4 / 3 : (int) (width * size.y / size.x);
        thumb.setLayoutParams(new AbsListView.LayoutParams(width, height));
        thumb.setGravity(Gravity.CENTER);
        thumb.setBackgroundColor(position == viewCtrl.getCurrentPage() ? Color.LTGRAY : RenderConfig.pageBackgroundColor);
        thumb.setText(String.valueOf(position + 1));
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewCtrl.gotoPage(position);
                notifyDataSetChanged();
            }
        });
        return thumb;
    }
}
