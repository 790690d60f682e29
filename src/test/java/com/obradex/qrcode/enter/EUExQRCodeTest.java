/*
 * Tests uexQRCode. qrcode_generate shows a dialog with the title and a QR image, and the image is
 * decoded with ZXing to prove it holds the content. The dialog's back button closes it and sends
 * cbOver. qrcode_scan starts the capture screen for a result, and its outcome is sent to the page
 * as cbStartActivityForResult. test_toast shows a toast. Work posted to the main thread is run by
 * idling the main looper.
 */
package com.obradex.qrcode.enter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obradex.qrcode.ui.CaptureActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.example.Example;

@RunWith(RobolectricTestRunner.class)
public class EUExQRCodeTest {

    /**
     * A scan result is reported with this prefix. It is followed by the scanned text, or cancel,
     * and `');}`.
     */
    private static final String SCANNED = "javascript:if(uexQRCode.cbStartActivityForResult){uexQRCode.cbStartActivityForResult(0,0,'";

    @Test
    public void generateShowsTheTitleAndTheCodeAndBackCallsOver() throws Exception {
        EBrowserActivity host = Example.start();

        // generate() returns the latest dialog, so the dialog can be checked after back is tapped.
        Dialog dialog = generate(host, "名片", "https://example.org/card?id=7");

        assertEquals("名片", ((TextView) Example.find("title_text")).getText().toString());
        // Decoding the shown image proves it encodes exactly the given content, not just that some
        // image is shown.
        assertEquals("https://example.org/card?id=7", decode((ImageView) Example.find("qr_imageview")));
        // Back dismisses the dialog and reports btn_over to the page.
        Example.tap(Example.find("back_btn"));
        assertFalse(dialog.isShowing());
        assertEquals("javascript:if(uexQRCode.cbOver){uexQRCode.cbOver(0,0,'btn_over');}", last(host));
    }

    @Test
    public void aCodeWithChineseContentDecodesToTheSameText() throws Exception {
        EBrowserActivity host = Example.start();

        generate(host, "t", "中文测试：二维码");

        // The round trip through encode and decode keeps non-ASCII text, including the full-width
        // colon.
        assertEquals("中文测试：二维码", decode((ImageView) Example.find("qr_imageview")));
    }

    @Test
    public void aScannedCodeIsCalledBack() throws Exception {
        EBrowserActivity host = Example.start();
        Activity scanner = startScanner(host);

        Example.camera(scanner, "你好 scan");

        finish(host, scanner);
        // The scanned text is passed to the page unchanged, spaces and non-ASCII included.
        assertEquals(SCANNED + "你好 scan');}", last(host));
    }

    @Test
    public void backCancelsTheScan() throws Exception {
        EBrowserActivity host = Example.start();
        Activity scanner = startScanner(host);

        scanner.onBackPressed();

        finish(host, scanner);
        // Back on the scanner is reported as the text cancel.
        assertEquals(SCANNED + "cancel');}", last(host));
    }

    @Test
    public void testToastShowsTest() throws Exception {
        EBrowserActivity host = Example.start();

        host.call("uexQRCode", "test_toast", new String[0]);

        assertEquals("test", ShadowToast.getTextOfLatestToast());
    }

    private static Dialog generate(EBrowserActivity host, String title, String content) {
        host.call("uexQRCode", "qrcode_generate", new String[] {title, content});
        // Idling the main looper runs the posted work, so the dialog is showing when it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String decode(ImageView image) throws Exception {
        // Copies the bitmap's ARGB pixels row by row into ZXing's luminance source. A hybrid
        // binarizer turns them to black and white for the QR reader, which throws if no code is
        // found.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static Activity startScanner(EBrowserActivity host) {
        host.call("uexQRCode", "qrcode_scan", new String[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // The peek leaves the request in the queue, because finish() takes it later to match the
        // result to it.
        Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    /** Hands the scanner's result back to the host, as the system does when it finishes. */
    private static void finish(EBrowserActivity host, Activity scanner) {
        // The scanner must already have finished itself. Its result code and data are then sent to
        // the host's pending request.
        assertEquals(true, scanner.isFinishing());
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent,
                shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private static String last(EBrowserActivity host) {
        List<String> callbacks = host.getBrowserView().getCallbacks();
        return callbacks.get(callbacks.size() - 1);
    }
}
