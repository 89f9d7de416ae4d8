package gd.shout.android.shoutapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers.
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * Decodes the image a gallery pick returned and scales it to fit inside width x height,
     * keeping its proportions. Reads the content on the calling thread, so call it off the UI
     * thread. Null when the image can't be read.
     */
    public static Bitmap resizeFromGallery(Uri uri, Context context, int width, int height) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }

            // Decode at the largest power-of-two reduction that still covers the target size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= width
                    && bounds.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            Bitmap decoded;
            try {
                decoded = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (decoded == null) {
                return null;
            }

            float scale = Math.min((float) width / decoded.getWidth(), (float) height / decoded.getHeight());
            int scaledWidth = Math.max(1, Math.round(decoded.getWidth() * scale));
            int scaledHeight = Math.max(1, Math.round(decoded.getHeight() * scale));
            return Bitmap.createScaledBitmap(decoded, scaledWidth, scaledHeight, true);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "could not read " + uri, e);
            return null;
        }
    }
}
