/*
 * Shows a received file's name, sender and send time from intent extras and lets the user open the
 * local copy or download it. setUpViewAndData binds the views in init, fills them from the extras
 * in bindView, and registers a receiver for ServiceSend broadcasts that onDestroy unregisters. The
 * action button's label decides what a tap does. Once the file exists in the AndroidMobile folder
 * on external storage the label is cleared and a tap opens the file; otherwise a tap asks
 * FileService to download it. The receiver shows the service's progress in the label and clears it
 * at 100.
 */
package com.lorvinia.mainfun.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.service.FileService;
import com.lorvinia.view.TCHeadBar;

import java.io.File;

public class FileManagerActivity extends TCComActivity {
    TCHeadBar headBar;
    ImageView ivType;
    Button btnAction;
    TextView tvFileName, tvSendName, tvSendTime;
    Intent intent;
    /**
     * These are filled from the launching intent in bindView; fileName keeps only the last path
     * segment.
     */
    String sendName, sendTime, sendId, fileName, fileSize, fileUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);

        setContentView(R.layout.activiti_filemanager);
        intent = getIntent();

        init();
        bindView();

        // Registered here and unregistered in onDestroy, so the registration lasts as long as the
        // activity.
        registerReceiver(broadcastReceiver, new IntentFilter("ServiceSend"));

    }

    private void init() {
        headBar = (TCHeadBar) findViewById(R.id.headBar);
        headBar.setTitle("");
        headBar.getImgRight().setVisibility(View.INVISIBLE);

        headBar.getBtnBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileManagerActivity.this.finish();
            }
        });

        ivType = (ImageView) findViewById(R.id.ivType);
        tvFileName = (TextView) findViewById(R.id.tvFileName);
        tvSendName = (TextView) findViewById(R.id.tvSendName);
        tvSendTime = (TextView) findViewById(R.id.tvSendTime);

        btnAction = (Button) findViewById(R.id.btnAction);

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty label means bindView or the receiver found the file ready on disk, so
                // the tap opens it instead of downloading.
                if (btnAction.getText().toString().equals("")) {

                    String prefix = "";
                    if (fileName.lastIndexOf(".") != -1) {
                        // The suffix keeps its dot and is lower-cased, so Report.PDF gives .pdf; a
                        // name without a dot passes an empty suffix.
                        prefix = fileName.substring(fileName.lastIndexOf("."), fileName.length()).toLowerCase();
                    }

                    // openDonwload may return null for the path and suffix; that case is reported
                    // with a toast below.
                    Intent intent = openDonwload(Environment.getExternalStorageDirectory() + "/AndroidMobile/" + fileName, prefix);

                    if (intent == null) {
                        Toast.makeText(FileManagerActivity.this, "该文件无法打开", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(FileManagerActivity.this, FileService.class);//启动下载服务
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("filePath", fileUrl);
                    intent.putExtra("fileType", "download");
                    // Tells FileService the file name, its server URL and the download mode, with
                    // mapIndex passed as 0.
                    intent.putExtra("mapIndex", 0);
                    startService(intent);

                }
            }
        });

        // A launch carrying configCode 10036 recolours the head bar and the button with red01.
        if (intent.hasExtra("configCode") && intent.getIntExtra("configCode", 0) == 10036) {
            headBar.setHeadBarBackground(getResources().getColor(R.color.red01));
            btnAction.setBackgroundColor(getResources().getColor(R.color.red01));
        }

    }

    private void bindView() {
        sendName = intent.getStringExtra("sendName");
        sendTime = intent.getStringExtra("sendTime");
        sendId = intent.getStringExtra("sendId");
        fileName = intent.getStringExtra("fileName");
        if (fileName != null) {
            // getName strips any directories, so docs/a/report.txt becomes report.txt and the
            // local path below always sits directly under AndroidMobile.
            fileName = new File(fileName).getName();
        }
        fileSize = intent.getStringExtra("fileSize");
        fileUrl = intent.getStringExtra("fileUrl");

        tvFileName.setText(fileName);

        // Concatenating with an empty string shows a missing extra as the text null instead of
        // leaving the view empty.
        tvSendName.setText(sendName + "");
        tvSendTime.setText(sendTime + "");
        ivType.setImageResource(getImgId(fileName));

        String path = Environment.getExternalStorageDirectory() + "/AndroidMobile/" + fileName;
        File file = new File(path);
        if (file.exists()) {
            btnAction.setText("");
        }

    }

    /**
     * Picks an icon from the text after the last dot, matched case-sensitively. For example,
     * report.doc gives bg_filew, notes.txt gives bg_filex and a.zip gives ico_filez. A null or
     * unmatched name keeps ico_filed. The | operator evaluates both comparisons but gives the same
     * result as ||.
     */
    private int getImgId(String path) {
        int id = R.mipmap.ico_filed;
        if (path == null)
            return id;
        // For a.b.txt, lastIndexOf finds the final dot, so temp is txt; with no dot, lastIndexOf
        // returns -1 and temp is the whole name.
        String temp = path.substring(path.lastIndexOf(".") + 1, path.length());

        if ("".equals(temp) | "doc".equals(temp))
            id = R.mipmap.bg_filew;
        else if ("".equals(temp))
            id = R.mipmap.bg_filex;
        else if ("".equals(temp) | "".equals(temp))
            id = R.mipmap.bg_filep;
        else if ("log".equals(temp) | "txt".equals(temp))
            id = R.mipmap.bg_filex;
        else if ("zip".equals(temp) | "".equals(temp))
            id = R.mipmap.ico_filez;

        return id;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Receives the ServiceSend broadcasts; only those whose type extra is ServiceProgressBar
     * change the screen.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("ServiceProgressBar".equals(intent.getStringExtra("type"))) {
                int progress = intent.getIntExtra("progress", 0);
                // Below 100 the label shows the percentage; at 100 or more it is cleared, so the
                // next tap opens the file.
                if (progress < 100) {
                    btnAction.setText(progress + "%)");
                } else {
                    btnAction.setText("");
                }
            }
        }

    };
}
