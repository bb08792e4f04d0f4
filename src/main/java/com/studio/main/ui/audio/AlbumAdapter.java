/*
 * Shows a list of AudioAlbum entries as rows of item_album_audio, each with its name and an image
 * view. A tap on a row is passed as its layout position to the ItemSelectListener given to the
 * constructor, which maps it back into the same albums list.
 */
package com.studio.main.ui.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.callbacks.ItemSelectListener;
import com.studio.main.models.AudioAlbum;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> implements ItemSelectListener {
    private Context context;
    ArrayList<AudioAlbum> albums;
    ItemSelectListener listener;
    /**
     * Mode chosen by the caller; 1 makes every row load the ic_artist drawable. It is distinct
     * from the viewType parameter of onCreateViewHolder, which shadows it there.
     */
    private int viewType;

    public AlbumAdapter(Context context, ArrayList<AudioAlbum> albums, int viewType, ItemSelectListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
        this.viewType = viewType;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        holder.albumName.setText(albums.get(position).getNameAlbum());

        // For any other mode the image view keeps whatever the layout gives it.
        if (viewType == 1) {
            Glide.with(context)
                    .load(R.drawable.ic_artist)
                    .centerCrop()
                    .into(holder.albumImage);
        }
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_album_audio, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onAlbumClick(int pos) {

    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    protected class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView albumImage;
        private TextView albumName;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(R.id.imv_album);
            albumName = itemView.findViewById(R.id.song_album_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition indexes albums as currently laid out, so the listener can call
            // albums.get(pos) with it directly.
            listener.onAlbumClick(getLayoutPosition());
        }
    }


}
