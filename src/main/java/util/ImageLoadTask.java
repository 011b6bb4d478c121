/*
 * Shows the placeholder at once, then fetches and decodes the first URL on the shared thread pool.
 * Any failure yields null, which leaves the placeholder in place; a decoded bitmap replaces it on
 * the main thread.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import x1.BackgroundTask;

/**
 * Shows a placeholder, then the image at the first URL once it has loaded.
 */
public final class ImageLoadTask extends BackgroundTask<String, Void, Bitmap> {
    public final ImageView imageView;

    public ImageLoadTask(Context context, int placeholder, ImageView imageView) {
        this.imageView = imageView;
        imageView.setImageResource(placeholder);
    }

    public void load(String[] urls) {
        start(urls);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // An empty array also fails here, inside the try, so it too returns null.
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
