/*
 * Hosts the photo screen: a ViewPager2 with two tabs, all phone photos and albums, each titled
 * from tabTitles by position. It is the PhotoSelectionListener for the albums page. When an album
 * is chosen, onPhotosLoaded turns its photos into path strings and asks MainCastActivity to show
 * them as a file list. bindViews, run from onViewCreated, hands the device and the
 * ActivityCallbacks to the pager adapter. The fragment is registered with the default EventBus
 * from onCreate to onDestroy.
 */
package com.studio.main.ui.photo;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.base.BaseFragment;
import com.studio.main.callbacks.ActivityCallbacks;
import com.studio.main.callbacks.PhotoSelectionListener;
import com.studio.main.connectsdk.device.ConnectableDevice;
import com.studio.main.models.MessageEvent;
import com.studio.main.models.PhotoModel;
import com.studio.main.ui.MainCastActivity;
import com.studio.main.utils.EventTracker;

import java.util.ArrayList;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoFragment extends BaseFragment implements PhotoSelectionListener {

    private ConnectableDevice device;
    /**
     * The index matches the pager position, 0 for all photos and 1 for albums, so this order must
     * follow PhotoPagerAdapter.createFragment.
     */
    private String[] tabTitles = {"ALL PHOTO", "ALBUMS"};
    ViewPager2 viewPager;
    TabLayout tabLayout;
    ActivityCallbacks listener;

    public PhotoFragment() {

    }

    public PhotoFragment(ActivityCallbacks listener) {
        // This listener goes to the pager adapter as the callbacks for the all-photos page.
        this.listener = listener;
    }

    public static PhotoFragment newInstance(ActivityCallbacks listener) {
        PhotoFragment res = new PhotoFragment(listener);
        return res;
    }


    @Override
    public void onPhotosLoaded(Vector<PhotoModel> photos) {
        EventTracker.trackEvent(getActivity(), EventTracker.photoClickItemAlbumPhoto);

        ArrayList<String> filePaths = new ArrayList<>();
        // Album order is kept, and an empty album gives an empty list that is still passed on.
        for (int i = 0; i < photos.size(); i++) {
            filePaths.add(photos.get(i).getPhotoUri());
        }
        MainCastActivity mainCastActivity = (MainCastActivity) getActivity();
        // When the fragment is detached, getActivity is null and nothing is shown.
        if (mainCastActivity != null) {
            mainCastActivity.showFileList(filePaths);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_photos;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void bindViews(View view) {
        viewPager = (ViewPager2) view.findViewById(R.id.view_pager);
        // device is read here, so setDevice must be called before the view is created; later calls
        // do not reach the pages. The pages live in this fragment's own fragment manager, and
        // passing this makes album taps arrive in onPhotosLoaded.
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this, device, listener, this);
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // attach creates one tab per adapter item, two here, and keeps tab and page selection in
        // step both ways.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(tabTitles[position]);
            }
        }).attach();
    }


    public void setDevice(ConnectableDevice device) {
        this.device = device;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus needs the @Subscribe method on onMessageEvent for this register call to
        // succeed.
        EventBus.getDefault().register(this);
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
        loadData();

        EventTracker.trackEvent(getActivity(), EventTracker.photoOncreate);

    }


}
