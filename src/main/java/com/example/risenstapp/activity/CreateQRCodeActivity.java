/*
 * Displays a 400 by 400 QR code for the "itemId" intent extra. When HomePageActivity.model is set,
 * its header section is rewritten in place with a "返回" back button that runs "return()" and the
 * title "二维码", then applied to the HeadBar. The back control just finishes the screen.
 * generateBitmap encodes the text with ZXing in UTF-8 and turns each matrix cell into one pixel.
 */
package com.example.risenstapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.view.HeadBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class CreateQRCodeActivity extends CommonActivitySupport implements View.OnClickListener {

    private HeadBar headBar;
    private ImageView iv_qrcode;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle saveInstanceState) {
        super.setUpViewAndData(saveInstanceState);
        setContentView(R.layout.activity_createqrcode);
        headBar = findViewById(R.id.headBar);
        iv_qrcode = findViewById(R.id.iv_qrview);
        if (HomePageActivity.model != null) {
            ConfigModel configModel = HomePageActivity.model;
            // The inner-class chain builds a LeftButton through its enclosing instances. The
            // shared static model is changed in place, so every other holder of
            // HomePageActivity.model also sees the new title and button.
            ConfigModel.ViewDesign.Top.LeftButton leftButton = new ConfigModel().new ViewDesign().new Top().new LeftButton();
            leftButton.caption = "返回";
            leftButton.onClick = "return()";
            configModel.viewDesign.top.leftButton = leftButton;
            configModel.viewDesign.top.title = "二维码";
            // Code 10035 switches to black text on white with an icon-only back button.
            if (MyApplication.CONFIGCODE == 10035) {
                configModel.viewDesign.top.fontColor = "#000000";
                configModel.viewDesign.top.backgroundCcolor = "#ffffff";
                configModel.viewDesign.top.leftButton.caption = "";
                configModel.viewDesign.top.leftButton.iconUrl = "icon_green_back";
            }
            headBar.setTopInfo(configModel.viewDesign.top);
        }
        
        if (getIntent() != null && getIntent().hasExtra("itemId")) {
            Bitmap mBitmap = generateBitmap(getIntent().getStringExtra("itemId"), 400, 400);//获取二维码图片
            iv_qrcode.setImageBitmap(mBitmap);
        }
        headBar.setHeadBarOnclick(this);
    }

    private Bitmap generateBitmap(String content, int width, int height) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        // The CHARACTER_SET hint makes ZXing encode non-ASCII content as UTF-8.
        Map<EncodeHintType, String> hint = new HashMap<EncodeHintType, String>();
        hint.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            BitMatrix encode = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hint);
            int[] pixels = new int[width * height];

            // Fills pixels row by row, so cell (x=j, y=i) goes to index i*width+j. With width 400,
            // the cell at x=5, y=2 lands at index 805.
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    if (encode.get(j, i)) {
                        // Set cells become 0x00000000, which renders black because RGB_565 has no
                        // alpha. Clear cells become white.
                        pixels[i * width + j] = 0x00000000;
                    } else {
                        pixels[i * width + j] = 0xffffffff;
                    }
                }
            }
            return Bitmap.createBitmap(pixels, 0, width,
                    width, height, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvBack) {
            finish();
        }
    }

}
