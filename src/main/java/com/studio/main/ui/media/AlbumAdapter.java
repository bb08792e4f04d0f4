/*
 * Shows phone albums as grid cells, each with the album's name and a center-cropped image of the
 * album's first photo. A tap on any cell goes to the supplied listener as the cell's current
 * layout position, which the caller maps back into the same list it passed in.
 */
package com.studio.main.ui.media;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.callbacks.ItemSelectListener;
import com.studio.main.models.PhoneAlbum;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private Context context;
    /**
     * Held by reference, so positions reported to the listener index the caller's own list. Every
     * album must hold at least one photo, because binding reads photo 0 and an empty photo list
     * throws.
     */
    private ArrayList<PhoneAlbum> albums;
    private ItemSelectListener listener;

    public AlbumAdapter(Context context, ArrayList<PhoneAlbum> albums, ItemSelectListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        // Set on every bind because holders are recycled between positions.
        holder.playIcon.setVisibility(View.VISIBLE);
        holder.albumName.setText(albums.get(position).getName());
        // getPhotoUri is treated as a file path: it is wrapped in a File and turned into a file
        // Uri before Glide decodes it as a bitmap.
        com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(Uri.fromFile(new File(albums.get(position).getAlbumPhotos().get(0).getPhotoUri())))
                .centerCrop()
                .into(holder.albumImage);
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    protected class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView albumImage;
        private ImageView playIcon;
        private TextView albumName;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            albumImage = (ImageView) itemView.findViewById(R.id.imv_album);
            playIcon = (ImageView) itemView.findViewById(R.id.imv_play);
            albumName = (TextView) itemView.findViewById(R.id.name_album);
            // The whole cell takes the click, not just the image.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition gives the position as currently laid out, which indexes the albums
            // list.
            listener.onItemClick(getLayoutPosition());
        }
    }
}
