/*
 * Holds one list row's child views, which VideoListAdapter.getView assigns and fills after
 * construction, along with the adapter that created the holder.
 */
package com.cyvanix.mhr.video;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    TextView titleView;
    TextView descriptionView;
    TextView smsTextView;
    ImageView downloadButton;
    TextView viewsView;
    TextView dateView;
    TextView durationView;
    ImageView thumbnailView;

    final  VideoListAdapter adapter;

    public ViewHolder(VideoListAdapter listAdapter) {
        adapter = listAdapter;
    }
}
