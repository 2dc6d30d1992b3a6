/*
 * Receives the outcome of a search. Results fill the activity's list with a new adapter and a
 * click listener bound to that result, then the progress view is hidden. Errors only hide the
 * progress view, and both paths end with onSearchFinished.
 */
package com.cyvanix.mhr.video;

import android.view.View;

import com.cyvanix.mhr.data.SearchResult;

class SearchResultsListener implements VideoSearchListener {
    final MainActivity activity;

    SearchResultsListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void onResults(SearchResult result) {
        VideoListAdapter adapter = new VideoListAdapter(activity, result.getVideos());
        activity.listView.setAdapter(adapter);
        activity.progressView.setVisibility(View.GONE);
        activity.listView.setOnItemClickListener(new ResultItemClickListener(this, result));

        activity.onSearchFinished();

    }

    public void onError(Exception error) {
        activity.progressView.setVisibility(View.GONE);
        activity.onSearchFinished();
    }
}
