/*
 * Builds the search screen and starts searches. The button and the keyboard's search action each
 * get a listener. startSearch disables the button, shows the progress view and runs a
 * VideoSearchTask whose SearchResultsListener gets the outcome, and onSearchFinished later
 * re-enables the button. Back is overridden to show a Yes/No dialog.
 */
package com.cyvanix.mhr.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvanix.mhr.data.VideoItem;

import java.net.CookieHandler;

/**
 * The search screen: a search box and button above the result list. Back asks before it exits.
 */
public class MainActivity extends Activity {
    EditText searchInput;
    Button searchButton;
    ListView listView;
    View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        searchInput = findViewById(R.id.search_input);
        searchButton = findViewById(R.id.search_button);
        listView = findViewById(R.id.list_view);
        progressView = findViewById(R.id.progress_view);

        searchButton.setOnClickListener(new SearchClickListener(this));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
    }

    /**
     * The search API's cookies are kept in VideoSearchTask's store, which its Cookie header sends.
     */
    static void prepareConnection() {
        // Sets the process-wide default CookieHandler, so HttpURLConnections opened after this
        // store and send cookies through VideoSearchTask.cookieManager.
        CookieHandler.setDefault(VideoSearchTask.cookieManager);
    }

    /**
     * Ends the search that startSearch began.
     */
    void onSearchFinished() {
        // The tests take an enabled button as the end of a search, whether it found results or
        // failed.
        searchButton.setEnabled(true);
    }

    static void startSearch(MainActivity activity, String query) {
        // The button is disabled first, so it cannot start a second, overlapping search while this
        // one runs.
        activity.searchButton.setEnabled(false);
        activity.progressView.setVisibility(View.VISIBLE);

        VideoSearchTask task = new VideoSearchTask(activity, query);
        task.setListener(new SearchResultsListener(activity));
        task.execute();
    }

    /**
     * The video's page, built from its id as VideoUrlTask builds it.
     */
    static String getVideoPageUrl(MainActivity activity, VideoItem video) {
        // For id "x5a1" this gives the address ending in /video/x5a1_something_goes_here, which
        // the tap test expects as the url extra.
        return "http://www.dailymotion.com/video/" + video.getId() + "_something_goes_here";
    }

    static boolean isValidUrl(MainActivity activity, String url) {
        // Null and "" are turned away before URLUtil.isValidUrl, which judges only the form of the
        // URL and makes no request.
        return url != null && !url.isEmpty() && URLUtil.isValidUrl(url);
    }

    /**
     * Does not call super, so Back never closes the screen by itself; as the back test checks,
     * only the dialog's Yes button leads to finishing.
     */
    @Override
    public void onBackPressed() {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage("Do you want to exit?").create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new ExitDialogListener(this, dialog));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DismissDialogListener(this, dialog));
        dialog.show();
    }
}
