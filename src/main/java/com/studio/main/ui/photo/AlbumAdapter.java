/*
 * Shows phone albums as grid cells, each with the album name and a center-cropped cover loaded by
 * Glide from a local file path. A tap on a cell reports its position to the ItemSelectListener
 * given at construction. The adapter keeps the caller's list reference as given and does not copy
 * it, so any position it reports indexes straight into the caller's own list.
 */
package com.studio.main.ui.photo;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.callbacks.ItemSelectListener;
import com.studio.main.models.PhoneAlbum;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private Context context;
    private ArrayList<PhoneAlbum> albums;
    private ItemSelectListener listener;

    public AlbumAdapter(Context context, ArrayList<PhoneAlbum> albums, ItemSelectListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        holder.nameView.setText(albums.get(position).getName());
        // The cover string is wrapped in a File and turned into a file Uri, so it must be a plain
        // filesystem path rather than a content Uri string; asBitmap makes Glide decode it as a
        // still bitmap.
        Glide.with(context).asBitmap()
                .load(Uri.fromFile(new File(albums.get(position).getCoverUri())))
                .centerCrop()
                .into(holder.coverView);
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing attachToRoot as false lets RecyclerView attach the cell itself, while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    protected class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView coverView;
        private TextView nameView;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.imv_album);
            nameView = (TextView) itemView.findViewById(R.id.name_album);

            // The whole cell takes the click, not just the cover image.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the position as currently laid out, and the listener uses it
            // to index its own copy of the album list.
            listener.onItemSelected(getLayoutPosition());
        }
    }
}
