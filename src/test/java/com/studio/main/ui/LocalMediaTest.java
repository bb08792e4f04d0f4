package com.studio.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;


import com.google.android.material.tabs.TabLayout;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.ui.audio.AudioTabsFragment;
import com.studio.main.ui.audio.MusicFragment;
import com.studio.main.ui.media.LinkFragment;
import com.studio.main.ui.media.VideoFragment;
import com.studio.main.ui.photo.MediaListFragment;
import com.studio.main.ui.photo.PhotoFragment;
import com.studio.main.ui.player.MediaPlayerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;

/**
 * The photo, video and music screens from the home tiles, on rows put into the media store, up to
 * the player screen, which casts the tapped item to a TV connected through the header's connect
 * button.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest extends UserWithTv {
    private static final String CAM = "/storage/emulated/0/DCIM/Camera/";
    private static final String SHOTS = "/storage/emulated/0/Pictures/Screenshots/";
    private static final String MUSIC = "/storage/emulated/0/Music/";

    @Before
    public void putMediaIntoStore() {
        // work the screens start in the background ends after they have been drawn once
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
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
        assertEquals("the album is the player's list", 2, rowsOf(ShadowDialog.getLatestDialog(), R.id.rcvListBottomSheet).size());
    }

    @Test
    public void videosAllAndAlbumsOpenTheTappedVideoInThePlayer() {
        start(true);
        connectTv();
        tap(main.findViewById(R.id.btn_gallery_video));
        assertTrue(content() instanceof VideoFragment);

        assertEquals(3, rows(R.id.rcv_videos).size());
        tap(rows(R.id.rcv_videos).get(1));
        assertTrue(content() instanceof MediaPlayerFragment);
        assertTrue(tv.lastCast(), tv.lastCast().endsWith(CAM + "party.mp4"));

        back();
        selectTab(1);
        assertEquals("[Camera, Movies]", texts(rows(R.id.rcv_photos)).toString());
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
        back();
        selectTab(2);
        assertEquals("[Ann, Bob]", texts(rows(R.id.rcv_photos)).toString());
        tap(rows(R.id.rcv_photos).get(1));
        assertEquals("[Noon Bob, Night Bob]", texts(rows(R.id.rcv_photos)).toString());
        tap(rows(R.id.rcv_photos).get(0));
        assertTrue(tv.lastCast(), tv.lastCast().endsWith(MUSIC + "a2.mp3"));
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
        tap(rowsOf(sheet, R.id.rcvListBottomSheet).get(2));
        assertTrue(tv.lastCast(), tv.lastCast().endsWith("/storage/emulated/0/Movies/film.mp4"));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void withNoTvATapAsksForOneAndAShopOfOneBannerShowsIt() throws Exception {
        File config = File.createTempFile("remote-config", ".json");
        try (FileWriter writer = new FileWriter(config)) {
            writer.write("{\"banner_ads_shop\": \"{\\\"status\\\": true, \\\"item\\\": [{\\\"link_image\\\":"
                    + " \\\"/storage/emulated/0/shop.png\\\", \\\"link_store\\\": \\\"market://details?id=shop\\\"}]}\"}");
        }
        System.setProperty("remote.config.file", config.getPath());
        start(true);
        tap(main.findViewById(R.id.btn_gallery_photo));
        tap(rows(R.id.rcv_photos).get(0));

        Dialog devices = ShadowDialog.getLatestDialog();
        assertTrue(devices.isShowing());
        assertEquals(View.VISIBLE, devices.findViewById(R.id.banner).getVisibility());
        assertEquals("[Living Room TV]", texts(rowsOf(devices, R.id.ohyeah)).toString());
        assertTrue(tv.cast.isEmpty());
    }

    @Test
    public void grantingTheStoragePermissionOpensTheTappedTile() {
        start(false);
        tap(main.findViewById(R.id.btn_gallery_photo));
        assertFalse("no permission yet", content() instanceof PhotoFragment);

        // the system answers the request in progress: the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(main).getLastRequestedPermission().requestCode, Activity.RESULT_OK, answer);
        runner.settle();
        assertTrue(content() instanceof PhotoFragment);
        assertEquals(3, rows(R.id.rcv_photos).size());
    }

    // ---- the app, driven as a user would ----

    private void selectTab(int index) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(index).select();
        runner.settle();
    }

    // ---- the phone's media store ----

    private static void image(String path, String album, long taken) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, path);
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        row.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    private static void video(String path, String album) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, path);
        row.put(MediaStore.Video.Media.TITLE, path.substring(path.lastIndexOf('/') + 1));
        row.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, album);
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    private static void song(String path, String title, String album, String artist) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, path);
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ALBUM, album);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    private static void insert(Uri uri, ContentValues row) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, row);
    }

    /** The media store: one table per media kind (content://media/external/{images,video,audio}/media). */
    public static class MediaRows extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String kind : new String[]{"images", "video", "audio"}) {
                db.execSQL("CREATE TABLE " + kind + " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
                        + " bucket_display_name TEXT, album TEXT, artist TEXT, datetaken INTEGER)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
