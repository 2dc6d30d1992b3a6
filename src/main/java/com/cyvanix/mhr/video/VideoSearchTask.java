/*
 * Runs a video search on a background thread and reports to a listener on the UI thread.
 * searchVideos asks the Dailymotion API for up to 50 recent, family-filtered music videos matching
 * the query. It parses the JSON into a SearchResult of VideoItems and returns 1, or it stores the
 * exception and returns -1. onPostExecute passes that code to onFetched, which calls the listener.
 * The listener must be set before the task finishes, or no callback happens.
 */
package com.cyvanix.mhr.video;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyvanix.mhr.data.SearchResult;
import com.cyvanix.mhr.data.VideoItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoSearchTask extends AsyncTask<Void, Integer, Integer> {
    private VideoSearchListener listener = null;
    private Context context;
    String query = "";
    SearchResult result;
    private Exception error;
    /**
     * Static, so every search task shares one cookie store. This class only reads it and never
     * adds to it.
     */
    static CookieManager cookieManager = new CookieManager();

    public VideoSearchTask(Context context,
                           String query) {
        this.context = context;
        this.query = query;

    }

    protected void onPreExecute() {

    }


    /**
     * Converts a Unix time in seconds to a day-month-year string in the default time zone and
     * locale. Text that is not a whole number yields an empty string; for example, "86400" becomes
     * 02-Jan-1970 in UTC.
     */
    private String getDate(String seconds) {
        String formattedDate = "";

        try {
            // Multiplying by 1000L converts seconds to milliseconds in long arithmetic.
            Date date = new Date(Long.parseLong(seconds) * 1000L);
            // Formatting the date using the SimpleDateFormat class
            DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
            // Setting the date as the output
            formattedDate = formatter.format(date);

        } catch (NumberFormatException e) {

        }


        return formattedDate;

    }


    protected Integer searchVideos(Void... params) {
        try {

            // The encoded query is wrapped in literal double quotes, which are sent unencoded. The
            // fields parameter limits each entry to the values parsed below.
            URL url = new URL("https://api.dailymotion.com/videos/?search=\"" + URLEncoder.encode(String.valueOf(query), "UTF-8") + "\"&page=1&limit=50&sort=recent&family_filter=true&channel=music&fields=id,title,thumbnail_120_url,duration,created_time,views_total");

            MainActivity.prepareConnection();

            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setReadTimeout(60 * 1000);
            connection.setConnectTimeout(60 * 1000);

            if (cookieManager.getCookieStore().getCookies().size() > 0) {
                connection.setRequestProperty("Cookie", TextUtils.join(";", cookieManager.getCookieStore().getCookies()));
            }
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            int responseCode = connection.getResponseCode();
            // A non-200 status disconnects and throws, and the outer catch stores the exception as
            // the error.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new RuntimeException("Request code " + responseCode);
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            StringBuilder out = new StringBuilder();
            String line = "";

            // Lines are concatenated without newlines before JSON parsing.
            while ((line = reader.readLine()) != null)
                out.append(line);
            connection.disconnect();

            JSONObject jsonObject = new JSONObject(out.toString());

            result = new SearchResult();

            // getString and getInt throw JSONException when a key is missing, so all four
            // top-level keys are required, or the whole search fails.
            result.setExplicit(jsonObject.getString("explicit"));
            result.setHasMore(jsonObject.getString("has_more"));
            result.setLimit(jsonObject.getInt("limit"));
            result.setPage(jsonObject.getInt("page"));

            JSONArray jsArr = jsonObject.getJSONArray("list");

            // Each list entry needs id, title, created_time, views_total and thumbnail_120_url; if
            // any one is missing, the whole search fails.
            for (int i = 0; i < jsArr.length(); i++) {

                JSONObject jsObj = jsArr.getJSONObject(i);

                VideoItem video = new VideoItem();
                video.setId(jsObj.getString("id"));
                video.setTitle(jsObj.getString("title"));
                // An unparsable created_time gives an empty date rather than an error.
                video.setDate(getDate(jsObj.getString("created_time")));

                video.setViews(jsObj.getInt("views_total"));
                video.setThumbnailUrl(jsObj.getString("thumbnail_120_url"));

                // Duration is the only optional field. A missing or non-numeric value leaves the
                // item's duration unset.
                try {
                    video.setDuration(jsObj.getDouble("duration"));
                } catch (Exception e) {

                }


                result.getVideos().add(video);

            }



        } catch (Exception e) {
            // Any network or parsing failure stores the exception and returns -1. result may then
            // hold a partly filled SearchResult, which onFetched does not deliver.
            error = e;
            return -1;
        }

        return 1;
    }

    /**
     * Must be called before onPostExecute runs, or the outcome is dropped.
     */
    public void setListener(VideoSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the UI thread. 1 delivers the result only when a listener is set. A negative result
     * reports the error only when one was recorded and a listener is set.
     */
    protected void onFetched(Integer result) {
        if (result == 1) {
            if (listener != null) {
                listener.onResults(this.result);
            }
        } else if (result < 0) {
            if (error != null && listener != null) {
                listener.onError(error);
            }
        }
    }

    /**
     * AsyncTask calls this off the UI thread.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        return searchVideos(params);
    }

    /**
     * AsyncTask calls this on the UI thread with the value returned by doInBackground.
     */
    protected void onPostExecute(Integer result) {
        onFetched(result);
    }
}
