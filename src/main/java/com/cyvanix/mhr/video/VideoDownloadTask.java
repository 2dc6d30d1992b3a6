/*
 * Downloads one video to external storage as a Runnable while keeping a notification up to date.
 * The constructor registers a random notification id in the service's shared downloadIds
 * collection, posts an ongoing notification and puts the service in the foreground. run fetches a
 * page, extracts the stream link for the chosen quality, and streams the file to disk with
 * percentage updates. It then turns the notification into a finished or failed one, and tells the
 * service once no registered id remains. Cookies are shared through the service's static cookie
 * manager.
 */
package com.cyvanix.mhr.video;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoDownloadTask implements Runnable {

    final DownloadVideoService service;
    /**
     * Address of the page fetched first; the download link is read from its body.
     */
    public String url = "";
    public String fileName="";
    public String quality;
    public NotificationCompat.Builder notification;
    NotificationManager mNotificationManager;
    /**
     * Drawn from the service's shared random generator. It keys both this task's notification and
     * its entry in downloadIds.
     */
    private int notificationId = 0;
    HttpURLConnection connection;
    /**
     * Last percentage pushed to the notification; it starts at 0.
     */
    int progress;
    /**
     * Set only by the catch in run. It decides whether the final notification gets a tap action
     * that opens the file.
     */
    boolean failed = false;


    /**
     * Posts the notification and calls startForeground as soon as the task is built, before run is
     * called.
     */
    public VideoDownloadTask(DownloadVideoService service, Context applicationContext, String url, String name, String quality) {
        this.service = service;

        this.url = url;
        this.fileName = name;
        this.quality = quality;

        // The id is registered before any download work, so the service counts this task as
        // pending until run removes it.
        notificationId = DownloadVideoService.random.nextInt();
        DownloadVideoService.downloadIds.add(notificationId);

        notification = new NotificationCompat.Builder(applicationContext);
        notification.setSmallIcon(android.R.drawable.ic_media_play);
        notification.setContentTitle(name);
        notification.setContentText("Download in progress");
        notification.setOngoing(true);
        // A maximum of 100, a progress of 0 and indeterminate set to false give an empty
        // determinate bar.
        notification.setProgress(100, 0, false);

        mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, notification.build());
        service.startForeground(notificationId, notification.build());

    }


    public void run() {
        try {
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(60 * 1000);
            connection.setConnectTimeout(60 * 1000);
            int count;
            int fileLength = 0;
            InputStream input = null;

            // Sends every stored cookie, joined with semicolons, in one Cookie header. With no
            // cookies, the header is left off.
            if (DownloadVideoService.cookieManager.getCookieStore().getCookies().size() > 0) {
                connection.setRequestProperty("Cookie", TextUtils.join(";", DownloadVideoService.cookieManager.getCookieStore().getCookies()));
            }

            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            // Only an HTTP 200 page is processed. Any other code throws with the code as its
            // message, and the catch marks the download failed.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Cookies from the page response are saved through the service, so the second
                // request below can send them.
                service.saveCookies(connection);
                // url.openStream() sends a second request for the same page. Unless a quality link
                // is found, this page stream is what gets written to the file.
                input = new BufferedInputStream(url.openStream(), 8192);

                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                StringBuilder out = new StringBuilder();
                String line = "";

                // Lines are joined without separators, so the markup is searched as one line.
                while ((line = reader.readLine()) != null) {
                    out.append(line);
                }

                if (connection != null) {
                    connection.disconnect();
                }

                String html = out.toString();


                // The quality is matched as a quoted key, for example "480" with its quotes, so a
                // bare 480 elsewhere in the page does not match.
                if (html.contains("\"" + quality + "\"")) {

                    // Cuts the page so it starts at the first such key.
                    html = html.substring(html.indexOf("\"" + quality + "\""));

                    // skip past the quality key to the escaped link
                    html = html.substring(35);

                    // Keeps the text up to the next double quote, which ends the link.
                    html = html.split("\"")[0];


                    // Removes backslashes to unescape the link before it becomes the new URL. A
                    // malformed result throws, and the download fails.
                    url = new URL(html.replace("\\", ""));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(60 * 1000);
                    connection.setConnectTimeout(60 * 1000);


                    // The second request sends the cookies saved from the page response.
                    if (DownloadVideoService.cookieManager.getCookieStore().getCookies().size() > 0) {
                        connection.setRequestProperty("Cookie", TextUtils.join(";", DownloadVideoService.cookieManager.getCookieStore().getCookies()));
                    }

                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.connect();

                    int responseCode = connection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {


                        // The status code becomes the exception message; the catch turns any
                        // exception into a failed download.
                        throw new Exception(responseCode + "");
                    }

                    // getContentLength returns -1 when the server sends no length.
                    fileLength = connection.getContentLength();
                    // The page stream opened above is replaced by the video's, so it is closed.
                    input.close();
                    input = new BufferedInputStream(connection.getInputStream(), 8192);

                }

                // The file name comes from the caller unchanged and gets the .mp4 suffix.
                File file = new File(Environment.getExternalStorageDirectory() + "/Bollywood HD Video Songs/Videos/" + fileName + ".mp4");
                File videosDir = new File(Environment.getExternalStorageDirectory() + "/Bollywood HD Video Songs/Videos");

                // Rejects names that resolve outside the videos folder after canonicalisation, for
                // example one containing "../", before anything is created or written.
                if (!isInsideFolder(videosDir, file)) {
                    throw new IOException("Invalid file name");
                }

                if (!file.exists()) {
                    // Creates the folder chain when the file is new. The result of mkdirs is not
                    // checked, so a failure surfaces when the output stream opens.
                    file.getParentFile().mkdirs();
                }


                // Opening the stream creates the file, or truncates it if it already exists.
                OutputStream output = new FileOutputStream(file);




                byte data[] = new byte[1024];
                // total is a long, so total * 100 cannot overflow for files above about 21 MB, as
                // an int product would. For example, 5,242,880 of 10,485,760 bytes gives 50.
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress
                    int percentage = (int) Math.min(100, (total * 100 / fileLength));
                    // The notification is rebuilt only when the whole percentage changes, not on
                    // every 1 KB read, and never when the server sent no length (-1). A page that
                    // lacks the quality is streamed with fileLength 0 and fails on the division.
                    if (fileLength > 0 && progress != percentage) {
                         progress = percentage;
                        notification.setProgress(100, percentage, false);
                        notification.setContentText(percentage + "% Completed");

                        mNotificationManager.notify(notificationId, notification.build());
                    }

                    // Writes only count bytes, since the last read may fill the buffer only
                    // partly.
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                // The success text is set only after both streams close; the notify further down
                // shows it.
                notification.setContentText("Download Completed.");
            } else {
                throw new Exception(connection.getResponseCode() + "");
            }
        } catch (Exception e) {
            failed = true;
            notification.setContentText("Download Failed! ");

        }

        // A maximum of 0 removes the progress bar. For both outcomes, the notification becomes
        // dismissible and clears when tapped.
        notification.setProgress(0, 0, false);
        notification.setOngoing(false);
        notification.setAutoCancel(true);


        // Only a successful download gets a tap action, which opens the saved file as video/mp4.
        if (!failed) {
            Intent myIntent = new Intent(
                    android.content.Intent.ACTION_VIEW, Uri.fromFile(new File(Environment
                    .getExternalStorageDirectory()
                    + "/Bollywood HD Video Songs/Videos/" + fileName + ".mp4")));
            // setDataAndType replaces the data set by the constructor and pairs it with the MIME
            // type.
            myIntent.setDataAndType(Uri.fromFile(new File(Environment
                    .getExternalStorageDirectory()
                    + "/Bollywood HD Video Songs/Videos/" + fileName + ".mp4")), "video/mp4");
            myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent contentIntent = PendingIntent.getActivity(service,
                    0, myIntent, 0);
            notification.setContentIntent(contentIntent);

        }

        // Casting to Integer picks the overload that removes by value, not by index.
        if (DownloadVideoService.downloadIds.contains(notificationId)) {
            DownloadVideoService.downloadIds.remove((Integer) notificationId);
        }

        // Reusing the same id replaces the progress notification with this final one.
        mNotificationManager.notify(notificationId, notification.build());


        // Once no registered task remains, the service is told all downloads are finished. A task
        // that is built but not yet finished still holds its id and delays this.
        if (DownloadVideoService.downloadIds.size() == 0) {
            service.onDownloadsFinished();

        }

    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator suffix stops
     * a sibling such as Videos2 from matching Videos, and a file equal to the folder itself fails
     * the check.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(folderPath + File.separator);
    }

}
