/*
 * Handles a pick in the quality dialog. It closes the dialog, keeps the number before the dash in
 * the chosen label, and asks the adapter to start that download.
 */
package com.cyvanix.mhr.video;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

class QualityItemClickListener implements AdapterView.OnItemClickListener {
    final String path;
    final String name;
    final String[] qualities;
    final VideoListAdapter adapter;
    final Dialog dialog;

    QualityItemClickListener(
            VideoListAdapter listAdapter, Dialog qualityDialog,
                             String[] qualityList, String videoPath, String videoName) {
        adapter = listAdapter;
        dialog = qualityDialog;
        qualities = qualityList;
        path = videoPath;
        name = videoName;
    }

    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        dialog.dismiss();
        // For example, "480-High quality" splits to "480". The position indexes the same array the
        // dialog's list shows, so it stays in range.
        String quality = qualities[position].split("-")[0];
        adapter.startDownload(path, name, quality);
    }
}
