/*
 * Downloads and decodes one image on a TaskExecutor worker, then posts the bitmap to the main
 * looper for the subclass's onLoaded. download never throws; failures are logged under TAG.
 */
package com.meizu.comm.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image off the UI thread, then hands it to onLoaded on the UI thread (null when
 * the download or the decoding failed).
 */
public abstract class ImageLoadTask {
    private static final String TAG = "LYLAds-ImageLoadTask";
    private final String url;

    public ImageLoadTask(String url) {
        this.url = url;
    }

    public abstract void onLoaded(Bitmap bitmap);

    public void execute() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The blocking connect and read happen here, on the worker thread.
                final Bitmap bitmap = download();
                // post always queues, so onLoaded runs on a later main-looper turn.
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap download() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            // Any status other than 200 falls through to the warning and a null result.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                try {
                    // decodeStream itself returns null for bytes that are not an image.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
            DebugLog.warn(TAG, "Show network image(" + url + ") failed: HTTP " + connection.getResponseCode());
        } catch (Throwable t) {
            DebugLog.warn(TAG, "Show network image(" + url + ") failed: " + t);
        } finally {
            // Null when the URL was malformed or openConnection threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
