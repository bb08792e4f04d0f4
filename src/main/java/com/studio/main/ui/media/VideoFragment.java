/*
 * Hosts the video screen as two swipeable tabs, all videos and albums, using a ViewPager2 paired
 * with a TabLayout. It is also the album page's PhotoSelectionListener: the selected photo vector
 * arrives here, becomes a list of Uri strings and goes to the host activity's openAlbum. The host
 * activity must implement ActivityCallbacks, since onAttach casts to it.
 */
package com.studio.main.ui.media;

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
import com.studio.main.callbacks.PhotoSelectionListener;
import com.studio.main.connectsdk.device.ConnectableDevice;
import com.studio.main.models.PhotoModel;
import com.studio.main.utils.EventTracker;

import java.util.ArrayList;
import java.util.Vector;

public class VideoFragment extends BaseFragment implements PhotoSelectionListener {

    ViewPager2 viewPager;
    TabLayout tabLayout;
    /**
     * One title per page; the array must have at least as many entries as the pager has items, or
     * onConfigureTab indexes past its end.
     */
    private String[] tabTitles = {"ALL VIDEO", "ALBUMS"};
    ActivityCallbacks callback;

    public VideoFragment() {
    }

    public VideoFragment(ActivityCallbacks callback) {
        this.callback = callback;
    }

    public static VideoFragment newInstance(ActivityCallbacks callback) {
        return new VideoFragment(callback);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        callback = (ActivityCallbacks) context;
    }

    @Override
    public void onPhotosSelected(Vector<PhotoModel> photos) {
        // Order is kept, so the string at index i is photo i.
        ArrayList<String> photoLinks = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            photoLinks.add(photos.get(i).getPhotoUri());
        }
        EventTracker.trackEvent(getActivity(), EventTracker.videoClickItemAlbumVideo);
        callback.openAlbum(photoLinks);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_video;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initViews(View parent) {
        viewPager = (ViewPager2) parent.findViewById(R.id.view_pager);
        // Built on this fragment, so the pages use its own fragment manager and lifecycle.
        VideoPagerAdapter adapter = new VideoPagerAdapter(this, callback, this);
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) parent.findViewById(R.id.tab_layout);
        // attach links tab taps and page swipes, and calls onConfigureTab once per page: position
        // 0 gets the first title and position 1 the second.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(tabTitles[position]);
            }
        }).attach();
    }

    public void setDevice(ConnectableDevice device) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews needs the view and an attached activity, both true here, because
        // VideoPagerAdapter calls requireActivity.
        initViews(view);
        loadData();
        EventTracker.trackEvent(getActivity(), EventTracker.videoOncreate);
    }
}
