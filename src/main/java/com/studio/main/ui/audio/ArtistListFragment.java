package com.studio.main.ui.audio;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.base.BaseFragment;
import com.studio.main.callbacks.ActivityCallbacks;
import com.studio.main.callbacks.ItemSelectListener;
import com.studio.main.models.AudioAlbum;
import com.studio.main.models.AudioModel;
import com.studio.main.utils.AppUtils;
import com.studio.main.utils.EventTracker;

import java.util.ArrayList;

/**
 * The artists tab: the songs grouped by artist, shown with the artist icon; a tap opens that
 * artist's songs.
 */
public class ArtistListFragment extends BaseFragment {
    RecyclerView recyclerView;
    ArrayList<AudioAlbum> artists;
    ActivityCallbacks callback;
    AlbumAdapter adapter;
    /**
     * The host activity, set in onAttach.
     */
    protected Context context;

    /**
     * The framework uses this constructor when it recreates the fragment; onAttach then takes the
     * callback from the host and groups the media store's songs again.
     */
    public ArtistListFragment() {

    }

    /**
     * The callback passed here is replaced by the host in onAttach. Only the grouped artists are
     * kept, not the song list.
     */
    public ArtistListFragment(ActivityCallbacks callback, ArrayList<AudioModel> audioList) {
        this.callback = callback;
        this.artists = AppUtils.groupAudioByArtist(audioList);
    }

    public static ArtistListFragment newInstance(Context c, ActivityCallbacks callback, ArrayList<AudioModel> audioList) {
        ArtistListFragment fragment = new ArtistListFragment(callback, audioList);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement ActivityCallbacks, or this cast throws
        // ClassCastException.
        callback = (ActivityCallbacks) context;
        // artists is still null only when the no-argument constructor was used, so the media store
        // is read here on the main thread.
        if (artists == null) {
            artists = AppUtils.groupAudioByArtist(AppUtils.queryAudioSongs(context));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_audio;
    }

    @Override
    public void onDataReady() {
        // viewType 1 shows the artist icon on every row.
        adapter = new AlbumAdapter(context, artists, 1, new ItemSelectListener() {
            @Override
            public void onAlbumClick(int pos) {
                EventTracker.trackEvent(getActivity(), EventTracker.audioClickItemArtistAudio);
                // pos is used directly as an index into artists, so the list must not change while
                // the adapter shows it.
                callback.openAlbumSongs(artists.get(pos).getArrSongg());
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initRecycler(View rootView) {
        recyclerView = rootView.findViewById(R.id.rcv_photos);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initRecycler must run before onDataReady, which sets the layout manager and adapter on
        // recyclerView.
        initRecycler(view);
        onDataReady();
        EventTracker.trackEvent(getActivity(), EventTracker.audioOncreateLoadArtistAudio);
    }
}
