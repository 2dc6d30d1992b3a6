/*
 * Looks up a playable URL for one video on a background thread. fetchQuality downloads the video's
 * Dailymotion page, extracts the link keyed "240" with findValue, stores it as the video's
 * low-quality URL and returns 1. On failure it records the exception and returns -1. onPostExecute
 * hands the code to onFetched, which notifies the listener with the position and image view given
 * at construction.
 */
package com.cyvanix.mhr.video;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cyvanix.mhr.data.VideoItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoUrlTask extends AsyncTask<Void, Integer, Integer> {
    private VideoUrlListener listener = null;
    private Context context;
    int position = 0;
    private VideoItem video;
    private ImageView imageView;
    private Exception error;

    public VideoUrlTask(Context context,
                        VideoItem video, ImageView imageView,
                        int position) {
        this.context = context;
        this.position = position;
        this.imageView = imageView;
        this.video = video;

    }

    protected void onPreExecute() {


    }


    /**
     * Returns the link that follows the quoted key, with backslashes removed, or an empty string
     * when the key is absent. If fewer than 35 characters remain from the key onward, substring
     * throws and fetchQuality reports the error.
     */
    private String findValue(String html, String key) {

        if (html.contains("\"" + key + "\"")) {

            html = html.substring(html.indexOf("\"" + key + "\""));

            // skip past the quality key to the escaped link
            html = html.substring(35);

            // Keeps the text up to the next double quote, which ends the link.
            html = html.split("\"")[0];

            return html.replace("\\", "");

        }

        return "";
    }

    protected Integer fetchQuality(Void... params) {
        try {

            URL url = new URL("http://www.dailymotion.com/video/" + video.getId() + "_something_goes_here");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(60 * 1000);
            connection.setConnectTimeout(60 * 1000);

            // Sends a desktop browser User-Agent header. Unlike the search and download requests,
            // it attaches no cookies.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.116 Safari/537.36");

            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new RuntimeException("Request code " + responseCode);
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            StringBuilder out = new StringBuilder();
            String line = "";

            // Unlike the download task's page read, lines keep their newline separators here.
            while ((line = reader.readLine()) != null) {
                out.append(line);
                out.append("\n");
            }
            connection.disconnect();

            String html = out.toString();

            // Only the "240" entry is looked up. If it is missing, the URL becomes an empty string
            // and the task still returns 1, so the listener gets onVideoReady.
            video.setLowQualityUrl(findValue(html, "240"));


        } catch (Exception e) {
            // Any failure stores the exception and returns -1; the video is then left unchanged.
            error = e;
            return -1;
        }

        return 1;
    }

    /**
     * Must be set before onPostExecute runs, or no callback is made.
     */
    public void setListener(VideoUrlListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the UI thread through onPostExecute. 1 calls onVideoReady only when a listener is
     * set. A negative result calls onUrlError only when an error was recorded and a listener is
     * set.
     */
    protected void onFetched(Integer result) {

        if (result == 1) {
            if (listener != null) {
                listener.onVideoReady(video, position, imageView);
            }
        } else if (result < 0) {
            if (error != null && listener != null) {
                listener.onUrlError(error, position);
            }
        }
    }

    /**
     * AsyncTask calls this off the UI thread.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        return fetchQuality(params);
    }

    protected void onPostExecute(Integer result) {
        onFetched(result);
    }
}
