/*
 * Shows the songs grouped by album as a two-column grid and, when an album is tapped, hands that
 * album's songs to the host activity. The albums come from the list given to the constructor or,
 * when the framework recreated the fragment through the empty constructor, from a media-store
 * query in onAttach. onAttach also sets the callback to the host activity. onViewCreated then
 * finds the list view before building the adapter, because onDataReady uses recyclerView.
 */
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
import com.studio.main.utils.logging.DebugLog;

import java.util.ArrayList;

public class AlbumListFragment extends BaseFragment {
    RecyclerView recyclerView;
    ArrayList<AudioAlbum> albums;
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
    public AlbumListFragment() {

    }

    /**
     * The list is grouped here, so onAttach finds albums set and skips its own media-store query.
     */
    public AlbumListFragment(ActivityCallbacks callback, ArrayList<AudioModel> audioList) {
        this.callback = callback;
        this.albums = AppUtils.groupAudioByAlbum(audioList);
        DebugLog.getLogger().log("audioAlbums size : " + albums.size());
    }

    /**
     * The Context argument is not used; the fragment takes its context in onAttach.
     */
    public static AlbumListFragment newInstance(Context c, ActivityCallbacks callback, ArrayList<AudioModel> audioList) {
        AlbumListFragment fragment = new AlbumListFragment(callback, audioList);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // This replaces any callback passed to the constructor, and the cast throws
        // ClassCastException if the host activity does not implement ActivityCallbacks.
        callback = (ActivityCallbacks) context;
        if (albums == null) {
            albums = AppUtils.groupAudioByAlbum(AppUtils.queryAudioSongs(context));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_audio;
    }

    @Override
    public void onDataReady() {
        // The click listener reads albums when the tap happens, so pos indexes the same list the
        // adapter was built from.
        adapter = new AlbumAdapter(context, albums, 0, new ItemSelectListener() {
            @Override
            public void onAlbumClick(int pos) {
                EventTracker.trackEvent(getActivity(), EventTracker.audioClickItemAlbumAudio);
                callback.openAlbumSongs((albums.get(pos).getArrSongg()));
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initRecycler(View rootView) {
        recyclerView = rootView.findViewById(R.id.rcv_photos);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run before onDataReady, which calls methods on recyclerView.
        initRecycler(view);
        onDataReady();
        EventTracker.trackEvent(getActivity(), EventTracker.audioOncreateLoadAlbumAudio);
    }

}
