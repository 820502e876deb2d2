/*
 * Opens the local PDF whose path arrives in the filePaths extra and shows its pages one below
 * another in a ListView. onCreate opens a read-only descriptor and a PdfRenderer on it. Each time
 * the list binds a row, PageAdapter asks renderPage for a bitmap of that page at screen width. The
 * renderer and descriptor stay open while the activity lives and are closed in onDestroy.
 */
package com.example.pdfviewerdemo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * 查看本地 pdf(extra filePaths 为文件路径), 各页按屏幕宽度依次显示
 */
public class ScanPDFActivity extends Activity {
    /**
     * Shared by PageAdapter and renderPage; it stays null if opening the file failed.
     */
    private PdfRenderer renderer;
    private ParcelFileDescriptor fileDescriptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String filePath = getIntent().getStringExtra("filePaths");
        try {
            // A missing or unreadable file throws IOException here and goes to the catch below.
            fileDescriptor = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fileDescriptor);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "PDF文件打开失败", Toast.LENGTH_SHORT).show();
            finish();
            // Returning here skips the list setup, so no adapter ever reads a null renderer.
            return;
        }
        setTitle(new File(filePath).getName());
        ListView listView = new ListView(this);
        listView.setBackgroundColor(Color.GRAY);
        listView.setDividerHeight(8);
        listView.setAdapter(new PageAdapter());
        setContentView(listView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // onDestroy still runs after finish() from a failed onCreate, so either field may be
            // null. The renderer is closed before the descriptor it reads from.
            if (renderer != null) {
                renderer.close();
            }
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 一页一项, 显示时才渲染该页
     */
    private class PageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads renderer safely because the adapter is only attached after the renderer
            // opened.
            return renderer.getPageCount();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // The list has one view type, so a recycled convertView is always an ImageView this
            // adapter built.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(ScanPDFActivity.this);
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The page is rendered again on every bind, including rows scrolled back into view; no
            // bitmap is kept between binds.
            imageView.setImageBitmap(renderPage(position));
            return imageView;
        }
    }

    private Bitmap renderPage(int index) {
        PdfRenderer.Page page = renderer.openPage(index);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Keeps the page's aspect ratio in integer maths: a 612x792 page on a 1080-pixel-wide
        // screen gives 1080 * 792 / 612 = 1397.
        int height = width * page.getHeight() / page.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The new bitmap is transparent and the renderer draws only page content, so without the
        // white fill the gray list background would show through blank areas.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so the page must be closed before the
        // next openPage call.
        page.close();
        return bitmap;
    }
}
