/*
 * Fetches one image off the main thread and shows it in the given view. doInBackground opens
 * urls[0], decodes the stream into a Bitmap and closes it; onPostExecute, which runs on the main
 * thread, sets the result. Only the first URL passed to execute is used.
 */
package convenient.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the image at the URL given to execute into the view.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private ImageView imageView;

    public DownloadImageTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        InputStream in = null;
        try {
            in = new URL(urls[0]).openStream();
            // decodeStream gives null for data that is not an image, which leaves the view
            // unchanged, just as an IOException does.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
