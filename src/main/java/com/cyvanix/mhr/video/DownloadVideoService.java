package com.cyvanix.mhr.video;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs each requested download as a VideoDownloadTask on its own thread, and stops once none is
 * left.
 */
public class DownloadVideoService extends Service {
    static Random random = new Random();
    static List<Integer> downloadIds = new CopyOnWriteArrayList<Integer>();
    static CookieManager cookieManager = new CookieManager();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = "http://www.dailymotion.com/video/" + intent.getStringExtra("path") + "_something_goes_here";

        VideoDownloadTask task = new VideoDownloadTask(this, getApplicationContext(), url,
                intent.getStringExtra("name"), intent.getStringExtra("quality"));
        new Thread(task).start();
        return START_NOT_STICKY;
    }

    /**
     * Keeps the response's Set-Cookie cookies for the requests that follow.
     */
    void saveCookies(HttpURLConnection connection) throws Exception {
        cookieManager.put(connection.getURL().toURI(), connection.getHeaderFields());
    }

    /**
     * The last task's notification, with its result, stays after the service leaves the
     * foreground.
     */
    void onDownloadsFinished() {
        stopForeground(false);
        stopSelf();
    }
}
