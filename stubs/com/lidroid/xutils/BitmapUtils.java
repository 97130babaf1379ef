// Stands in for xUtils 2 (com.lidroid.xutils) BitmapUtils: loads image URLs into ImageViews on worker
// threads, through a memory cache and a disk cache folder.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
    /**
     * Holds at most 64 bitmaps, counted by entry, and is shared by every BitmapUtils instance,
     * whereas xUtils sizes its memory cache by bitmap bytes.
     */
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(64);
    /** The URL each view was last asked to show (touched on the main thread only). */
    private static final Map<ImageView, String> SHOWING = new WeakHashMap<ImageView, String>();

    private final File cacheDir;

    public BitmapUtils(Context context) {
        this(context, new File(context.getCacheDir(), "xBitmapCache").getPath());
    }

    public BitmapUtils(Context context, String diskCachePath) {
        cacheDir = new File(diskCachePath);
    }

    /** Shows the loading drawable, then the image (with the config's animation) or the failed one. */
    public void display(final ImageView view, final String url, final BitmapDisplayConfig config) {
        SHOWING.put(view, url);
        Bitmap cached = url == null ? null : MEMORY.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(config.getLoadingDrawable());
        final Handler main = new Handler(Looper.getMainLooper());
        HttpUtils.POOL.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = load(url, config);
                main.post(new Runnable() {
                    public void run() {
                        if (SHOWING.get(view) != url) return; // the view was given another URL since
                        if (bitmap == null) {
                            view.setImageDrawable(config.getLoadFailedDrawable());
                            return;
                        }
                        MEMORY.put(url, bitmap);
                        view.setImageBitmap(bitmap);
                        if (config.getAnimation() != null) view.startAnimation(config.getAnimation());
                    }
                });
            }
        });
    }

    public File getBitmapFileFromDiskCache(String url) {
        File file = new File(cacheDir, name(url));
        return file.exists() ? file : null;
    }

    public void clearMemoryCache() {
        MEMORY.evictAll();
    }

    public void clearDiskCache() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) f.delete();
        }
    }

    /** The image from the disk cache, downloaded into it first when missing; null when it fails. */
    private Bitmap load(String url, BitmapDisplayConfig config) {
        if (url == null || url.isEmpty()) return null;
        try {
            File file = new File(cacheDir, name(url));
            // The disk cache here has no size limit and files never expire, unlike the
            // size-limited LRU disk cache of xUtils.
            if (!file.exists()) {
                cacheDir.mkdirs();
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(15000);
                c.setReadTimeout(15000);
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                File part = new File(cacheDir, file.getName() + ".part");
                InputStream in = c.getInputStream();
                OutputStream out = new FileOutputStream(part);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                out.close();
                in.close();
                part.renameTo(file);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config.getBitmapConfig();
            byte[] data = Files.readAllBytes(file.toPath());
            // The image is decoded at its full size; unlike xUtils, there is no downsampling to
            // the config's maximum bitmap size or to the view's size.
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
    }

    private static String name(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
