// Stand-in for the app's QR scanner screen (a zxing camera screen, not in the first commit). The
// camera is a device, so its frame is an image file that the setting stub.camera points at
// (default stubs/camera.png); the screen decodes it with zxing core and answers RESULT_OK with
// the extra "result" (the decoded text), or 0 when no code was found.
package zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("扫描中…");
        setContentView(text);
        String result = decode(System.getProperty("stub.camera", "stubs/camera.png"));
        if (result == null) {
            setResult(0);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result", result));
        }
        finish();
    }

    /** The text of the code in the image, or null when there is no image or no code in it. */
    private static String decode(String path) {
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) {
                return null;
            }
            int w = image.getWidth();
            int h = image.getHeight();
            int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            return new MultiFormatReader().decode(bitmap).getText();
        } catch (IOException | NotFoundException e) {
            return null;
        }
    }
}
