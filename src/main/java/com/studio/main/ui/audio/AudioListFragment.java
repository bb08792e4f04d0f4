/*
 * The all-songs tab: a one-column list of every song, where a tap casts the whole list starting at
 * that song through MainCastActivity. The song list comes from the constructor or, when none was
 * given, is read from the media store in onAttach. onViewCreated then finds the RecyclerView and
 * builds the adapter, in that order since onDataReady uses the view.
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
import com.studio.main.models.AudioModel;
import com.studio.main.ui.MainCastActivity;
import com.studio.main.utils.AppUtils;
import com.studio.main.utils.EventTracker;

import java.util.ArrayList;

public class AudioListFragment extends BaseFragment {
    RecyclerView recyclerView;
    ArrayList<AudioModel> audioList;
    AudioAdapter adapter;
    ActivityCallbacks callback;
    /**
     * The host activity, set in onAttach.
     */
    protected Context context;

    /**
     * The framework uses this constructor when it recreates the fragment. callback stays null in
     * that case, and onAttach reads the songs from the media store again.
     */
    public AudioListFragment() {

    }

    public AudioListFragment(ActivityCallbacks callback, ArrayList<AudioModel> audioList) {
        this.callback = callback;
        this.audioList = audioList;
    }

    public static AudioListFragment newInstance(Context c, ActivityCallbacks callback, ArrayList<AudioModel> audioList) {
        AudioListFragment fragment = new AudioListFragment(callback, audioList);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Non-null when newInstance supplied a list; a recreated fragment has none and loads it
        // here, before the view exists.
        if (audioList == null) {
            audioList = AppUtils.queryAudioSongs(context);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_audio;
    }

    @Override
    public void onDataReady() {
        adapter = new AudioAdapter(getActivity(), audioList);
        // A span count of 1 makes the grid a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        recyclerView.setAdapter(adapter);
        adapter.setOnAudioClickListener(new AudioAdapter.AudioAdapterListener() {
            @Override
            public void onAudioClick(ArrayList<AudioModel> arr, int position) {
                MainCastActivity activity = (MainCastActivity) getActivity();
                // getActivity is null once the fragment is detached, and the cast assumes the host
                // is MainCastActivity.
                if (activity != null) {
                    // Passes the fragment's list rather than arr; both hold the same songs in the
                    // same order, since the adapter copied this list and nothing here updates it.
                    activity.castAudio(audioList, position);
                }
            }


        });
    }

    @Override
    public void initRecycler(View rootView) {
        recyclerView = rootView.findViewById(R.id.rcv_photos);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycler(view);
        onDataReady();
        EventTracker.trackEvent(getActivity(), EventTracker.audioOncreateLoadAllAudio);
    }

}
