/*
 * Adapts a list of EVideo to reusable list rows and forwards row taps to a listener supplied by
 * the owner. getView inflates a row only when no recycled view is offered. It caches the row's
 * child views in a holder stored as the view's tag. Text and the click target are rebound on every
 * call. The adapter keeps a reference to the owner's list, so changes show after the owner
 * notifies it.
 */
package com.driver.apps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.driver.apps.R;
import com.driver.apps.model.EVideo;
import com.driver.apps.widget.CustomTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * The video list: thumbnail, title, author, views, length and age; a tap hands the video on.
 */
public class FragVideoListAdapter extends BaseAdapter {

    /**
     * Implemented by the owner to react to a tapped video.
     */
    public interface OnVideoItemClickListener {
        void onClicked(EVideo eVideo);
    }

    private final Context context;
    private final ArrayList<EVideo> videos;
    private final OnVideoItemClickListener listener;

    public FragVideoListAdapter(Context context, ArrayList<EVideo> videos, OnVideoItemClickListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; items have no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolderVideoList holder;
        // Inflation and the findViewById lookups happen only for a new row; recycled rows reuse
        // the holder from their tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_video_item, parent, false);
            holder = new ViewHolderVideoList();
            holder.videoThumbnail = (SimpleDraweeView) view.findViewById(R.id.image1);
            holder.videoTitle = (CustomTextView) view.findViewById(R.id.text1);
            holder.uploadedBy = (CustomTextView) view.findViewById(R.id.text2);
            holder.videoViews = (CustomTextView) view.findViewById(R.id.text3);
            holder.videoDuration = (CustomTextView) view.findViewById(R.id.text4);
            holder.elapsedTime = (CustomTextView) view.findViewById(R.id.text5);
            view.setTag(holder);
        } else {
            holder = (ViewHolderVideoList) view.getTag();
        }
        // Captured as final so the click listener reports this row's video, not the one a recycled
        // view showed before.
        final EVideo video = videos.get(position);
        holder.videoTitle.setText(video.videoTitle);
        holder.uploadedBy.setText(video.videoUploadedBy);
        // The view count is followed by the Spanish word for views.
        holder.videoViews.setText(video.videoViews + " visitas");
        holder.videoDuration.setText(video.videoDuration);
        holder.elapsedTime.setText(video.videoElapsedTime);
        // Replaced on every bind, so a recycled row never keeps the previous video's listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClicked(video);
            }
        });
        return view;
    }
}
