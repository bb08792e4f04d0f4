/*
 * Lists search results as rows of thumbnail, title and author, with thumbnails loaded by Glide
 * from the remote URL stored on each TubeModel. The adapter keeps its own list, which updateList
 * replaces in place, and it passes a tap on a row to the listener as the row's layout position.
 */
package com.studio.main.ui.tube;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.callbacks.ItemSelectListener;
import com.studio.main.models.TubeModel;

import java.util.ArrayList;

public class TubeAdapter extends RecyclerView.Adapter<TubeAdapter.TubeViewHolder> implements ItemSelectListener{
    private ArrayList<TubeModel> videos;
    private Context context;
    private ItemSelectListener listener;


    public TubeAdapter(ArrayList<TubeModel> videos, Context context, ItemSelectListener listener) {
        this.listener = listener;
        this.videos = videos;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull TubeViewHolder holder, int position) {
        // getVideoThumb is loaded as a URL string directly, not turned into a file Uri.
        com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(videos.get(position).getVideoThumb())
                .into(holder.thumbnailView);
        holder.titleView.setText(videos.get(position).getVideoName());
        holder.authorView.setText(videos.get(position).getVideoAuthor());
    }


    @NonNull
    @Override
    public TubeAdapter.TubeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tube, parent, false);
        return new TubeViewHolder(view);
    }


    public void updateList(ArrayList<TubeModel> newVideos){
        // Clears before copying, so newVideos must be a different list from this one: passing the
        // adapter's own list would empty it first and leave nothing to copy.
        videos.clear();
        videos.addAll(newVideos);
        // Rebinds every row, since the whole content may have changed.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }



    @Override
    public void onItemClick(int position) {

    }

    protected class TubeViewHolder extends RecyclerView.ViewHolder{
        private ImageView thumbnailView;
        private TextView titleView;
        private TextView authorView;

        public TubeViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.imageView_video);
            titleView = itemView.findViewById(R.id.txv_name);
            authorView = itemView.findViewById(R.id.txv_author);

            // The whole row takes the click, and the listener gets the position as laid out at tap
            // time.
            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    listener.onItemClick(getLayoutPosition());
                }
            });
        }
    }
}
