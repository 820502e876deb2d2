package com.example.risenstapp;

import static com.example.risenstapp.FormJobsTest.formAll;
import static com.example.risenstapp.FormJobsTest.tap;
import static com.example.risenstapp.FormJobsTest.texts;
import static com.example.risenstapp.FormJobsTest.views;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.pdfviewerdemo.ScanPDFActivity;
import com.example.risenstapp.activity.ScanPicActivity;
import com.example.risenstapp.activity.ShowImagActivity;
import com.example.risenstapp.view.CustomXmlListView;
import com.example.risenstapp.view.XCFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** Attachments of forms, on the form of every component (form_all) reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    private final FormJobsTest forms = new FormJobsTest();

    @Before
    public void keep() {
        forms.keep();
    }

    @After
    public void close() {
        forms.close();
    }

    /** A PDF attachment is downloaded and opened in ScanPDFActivity; a picture opens in ScanPicActivity; the flow chart's file opens; the edit attachment is edited once WPS is there. */
    @Test
    public void attachmentsDownloadAndOpen() throws Exception {
        Activity form = formAll();
        tap(form, "工作安排.pdf");
        Activity pdf = Host.next(form);
        assertTrue(pdf instanceof ScanPDFActivity);
        File file = new File(pdf.getIntent().getStringExtra("filePaths"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/docs/plan.pdf").toPath()), Files.readAllBytes(file.toPath()));
        // opened again, it opens once
        pdf.finish();
        FormJobsTest.finished(pdf);
        tap(form, "工作安排.pdf");
        assertTrue(Host.next(form) instanceof ScanPDFActivity);
        assertNull(shadowOf(form).getNextStartedActivity());
        Activity picture = FormJobsTest.open(form, "现场照片.png");
        assertTrue(picture instanceof ScanPicActivity);
        assertTrue(picture.getIntent().getStringExtra("pictureURL").endsWith("/files/img/photo1.png"));
        // without WPS the edit attachment says so
        tap(form, "修订稿.pdf");
        assertEquals("暂未安装wps编辑软件", ShadowToast.getTextOfLatestToast());
        // the flow chart's attachment: downloaded, then handed to a viewer
        tap(form, "审核单.pdf");
        Intent view = Host.started(form);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("审核单.pdf"));
        // with WPS the edit attachment is edited: the only edit copy, listed after two plain rows, is entry 0
        PackageInfo wps = new PackageInfo();
        wps.packageName = "com.kingsoft.moffice_pro";
        shadowOf(form.getPackageManager()).installPackage(wps);
        tap(form, "修订稿.pdf");
        assertEquals(0, (int) ReflectionHelpers.getField(form.findViewById(R.id.xmlListView), "wpsIndex"));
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

    /** A photo from the host's camera and a picture from its gallery are uploaded; saving the form stores them. */
    @Test
    public void photoAndAlbumPicturesAreUploadedAndSaved() throws Exception {
        Activity form = formAll();
        byte[] png = Files.readAllBytes(new File("stubs/server/data/files/img/photo1.png").toPath());
        choose(form, R.id.layoutPZ);
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), png);
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Host.waitFor(() -> texts(form).contains(photo.getName()) && texts(form).contains("上传成功"), 20000);
        choose(form, R.id.layoutTK);
        ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File picked = new File(form.getCacheDir(), "相册图片.png");
        Files.write(picked.toPath(), png);
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Host.waitFor(() -> texts(form).contains("相册图片.png")
                && texts(form).stream().filter("上传成功"::equals).count() == 2, 20000);
        tap(form, "保存");
        Host.waitFor(() -> String.valueOf(Host.server.store.find("sample", "sample-1").get("attachFiles")).contains("相册图片.png"), 20000);
        assertEquals("浙江#330000*杭州#330100*西湖区#330106", Host.server.store.find("sample", "sample-1").get("area"));
    }

    /** A file picked in FileUpLoadActivity is uploaded ("com.uploadFile") and saved with the form. */
    @Test
    public void aPickedFileIsUploadedAndSaved() throws Exception {
        File agenda = new File(Environment.getExternalStorageDirectory(), "会议议程.txt");
        agenda.getParentFile().mkdirs();
        Files.write(agenda.toPath(), "一、工作总结\n二、工作安排\n".getBytes("UTF-8"));
        File video = new File(agenda.getParentFile(), "0-录像.mp4"); // over 10 MB: refused with the code's own message
        Files.write(video.toPath(), new byte[11 * 1024 * 1024]);
        Activity form = formAll();
        // the picker left once and opened again: what is picked then is listed and uploaded once
        choose(form, R.id.layoutWJ);
        Activity left = Host.next(form);
        Host.waitFor(() -> texts(left).contains("会议议程.txt"), 20000);
        left.onBackPressed();
        FormJobsTest.finished(left);
        choose(form, R.id.layoutWJ);
        Activity files = Host.next(form);
        Host.waitFor(() -> texts(files).contains("会议议程.txt"), 20000);
        FormJobsTest.row(files, "0-录像.mp4").findViewById(R.id.checkBox).performClick();
        FormJobsTest.row(files, "会议议程.txt").findViewById(R.id.checkBox).performClick();
        tap(files, "确定");
        FormJobsTest.finished(files);
        Host.waitFor(() -> texts(form).contains("会议议程.txt") && texts(form).contains("上传成功"), 20000);
        assertEquals("0-录像.mp4该文件太大，无法上传", ShadowToast.getTextOfLatestToast());
        assertEquals(1, texts(form).stream().filter("会议议程.txt"::equals).count());
        tap(form, "保存");
        Host.waitFor(() -> String.valueOf(Host.server.store.find("sample", "sample-1").get("attachFiles")).contains("会议议程.txt"), 20000);
        // stored with the bytes given; the form opened again downloads it by its Chinese name and hands it to a viewer
        byte[] given = Files.readAllBytes(agenda.toPath());
        assertArrayEquals(given, Host.server.store.files.entrySet().stream()
                .filter(e -> e.getKey().endsWith("/会议议程.txt")).findFirst().get().getValue());
        Host.closeAll();
        Activity again = formAll();
        tap(again, "会议议程.txt");
        Intent view = Host.started(again);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertArrayEquals(given, Files.readAllBytes(new File(view.getData().getPath()).toPath()));
        // into a folder, back to the storage root, back again: the picker closes
        File folder = new File(agenda.getParentFile(), "资料");
        folder.mkdirs();
        Files.write(new File(folder, "附件.txt").toPath(), "附件".getBytes("UTF-8"));
        choose(again, R.id.layoutWJ);
        Activity picker = Host.next(again);
        tap(picker, "资料");
        Host.waitFor(() -> texts(picker).contains("附件.txt"), 20000);
        picker.onBackPressed();
        Host.waitFor(() -> texts(picker).contains("会议议程.txt"), 20000);
        picker.onBackPressed();
        FormJobsTest.finished(picker);
    }

    /** A gallery picture added to the picture row is uploaded, previewed in ShowImagActivity and deleted there. */
    @Test
    public void aPictureIsUploadedPreviewedAndDeleted() throws Exception {
        Activity form = formAll();
        XCFlowLayout pictures = views(form.getWindow().getDecorView(), XCFlowLayout.class).get(0);
        pictures.getChildAt(pictures.getChildCount() - 1).performClick();
        ListView options = views(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class).get(0);
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
        File picked = new File(form.getCacheDir(), "现场二.png");
        Files.write(picked.toPath(), Files.readAllBytes(new File("stubs/server/data/files/img/photo1.png").toPath()));
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Host.waitFor(() -> texts(form).contains("上传成功") && MyApplication.filePath.endsWith("现场二.png"), 20000);
        assertEquals(2, pictures.getChildCount());
        pictures.getChildAt(0).performClick();
        Activity show = Host.next(form);
        assertTrue(show instanceof ShowImagActivity);
        show.findViewById(R.id.iv_delete).performClick();
        assertTrue(show.isFinishing());
        assertEquals(1, pictures.getChildCount());
        assertEquals("", MyApplication.filePath);
    }

    /** A voice memo recorded with the host's microphone (held down, let go) is listed and uploaded. */
    @Test
    public void aVoiceMemoIsRecordedAndUploaded() throws Exception {
        Activity form = formAll();
        View record = Host.find(form.getWindow().getDecorView(), "按住录音");
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        CustomXmlListView xml = form.findViewById(R.id.xmlListView);
        // the microphone writes what MediaRecorder was told to write
        File memo = new File((String) ReflectionHelpers.getField(ReflectionHelpers.getField(xml, "mAudioRecoderUtils"), "filePath"));
        Files.write(memo.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 0, 0});
        record.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(texts(form).contains(memo.getName()));
        Host.waitFor(() -> Host.server.store.files.keySet().stream().anyMatch(k -> k.endsWith(memo.getName())), 20000);
    }

    /** "添加附件" and the choice in its popup. */
    private static void choose(Activity form, int choice) throws Exception {
        tap(form, "添加附件");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(choice).performClick();
    }
}
