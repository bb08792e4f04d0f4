package com.studio.main.ui.audio;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.base.BaseFragment;
import com.studio.main.callbacks.ActivityCallbacks;
import com.studio.main.connectsdk.device.ConnectableDevice;
import com.studio.main.models.AudioModel;
import com.studio.main.utils.AppUtils;
import com.studio.main.utils.EventTracker;

import java.util.ArrayList;

/**
 * Hosts the all-songs, albums and artists tabs in a ViewPager2. The songs are read from the
 * media store once, when the view is created, and every tab gets the same list.
 */
public class AudioTabsFragment extends BaseFragment {

    ViewPager2 viewPager;
    TabLayout tabLayout;
    /**
     * Indexed by page position, so the order must match AudioPagerAdapter: 0 is all songs, 1 is
     * albums and 2 is artists.
     */
    private String[] tabTitles = {"ALL AUDIO", "ALBUMS", "ARTISTS"};
    ActivityCallbacks callback;
    ArrayList<AudioModel> audioList = new ArrayList<>();
    private ConnectableDevice device;
    /**
     * The host activity, set in onAttach.
     */
    protected Context context;

    public AudioTabsFragment() {
    }

    /**
     * onAttach sets only context, so this constructor is the only source of the callback that is
     * handed to the pager.
     */
    public AudioTabsFragment(ActivityCallbacks callback) {
        this.callback = callback;
    }

    public static AudioTabsFragment newInstance(Context c, ActivityCallbacks callback) {
        AudioTabsFragment fragment = new AudioTabsFragment(callback);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_tabs;
    }

    @Override
    protected void loadData() {
        // The media store is read on the main thread. It is read again every time the view is
        // recreated.
        audioList = AppUtils.queryAudioSongs(context);
    }

    @Override
    protected void initViews(View parent) {
        viewPager = (ViewPager2) parent.findViewById(R.id.view_pager);
        // The adapter gets this fragment as its host and gets the list loaded just before.
        AudioPagerAdapter adapter = new AudioPagerAdapter(this, callback, audioList);
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) parent.findViewById(R.id.tab_layout);
        // attach must come after setAdapter.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // position is used to index tabTitles, so a page count above three throws
                // ArrayIndexOutOfBoundsException here.
                tab.setText(tabTitles[position]);
            }
        }).attach();
    }

    public void onDeviceSelected(ConnectableDevice device) {
        this.device = device;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The songs must be loaded before the pager adapter hands them to the tabs.
        loadData();
        initViews(view);
        EventTracker.trackEvent(getActivity(), EventTracker.audioOncreate);
    }
}
