/*
 * Supplies the three audio tabs to a ViewPager2: all songs, albums and artists, each built from
 * the same song list and callback.
 */
package com.studio.main.ui.audio;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.studio.main.callbacks.ActivityCallbacks;
import com.studio.main.models.AudioModel;

import java.util.ArrayList;

public class AudioPagerAdapter extends FragmentStateAdapter {
    ActivityCallbacks callback;
    FragmentActivity activity;
    ArrayList<AudioModel> audioList;

    public AudioPagerAdapter(Fragment fragment, ActivityCallbacks callback, ArrayList<AudioModel> audioList) {
        super(fragment);
        // requireActivity throws if the fragment is not yet attached, so this adapter is built
        // from an attached fragment.
        this.activity = fragment.requireActivity();
        this.callback = callback;
        this.audioList = audioList;
    }

    @Override
    public Fragment createFragment(int position) {
        // Positions 0 to 2 match the count of 3 from getItemCount, so the pager does not reach the
        // default branch.
        switch (position) {
            case 0:
                return AudioListFragment.newInstance(activity, callback, audioList);
            case 1:
                return AlbumListFragment.newInstance(activity, callback, audioList);
            case 2:
                return ArtistListFragment.newInstance(activity, callback, audioList);
            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
