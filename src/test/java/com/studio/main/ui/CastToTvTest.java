/*
 * Each test writes media files with random bytes into a temporary folder that serves as the
 * phone's storage, and registers them as photos, videos and a song. It then opens the main screen,
 * starts the app's services, brings the TV up with tvOn and connects through the real screens. The
 * results are checked from the TV's side: tv.fetched queues a line for each file the TV downloaded
 * from the phone, which assertFetched matches by URL, length and SHA-256. MediaControl queries go
 * through the discovered device. openMain, tap, tvOn, connect, rows, text, back and await, and the
 * tv, runner and main fields, are inherited from MainScreenDriver.
 */
package com.studio.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazon.whisperplay.discovery.StandInTvProcess;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.connectsdk.device.ConnectableDevice;
import com.studio.main.connectsdk.discovery.DiscoveryManager;
import com.studio.main.connectsdk.service.capability.MediaControl;
import com.studio.main.connectsdk.service.command.ServiceCommandError;
import com.studio.main.ui.photo.PhotoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileWriter;
import java.net.ConnectException;
import java.net.URL;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Casting to the stand-in TV, run as its own program on this machine as a TV on the network: the
 * header's connect button finds and connects it, the local-media screens cast files the phone
 * serves to it, and the player screen's controls drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class CastToTvTest extends MainScreenDriver {
    /**
     * A fresh folder for each test, deleted by JUnit afterwards.
     */
    @Rule
    public TemporaryFolder phone = new TemporaryFolder();
    private File photo1, photo2, photo3, clip1, clip2, song;

    @Before
    public void putMediaOnThePhone() throws Exception {
        // before the app's discovery starts the WhisperLink platform: loopback, no mDNS
        StandInTvProcess.prepare();
        // Names with spaces check that the served URL encodes them as %20.
        photo1 = file("Camera/photo1.jpg");
        photo2 = file("Camera/photo 2.jpg");
        photo3 = file("Camera/photo3.jpg");
        // Durations in milliseconds: 60000 shows as 1:00 and 90000 as 1:30.
        clip1 = media("Camera/clip1.mp4", 60000);
        clip2 = media("Camera/clip 2.mp4", 90000);
        song = media("Music/a song.mp3", 60000);
        image(photo1.getPath(), "Camera", 300);
        image(photo2.getPath(), "Camera", 200);
        image(photo3.getPath(), "Camera", 100);
        video(clip1.getPath(), "Camera");
        video(clip2.getPath(), "Camera");
        song(song.getPath(), "Song", "Album", "Artist");
    }

    @After
    public void stopTvAndDiscovery() throws Exception {
        // Only the config file property is cleared here;
        // connectButtonFindsConnectsAndDisconnectsTheTv is the test that sets it.
        System.clearProperty("remote.config.file");
    }

    @Test
    public void connectButtonFindsConnectsAndDisconnectsTheTv() throws Exception {
        File config = phone.newFile("config.json");
        try (FileWriter writer = new FileWriter(config)) {
            // The config file maps names to strings, so gift's value is JSON held inside a string,
            // escaped once for JSON and once for Java.
            writer.write("{\"gift\": \"{\\\"isBottomSheet\\\": true}\"}");
        }
        System.setProperty("remote.config.file", config.getPath());
        openMain(true);
        runner.startServices();

        tap(main.findViewById(R.id.llConnect));
        // A second of looper time lets the search end with no TV, leaving the dialog with its
        // reload button.
        later(1);
        Dialog noDevice = ShadowDialog.getLatestDialog();
        assertTrue("no TV yet", noDevice.isShowing() && noDevice.findViewById(R.id.tvReload) != null);

        // The TV comes up only now, so the reload is what finds it.
        tvOn();
        tap(noDevice.findViewById(R.id.tvReload));
        later(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Exactly one row, holding the TV's name.
        assertEquals("[Stand-in TV]", texts(rowsOf(sheet, R.id.ohyeah)).toString());
        tap(rowsOf(sheet, R.id.ohyeah).get(0));
        later(2);
        // The connection answer comes from the TV process, so await polls instead of checking
        // once.
        await("connected", () -> text(R.id.txv_status).equals("Connected with Stand-in TV"));
        assertEquals(R.drawable.ic_connect_on, shadowOf(main.findViewById(R.id.imgConnect).getBackground()).getCreatedFromResId());
        assertFalse(sheet.isShowing());

        // While connected, the same button opens the disconnect dialog instead of the list.
        tap(main.findViewById(R.id.llConnect));
        Dialog disconnect = ShadowDialog.getLatestDialog();
        assertEquals("Disconnect with Stand-in TV", ((TextView) disconnect.findViewById(R.id.tvNameDevice)).getText().toString());
        tap(disconnect.findViewById(R.id.tvDisconnect));
        assertFalse(theTv().isConnected());
        assertEquals(R.drawable.ic_connect_off, shadowOf(main.findViewById(R.id.imgConnect).getBackground()).getCreatedFromResId());
        assertEquals("Not connected", text(R.id.txv_status));
        // Discovery still sees the TV, so after disconnecting the button lists it again.
        tap(main.findViewById(R.id.llConnect));
        later(1);
        assertEquals("the list again", "[Stand-in TV]", texts(rowsOf(ShadowDialog.getLatestDialog(), R.id.ohyeah)).toString());
    }

    @Test
    public void theOpenDeviceListFollowsTheTvComingAndGoing() throws Exception {
        openMain(true);
        runner.startServices();
        tap(main.findViewById(R.id.llConnect));
        Dialog devices = ShadowDialog.getLatestDialog();
        // llNotConnect shows while the list is empty.
        assertEquals(View.VISIBLE, devices.findViewById(R.id.llNotConnect).getVisibility());

        tvOn();
        await("the TV listed", () -> texts(rowsOf(devices, R.id.ohyeah)).toString().equals("[Stand-in TV]"));
        assertEquals(View.GONE, devices.findViewById(R.id.llNotConnect).getVisibility());

        // Stopping the TV removes it from the open list and from discovery's compatible devices.
        tv.stop();
        await("the TV gone", () -> devices.findViewById(R.id.ohyeah).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, devices.findViewById(R.id.llNotConnect).getVisibility());
        assertTrue(DiscoveryManager.getInstance().getCompatibleDevices().isEmpty());
    }

    @Test
    public void aClosedDeviceListHearsNothingAndShowsTheTvWhenOpenedAgain() throws Exception {
        openMain(true);
        runner.startServices();
        tap(main.findViewById(R.id.llConnect));
        Dialog devices = ShadowDialog.getLatestDialog();
        // Closes the list before the TV appears.
        tap(devices.findViewById(R.id.llBack));

        tvOn();
        runner.settle();
        // The closed dialog did not update while the TV came up.
        assertEquals(View.VISIBLE, devices.findViewById(R.id.llNotConnect).getVisibility());
        tap(main.findViewById(R.id.llConnect));
        // Reopening shows the same dialog object, which now fills with the TV.
        assertSame(devices, ShadowDialog.getLatestDialog());
        assertEquals("[Stand-in TV]", texts(rowsOf(devices, R.id.ohyeah)).toString());
        assertEquals(View.GONE, devices.findViewById(R.id.llNotConnect).getVisibility());
    }

    @Test
    public void photosVideosAndSongsAreFetchedByTheTvFromThePhone() throws Exception {
        openMain(true);
        runner.startServices();
        tvOn();
        connect();

        tap(main.findViewById(R.id.btn_gallery_photo));
        assertTrue(content() instanceof PhotoFragment);
        // Row 1 is photo2; next steps to photo3, then wraps to photo1, and previous goes back to
        // photo3.
        tap(rows(R.id.rcv_photos).get(1));
        assertFetched(photo2);
        tap(main.findViewById(R.id.llNextImage));
        assertFetched(photo3);
        tap(main.findViewById(R.id.llNextImage));
        assertFetched(photo1);
        tap(main.findViewById(R.id.llPrevImage));
        assertFetched(photo3);
        // The slideshow moves on every 8 seconds of looper time: from photo3 to photo1, then to
        // photo2.
        tap(main.findViewById(R.id.llPlayImage));
        later(8);
        assertFetched(photo1);
        later(8);
        assertFetched(photo2);

        back();
        back();
        tap(main.findViewById(R.id.btn_gallery_video));
        tap(rows(R.id.rcv_videos).get(1));
        assertFetched(clip2);
        await("the video's duration", () -> text(R.id.durationTextView).equals("1:30"));

        back();
        back();
        tap(main.findViewById(R.id.btn_gallery_audio));
        // The song list uses the rcv_photos id as well.
        tap(rows(R.id.rcv_photos).get(0));
        assertFetched(song);
        await("the song's duration", () -> text(R.id.durationTextView).equals("1:00"));
    }

    @Test
    public void playerControlsDriveTheTvAndFollowItsState() throws Exception {
        openMain(true);
        runner.startServices();
        tvOn();
        connect();
        // Every play state the TV reports, kept in a list that the await lambdas read.
        List<MediaControl.PlayStateStatus> states = new CopyOnWriteArrayList<>();
        tvControl().subscribePlayState(new MediaControl.PlayStateListener() {
            public void onSuccess(MediaControl.PlayStateStatus state) {
                states.add(state);
            }

            public void onError(ServiceCommandError error) {
            }
        });
        tap(main.findViewById(R.id.btn_gallery_video));
        tap(rows(R.id.rcv_videos).get(0));
        String served = assertFetched(clip1);
        await("the duration", () -> text(R.id.durationTextView).equals("1:00"));
        // Waits for a first position text and then for a different one, so the position is known
        // to be moving.
        String shown = awaitValue(() -> text(R.id.positionTextView).isEmpty() ? null : text(R.id.positionTextView));
        await("the position advancing", () -> !text(R.id.positionTextView).equals(shown));

        tap(main.findViewById(R.id.llPauseVideo));
        await("paused", () -> states.contains(MediaControl.PlayStateStatus.Paused));
        SeekBar seekBar = main.findViewById(R.id.seekbar_time);
        int before = seekBar.getProgress();
        // Fifteen seconds on from the bar's progress: if paused at 4000 ms, the TV is sent to
        // 19000.
        tap(main.findViewById(R.id.llNext15s));
        assertEquals(before + 15000, tvPosition());

        // The TV takes the dragged position and the bar's label follows it; back 15 then lands on
        // 15000.
        drag(seekBar, 30000);
        assertEquals(30000, tvPosition());
        await("the bar at the TV's position", () -> text(R.id.positionTextView).equals("0:30"));
        tap(main.findViewById(R.id.llBack15s));
        assertEquals(15000, tvPosition());

        // Cleared so that only states reported after the resume count.
        states.clear();
        tap(main.findViewById(R.id.llPauseVideo));
        await("playing", () -> states.contains(MediaControl.PlayStateStatus.Playing));
        await("the bar following the TV from 0:15", () -> seekBar.getProgress() > 15000 && seekBar.getProgress() < 30000);

        // 59000 of a 60000 ms clip: the TV finishes, and both time labels are cleared.
        drag(seekBar, 59000);
        await("the TV's end shown", () -> states.contains(MediaControl.PlayStateStatus.Finished)
                && text(R.id.durationTextView).isEmpty() && text(R.id.positionTextView).isEmpty());

        // Next and previous switch clips, and each clip is fetched again.
        tap(main.findViewById(R.id.llNextVideo));
        assertFetched(clip2);
        await("the next video's duration", () -> text(R.id.durationTextView).equals("1:30"));
        tap(main.findViewById(R.id.llPrevVideo));
        assertFetched(clip1);

        // Leaving the player stops its file server, so opening the address it served gives a
        // ConnectException.
        back();
        try {
            new URL(served).openStream().close();
            fail("the phone still serves " + served);
        } catch (ConnectException expected) {
            // the player screen's file server has stopped
        }
    }

    @Test
    public void aConnectedTvLeavingTheNetworkLeavesTheHeaderNotConnected() throws Exception {
        openMain(true);
        runner.startServices();
        tvOn();
        connect();

        // The TV leaves while connected; the header must fall back to not connected without any
        // tap.
        tv.stop();
        await("not connected", () -> text(R.id.txv_status).equals("Not connected"));
        assertEquals(R.drawable.ic_connect_off, shadowOf(main.findViewById(R.id.imgConnect).getBackground()).getCreatedFromResId());
        assertEquals("Not connected", text(R.id.txv_status));
        tap(main.findViewById(R.id.llConnect));
        // Without tvDisconnect, the dialog is the device list.
        assertTrue("the list, not the disconnect dialog", ShadowDialog.getLatestDialog().findViewById(R.id.tvDisconnect) == null);
    }

    // ---- the TV ----

    private ConnectableDevice theTv() {
        // The first compatible device, here the only one; an empty map makes next() throw
        // NoSuchElementException.
        return DiscoveryManager.getInstance().getCompatibleDevices().values().iterator().next();
    }

    /** The TV's controls as the app reaches them; each call asks the TV. */
    private MediaControl tvControl() {
        return theTv().getCapability(MediaControl.class);
    }

    /**
     * Asks the TV for its position and waits for the reply, which the listener checks arrives on
     * the main thread.
     */
    private long tvPosition() throws Exception {
        List<Long> answer = new CopyOnWriteArrayList<>();
        tvControl().getPosition(new MediaControl.PositionListener() {
            public void onSuccess(Long position) {
                assertSame("replies come on the main thread", Looper.getMainLooper(), Looper.myLooper());
                answer.add(position);
            }

            public void onError(ServiceCommandError error) {
            }
        });
        // Polls until the listener has added the reply.
        return awaitValue(() -> answer.isEmpty() ? null : answer.get(0));
    }

    /**
     * The TV fetched the file from the phone's server at the file's path, as a URL path: all of its
     * bytes. Returns the address it fetched.
     */
    private String assertFetched(File file) throws Exception {
        // Each download adds one line; this waits up to 20 seconds and gives null if none comes.
        String fetched = tv.fetched.poll(20, TimeUnit.SECONDS);
        assertNotNull("nothing fetched, expected " + file, fetched);
        // Split on spaces: part 1 is the URL, part 2 the byte count and part 3 the hex digest.
        String[] parts = fetched.split(" ");
        // Loopback on any port, then the path with spaces as %20: a file at /tmp/x/Camera/photo
        // 2.jpg must be fetched as /tmp/x/Camera/photo%202.jpg.
        assertTrue(fetched, parts[1].matches("http://127\\.0\\.0\\.1:\\d+" + Pattern.quote(file.getPath().replace(" ", "%20"))));
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Signum 1 makes the digest a positive number, and %064x pads it to 64 hex digits so
        // leading zero bytes are not lost.
        String sha = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(bytes)));
        assertEquals(bytes.length + " " + sha, parts[2] + " " + parts[3]);
        return parts[1];
    }

    // ---- the phone ----

    private File file(String path) throws Exception {
        File file = new File(phone.getRoot(), path);
        file.getParentFile().mkdirs();
        // Between 20000 and 39999 random bytes, so the files differ in both size and content.
        byte[] bytes = new byte[20000 + new Random().nextInt(20000)];
        new Random().nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** A media file whose metadata gives that length. */
    private File media(String path, long millis) throws Exception {
        File file = file(path);
        // Robolectric's retriever returns this duration, given as a string, for the path.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
        return file;
    }

    /** The user drags the seek bar's thumb to the position and lets go. */
    private void drag(SeekBar seekBar, int position) {
        // setProgress alone reports the change as not coming from the user, so the start and stop
        // calls frame it as a drag.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(position);
        listener.onStopTrackingTouch(seekBar);
        runner.settle();
    }

    /** Time passes on the phone's clock (delays, timers). */
    private void later(int seconds) {
        // Robolectric's looper clock moves on without real waiting, and tasks that fall due in
        // that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        runner.settle();
    }

    private <T> T awaitValue(Callable<T> value) throws Exception {
        // A one-element array lets the lambda keep the value it found, since locals it captures
        // must be effectively final.
        Object[] got = new Object[1];
        // await repeats the call until it returns non-null.
        await("an answer", () -> (got[0] = value.call()) != null);
        @SuppressWarnings("unchecked")
        T result = (T) got[0];
        return result;
    }
}
