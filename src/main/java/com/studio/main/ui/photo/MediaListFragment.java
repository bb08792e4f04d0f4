/*
 * Shows the photos of one chosen album in a three-column grid and opens a tapped photo through
 * MainCastActivity.openMedia. The paths come from setFiles, which must be called before the view
 * is created. setUpGrid in onViewCreated hands the current list to a new adapter, and a later
 * setFiles only replaces the field. newInstance hands out one instance shared through a static
 * field. The fragment stays registered with the default EventBus from onCreate to onDestroy.
 */
package com.studio.main.ui.photo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.base.BaseCastFragment;
import com.studio.main.callbacks.ItemSelectListener;
import com.studio.main.models.MessageEvent;
import com.studio.main.ui.MainCastActivity;
import com.studio.main.utils.EventTracker;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaListFragment extends BaseCastFragment {
    RecyclerView recyclerView;
    ImagePathAdapter adapter;
    ArrayList<String> photoPaths = new ArrayList<>();
    protected Context context;

    /**
     * Holds the instance returned by newInstance; it stays set after the fragment is destroyed, so
     * the same object is handed out again.
     */
    private static MediaListFragment instance;

    public static MediaListFragment newInstance() {
        if (instance == null) {
            instance = new MediaListFragment();
        }
        return instance;
    }

    private void openPhoto(int position, Activity activity) {
        EventTracker.trackEvent(getActivity(), EventTracker.photoClickItemDetailPhoto);
        MainCastActivity mainCastActivity = (MainCastActivity) getActivity();
        // getActivity returns null once the fragment is detached, and then a tap opens nothing.
        if (mainCastActivity != null) {
            // The whole album list goes along with the tapped index, so tapping the fifth cell
            // opens index 4 within this album's paths.
            mainCastActivity.openMedia(0, photoPaths, position, null);
        }

    }

    public void setUpGrid() {
        // The adapter keeps the photoPaths reference that is current at this moment.
        adapter = new ImagePathAdapter(getActivity(), photoPaths, new ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                openPhoto(position, getActivity());
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    public void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_photos);
    }

    public void setFiles(ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps the subscription for the
        // fragment's whole life, even while its view is gone; EventBus needs the @Subscribe method
        // below for register to succeed.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // setUpGrid needs recyclerView, so bindViews runs first.
        setUpGrid();

        EventTracker.trackEvent(getActivity(), EventTracker.photoOncreateLoadDetailPhoto);

    }


}
