/*
 * decodeSampled opens the picture twice through decode. The first pass uses inJustDecodeBounds to
 * learn the width without loading pixels; the second uses a power-of-two inSampleSize. It opens
 * the picture twice because a content stream cannot be rewound.
 */
package entity;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Pictures picked from the gallery, decoded at about the width they are shown at, so that a camera photo fits in memory. */
public class BitmapUtil {

    /** The picture at uri, halved while it stays at least width pixels wide; its streams are closed. */
    public static Bitmap decodeSampled(ContentResolver cr, Uri uri, int width) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(cr, uri, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the width after the next halving stays at least width. For
        // outWidth 4000 and width 1000, 2000 and 1000 pass but 500 does not, so inSampleSize ends
        // at 4 and the result is about 1000 wide.
        while (options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        return decode(cr, uri, options);
    }

    private static Bitmap decode(ContentResolver cr, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
        InputStream in = cr.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
