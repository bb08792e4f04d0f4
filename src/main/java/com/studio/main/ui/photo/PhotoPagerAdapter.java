/*
 * Supplies the two photo pages for PhotoFragment's ViewPager2. Position 0 is the all-photos page,
 * given the activity, the ActivityCallbacks and the device. Position 1 is the albums page, given
 * the selection listener. FragmentStateAdapter creates pages on demand and keeps them in the host
 * fragment's child fragment manager.
 */
package com.studio.main.ui.photo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.studio.main.base.BaseCastFragment;
import com.studio.main.callbacks.ActivityCallbacks;
import com.studio.main.callbacks.PhotoSelectionListener;
import com.studio.main.connectsdk.device.ConnectableDevice;

public class PhotoPagerAdapter extends FragmentStateAdapter {
    FragmentActivity activity;
    PhotoSelectionListener listener;
    ConnectableDevice device;
    ActivityCallbacks callbacks;

    public PhotoPagerAdapter(Fragment fragment, ConnectableDevice device, ActivityCallbacks callbacks, PhotoSelectionListener listener) {
        super(fragment);
        // requireActivity throws if the fragment has no activity yet, so the adapter must be built
        // once the host is attached, as it is in bindViews.
        this.activity = fragment.requireActivity();
        this.device = device;
        this.callbacks = callbacks;
        this.listener = listener;
    }


    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0: {
                BaseCastFragment fragment = PhonePhotoFragment.newInstance(activity, callbacks);
                fragment.setDevice(device);
                return fragment;
            }
            case 1: {
                return AlbumsFragment.newInstance(activity, listener);
            }

        }
        // Reached only for positions other than 0 and 1, which the count of 2 keeps ViewPager2
        // from requesting.
        return null;
    }

    @Override
    public int getItemCount() {
        // This count must match the cases above and the number of tab titles in PhotoFragment.
        return 2;
    }

}
