/*
 * Shows one album's or artist's songs in a one-column list and casts the list from a tapped song
 * onward through MainCastActivity. One instance is shared through getInstance. setAudioList may be
 * called before or after the view exists, since initRecycler builds the adapter from whatever list
 * is stored at that moment. The fragment is registered with EventBus from onCreate to onDestroy,
 * and on destroy it clears the shared instance so the next getInstance makes a new fragment.
 */
package com.studio.main.ui.audio;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.base.BaseFragment;
import com.studio.main.models.AudioModel;
import com.studio.main.models.MessageEvent;
import com.studio.main.ui.MainCastActivity;
import com.studio.main.utils.EventTracker;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The songs of one album or artist, opened from the albums and artists tabs.
 */
public class MusicFragment extends BaseFragment {
    /**
     * A single shared instance. getInstance creates it on the first call and returns it until the
     * fragment is destroyed.
     */
    private static MusicFragment instance;
    RecyclerView recyclerView;
    AudioAdapter adapter;
    /**
     * Starts empty so the adapter can be built even if setAudioList has not been called yet.
     */
    ArrayList<AudioModel> audioList = new ArrayList<>();
    private MainCastActivity activity;

    public static MusicFragment getInstance() {
        if (instance == null) {
            instance = new MusicFragment();
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_audio;
    }

    @Override
    public void onDataReady() {

    }

    @Override
    public void initRecycler(View rootView) {
        recyclerView = rootView.findViewById(R.id.rcv_photos);
        adapter = new AudioAdapter(getActivity(), audioList);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.setAdapter(adapter);
        adapter.setOnAudioClickListener(new AudioAdapter.AudioAdapterListener() {
            @Override
            public void onAudioClick(ArrayList<AudioModel> arr, int position) {
                EventTracker.trackEvent(getActivity(), EventTracker.audioClickItemAudio);
                // activity is read in onViewCreated, before initRecycler creates any rows.
                if (activity != null) {
                    // Uses the field, which setAudioList keeps in step with the adapter's
                    // contents.
                    activity.castAudio(audioList, position);
                }
            }


        });
    }

    public void setAudioList(ArrayList<AudioModel> audioList) {
        this.audioList = audioList;
        // Before the view is created there is no adapter; initRecycler then picks up the stored
        // list.
        if (adapter != null) {
            adapter.updateList(audioList);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        EventTracker.trackEvent(getActivity(), EventTracker.audioOncreateLoadDetailAudio);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        instance = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainCastActivity) getActivity();
        initRecycler(view);
    }

}
