package com.cyvanix.mhr.video;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final MainActivity activity;

    SearchEditorActionListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    /**
     * Every editor action, whatever its actionId, runs the search button's click handler. A
     * hardware Enter delivers its key down and then its key up here, and only the down searches.
     * Returning true consumes the event.
     */
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            this.activity.searchButton.performClick();
        }
        return true;
    }
}
