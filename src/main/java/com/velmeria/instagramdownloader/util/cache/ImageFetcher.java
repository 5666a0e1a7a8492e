/*
 * loadImage tags the view with its path and uses the memory cache on a hit. On a miss it clears
 * the view and queues decodeThumbnail on one background thread shared by every fetcher. The result
 * is posted back to the main thread, and the view takes it only if its tag still matches.
 */
package com.velmeria.instagramdownloader.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads down-sampled thumbnails of saved photos off the main thread and keeps them in a memory
 * cache. A view gets the thumbnail only if it was not given another path in the meantime.
 */
public class ImageFetcher {

    private static final int THUMBNAIL_SIZE = 200;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Each fetcher has its own cache, holding up to 50 bitmaps.
     */
    private final LruCache<String, Bitmap> mMemoryCache = new LruCache<>(50);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ImageFetcher(Context context) {
    }

    public void loadImage(final String path, final ImageView imageView) {
        // Tagging first means a later call with another path makes any pending result for this
        // view be ignored.
        imageView.setTag(path);
        Bitmap cached = mMemoryCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Clears the view so a reused row does not show its old photo while the new one loads.
        imageView.setImageDrawable(null);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeThumbnail(path);
                // A failed decode is not cached, so the next call tries again.
                if (bitmap == null) return;
                mMemoryCache.put(path, bitmap);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: for 1080×1350, the size becomes 2 and then 4, and stops because 1080/8 is 135,
        // below 200. The decoded bitmap is then about 270×337.
        while (options.outWidth / (sampleSize * 2) >= THUMBNAIL_SIZE && options.outHeight / (sampleSize * 2) >= THUMBNAIL_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
