/*
 * Adapts a list of search-result videos to list rows and drives the download flow. getView fills
 * each row's text fields and thumbnail and wires its download button. A tap on that button opens
 * showQualityDialog, whose item listener calls startDownload, which hands the path, name and
 * quality to the download service.
 */
package com.cyvanix.mhr.video;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvanix.mhr.data.VideoItem;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {
    private Context context;
    private List<VideoItem> videos;
    private LayoutInflater inflater = null;
    public static int lastPosition = 0;


    public VideoListAdapter(Context activity, List<VideoItem> videos) {
        super();
        this.context = activity;
        this.videos = videos;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * vid arrives as the video id from the row's button and is forwarded unchanged as the download
     * path.
     */
    final void showQualityDialog(final String vid, final String name) {
        final Dialog dialog = new Dialog(context);
        // requestWindowFeature must come before setContentView. Because the title bar is removed,
        // the setTitle text is not displayed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_quality);
        dialog.setTitle("Select quality");

        dialog.show();

        ListView lv = dialog.findViewById(R.id.list_view);

        // Each label is a number, a dash and a description. The item listener sends only the
        // number, so these prefixes are the values that reach the download service.
        final String qualities[] = {"144-Very Low quality", "240-Low quality", "380-Medium quality", "480-High quality", "720-Very High quality"};

        lv.setAdapter(new ArrayAdapter<String>(context, R.layout.single_text, qualities));

        lv.setOnItemClickListener(new QualityItemClickListener(this, dialog, qualities, vid, name));


    }

    /**
     * Starts the download service with path, name and quality extras. An exception from
     * startService is printed and the toast is skipped.
     */
    final void startDownload(String vid, String name, String quality) {

        try {
            Intent service = new Intent(context, DownloadVideoService.class);
            service.putExtra("path", vid);
            service.putExtra("name", name);
            service.putExtra("quality", quality);


            context.startService(service);
            Toast.makeText(context, "Download Started..", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int getCount() {
        return videos.size();
    }

    /**
     * Returns the position itself, not the VideoItem; callers read the video from their own list
     * by position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView is reused, but each call builds a new holder and looks up all its
     * child views again.
     */
    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(int position, View convertView, ViewGroup parent) {



        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_item, null);

        ViewHolder holder = new ViewHolder(this);

        VideoItem video = this.videos.get(position);

        holder.titleView = convertView.findViewById(R.id.name);
        holder.descriptionView = convertView.findViewById(R.id.desciption);
        holder.smsTextView = convertView.findViewById(R.id.tv_sms_text);
        holder.downloadButton = convertView.findViewById(R.id.img_download);
        holder.viewsView = convertView.findViewById(R.id.tv_total_view);
        holder.dateView = convertView.findViewById(R.id.tv_date);
        holder.durationView = convertView.findViewById(R.id.tv_duration);
        holder.thumbnailView = convertView.findViewById(R.id.img_thumb);


        // The title view shows the video id; the title itself goes into the description view
        // below.
        holder.titleView.setText(video.getId());
        // Any exception from formatting the duration is swallowed, leaving the row's earlier
        // duration text.
        try {

            DecimalFormat format = new DecimalFormat("00");

            // duration is in seconds and is shown as minutes and two-digit seconds. For example,
            // 90 s shows as "1:30". Durations under one second clear the recycled row's text.
            if ((int) video.getDuration() > 0) {

                holder.durationView.setText("Duration: " + (int) video.getDuration() / 60 + ":" + format.format((int) video.getDuration() % 60));
            } else {
                holder.durationView.setText("");
            }


        } catch (Exception e) {
        }

        holder.viewsView.setText("Views: " + video.getViews());
        holder.dateView.setText("Added: " + video.getDate());


        holder.descriptionView.setText(video.getTitle());

        // A new listener on each bind keeps the button tied to the current row's video after
        // recycling.
        holder.downloadButton.setOnClickListener(new DownloadClickListener(this, video));

        // Stores the row position as the thumbnail's tag.
        holder.thumbnailView.setTag(position);


        // Picasso cancels any earlier request for the same view, so a recycled row does not end up
        // with an older thumbnail.
        Picasso.with(context).load(video.getThumbnailUrl()).into(holder.thumbnailView);


        return convertView;
    }


}
