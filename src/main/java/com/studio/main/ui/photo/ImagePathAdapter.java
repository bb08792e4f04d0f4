/*
 * Shows a list of image path strings as grid cells. Glide loads each one as a center-cropped
 * thumbnail, with a placeholder drawable while it loads. A tap on a cell reports its position to
 * the ItemSelectListener. The list reference is kept as given, so positions refer to the caller's
 * list.
 */
package com.studio.main.ui.photo;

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

import java.util.ArrayList;

public class ImagePathAdapter extends RecyclerView.Adapter<ImagePathAdapter.PhotoViewHolder> {

    private Context context;
    private ArrayList<String> photoPaths;
    private ItemSelectListener listener;

    public ImagePathAdapter(Context context, ArrayList<String> photoPaths, ItemSelectListener listener) {
        this.context = context;
        this.photoPaths = photoPaths;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        // The string goes to Glide as-is, so it may be anything Glide's String loading accepts,
        // such as a file path or a Uri string.
        Glide.with(context)
                .load(photoPaths.get(position))
                .placeholder(R.drawable.common_full_open_on_phone)
                .centerCrop()
                .into(holder.imageView);
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(com.htbstudio.casttotv.smartview.mirrorcast.R.layout.item_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // An empty list gives an empty grid.
        return photoPaths.size();
    }

    protected class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(com.htbstudio.casttotv.smartview.mirrorcast.R.id.imageView_photo);
            // Only the image view takes clicks, unlike the album cell, where the whole item is
            // clickable.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The caller uses this laid-out position to index the same photoPaths list it gave the
            // adapter.
            listener.onItemSelected(getLayoutPosition());
        }
    }
}
