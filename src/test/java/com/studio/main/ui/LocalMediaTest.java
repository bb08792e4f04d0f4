/*
 * Drives the app from the home tiles through the photo, video and music screens, over media-store
 * rows inserted before each test, and checks which file reaches an in-process fake TV. start opens
 * the main screen through the driver and registers a device backed by the Tv double with
 * DiscoveryManager. connectTv then picks that device from the connect dialog. Every tap, tab
 * change and back goes through driver helpers that settle the app, and Tv appends each address it
 * is asked to show or play, so lastCast reads the latest one. Other tests cover the storage
 * permission grant, a remote-config banner in the device dialog, screen recreation and a
 * fragment's result launcher.
 */
package com.studio.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.connectsdk.core.MediaInfo;
import com.studio.main.connectsdk.device.ConnectableDevice;
import com.studio.main.connectsdk.discovery.DiscoveryManager;
import com.studio.main.connectsdk.service.DeviceService;
import com.studio.main.connectsdk.service.capability.MediaPlayer;
import com.studio.main.ui.audio.AudioTabsFragment;
import com.studio.main.ui.audio.MusicFragment;
import com.studio.main.ui.home.HomeFragment;
import com.studio.main.ui.media.LinkFragment;
import com.studio.main.ui.media.VideoFragment;
import com.studio.main.ui.photo.MediaListFragment;
import com.studio.main.ui.photo.PhotoFragment;
import com.studio.main.ui.player.MediaPlayerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo, video and music screens from the home tiles, on rows put into the media store, up to
 * the player screen, which casts the tapped item to a TV connected through the header's connect
 * button.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest extends MainScreenDriver {
    /**
     * Casts are checked with endsWith against these prefixes plus a file name, so anything the app
     * puts in front of the stored path does not matter.
     */
    private static final String CAM = "/storage/emulated/0/DCIM/Camera/";
    private static final String SHOTS = "/storage/emulated/0/Pictures/Screenshots/";
    private static final String MUSIC = "/storage/emulated/0/Music/";

    private final Tv tv = new Tv();

    @Before
    public void putMediaIntoStore() {
        // city.jpg is both the third image inserted and the one with the smallest taken value, so
        // it sits at row 2 whether the list keeps insertion order or sorts by descending taken
        // value.
        image(CAM + "beach.jpg", "Camera", 300);
        image(SHOTS + "menu.png", "Screenshots", 200);
        image(CAM + "city.jpg", "Camera", 100);
        video(CAM + "trip.mp4", "Camera");
        video(CAM + "party.mp4", "Camera");
        video("/storage/emulated/0/Movies/film.mp4", "Movies");
        song(MUSIC + "a1.mp3", "Morning", "Blue", "Ann");
        song(MUSIC + "a2.mp3", "Noon", "Blue", "Bob");
        song(MUSIC + "b1.mp3", "Night", "Red", "Bob");
    }

    @After
    public void clearConfig() {
        // Only the banner test sets this property; clearing it keeps its config file from reaching
        // later tests.
        System.clearProperty("remote.config.file");
    }

    @Test
    public void photosAllAndAlbumsOpenTheTappedImageInThePlayer() {
        start(true);
        connectTv();
        tap(main.findViewById(R.id.btn_gallery_photo));
        assertTrue(content() instanceof PhotoFragment);

        tap(rows(R.id.rcv_photos).get(2));
        assertTrue(content() instanceof MediaPlayerFragment);
        assertTrue(tv.lastCast(), tv.lastCast().endsWith(CAM + "city.jpg"));

        back();
        selectTab(1);
        assertEquals("[Camera, Screenshots]", texts(rows(R.id.rcv_photos)).toString());
        tap(rows(R.id.rcv_photos).get(0));
        assertTrue(content() instanceof MediaListFragment);
        tap(rows(R.id.rcv_photos).get(1));
        assertTrue(content() instanceof MediaPlayerFragment);
        assertTrue(tv.lastCast(), tv.lastCast().endsWith(CAM + "city.jpg"));
        tap(main.findViewById(R.id.llList));
        // Camera holds beach.jpg and city.jpg, so a two-row sheet shows the player listing the
        // tapped album rather than all three photos.
        assertEquals("the album is the player's list", 2, rowsOf(ShadowDialog.getLatestDialog(), R.id.rcvListBottomSheet).size());
    }

    @Test
    public void videosAllAndAlbumsOpenTheTappedVideoInThePlayer() {
        start(true);
        connectTv();
        tap(main.findViewById(R.id.btn_gallery_video));
        assertTrue(content() instanceof VideoFragment);

        // Three videos were inserted; row 1 is party.mp4, the second one.
        assertEquals(3, rows(R.id.rcv_videos).size());
        tap(rows(R.id.rcv_videos).get(1));
        assertTrue(content() instanceof MediaPlayerFragment);
        assertTrue(tv.lastCast(), tv.lastCast().endsWith(CAM + "party.mp4"));

        back();
        selectTab(1);
        assertEquals("[Camera, Movies]", texts(rows(R.id.rcv_photos)).toString());
        // Row 1 of the albums tab is Movies, whose only row is film.mp4.
        tap(rows(R.id.rcv_photos).get(1));
        assertTrue(content() instanceof LinkFragment);
        tap(rows(R.id.rcv_videos).get(0));
        assertTrue(tv.lastCast(), tv.lastCast().endsWith("/storage/emulated/0/Movies/film.mp4"));
    }

    @Test
    public void musicSongsAlbumsAndArtistsOpenTheTappedSongInThePlayer() {
        start(true);
        connectTv();
        tap(main.findViewById(R.id.btn_gallery_audio));
        assertTrue(content() instanceof AudioTabsFragment);

        // Each song row reads as title then artist once the driver joins the row's texts.
        assertEquals("[Morning Ann, Noon Bob, Night Bob]", texts(rows(R.id.rcv_photos)).toString());
        tap(rows(R.id.rcv_photos).get(1));
        assertTrue(content() instanceof MediaPlayerFragment);
        assertTrue(tv.lastCast(), tv.lastCast().endsWith(MUSIC + "a2.mp3"));

        back();
        selectTab(1);
        assertEquals("[Blue, Red]", texts(rows(R.id.rcv_photos)).toString());
        tap(rows(R.id.rcv_photos).get(1));
        assertTrue(content() instanceof MusicFragment);
        assertEquals("[Night Bob]", texts(rows(R.id.rcv_photos)).toString());
        tap(rows(R.id.rcv_photos).get(0));
        assertTrue(tv.lastCast(), tv.lastCast().endsWith(MUSIC + "b1.mp3"));

        back();
        // Two backs are needed: one leaves the player, one leaves the Red album list.
        back();
        selectTab(2);
        assertEquals("[Ann, Bob]", texts(rows(R.id.rcv_photos)).toString());
        tap(rows(R.id.rcv_photos).get(1));
        // Bob's row lists both of his songs, across albums Blue and Red.
        assertEquals("[Noon Bob, Night Bob]", texts(rows(R.id.rcv_photos)).toString());
        tap(rows(R.id.rcv_photos).get(0));
        assertTrue(tv.lastCast(), tv.lastCast().endsWith(MUSIC + "a2.mp3"));

        back();
        back();
        selectTab(1);
        tap(rows(R.id.rcv_photos).get(1));
        // Reopening Red must show its single song again, not an empty or doubled list.
        assertEquals("an album opened again", "[Night Bob]", texts(rows(R.id.rcv_photos)).toString());
    }

    @Test
    public void pickingAnItemInThePlayerSheetSwitchesToIt() {
        start(true);
        connectTv();
        tap(main.findViewById(R.id.btn_gallery_video));
        tap(rows(R.id.rcv_videos).get(0));
        assertTrue(tv.lastCast(), tv.lastCast().endsWith(CAM + "trip.mp4"));

        tap(main.findViewById(R.id.llList));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Sheet row 2 is the third video, film.mp4; picking it must cast it and close the sheet.
        tap(rowsOf(sheet, R.id.rcvListBottomSheet).get(2));
        assertTrue(tv.lastCast(), tv.lastCast().endsWith("/storage/emulated/0/Movies/film.mp4"));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void withNoTvATapAsksForOneAndAShopOfOneBannerShowsIt() throws Exception {
        File config = File.createTempFile("remote-config", ".json");
        try (FileWriter writer = new FileWriter(config)) {
            // The banner value is itself a JSON string, escaped inside the outer object, with one
            // shop item.
            writer.write("{\"banner_ads_shop\": \"{\\\"status\\\": true, \\\"item\\\": [{\\\"link_image\\\":"
                    + " \\\"/storage/emulated/0/shop.png\\\", \\\"link_store\\\": \\\"market://details?id=shop\\\"}]}\"}");
        }
        System.setProperty("remote.config.file", config.getPath());
        // No connectTv here, so a tap on a photo must open the device dialog instead of the
        // player.
        start(true);
        tap(main.findViewById(R.id.btn_gallery_photo));
        tap(rows(R.id.rcv_photos).get(0));

        Dialog devices = ShadowDialog.getLatestDialog();
        assertTrue(devices.isShowing());
        assertEquals(View.VISIBLE, devices.findViewById(R.id.banner).getVisibility());
        assertEquals("[Living Room TV]", texts(rowsOf(devices, R.id.ohyeah)).toString());
        // The empty cast list shows the tap cast nothing while no TV was connected.
        assertTrue(tv.cast.isEmpty());
    }

    @Test
    public void grantingTheStoragePermissionOpensTheTappedTile() {
        // Storage is not granted, so the photo tile starts a permission request instead of
        // opening.
        start(false);
        tap(main.findViewById(R.id.btn_gallery_photo));
        assertFalse("no permission yet", content() instanceof PhotoFragment);

        // the system answers the request in progress: the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
        // Dispatches under the key the framework Activity uses to route a permission answer to
        // onRequestPermissionsResult, with the request code Robolectric recorded for the last
        // request.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(main).getLastRequestedPermission().requestCode, Activity.RESULT_OK, answer);
        runner.settle();
        assertTrue(content() instanceof PhotoFragment);
        // The screen loads only after the grant, and all three inserted images appear.
        assertEquals(3, rows(R.id.rcv_photos).size());
    }

    @Test
    public void aRecreatedMusicScreenComesBackAndClosedTabScreensLeaveNoPages() {
        start(true);
        tap(main.findViewById(R.id.btn_gallery_audio));
        selectTab(1);
        // The recreated activity must start at home again, with the music screen not restored.
        rotate();
        assertTrue("the main screen opens home again", content() instanceof HomeFragment);

        // Each tile is opened, switched to its second tab and closed, so any tab page left behind
        // would show up in the fragment list.
        for (int tile : new int[]{R.id.btn_gallery_photo, R.id.btn_gallery_video, R.id.btn_gallery_audio}) {
            tap(main.findViewById(tile));
            selectTab(1);
            back();
        }
        List<String> held = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) held.add(fragment.getClass().getSimpleName());
        // Only these two fragments may remain, which shows the tab pages were removed when their
        // screens closed.
        assertEquals("[SupportRequestManagerFragment, HomeFragment]", held.toString());
    }

    @Test
    public void aPickersResultReachesItsFragmentOnce() {
        start(true);
        Picker picker = new Picker();
        main.getSupportFragmentManager().beginTransaction().add(picker, "picker").commitNow();
        picker.pick.launch(new Intent(Intent.ACTION_GET_CONTENT));
        // Delivers an OK result for the activity the launcher started, found as the next started
        // activity.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        // the user leaves the app and comes back
        runner.leaveAndReturn();
        // A count of 1 shows the result was not delivered again when the activity resumed.
        assertEquals(1, picker.results);
    }

    /** A screen part that asks the system's picker for something. */
    public static class Picker extends Fragment {
        int results;
        /**
         * Registering in a field initializer happens before the fragment is created, which
         * registerForActivityResult requires; each delivered result adds one.
         */
        final ActivityResultLauncher<Intent> pick = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> results++);
    }

    // ---- the app, driven as a user would ----

    /** From the launcher to the main screen, past the purchase screen; the TV is on the network. */
    private void start(boolean storageGranted) {
        openMain(storageGranted);
        // The device is added after the main screen is up, so discovery listeners already present
        // see it.
        DiscoveryManager.getInstance().addDevice(new ConnectableDevice("192.168.1.20", "Living Room TV", "TV", tv));
    }

    /** The header's connect button, then the TV in the device list. */
    private void connectTv() {
        tap(main.findViewById(R.id.llConnect));
        tap(rowsOf(ShadowDialog.getLatestDialog(), R.id.ohyeah).get(0));
        // Tv connects synchronously, so the flag is already true right after the tap settles.
        assertTrue(tv.isConnected());
    }

    // ---- a TV ----

    /** A TV that connects at once and keeps the address of everything cast to it. */
    public static class Tv extends DeviceService implements MediaPlayer {
        private boolean connected;
        final List<String> cast = new ArrayList<>();

        public Tv() {
            // The string goes to DeviceService as given.
            super("DLNA");
        }

        String lastCast() {
            // The placeholder makes a failed endsWith assertion print a readable message instead
            // of failing on an empty list.
            return cast.isEmpty() ? "(nothing cast)" : cast.get(cast.size() - 1);
        }

        @Override
        public void connect() {
            connected = true;
            // Reporting success inside connect lets the app see the connection within the same
            // tap.
            listener.onConnectionSuccess(this);
        }

        @Override
        public void disconnect() {
            // Only the flag is cleared; no listener is told.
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
            // The address is recorded and the launch listener is never answered.
            cast.add(mediaInfo.getUrl());
        }

        @Override
        public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
            // Videos and songs go through here; shouldLoop is ignored.
            cast.add(mediaInfo.getUrl());
        }
    }
}
