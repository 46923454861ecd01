/*
 * Downloads remote assets into a size-limited file cache and hands the files to callbacks; text
 * flings are drawn into PNG images instead of downloaded. init must run first, because it sets up
 * FileDownloader and the static CacheManager that every other method uses. get checks, in order,
 * for a running download of the url, then for a cache entry, and otherwise starts a FileDownloader
 * task. That task's MyDownloadListener caches the file, can first overwrite it with a blurred
 * copy, and posts success to every attached callback on the main thread. beingDownloaded maps each
 * url to its running task, so repeated requests join one download. Files saved under an integer
 * temp id can later be re-keyed to a final url.
 */
package com.elrovex.fling.features.misc.flindDownloader;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.utils.FileUtils;
import com.elrovex.fling.utils.FlingLogger;
import com.elrovex.fling.utils.transformations.BlurTransformation;
import com.elrovex.fling.views.TextViewWithFont;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class FlingDownloader2 {

    /**
     * Created on the first getInstance call.
     */
    private static FlingDownloader2 instance;
    /**
     * Shared by the static and the instance methods alike. It is null until init runs, and
     * deleteAllFiles replaces it with a new instance.
     */
    private static CacheManager cacheManager;

    public static void init(Application application) {
        FileDownloader.init(application);
        cacheManager = new CacheManager(104857600, getCacheDir()); // 100 MB
    }

    private static File getCacheDir() {
        return FlingApp.getContext().getCacheDir();
    }

    /**
     * Keyed by the download url. It is wrapped as synchronized because completed removes entries
     * from its own worker thread. Iterating over it still needs the explicit lock that cancelAll
     * takes.
     */
    private Map<String, BaseDownloadTask> beingDownloaded = Collections.synchronizedMap(new HashMap<String, BaseDownloadTask>());

    private FlingDownloader2() {

    }

    public static FlingDownloader2 getInstance() {
        if (instance == null) instance = new FlingDownloader2();
        return instance;
    }

    public interface Callback {
        /**
         * Called, when download is started, or when the callback is attached to a download that is already
         * in progress.
         */
        void onDownloadStarted();

        /**
         * Called, when download has succeeded or was already present in local cache.
         *
         * @param file Asset.
         */
        void onReady(File file);

        /**
         * Called when the url is null, when the download reports error or warn, when blurring
         * fails, or when a text fling cannot be rendered.
         */
        void onFailure();
    }

    /**
     * Clears both storage places, then builds a new CacheManager so that no index entry points at
     * a deleted file.
     */
    public void deleteAllFiles() {
        deleteAllFilesBackwardsCompatibility();
        deleteAllFilesRecursive(getCacheDir());
        cacheManager = new CacheManager(104857600, getCacheDir()); // 100 MB
    }

    /**
     * Deletes all files stored directly in <code>getFilesDir()</code>.
     */
    private void deleteAllFilesBackwardsCompatibility() {
        String[] files = FlingApp.getContext().getFilesDir().list();
        if (files == null)
            return;
        for (String file : files) {
            new File(FlingApp.getContext().getFilesDir(), file).delete();
        }
    }

    /**
     * Works depth-first, deleting children before their directory, because File.delete fails on a
     * directory that is not empty. The directory passed in, here the cache directory itself, is
     * deleted too.
     */
    private void deleteAllFilesRecursive(File f) {
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                deleteAllFilesRecursive(child);
            }
        }
        f.delete();
    }

    /**
     * Passes no explicit url, so a text fling is rendered locally and any other fling downloads
     * its media url.
     */
    public void get(DBFling fling, @Nullable Callback callback) {
        get(null, fling, false, callback);
    }

    public void get(String assetUrl, Callback callback) {
        get(assetUrl, null, false, callback);
    }

    public void get(String assetUrl, boolean blurAsset, Callback callback) {
        get(assetUrl, null, blurAsset, callback);
    }

    /**
     * Gets the file from the web and caches it for fast retrieval.
     *
     * @param assetUrl        Url of the asset; if null, the fling's media url is used.
     * @param fling           media asset
     * @param computeBlur     true, if you want to compute blur of this asset.
     * @param callback        notified about the result, may be null
     */
    private void get(@Nullable final String assetUrl, @Nullable final DBFling fling, boolean computeBlur, @Nullable final Callback callback) {
        // Text flings skip the download path entirely and are served from the key built by
        // flingToCacheKey.
        if (fling != null && fling.getMedia().getType().equals("Text")) {
            handleTextFling(fling, callback);
            return;
        }
        // An explicit assetUrl takes priority over the fling's media url. The chosen string also
        // becomes the key in both beingDownloaded and the cache.
        final String url = assetUrl == null && fling != null ? fling.getMedia().getUrl() : assetUrl; // the actual url we're downloading from
        if (url == null) {
            if (callback != null) callback.onFailure();
        } else {
            // Joins a running download. The new callback is appended to that task's listener and
            // later gets onReady or onFailure along with the earlier callers, so no second
            // download starts. A null callback is not attached.
            BaseDownloadTask running = beingDownloaded.get(url);
            if (null != running) {
                // Every task stored in beingDownloaded gets a MyDownloadListener when it is
                // created below, so this cast holds.
                MyDownloadListener task = (MyDownloadListener) running.getListener();
                if (callback != null) {
                    callback.onDownloadStarted();
                    task.addCallback(callback);
                }
            } else {
                // A cache hit returns at once only when its file still exists on disk. An entry
                // whose file is gone is removed, and the asset is downloaded again.
                File f = cacheManager.get(url);
                if (f != null) {
                    if (f.exists()) {
                        if (callback != null) {
                            callback.onReady(f);
                            return;
                        }
                    } else cacheManager.remove(url);
                }
                if (callback != null) callback.onDownloadStarted();
                // The target path comes from cacheManager.createFile. The file becomes a cache
                // entry only when the listener's completed step calls put.
                BaseDownloadTask bdt = FileDownloader.getImpl().create(url)
                        .setPath(cacheManager.createFile(url).getAbsolutePath())
                        .setListener(new MyDownloadListener(fling, callback, computeBlur));
                bdt.start();
                // Registered so that later get calls for the same url join this task instead of
                // starting another one.
                beingDownloaded.put(url, bdt);
            }
        }
    }

    /**
     * Serves a cached rendering when one exists. Otherwise it renders the text at background
     * priority. r.run() is called directly, so the rendering and the callbacks happen on the
     * calling thread before this method returns.
     */
    private void handleTextFling(final DBFling fling, final Callback callback) {
        File f = cacheManager.get(flingToCacheKey(fling));
        if (f != null) {
            if (callback != null) callback.onReady(f);
        } else {
            if (callback != null) callback.onDownloadStarted();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    int oldPriority = Process.getThreadPriority(Process.myTid());
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    File f;
                    try {
                        f = saveTextFlingAsFile(fling);
                    } finally {
                        // Restored in finally because the priority change applies to the caller's
                        // own thread, even when rendering throws.
                        Process.setThreadPriority(oldPriority);
                    }
                    if (f == null) {
                        if (callback != null) callback.onFailure();
                    } else {
                        if (callback != null) callback.onReady(f);
                    }
                }
            };
            r.run();
        }
    }

    /**
     * Logs the url and delegates with blur off. The overload then writes the same log line a
     * second time.
     */
    public void preload(String url) {
        FlingLogger.e("PRELOADING: " + url);
        preload(url, false);
    }

    /**
     * Starts or joins a download whose callback only logs completion, so the file lands in the
     * cache for a later get.
     */
    public void preload(final String url, boolean computeBlur) {
        FlingLogger.e("PRELOADING: " + url);
        get(url, null, computeBlur, new Callback() {
            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onReady(File file) {
                FlingLogger.e("PRELOADING COMPLETE: " + url);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    public void cancel(String url) {
        BaseDownloadTask cancel = beingDownloaded.get(url);
        if (cancel != null) {
            cancel.pause();
            // Removing the entry lets a later get for this url start a fresh download instead of
            // joining the paused task.
            beingDownloaded.remove(url);
        }
    }

    public void cancelAll() {
        // Iterating over a synchronized map needs its lock. Entries are removed through the
        // iterator, which avoids ConcurrentModificationException.
        synchronized (beingDownloaded) {
            for (Iterator<Map.Entry<String, BaseDownloadTask>> it = beingDownloaded.entrySet().iterator(); it.hasNext(); ) {
                String url = it.next().getKey();
                BaseDownloadTask cancel = beingDownloaded.get(url);
                if (cancel != null) {
                    cancel.pause();
                    it.remove();
                }
            }
        }
    }

    @Nullable
    public File getFile(DBFling fling) {
        if (fling == null) {
            return null;
        }
        // Uses the same key rule as the rendering and download paths. It returns whatever the
        // cache index holds, without checking that the file exists.
        return cacheManager.get(flingToCacheKey(fling));
    }

    @Nullable
    public File getFile(Integer tempId) {
        if (tempId == null) {
            return null;
        }
        // Temp files are keyed by the id's decimal string, which matches the keys used in
        // saveTempFling.
        return cacheManager.get(tempId.toString());
    }

    @Nullable
    public File getFile(String url) {
        if (url == null) {
            return null;
        }
        return cacheManager.get(url);
    }

    /**
     * If writing the bitmap throws, put is never reached, so no index entry is added for the id.
     */
    public File saveTempFling(Integer tempId, Bitmap bitmap) throws IOException {
        File f = cacheManager.createFile(tempId.toString());
        FileUtils.saveBitmapToFile(f, bitmap);
        cacheManager.put(tempId.toString(), f);
        return f;
    }

    /**
     * Works like the bitmap variant, but fills the cache file from an existing file through
     * FileUtils.moveFile.
     */
    public File saveTempFling(Integer tempId, File file) throws IOException {
        File f = cacheManager.createFile(tempId.toString());
        FileUtils.moveFile(file, f);
        cacheManager.put(tempId.toString(), f);
        return f;
    }

    /**
     * Copies temp file in cache and updates it's key to final url.
     *
     * @param tempId   cache key of the temp file
     * @param finalUrl new cache key
     */
    public void updateTempFlingWithFinalUrl(Integer tempId, String finalUrl) {
        File f = cacheManager.createFile(finalUrl);
        File temp = cacheManager.get(tempId.toString());
        // Re-keys only when the temp file still exists; otherwise nothing is indexed under
        // finalUrl. For example, with tempId 42 the file at key "42" is copied, indexed under
        // finalUrl, and key "42" is removed.
        if (temp != null && temp.exists()) {
            FileUtils.copyFile(temp, f);
            cacheManager.remove(tempId.toString());
            cacheManager.put(finalUrl, f);
        }
    }

    @Nullable
    public static File saveTextFlingAsFile(DBFling fling) {
        /**
         * This code will take a TextView, cache it to drawing cache and parse it into bitmap,
         * which will be saved to file
         */

        TextViewWithFont tv = new TextViewWithFont(FlingApp.getContext(), "ProximaNovaAlt-Light.ttf");
        tv.setBackgroundResource(R.drawable.row_feed_thumbnail_gradient);
        // The view is never attached to a window, so layout is called by hand with the thumbnail
        // dimensions to give it a size before its drawing cache is read.
        tv.layout(0, 0, FlingApp.getContext().getResources().getDimensionPixelSize(R.dimen.row_feed_thumbnail_width),
                FlingApp.getContext().getResources().getDimensionPixelSize(R.dimen.row_feed_thumbnail_height));
        tv.setTextSize(11);
        tv.setTextColor(FlingApp.getContext().getResources().getColor(R.color.white));
        tv.setPadding(10, 8, 0, 0);
        // The drawing cache must be enabled for getDrawingCache to return the rendered bitmap.
        tv.setDrawingCacheEnabled(true);
        tv.setText(fling.getMedia().getText());

        FileOutputStream out = null;
        try {
            // For a text fling the key is its id string, which is the same key handleTextFling
            // looks up.
            File f = cacheManager.createFile(flingToCacheKey(fling));
            out = new FileOutputStream(f);
            Bitmap bmp = tv.getDrawingCache();
            // PNG is lossless, so the encoder ignores the quality value of 100.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            cacheManager.put(flingToCacheKey(fling), f);
            return f;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String flingToCacheKey(DBFling fling) {
        // Text flings and flings with a null or empty media url use the id; all others use the
        // url, so a downloaded fling shares its key with the url that get downloads. For example,
        // a photo fling with url U maps to U, and a text fling with id 7 maps to "7".
        return fling.getMedia().getType().equals("Text") || fling.getMedia().getUrl() == null || fling.getMedia().getUrl().isEmpty() ? fling.getId().toString() : fling.getMedia().getUrl();
    }

    /**
     * Listener for one download task. It holds every callback that joined the task, while fling
     * and computeBlur come only from the request that created it.
     */
    class MyDownloadListener extends FileDownloadListener {

        @Nullable
        private final DBFling fling;
        private final ArrayList<Callback> callbacks = new ArrayList<>();
        private final boolean computeBlur;

        public MyDownloadListener(@Nullable DBFling fling, @Nullable Callback callback, boolean computeBlur) {
            this.fling = fling;
            this.computeBlur = computeBlur;
            // Added even when null. Each notification loop skips null entries.
            this.callbacks.add(callback);
        }

        @Override
        protected void pending(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void blockComplete(BaseDownloadTask baseDownloadTask) {

        }

        /**
         * Blurring and caching run on a new thread. Success callbacks are then posted to the main
         * looper, so onReady arrives on the main thread.
         */
        @Override
        protected void completed(final BaseDownloadTask baseDownloadTask) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (computeBlur) {
                        try {
                            WindowManager wm = (WindowManager) FlingApp.getContext().getSystemService(Context.WINDOW_SERVICE);
                            Display display = wm.getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int width = size.x;
                            int height = size.y;

                            // Decodes the downloaded file, blurs it and targets the screen's width
                            // and height in pixels, producing encoded bytes. get blocks this
                            // worker thread until the result is ready.
                            byte[] bitmapBytes = Glide.with(FlingApp.getContext())
                                    .load(new File(baseDownloadTask.getPath()))
                                    .asBitmap().toBytes()
                                    .transform(new BlurTransformation(FlingApp.getContext()))
                                    .into(width, height)
                                    .get();

                            // Overwrites the downloaded file in place, so the cache holds only the
                            // blurred version under the original url.
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(baseDownloadTask.getPath()));
                            try {
                                bos.write(bitmapBytes);
                                bos.flush();
                            } finally {
                                bos.close();
                            }
                        } catch (InterruptedException | ExecutionException | IOException e) {
                            e.printStackTrace();
                            // A blur failure goes through error, which removes the map entry and
                            // reports onFailure. Nothing is cached.
                            error(baseDownloadTask, e);
                            return;
                        }
                    }
                    // The entry is indexed under the task url, which is the key get used when it
                    // created the task.
                    cacheManager.put(baseDownloadTask.getUrl(), new File(baseDownloadTask.getPath()));
                    beingDownloaded.remove(baseDownloadTask.getUrl());
                    if (callbacks.size() > 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The list is read when this runs on the main thread, so callbacks
                                // added before then are notified as well.
                                for (int i = 0; i < callbacks.size(); i++) {
                                    Callback cb = callbacks.get(i);
                                    if (null != cb) {
                                        callbacks.get(i).onReady(new File(baseDownloadTask.getPath()));
                                    }
                                }
                            }
                        });
                    }
                }
            });
            t.start();
        }

        @Override
        protected void paused(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
            // A paused task is dropped from the map, and no callback is notified.
            beingDownloaded.remove(baseDownloadTask.getUrl());
        }

        @Override
        protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {
            beingDownloaded.remove(baseDownloadTask.getUrl());
            // show errors to user
            if (callbacks.size() > 0) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < callbacks.size(); i++) {
                            Callback cb = callbacks.get(i);
                            if (null != cb) {
                                callbacks.get(i).onFailure();
                            }
                        }
                    }
                });
            }
        }

        @Override
        protected void warn(BaseDownloadTask baseDownloadTask) {
            // Unlike error, this calls the callbacks directly on whichever thread delivers warn,
            // instead of posting them to the main looper.
            beingDownloaded.remove(baseDownloadTask.getUrl());
            // show errors to user
            if (callbacks.size() > 0) {
                for (int i = 0; i < callbacks.size(); i++) {
                    Callback cb = callbacks.get(i);
                    if (null != cb) {
                        callbacks.get(i).onFailure();
                    }
                }
            }
        }

        /**
         * get calls this when a request joins a download that is already running.
         */
        public void addCallback(Callback callback) {
            this.callbacks.add(callback);
        }
    }
}
