package com.studio.main.ui.tabs.mirror;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.base.BaseFragment;
import com.studio.main.utils.EventTracker;

/**
 * Screen mirroring is done by the system: the start button opens the system cast settings, where
 * the user picks the TV.
 */
public class ScreenMirrorFragment extends BaseFragment implements View.OnClickListener {

    public static ScreenMirrorFragment newInstance() {
        return new ScreenMirrorFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_screen_mirror;
    }

    @Override
    protected void initViews(View parent) {
        // Only this button is registered, so onClick does not check which view was tapped.
        parent.findViewById(R.id.btnStartMirror).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        EventTracker.trackEvent(getActivity(), EventTracker.screenMirrorClickStart);
        try {
            // If a device has no cast settings screen, the exception is caught below and the tap
            // has no visible effect.
            startActivity(new Intent(Settings.ACTION_CAST_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // No cast settings screen on this device.
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        EventTracker.trackEvent(getActivity(), EventTracker.screenMirrorOncreate);
    }
}
