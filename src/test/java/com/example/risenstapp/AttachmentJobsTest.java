package com.example.risenstapp;

import static com.example.risenstapp.FormJobsTest.formAll;
import static com.example.risenstapp.FormJobsTest.next;
import static com.example.risenstapp.FormJobsTest.tap;
import static com.example.risenstapp.FormJobsTest.texts;
import static com.example.risenstapp.FormJobsTest.views;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.example.pdfviewerdemo.ScanPDFActivity;
import com.example.risenstapp.activity.ScanPicActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Attachments of forms (GUIDE job 10), on the form of every component (form_all) reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @After
    public void close() {
        new FormJobsTest().close();
    }

    /** A PDF attachment is downloaded and opened in ScanPDFActivity; a picture opens in ScanPicActivity; the flow chart's file opens. */
    @Test
    public void attachmentsDownloadAndOpen() throws Exception {
        ShadowLog.stream = System.out;
        Activity form = formAll();
        tap(form, "工作安排.pdf");
        Activity pdf = next(form);
        assertTrue(pdf instanceof ScanPDFActivity);
        File file = new File(pdf.getIntent().getStringExtra("filePaths"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/docs/plan.pdf").toPath()), Files.readAllBytes(file.toPath()));
        Activity picture = FormJobsTest.open(form, "现场照片.png");
        assertTrue(picture instanceof ScanPicActivity);
        assertTrue(picture.getIntent().getStringExtra("pictureURL").endsWith("/files/img/photo1.png"));
        // without WPS the edit attachment says so
        tap(form, "修订稿.pdf");
        assertEquals("暂未安装wps编辑软件", ShadowToast.getTextOfLatestToast());
        // the flow chart's attachment: downloaded, then handed to a viewer
        tap(form, "审核单.pdf");
        Host.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null, 20000);
        Intent view = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("审核单.pdf"));
    }

    /** Speech dictation: the dialog opens and reports that no speech service can be reached. */
    @Test
    public void speechDictationReportsNoService() throws Exception {
        Activity form = formAll();
        form.findViewById(R.id.xfyun_voice).performClick();
        assertEquals("请开始说话", ShadowToast.getTextOfLatestToast());
        assertTrue(views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).get(0).getText().toString()
                .startsWith("无法连接语音服务"));
    }
}
