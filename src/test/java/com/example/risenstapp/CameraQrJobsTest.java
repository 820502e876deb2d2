/*
 * Robolectric tests, run at a 2000dp screen height, for QR codes, camera capture and the report
 * form. Each test walks from the home screen using the tap, next and home helpers. The camera is
 * replaced by answering the screen's pending ACTION_IMAGE_CAPTURE intent: with a bitmap in the
 * "data" extra, or with a file written to EXTRA_OUTPUT. The checks then look at the server store,
 * toasts, dialogs and the texts on screen. qr draws a 300 by 300 QR bitmap with ZXing and decode
 * reads a code back from any bitmap. Host.closeAll runs after each test.
 */
package com.example.risenstapp;

import static com.example.risenstapp.AppCenterJobsTest.home;
import static com.example.risenstapp.Host.next;
import static com.example.risenstapp.AppCenterJobsTest.started;
import static com.example.risenstapp.AppCenterJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.activity.CreateQRCodeActivity;
import com.example.risenstapp.activity.ReportEvaluationActivity;
import com.example.risenstapp.activity.ScanningPictureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorvinia.zxinglibrary.TCMipcaActivityCapture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** QR code drawn and scanned, ID-card OCR, camera upload (ScanningPictureActivity) and the report form. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CameraQrJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @After
    public void close() {
        Host.closeAll();
    }

    @Test
    public void drawsTheItemsQrCode() throws Exception {
        // The path goes from home, to the form tab, to the service-evaluation item, to the screen
        // it opens.
        Activity report = next(tap(next(tap(home(), "表单页签")), "服务评价"));
        Activity qr = next(tap(report, "二维码"));
        assertTrue(qr instanceof CreateQRCodeActivity);
        Bitmap drawn = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrview)).getDrawable()).getBitmap();
        // The picture shown must decode to the item id that the report screen was opened with.
        assertEquals(report.getIntent().getStringExtra("onclickItemId"), decode(drawn));
    }

    @Test
    public void scansAQrCodeAndRunsWhatItHolds() throws Exception {
        Activity more = next(tap(home(), "更多应用"));
        Activity scan = next(tap(more, "扫一扫"));
        assertTrue(scan instanceof TCMipcaActivityCapture);
        // shoot answers the scanner's camera request with a QR picture; answer then hands the
        // scanner's result back to the screen that opened it.
        shoot(scan, qr("openRSView(report_eval)"));
        answer(more, scan);
        next(more, ReportEvaluationActivity.class);

        // an address in the code is called, and the server's answer shown
        scan = next(tap(more, "扫一扫"));
        // risen.server is the system property holding the server's base address, so the code holds
        // a full URL on that server.
        shoot(scan, qr(System.getProperty("risen.server") + "/rsmas2/app/ping"));
        answer(more, scan);
        Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("服务器正常"), 20000);

        // the code filled into the item's own action: a notice marked read
        scan = next(tap(more, "扫码已读"));
        shoot(scan, qr("notice-025"));
        answer(more, scan);
        Host.waitFor(() -> "已标记为已读".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // The server store must now hold the notice with its read flag set to "1".
        assertEquals("1", Host.server.store.find("notice", "notice-025").get("isRead"));

        // a picture without a code: the scanner says so and stays open
        scan = next(tap(more, "扫一扫"));
        // A 200 by 200 bitmap with every pixel zero holds no code.
        shoot(scan, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        assertTrue(Host.texts(scan).contains("未识别到二维码, 请重新拍照或选择图片"));
        assertTrue(!scan.isFinishing());
    }

    @Test
    public void formFieldTakesTheScannedCode() throws Exception {
        Activity form = next(tap(next(tap(home(), "更多应用")), "扫码登记"));
        // Tapping the field, found by its current value, opens the scanner; next(form) picks that
        // screen up.
        tap(form, "NO-2026-001");
        Activity scan = next(form);
        shoot(scan, qr("NO-2026-777"));
        answer(form, scan);
        Host.waitFor(() -> Host.texts(form).contains("NO-2026-777"), 20000);
        tap(form, "保存");
        Host.waitFor(() -> "NO-2026-777".equals(Host.server.store.find("sample", "sample-1").get("code")), 20000);
    }

    @Test
    public void idCardOcrShowsItsLicenceFailure() throws Exception {
        Activity more = next(tap(home(), "更多应用"));
        tap(more, "身份证识别");
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
        // Both the toast and the dialog title are checked, so the token failure must be reported
        // in both places.
        assertEquals("token还未成功获取", ShadowToast.getTextOfLatestToast());
        assertEquals("licence方式获取token失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void photoTaskShootsUploadsAndCallsTheTask() throws Exception {
        Activity more = next(tap(home(), "更多应用"));
        Activity camera = next(tap(more, "拍照识别"));
        assertTrue(camera instanceof ScanningPictureActivity);
        // The current count of scan entries is taken first, so the check below needs exactly one
        // new entry.
        int before = scans();
        // Three seconds of virtual time let the screen's timed capture run before the upload is
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.waitFor(() -> camera.isFinishing(), 20000);
        assertEquals(before + 1, scans());
        String file = (String) Host.server.store.logs.get(Host.server.store.logs.size() - 1).get("file");
        Intent web = started(null);
        // The web screen's URL joins the server address, "/files/upload/" and the file name that
        // the newest log entry recorded.
        assertEquals(System.getProperty("risen.server") + "/files/upload/" + file, web.getStringExtra("url"));
    }

    @Test
    public void reportFormTakesTextStarsAndPictures() throws Exception {
        Activity report = next(tap(next(tap(home(), "表单页签")), "服务评价"));
        tap(report, "提交");
        assertTrue(ShadowToast.showedToast("内容不能为空!"));

        ((EditText) report.findViewById(R.id.ed_content)).setText("服务周到");
        View stars = report.findViewById(R.id.star_bar);
        // The press lands at 70% of the bar's width; the saved row is expected to score "4.0".
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.7f, 5, 0));
        ViewGroup pictures = report.findViewById(R.id.xcflowLayout);
        String first = photo(report, pictures);
        // a photo over 10 MiB is refused and shows no tile
        pictures.getChildAt(pictures.getChildCount() - 1).performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "拍照");
        Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
        File big = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        big.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 11 << 20 is 11,534,336 bytes, 11 MiB, above the 10 MiB limit; setLength grows the
            // file without writing its bytes.
            f.setLength(11L << 20);
        }
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(ShadowToast.showedToast(big.getName() + "该文件太大，无法上传"));
        // The count stays at two, one photo tile plus the add tile, so the refused file added
        // nothing.
        assertEquals(2, pictures.getChildCount());
        String second = photo(report, pictures);
        // New tiles go in at index 0 and the add tile stays last, so after the second photo the
        // first one sits at index 1.
        assertEquals(3, pictures.getChildCount());

        // the older picture (second tile) shown and deleted
        pictures.getChildAt(1).performClick();
        Activity preview = next(report);
        // The preview's list entry at curPage must be the first photo's path.
        assertEquals(first, preview.getIntent().getStringArrayListExtra("pictureList")
                .get(preview.getIntent().getIntExtra("curPage", -1)));
        preview.findViewById(R.id.iv_delete).performClick();
        assertEquals(2, pictures.getChildCount());

        tap(report, "提交");
        Host.waitFor(() -> saved() != null, 20000);
        Map<String, Object> row = saved();
        assertEquals("4.0", row.get("score"));
        // Only the second photo is left, so the saved value is a number, a slash and that file's
        // name.
        assertTrue(String.valueOf(row.get("pictures")).matches("[0-9]+/" + new File(second).getName()));
    }

    /** Adds a picture as a person does: the add tile, "拍照", the host's camera writing the photo. */
    private static String photo(Activity report, ViewGroup pictures) throws Exception {
        // The add tile is the last child; tapping it opens a popup whose "拍照" entry starts the
        // camera.
        pictures.getChildAt(pictures.getChildCount() - 1).performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "拍照");
        Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(out.getPath()).getParentFile().mkdirs();
        // The file content is a QR image of its own path, only so that it holds a valid PNG.
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            qr(out.getPath()).compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        // The photo is already in the EXTRA_OUTPUT file, so the result carries no intent.
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
        // The new tile is at index 0, and its size label turns to "上传成功" once the upload has
        // finished.
        TextView size = pictures.getChildAt(0).findViewById(R.id.tv_picture_size);
        Host.waitFor(() -> "上传成功".equals(size.getText().toString()), 20000);
        return out.getPath();
    }

    private static Map<String, Object> saved() {
        // Returns the first report row with the test's content text, or null before the save
        // reaches the server.
        for (Map<String, Object> r : Host.server.store.coll("report")) {
            if ("服务周到".equals(r.get("content"))) {
                return r;
            }
        }
        return null;
    }

    private static int scans() {
        int n = 0;
        // The log list is counted under the store's lock because server threads append to it.
        synchronized (Host.server.store) {
            for (Map<String, Object> e : Host.server.store.logs) {
                n += "scan".equals(e.get("kind")) ? 1 : 0;
            }
        }
        return n;
    }

    private static void shoot(Activity scanner, Bitmap picture) throws Exception {
        // started returns the intent the screen launched for the camera; answering it with a
        // "data" bitmap delivers the picture as a small camera result.
        Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    private static void answer(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished screen's own start intent, result code and result intent are passed to the
        // caller, which receives them as if the screen had returned.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static Bitmap qr(String text) throws Exception {
        // Set modules become opaque black pixels and the rest white, stored row by row at y * 300
        // + x.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[300 * 300];
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                pixels[y * 300 + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        return Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888);
    }

    private static String decode(Bitmap b) throws Exception {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // HybridBinarizer turns the pixels to black and white before reading; when no code is
        // found, decode throws.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }
}
