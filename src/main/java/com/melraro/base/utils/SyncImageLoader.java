/*
 * Callers get a cached drawable at once or get null. On null, a pool of three daemon threads
 * fetches the URL over HTTP with the session token, decodes it, stores it under the given key and
 * posts it to the callback on the main looper. The cache and the pool are static, so every loader
 * instance shares them. Soft references let the system reclaim cached images under memory
 * pressure, after which the next request loads the image again.
 */
package com.melraro.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.melraro.base.application.ApplicationConstants;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread into a shared memory cache and hands each one to a callback
 * on the main thread.
 */
public class SyncImageLoader {

    public static final String DEFAULT_SIZE = "?size=80";
    public static final String CUSTOMER_SIZE_100 = "?size=100";

    /**
     * A concurrent map, because worker threads write to it while the main thread reads.
     */
    private static final Map<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "SyncImageLoader");
        thread.setDaemon(true);
        return thread;
    });

    public interface ImageCallback {
        void imageLoaded(Drawable drawable, String url);
    }

    public Drawable loadDrawable(String url, ImageCallback callback) {
        return loadDrawableEx(url, callback, url);
    }

    /** Returns the drawable cached under key, or null after starting a load of url. */
    public Drawable loadDrawableEx(final String url, final ImageCallback callback, final String key) {
        // A null key skips the cache both ways: nothing is read here and nothing is stored after
        // the load.
        if (key != null) {
            SoftReference<Drawable> ref = imageCache.get(key);
            if (ref != null && ref.get() != null) {
                return ref.get();
            }
        }
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        // Each call without a cache hit queues its own download, so two requests for the same key
        // before either finishes fetch the image twice.
        executor.execute(() -> {
            final Drawable drawable = load(url);
            if (drawable == null) {
                return;
            }
            if (key != null) {
                imageCache.put(key, new SoftReference<Drawable>(drawable));
            }
            if (callback != null) {
                // Posting to the main looper lets the callback touch views.
                new Handler(Looper.getMainLooper()).post(() -> callback.imageLoaded(drawable, url));
            }
        });
        return null;
    }

    private static Drawable load(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            String token = ApplicationConstants.getToken();
            if (StringUtil.isNotEmpty(token)) {
                conn.setRequestProperty("token", token);
            }
            // Any status other than 200, a failed decode or an exception yields null, and the
            // worker then calls no callback.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap == null ? null : new BitmapDrawable(null, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
