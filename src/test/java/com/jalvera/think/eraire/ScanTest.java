/*
 * Drives the main screen's scan tab end to end under Robolectric. Each test renders text as a QR
 * code into a temporary PNG and sets the stub.camera system property to its path. It then clicks
 * the scan tab and hands each finished screen's result back to MainActivity by hand. The helpers
 * run in a fixed order: scan builds main, calls camera, clicks rbScanMain, then opened fetches the
 * CaptureActivity that main started and answer returns its result. The only state shared between
 * tests is that property, which the @After method clears.
 */
package com.jalvera.think.eraire;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import adapter.UrlContact;
import backend.Backend;
import jobs.JobTest;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvera.think.supermarket.activity.GoodsMsgActivity;
import com.jalvera.think.supermarket.activity.MarketOrderActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import zxing.activity.CaptureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31: the scan tab's scanner; a goods code opens, buys or adds the goods, other text shows, no code fails. */
public class ScanTest extends JobTest {

    @After
    public void defaultCamera() {
        // Clearing the property after every test stops an image path left by one test from
        // reaching the next test's scanner.
        System.clearProperty("stub.camera");
    }

    @Test
    public void scanTabOpensTheGoodsOfACode() throws Exception {
        // A code with proType 1 is expected to open GoodsMsgActivity for the goods with that pid.
        MainActivity main = scan("{\"proType\":1,\"pid\":1}");
        GoodsMsgActivity msg = next(main, GoodsMsgActivity.class);
        waitFor("the goods", () -> texts(msg.findViewById(android.R.id.content)).contains("红富士苹果"));
    }

    @Test
    public void goodsCodesBuyNowOrAddToCart() throws Exception {
        // Both the proType 2 and proType 3 codes are scanned while logged out. Each must raise a
        // login dialog, which is dismissed so the next scan starts without one.
        for (String code : new String[] {"{\"proType\":2,\"pid\":6}", "{\"proType\":3,\"pid\":6}"}) {
            scan(code);
            assertTrue("logged out: the login dialog", ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Logs in as owner 1 by setting the log id directly, so the same proType 2 scan now opens
        // the order screen instead of the dialog.
        UrlContact.setLogid("1");
        MarketOrderActivity order = next(scan("{\"proType\":2,\"pid\":6}"), MarketOrderActivity.class);
        // The order screen receives the goods in its jv extra as a JSON array of pid, oid and a
        // count of 1.
        assertEquals("[{\"pid\":6,\"oid\":1,\"num\":1}]", order.getIntent().getStringExtra("jv"));
        waitFor("the order", () -> ((TextView) order.findViewById(R.id.tv_order_total)).getText().toString().equals("6.5"));

        scan("{\"proType\":3,\"pid\":6}");
        waitFor("the toast", () -> "已成功加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        // The added goods lands at index 2 of owner 1's cart on the backend, after the two entries
        // the cart already held.
        assertEquals("{\"pid\":6,\"num\":1}", Backend.data.getJSONObject("market").getJSONObject("carts").getJSONArray("1").get(2).toString());
    }

    @Test
    public void otherTextShowsAndNoCodeFails() throws Exception {
        // Text that is not a goods code is shown as plain text on ScanActivity.
        MainActivity main = scan("欢迎光临");
        ScanActivity page = opened(main, ScanActivity.class);
        assertEquals("扫描结果\n欢迎光临\n完成\n再扫一次\n", texts(page.findViewById(android.R.id.content)));
        page.onBackPressed();
        answer(main, page);
        // Back must finish the page without main starting any further screen.
        assertNull("Back leaves the page", shadowOf(main).getNextStartedActivityForResult());

        main = scan("欢迎光临");
        page = opened(main, ScanActivity.class);
        page.findViewById(R.id.button_again).performClick();
        answer(main, page);
        // Scan again finishes the page, and main is expected to reopen the scanner. The scanner
        // now sees the image drawn by camera(null), which holds no code.
        camera(null);
        answer(main, opened(main, CaptureActivity.class));
        page = opened(main, ScanActivity.class);
        // When no code is read, the page shows its image and the no-data message instead of a
        // result.
        assertEquals(View.VISIBLE, page.findViewById(R.id.scanImage).getVisibility());
        assertEquals("没有扫描到数据", ((TextView) page.findViewById(R.id.scanBody)).getText().toString());
        page.findViewById(R.id.button_sacn).performClick();
        answer(main, page);
        // The done button also finishes the page without main starting anything new.
        assertNull("done leaves the page", shadowOf(main).getNextStartedActivityForResult());
    }

    /** The main screen after its scan tab's scanner has read a code of the text. */
    private static MainActivity scan(String text) throws Exception {
        // Each call builds a new MainActivity through the full lifecycle, so the caller receives a
        // main whose only started screen is the scanner.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        camera(text);
        // The image is written before the click, and clicking the scan tab makes main start
        // CaptureActivity for a result. The opened call then asserts which screen started, and
        // answer delivers the scanner's result.
        main.findViewById(R.id.rbScanMain).performClick();
        answer(main, opened(main, CaptureActivity.class));
        return main;
    }

    /** Points the stand-in camera at a QR code of the text, or at a blank image when it is null. */
    private static void camera(String text) throws Exception {
        // A new TYPE_INT_RGB image starts with every pixel zero (black). When text is null it
        // stays that way, so there is no code to find.
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        if (text != null) {
            // The UTF-8 hint keeps the Chinese text intact in the code. The matrix is requested at
            // the image's 240 by 240 size, so each (x, y) maps to one pixel.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            // Set bits become black (0) and clear bits become white (0xFFFFFF), giving dark
            // modules on a light background.
            for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
        }
        // Each call makes a new temporary file, which is removed when the JVM exits.
        File file = File.createTempFile("camera", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        System.setProperty("stub.camera", file.getPath());
    }

    /** Opens the screen that main started last for a result. */
    private static <T extends Activity> T opened(MainActivity main, Class<T> type) {
        // Each call consumes the next queued start-for-result from main's shadow. If main started
        // nothing, the returned null makes the .intent access throw.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built with the exact intent main sent, so it sees the same extras main
        // passed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished screen's answer back to main, as the system does. */
    private static void answer(MainActivity main, Activity done) {
        // Only a screen that has called finish has a result to deliver, so answering a screen that
        // is still open fails here.
        assertTrue(done.isFinishing());
        // receiveResult matches the original request by the screen's own intent and passes its
        // result code and data on to main.
        shadowOf(main).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }
}
