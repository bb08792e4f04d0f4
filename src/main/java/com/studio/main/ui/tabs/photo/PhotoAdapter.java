/*
 * Binds a list of online photos to a grid. onCreateViewHolder inflates one item layout per holder,
 * onBindViewHolder has Glide load and center-crop the photo's URL into that holder's image, and
 * each holder sends its clicks to the one shared listener. The adapter keeps the caller's list
 * reference and does not copy it, so the item count follows that list.
 */
package com.studio.main.ui.tabs.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.callbacks.ItemSelectListener;
import com.studio.main.models.PhotoOlModel;

import java.util.ArrayList;

/**
 * Shows each online photo as a thumbnail loaded from its image URL. A tap passes the row position
 * to the listener's onItemSelected.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    private ArrayList<PhotoOlModel> photos;
    private Context context;
    private ItemSelectListener listener;

    public PhotoAdapter(ArrayList<PhotoOlModel> photos, Context context, ItemSelectListener listener) {
        this.photos = photos;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        // Glide.with(context) ties the image request to that context's lifecycle.
        Glide.with(context)
                .load(photos.get(position).getImageURL())
                .centerCrop()
                .into(holder.imageView);
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    protected class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView_photo);
            // Only the image view takes clicks, not the whole item view.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition is the position as currently laid out, and it can be
            // RecyclerView.NO_POSITION (-1) while the holder is being removed.
            listener.onItemSelected(getLayoutPosition());
        }
    }
}
