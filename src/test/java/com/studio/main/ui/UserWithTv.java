package com.studio.main.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.AppRunner;
import com.studio.main.connectsdk.core.MediaInfo;
import com.studio.main.connectsdk.device.ConnectableDevice;
import com.studio.main.connectsdk.discovery.DiscoveryManager;
import com.studio.main.connectsdk.service.DeviceService;
import com.studio.main.connectsdk.service.capability.MediaPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The app from its start, driven on the main screen as a user would, with a test-side TV on the
 * network that keeps the address of everything cast to it.
 */
public abstract class UserWithTv {
    final AppRunner runner = new AppRunner();
    final Tv tv = new Tv();
    /** Work the screens start in the background, when a test holds it back until they are drawn. */
    final List<Runnable> background = new ArrayList<>();
    MainCastActivity main;

    /** From the launcher to the main screen, past the purchase screen; the TV is on the network. */
    void start(boolean storageGranted) {
        if (storageGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        Activity first = runner.launch();
        // an unpaid user closes the purchase screen; an owner never sees it
        if (!(first instanceof MainCastActivity)) first.findViewById(R.id.imv_close).performClick();
        main = (MainCastActivity) runner.settle();
        DiscoveryManager.getInstance().addDevice(new ConnectableDevice("192.168.1.20", "Living Room TV", "TV", tv));
    }

    /** The header's connect button, then the TV in the device list. */
    void connectTv() {
        tap(main.findViewById(R.id.llConnect));
        tap(rowsOf(ShadowDialog.getLatestDialog(), R.id.ohyeah).get(0));
        assertTrue(tv.isConnected());
    }

    void back() {
        main.onBackPressed();
        runner.settle();
    }

    Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_content);
    }

    /** Clicks the view, or the first view inside it that listens to clicks, then lets the app rest. */
    void tap(View view) {
        View target = find(view, View::hasOnClickListeners);
        assertTrue("nothing to tap", target != null);
        target.performClick();
        runner.settle();
    }

    /** The rows of the list with that id that is on the main screen (the selected tab's). */
    List<View> rows(int listId) {
        View root = main.getWindow().getDecorView();
        draw(root);
        return rowsOf((RecyclerView) find(root, view -> view.getId() == listId && view.isShown()
                && view.getGlobalVisibleRect(new Rect())));
    }

    List<View> rowsOf(Dialog dialog, int listId) {
        draw(dialog.getWindow().getDecorView());
        return rowsOf((RecyclerView) dialog.findViewById(listId));
    }

    static List<View> rowsOf(RecyclerView list) {
        assertTrue("no list shown", list != null);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Draws the screen, lets the background work end, and draws again until all is shown. */
    void draw(View root) {
        for (int pass = 0; pass < 6; pass++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            shadowOf(Looper.getMainLooper()).idle();
            if (pass % 2 == 0) continue;
            List<Runnable> done = new ArrayList<>(background);
            background.clear();
            for (Runnable work : done) work.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<String> texts(List<View> rows) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            StringBuilder out = new StringBuilder();
            AppRunner.collectTexts(row, out);
            texts.add(out.toString().replace("\n  | ", " ").trim());
        }
        return texts;
    }

    /** A TV that connects at once and keeps the address of everything cast to it. */
    static class Tv extends DeviceService implements MediaPlayer {
        private boolean connected;
        final List<String> cast = new ArrayList<>();

        Tv() {
            super("DLNA");
        }

        String lastCast() {
            return cast.isEmpty() ? "(nothing cast)" : cast.get(cast.size() - 1);
        }

        @Override
        public void connect() {
            connected = true;
            listener.onConnectionSuccess(this);
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void sendPairingKey(String pairingKey) {
        }

        @Override
        public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
            cast.add(mediaInfo.getUrl());
        }

        @Override
        public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
            cast.add(mediaInfo.getUrl());
        }
    }
}
