/*
 * Lists songs as item_audio rows showing title and artist, drawn from the adapter's own copy of
 * the list given at construction. updateList swaps that copy's contents and redraws. A tap reports
 * the copy and the row's position to the AudioAdapterListener registered with
 * setOnAudioClickListener, which is expected to be set before any row is tapped.
 */
package com.studio.main.ui.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.models.AudioModel;

import java.util.ArrayList;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {
    private ArrayList<AudioModel> audioList;
    private Context context;
    private AudioAdapter.AudioAdapterListener listener;

    public AudioAdapter(Context context, ArrayList<AudioModel> audioList) {
        this.context = context;
        // Because this is a copy, later changes to the caller's list do not show here until
        // updateList is called.
        this.audioList = new ArrayList<>(audioList);
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        holder.bind(audioList, audioList.get(position), position);
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_audio, parent, false);
        return new AudioViewHolder(view);
    }

    /**
     * Clears the adapter's own list, then copies the new items in; the caller's lists stay as
     * they are.
     */
    public void updateList(ArrayList<AudioModel> audioList) {
        this.audioList.clear();
        this.audioList.addAll(audioList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    protected class AudioViewHolder extends RecyclerView.ViewHolder {
        private TextView songName, artistName;

        public AudioViewHolder(View itemView) {
            super(itemView);
            songName = itemView.findViewById(R.id.name_song);
            artistName = itemView.findViewById(R.id.name_artist);

        }

        public void bind(ArrayList<AudioModel> arr, AudioModel item, int position) {
            songName.setText(item.getSongTitle());
            artistName.setText(item.getSongArtist());
            // A fresh click listener on each bind captures this row's position, so a recycled view
            // reports its newest row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // arr is the adapter's internal list, so the receiver sees the same order the
                    // rows show.
                    listener.onAudioClick(arr, position);
                }
            });
        }
    }

    public void setOnAudioClickListener(AudioAdapter.AudioAdapterListener listener) {
        this.listener = listener;
    }

    public interface AudioAdapterListener {
        void onAudioClick(ArrayList<AudioModel> arr, int position);
    }


}
