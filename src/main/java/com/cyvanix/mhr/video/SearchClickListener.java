/*
 * Handles the search button by trimming the text in the activity's search field and starting a
 * search with it.
 */
package com.cyvanix.mhr.video;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final MainActivity activity;

    SearchClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void onClick(View view) {
        MainActivity.startSearch(activity, activity.searchInput.getText().toString().trim());
    }
}
