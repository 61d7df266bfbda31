package com.valbevan.vssmobile.media.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;

/**
 * Loads local pictures into ImageViews off the UI thread. Decoded bitmaps are kept in a memory
 * cache of 1/8 of the heap. Pending loads are taken first-in-first-out (FIFO) or newest first
 * (LIFO). A result is only shown if the view's tag still equals the path, so a recycled view
 * never gets a stale picture; callers set the tag before loadImage.
 */
public class ImageLoader {

    public enum QueueMode {
        FIFO, LIFO
    }

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> cache;
    private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    private final QueueMode queueMode;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Only the first call's thread count and queue mode are used.
     */
    public static synchronized ImageLoader getInstance(int threadCount, QueueMode queueMode) {
        if (instance == null) {
            instance = new ImageLoader(threadCount, queueMode);
        }
        return instance;
    }

    private ImageLoader(int threadCount, QueueMode queueMode) {
        this.queueMode = queueMode;
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        for (int i = 0; i < threadCount; i++) {
            Thread worker = new Thread() {
                public void run() {
                    while (true) {
                        Runnable task;
                        synchronized (tasks) {
                            while (tasks.isEmpty()) {
                                try {
                                    tasks.wait();
                                } catch (InterruptedException e) {
                                    return;
                                }
                            }
                            task = (ImageLoader.this.queueMode == QueueMode.FIFO) ? tasks.removeFirst() : tasks.removeLast();
                        }
                        task.run();
                    }
                }
            };
            worker.setDaemon(true);
            worker.start();
        }
    }

    public void loadImage(final String path, final ImageView imageView) {
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        synchronized (tasks) {
            tasks.add(new Runnable() {
                public void run() {
                    Bitmap bm = cache.get(path);
                    if (bm == null) {
                        bm = decode(path, imageView);
                        if (bm == null) {
                            return;
                        }
                        cache.put(path, bm);
                    }
                    final Bitmap result = bm;
                    uiHandler.post(new Runnable() {
                        public void run() {
                            if (path.equals(imageView.getTag())) {
                                imageView.setImageBitmap(result);
                            }
                        }
                    });
                }
            });
            tasks.notify();
        }
    }

    /**
     * Decodes path at the largest power-of-two reduction that still covers the view's laid-out
     * size (or the screen size before layout).
     */
    private Bitmap decode(String path, ImageView imageView) {
        DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
        int width = imageView.getLayoutParams() != null && imageView.getLayoutParams().width > 0
                ? imageView.getLayoutParams().width : dm.widthPixels;
        int height = imageView.getLayoutParams() != null && imageView.getLayoutParams().height > 0
                ? imageView.getLayoutParams().height : dm.heightPixels;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
