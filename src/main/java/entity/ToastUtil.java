/*
 * Small UI helpers: a short toast that can be called from any thread, a dialog with an OK button,
 * and a share through the system chooser.
 */
package entity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.FileNotFoundException;

public class ToastUtil {

    // Shows on the main thread, whichever thread calls it.
    public static void showTextToast(final Context context, final String msg) {
        // Off the main thread, the call re-posts itself to the main Looper, where this check
        // passes and the toast is shown.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showTextToast(context, msg);
                }
            });
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    // A hint dialog; without a message it says the feature is not ready yet.
    public static void showDialogHint(Context context, String msg) {
        // Needs a context that can show a window, such as an activity.
        new AlertDialog.Builder(context)
                .setMessage(msg == null ? "该功能尚未完善，敬请期待" : msg)
                .setPositiveButton("确定", null)
                .show();
    }

    // Shares the text, and the image when there is one, through the system chooser.
    public static void showShare(Context context, String imagePath, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (imagePath != null) {
            try {
                // insertImage copies the file into the media store; a missing file or a null URI
                // leaves a text-only share.
                String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath, null, null);
                if (uri != null) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
