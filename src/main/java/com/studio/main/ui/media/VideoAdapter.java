/*
 * Binds a list of VideoModel items to grid cells that show only a thumbnail, which Glide decodes
 * from each video's Uri read as a local file path. Taps on the thumbnail go to the supplied
 * listener with the cell's layout position.
 */
package com.studio.main.ui.media;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.callbacks.ItemSelectListener;
import com.studio.main.models.VideoModel;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> implements ItemSelectListener {

    private Context context;
    /**
     * Kept by reference, so positions reported to the listener match the caller's list.
     */
    private ArrayList<VideoModel> videos;
    private ItemSelectListener listener;


    public VideoAdapter(Context context, ArrayList<VideoModel> videos, ItemSelectListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(Uri.fromFile(new File(videos.get(position).getVideoUri().toString())))
                .into(holder.thumbnail);
    }

    @NonNull
    @Override
    public VideoAdapter.VideoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video, viewGroup, false);
        return new VideoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onItemClick(int position) {

    }

    protected class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbnail;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.imageView_video);
            // The click listener is on the thumbnail view rather than the whole cell.
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition is the cell's position as laid out at tap time, an index into
            // videos.
            listener.onItemClick(getLayoutPosition());
        }
    }
}
