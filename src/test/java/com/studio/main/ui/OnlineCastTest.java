/*
 * Drives the main screen's online tiles end to end against local HTTP servers. Setup starts an
 * OnlineServers instance on a free port, points all three base-URL system properties at it, marks
 * the lifetime product owned and opens the main screen. Teardown stops the server and clears those
 * properties. The YouTube and photo tests connect a TV through connectTv and tap a result.
 * assertFetched then checks that the head of tv.fetched matches the size and SHA-256 of the same
 * URL read directly. Two tests swap in their own server, one to delay the reply and one to answer
 * with only a video format.
 */
package com.studio.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;

import com.amazon.whisperplay.discovery.StandInTvProcess;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.ui.player.MediaPlayerFragment;
import com.studio.main.ui.tabs.mirror.ScreenMirrorFragment;
import com.studio.main.ui.tabs.photo.PhotoSearchFragment;
import com.studio.main.ui.tube.PlaylistFragment;
import com.studio.main.utils.libtube.YoutubeStreamExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import fi.iki.elonen.NanoHTTPD;
import okio.BufferedSource;
import okio.Okio;
import servers.OnlineServers;

/**
 * The home screen's online tiles for a user who bought the lifetime pack, with the search and
 * stream servers' stand-in on this machine: YouTube and online photo search cast the tapped result
 * to the stand-in TV, which fetches it from those servers; the mirror and IPTV tiles open what the
 * main screen has for them.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineCastTest extends MainScreenDriver {
    /**
     * All three properties get the same server address in setup and are cleared after each test,
     * because system properties outlive the test instance in this JVM.
     */
    private static final String[] SERVER_PROPERTIES = {PlaylistFragment.BASE_URL_PROPERTY,
            YoutubeStreamExtractor.BASE_URL_PROPERTY, PhotoSearchFragment.BASE_URL_PROPERTY};
    /**
     * With port 0 the real port is known only once start() has bound it, so baseUrl() is read
     * after start() in setup.
     */
    private final OnlineServers servers = new OnlineServers(0);

    @Before
    public void startAsOwner() throws Exception {
        servers.start();
        // These are set before the main screen opens, so the fragments already see the local
        // server when they are first used.
        for (String property : SERVER_PROPERTIES) System.setProperty(property, servers.baseUrl());
        // The tests rely on the YouTube and photo tiles opening their fragments directly for an
        // owner of this in-app product.
        runner.billing.markOwned("buy_one_time", "inapp");
        // before the app's discovery starts the WhisperLink platform: loopback, no mDNS
        StandInTvProcess.prepare();
        // This runs last, so the app starts with the properties, the owned product and the
        // prepared TV process already in place.
        openMain(false);
    }

    @After
    public void stopServers() throws Exception {
        servers.stop();
        for (String property : SERVER_PROPERTIES) System.clearProperty(property);
    }

    @Test
    public void youtubeSearchListsResultsAndATapCastsThatVideosAudio() throws Exception {
        // The TV is connected before any result is tapped, so the cast that the tap starts has a
        // device to go to.
        connectTv();
        tap(main.findViewById(R.id.btn_youtube));
        assertTrue(content() instanceof PlaylistFragment);

        // A whitespace-only query must not start a request: after search() settles the looper, the
        // progress bar is still GONE.
        search("   ");
        assertEquals("a blank field asks nothing", View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        search("cat video");
        // Results come back on another thread, so the test waits until three rows exist instead of
        // checking once.
        await("the results", () -> rows(R.id.rcv_search).size() == 3);
        // Each row reads the title and then the channel, numbered 1 to 3 in list order.
        assertEquals("[cat video 1 Channel 1, cat video 2 Channel 2, cat video 3 Channel 3]",
                texts(rows(R.id.rcv_search)).toString());

        // Index 1 is the second row, so the cast video is videoId("cat video", 2), and the TV must
        // fetch that video's audio URL.
        tap(rows(R.id.rcv_search).get(1));
        assertTrue(content() instanceof MediaPlayerFragment);
        assertFetched(servers.audioUrl(OnlineServers.videoId("cat video", 2)));
    }

    @Test
    public void aSearchAnsweredAfterTheUserLeftTheScreenCrashesNothing() throws Exception {
        // The latch holds every request to the late server until the test has gone back, so the
        // reply lands after the playlist screen is gone.
        CountDownLatch left = new CountDownLatch(1);
        OnlineServers late = new OnlineServers(0) {
            @Override
            public Response serve(IHTTPSession session) {
                try {
                    // This blocks the server's request thread, not the test thread. On interrupt
                    // it restores the flag and still serves the request.
                    left.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return super.serve(session);
            }
        };
        late.start();
        System.setProperty(PlaylistFragment.BASE_URL_PROPERTY, late.baseUrl());
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on any thread are collected here instead of going to the previous
        // handler, so a crash in a background callback shows up in the assertion.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            tap(main.findViewById(R.id.btn_youtube));
            search("cat video");
            // Back leaves the playlist screen first, and only then is the server released, so the
            // answer reaches a fragment that is no longer shown.
            back();
            left.countDown();
            // The fixed wait gives the late reply time to be delivered and handled; an empty crash
            // list after it is the pass condition.
            Thread.sleep(2000);
            assertEquals("[]", crashes.toString());
        } finally {
            // The handler is restored even on failure. The late server is stopped here, while
            // setup's server is stopped by stopServers.
            Thread.setDefaultUncaughtExceptionHandler(before);
            late.stop();
        }
    }

    @Test
    public void aVideoWithNoAudioStreamCastsNothingAndItsSeekBarStillMoves() throws Exception {
        NanoHTTPD videoOnly = new NanoHTTPD(0) {
            @Override
            public Response serve(IHTTPSession session) {
                // Every path gets the same JSON body, whose only format is itag 18 with a
                // video/mp4 type, so no audio stream can be picked from it.
                return newFixedLengthResponse(Response.Status.OK, "application/json", "{\"streamingData\": {\"formats\":"
                        + " [{\"itag\": 18, \"mimeType\": \"video/mp4\", \"url\": \"" + servers.baseUrl() + "/v.mp4\"}]}}");
            }
        };
        videoOnly.start();
        try {
            connectTv();
            tap(main.findViewById(R.id.btn_youtube));
            search("cat video");
            await("the results", () -> rows(R.id.rcv_search).size() == 3);
            // The property is switched after the results are listed and before the tap, so the
            // search still used the shared server and only the extraction reaches videoOnly.
            System.setProperty(YoutubeStreamExtractor.BASE_URL_PROPERTY, "http://127.0.0.1:" + videoOnly.getListeningPort());
            tap(rows(R.id.rcv_search).get(0));
            View player = content().requireView();
            // The progress bar going GONE marks the end of the extraction, so the seek bar is
            // exercised against its outcome.
            await("the extraction", () -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE);

            SeekBar seekBar = player.findViewById(R.id.seekbar_time);
            // Calling the listener's start and stop of a touch acts like a user drag; with no
            // audio stream this must neither throw nor start a cast.
            shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            runner.settle();
            // After settle, an empty tv.fetched shows that nothing was requested by the TV.
            assertTrue(tv.fetched.isEmpty());
        } finally {
            videoOnly.stop();
        }
    }

    @Test
    public void photoSearchListsImagesAndATapCastsThatImage() throws Exception {
        connectTv();
        tap(main.findViewById(R.id.btn_photo_online));
        assertTrue(content() instanceof PhotoSearchFragment);

        ((EditText) main.findViewById(R.id.edtSearch)).setText("red car");
        // The photo screen searches on a tap of the search row, not on the keyboard action that
        // search() uses.
        tap(main.findViewById(R.id.llSearch));
        await("the images", () -> rows(R.id.rcv_photos).size() == 3);
        // get(2) is the third image. Row indices start at 0 and imageUrl's numbering starts at 1,
        // so the expected fetch is imageUrl("red car", 3).
        tap(rows(R.id.rcv_photos).get(2));
        assertTrue(content() instanceof MediaPlayerFragment);
        assertFetched(servers.imageUrl("red car", 3));
    }

    @Test
    public void mirrorTileOpensTheMirrorScreenWhoseStartOpensTheSystemCastSettings() {
        tap(main.findViewById(R.id.view_screen_mirror));
        assertTrue(content() instanceof ScreenMirrorFragment);
        // The click must start an activity whose action is the system cast settings; the shadow
        // records started intents in order, and the next one is read.
        main.findViewById(R.id.btnStartMirror).performClick();
        assertEquals(Settings.ACTION_CAST_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void iptvTileShowsWhatTheMainScreenHasForIt() {
        tap(main.findViewById(R.id.btn_iptv));
        // The IPTV tile only shows a toast, and the test pins its exact text.
        assertEquals("Coming", ShadowToast.getTextOfLatestToast());
    }

    /** The stand-in TV comes on, the app's discovery finds it, the header's device list connects it. */
    private void connectTv() throws Exception {
        // Order matters here. Services start before the TV is turned on, so discovery is already
        // running to find it. connect runs last, once there is a device to pick.
        runner.startServices();
        tvOn();
        connect();
    }

    /** The TV fetched all of what the servers serve at the address. */
    private void assertFetched(String url) throws Exception {
        // The test waits until at least one entry exists and then takes the head, so only the
        // first fetch is checked.
        await("the TV's fetch", () -> !tv.fetched.isEmpty());
        String fetched = tv.fetched.poll();
        // The same URL is read straight from the server, so the expected size and digest come from
        // the bytes actually served.
        try (BufferedSource in = Okio.buffer(Okio.source(new URL(url).openStream()))) {
            byte[] bytes = in.readByteArray();
            // %064x pads the unsigned BigInteger to 64 hex digits, keeping the leading zeros of
            // the 32-byte digest. For example, a digest starting with byte 0x0a yields "0a…"
            // rather than "a…".
            String sha = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(bytes)));
            // The entry must be FETCHED, the URL, the byte count and the hex digest, separated by
            // spaces, so a partial or wrong download fails the comparison.
            assertEquals("FETCHED " + url + " " + bytes.length + " " + sha, fetched);
        }
    }

    /** Types the text into the header's search field and presses the keyboard's search key. */
    private void search(String text) {
        EditText field = main.findViewById(R.id.edtSearch);
        field.setText(text);
        // Passing IME_ACTION_SEARCH to onEditorAction runs the field's editor-action listener as
        // the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // settle lets the main looper run what the action posted before the caller inspects the
        // screen.
        runner.settle();
    }
}
