package com.studio.main.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.whisperplay.discovery.StandInTvProcess;
import com.google.android.material.tabs.TabLayout;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.AppRunner;
import com.studio.main.connectsdk.discovery.DiscoveryManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * The app from its launcher to the main screen, driven as a user would, over a phone media store
 * that the test fills with rows (MediaStore.Images/Video/Audio).
 */
public abstract class MainScreenDriver {
    protected final AppRunner runner = new AppRunner();
    private final List<Runnable> background = new ArrayList<>();
    protected MainCastActivity main;
    /** The stand-in TV, once a test has started it. */
    protected StandInTvProcess tv;

    @Before
    public void setUpMediaStore() {
        // work the screens start in the background ends after they have been drawn once
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Registered under the media store authority, so the app's MediaStore queries reach
        // MediaRows.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
    }

    @After
    public void stopTvAndServices() throws Exception {
        // tv is null when a test never turned it on.
        if (tv != null) tv.close();
        runner.stopServices();
    }

    /** From the launcher to the main screen, past the purchase screen. */
    protected void openMain(boolean storageGranted) {
        if (storageGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        runner.launch();
        // the store answers the purchase screen before the user acts: an owner goes on to the main screen
        runHeldWork();
        // settle returns the activity on top once the app is at rest.
        Activity first = runner.settle();
        // an unpaid user closes the purchase screen
        if (!(first instanceof MainCastActivity)) first.findViewById(R.id.imv_close).performClick();
        main = (MainCastActivity) runner.settle();
    }

    protected void back() {
        main.onBackPressed();
        runner.settle();
    }

    /** The phone turns: the system recreates the main screen. */
    protected void rotate() {
        main = (MainCastActivity) runner.recreate();
    }

    protected Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_content);
    }

    protected void selectTab(int index) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(index).select();
        runner.settle();
    }

    /** Clicks the view, or the first view inside it that listens to clicks, then lets the app rest. */
    protected void tap(View view) {
        // Depth first, the view itself before its children.
        View target = find(view, View::hasOnClickListeners);
        assertTrue("nothing to tap", target != null);
        target.performClick();
        runner.settle();
    }

    /** The rows of the list with that id that is on the main screen (the selected tab's). */
    protected List<View> rows(int listId) {
        View root = main.getWindow().getDecorView();
        draw(root);
        // Tabs keep lists with the same id; only the one shown and on screen is taken.
        return rowsOf((RecyclerView) find(root, view -> view.getId() == listId && view.isShown()
                && view.getGlobalVisibleRect(new Rect())));
    }

    protected List<View> rowsOf(Dialog dialog, int listId) {
        draw(dialog.getWindow().getDecorView());
        return rowsOf((RecyclerView) dialog.findViewById(listId));
    }

    private static List<View> rowsOf(RecyclerView list) {
        assertTrue("no list shown", list != null);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Draws the screen, lets the background work end, and draws again until all is shown. */
    private void draw(View root) {
        // Six passes run held work on passes 1, 3 and 5, each after a layout, so work that starts
        // more work is finished too.
        for (int pass = 0; pass < 6; pass++) {
            // A fixed 480 by 800 screen, so lists lay out the same rows in every run.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            shadowOf(Looper.getMainLooper()).idle();
            if (pass % 2 == 0) continue;
            runHeldWork();
        }
    }

    private void runHeldWork() {
        // Copied and emptied first: work queued while running waits for the next round, and the
        // list is not changed while iterated.
        List<Runnable> done = new ArrayList<>(background);
        background.clear();
        for (Runnable work : done) work.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in TV comes on as its own program, and the app's discovery finds it. */
    protected void tvOn() throws Exception {
        tv = StandInTvProcess.start(RuntimeEnvironment.getApplication());
        // Exactly one device, the TV that was just started.
        await("the TV found", () -> DiscoveryManager.getInstance().getCompatibleDevices().size() == 1);
    }

    /** The header's connect button, then the TV in the device list. */
    protected void connect() throws Exception {
        tap(main.findViewById(R.id.llConnect));
        tap(rowsOf(ShadowDialog.getLatestDialog(), R.id.ohyeah).get(0));
        await("connected", () -> text(R.id.txv_status).equals("Connected with Stand-in TV"));
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Waits for the TV or the servers, other programs, running the app's main thread meanwhile. */
    protected void await(String what, Callable<Boolean> done) throws Exception {
        // 20 seconds of wall time, polling every 10 ms and running main-thread posts between polls
        // so replies delivered there arrive.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("waited in vain: " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static List<String> texts(List<View> rows) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            StringBuilder out = new StringBuilder();
            AppRunner.collectTexts(row, out);
            // Puts a row's texts on one line, separated by spaces.
            texts.add(out.toString().replace("\n  | ", " ").trim());
        }
        return texts;
    }

    // ---- the phone's media store ----

    protected static void image(String path, String album, long taken) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, path);
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        row.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    protected static void video(String path, String album) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, path);
        // The title is the file name, e.g. "trip.mp4".
        row.put(MediaStore.Video.Media.TITLE, path.substring(path.lastIndexOf('/') + 1));
        row.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, album);
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    protected static void song(String path, String title, String album, String artist) {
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
            // A null path gives an in-memory database, new for each test.
            db = SQLiteDatabase.create(null);
            for (String kind : new String[]{"images", "video", "audio"}) {
                // Every table has every column used by any kind, so one schema serves images,
                // video and audio.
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
            // The new row id is appended to the URI; a failed insert gives -1.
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
