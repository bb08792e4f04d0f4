/*
 * Second page of the photo screen: it lists the phone's albums in a two-column grid and, when an
 * album is tapped, hands that album's photos to the PhotoSelectionListener. onAttach takes that
 * listener from the parent fragment. onViewCreated binds the grid and progress bar, then loadData
 * shows the spinner and asks AppUtils for the albums. The adapter and layout manager are built
 * inside the callback, so the grid stays empty until the albums arrive.
 */
package com.studio.main.ui.photo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class AlbumsFragment extends BaseFragment {
    /**
     * The host activity, set in onAttach.
     */
    protected Context context;
    AlbumAdapter adapter;
    RecyclerView recyclerView;
    PhotoSelectionListener listener;
    private ProgressBar progressBar;

    public AlbumsFragment() {

    }

    /**
     * The no-argument constructor, which the system uses when it recreates the fragment, leaves
     * the listener to onAttach: the photo screen that holds this page.
     */
    public AlbumsFragment(PhotoSelectionListener listener) {
        this.listener = listener;
    }

    public static AlbumsFragment newInstance(Context context, PhotoSelectionListener listener) {
        AlbumsFragment fragment = new AlbumsFragment(listener);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The parent fragment is cast to the listener, so this page must sit inside a fragment
        // that implements PhotoSelectionListener, as PhotoFragment does, or the cast throws; this
        // also replaces any listener given to the constructor.
        listener = (PhotoSelectionListener) getParentFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_photo;
    }

    @Override
    public void loadData() {
        // The spinner is shown before the request so it covers the load; onAlbumsLoaded hides it
        // once the adapter is set.
        progressBar.setVisibility(View.VISIBLE);

        AppUtils.loadPhotoAlbums(context, new AlbumCallback() {
            @Override
            public void onAlbumsLoaded(Vector<PhoneAlbum> list) {
                // Copying the Vector into an ArrayList gives one list that the adapter and the tap
                // handler below share, so positions line up.
                ArrayList<PhoneAlbum> albums = new ArrayList<>(list);
                adapter = new AlbumAdapter(context, albums, new ItemSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        EventTracker.trackEvent(getActivity(), EventTracker.photoClickItemAlbumPhoto);
                        // The position indexes the same albums list the adapter shows, so tapping
                        // the third cell sends the photos of albums.get(2).
                        listener.onPhotosLoaded(albums.get(position).getAlbumPhotos());
                    }
                });
                // The layout manager is set here together with the adapter, once data exists,
                // rather than in bindViews.
                recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

                recyclerView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_photos);
        progressBar = view.findViewById(R.id.progressBar);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run before loadData, because loadData uses progressBar and, in its
        // callback, recyclerView.
        bindViews(view);
        loadData();

        EventTracker.trackEvent(getActivity(), EventTracker.photoOncreateLoadAlbumPhoto);
    }
}
