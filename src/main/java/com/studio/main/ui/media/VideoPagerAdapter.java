/*
 * Supplies the two pages of the video screen to a ViewPager2: index 0 is the full video list and
 * index 1 is the album grid.
 */
package com.studio.main.ui.media;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.studio.main.callbacks.ActivityCallbacks;
import com.studio.main.callbacks.PhotoSelectionListener;

public class VideoPagerAdapter extends FragmentStateAdapter {

    FragmentActivity activity;
    ActivityCallbacks callback;
    PhotoSelectionListener photoCallback;

    public VideoPagerAdapter(@NonNull Fragment fragment, ActivityCallbacks callback, PhotoSelectionListener photoCallback) {
        super(fragment);
        // requireActivity throws unless the fragment is attached, so the adapter must be built
        // after attach, as VideoFragment does from onViewCreated.
        this.activity = fragment.requireActivity();
        this.callback = callback;
        this.photoCallback = photoCallback;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = null;
        // There is no default case, so a position other than 0 or 1 returns null; getItemCount
        // must stay at 2 to keep positions in range.
        switch (position) {
            case 0:
                fragment = VideoListFragment.newInstance(activity, callback);
                break;
            case 1:
                fragment = AlbumFragment.newInstance(activity, photoCallback);
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
