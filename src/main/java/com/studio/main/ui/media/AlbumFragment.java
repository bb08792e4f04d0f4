/*
 * Second page of the video screen: it asks AppUtils for video albums, shows them in a two-column
 * grid and, when an album is tapped, hands that album's photo vector to the selection listener.
 * onViewCreated must find the RecyclerView before loadData runs, because the load callback
 * attaches the adapter to it. The listener given to the constructor is replaced in onAttach by the
 * parent fragment, which therefore must implement PhotoSelectionListener or the cast throws.
 */
package com.studio.main.ui.media;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.base.BaseFragment;
import com.studio.main.callbacks.AlbumCallback;
import com.studio.main.callbacks.ItemSelectListener;
import com.studio.main.callbacks.PhotoSelectionListener;
import com.studio.main.models.PhoneAlbum;
import com.studio.main.utils.AppUtils;
import com.studio.main.utils.EventTracker;

import java.util.ArrayList;
import java.util.Vector;

public class AlbumFragment extends BaseFragment {

    RecyclerView albumList;
    Context context;
    AlbumAdapter adapter;
    PhotoSelectionListener callback;

    public AlbumFragment() {
    }

    /**
     * Used by newInstance; both values are overwritten again in onAttach.
     */
    public AlbumFragment(PhotoSelectionListener selectionListener, Context context) {
        this.callback = selectionListener;
        this.context = context;
    }

    public static AlbumFragment newInstance(Context context, PhotoSelectionListener selectionListener) {
        return new AlbumFragment(selectionListener, context);
    }

    /**
     * Also for the no-argument constructor, which the system uses when it recreates the fragment:
     * the listener is the video screen that holds this page.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        callback = (PhotoSelectionListener) getParentFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_video;
    }

    @Override
    public void loadData() {
        AppUtils.loadVideoAlbums(context, new AlbumCallback() {
            @Override
            public void onAlbumsLoaded(Vector<PhoneAlbum> mAlbums) {
                // Copies the Vector into one ArrayList that both the adapter and the click handler
                // read, so the position the adapter reports indexes the same album here.
                ArrayList<PhoneAlbum> albums = new ArrayList<>(mAlbums);
                adapter = new AlbumAdapter(context, albums, new ItemSelectListener() {
                    @Override
                    public void onItemClick(int position) {
                        EventTracker.trackEvent(getActivity(), EventTracker.videoClickItemAlbumVideo);
                        callback.onPhotosSelected(albums.get(position).getAlbumPhotos());
                    }
                });
                // Two columns; a fresh manager and adapter are set on each load.
                albumList.setLayoutManager(new GridLayoutManager(context, 2));
                albumList.setAdapter(adapter);
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void initViews(View parent) {
        albumList = (RecyclerView) parent.findViewById(R.id.rcv_photos);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews comes first because the album callback uses albumList.
        initViews(view);
        loadData();
        EventTracker.trackEvent(getActivity(), EventTracker.videoOncreateLoadAlbumVideo);
    }
}
