/*
 * Before each test, a loopback HTTP server starts serving /clip.mp4 as 64 KiB of zero bytes with
 * an X-Content-Duration header of 120. StandInTvProcess.prepare runs next, then PlayerDiscovery
 * starts with a PlayerDiscoveryTest.Events listener, and then StandInTvProcess starts; the first
 * player the listener finds within 20 s becomes player. Tests drive that player only through its
 * futures and check its states, positions, errors and listener events. After each test, the TV
 * process, discovery and the HTTP server are stopped in that order.
 */
package com.amazon.whisperplay.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.whisperplay.fling.media.playback.PlaybackStatus;
import com.amazon.whisperplay.fling.media.playback.PlaybackStatus.PlaybackError;
import com.amazon.whisperplay.fling.media.playback.PlaybackStatus.PlaybackState;
import com.amazon.whisperplay.fling.media.playback.SeekMode;
import com.amazon.whisperplay.fling.media.playback.StatusListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player found on the stand-in TV, driven as an app drives it; the media comes from a
 * loopback HTTP server, which says the clip lasts 120 s.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    private HttpServer media;
    private String clip;
    private PlayerDiscovery discovery;
    private StandInTvProcess tv;
    /**
     * Null if no player was found within 20 s, which makes the test's first call on it fail.
     */
    private MediaPlayer player;

    @Before
    public void findPlayer() throws Exception {
        // Port 0 picks a free loopback port, which the clip URL reads back.
        media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        media.createContext("/clip.mp4", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = new byte[64 * 1024];
                // The duration is given in seconds; getDuration must report it in milliseconds:
                // 120 × 1000 = 120000.
                exchange.getResponseHeaders().add("X-Content-Duration", "120");
                // The declared content length matches the body exactly, and closing the stream
                // completes the response.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        media.start();
        clip = "http://127.0.0.1:" + media.getAddress().getPort() + "/clip.mp4";
        // prepare runs before discovery starts, and discovery starts before the TV process.
        StandInTvProcess.prepare();
        discovery = new PlayerDiscovery(RuntimeEnvironment.getApplication());
        PlayerDiscoveryTest.Events listener = new PlayerDiscoveryTest.Events();
        discovery.startDiscovery(listener);
        tv = StandInTvProcess.start(RuntimeEnvironment.getApplication());
        player = listener.found.poll(20, TimeUnit.SECONDS);
    }

    @After
    public void stopAll() throws Exception {
        tv.close();
        discovery.stopDiscovery();
        media.stop(0);
    }

    /**
     * Bounds every wait on the player at 20 s; a failed call surfaces as an ExecutionException
     * whose cause the tests inspect.
     */
    private static <T> T get(Future<T> future) throws Exception {
        return future.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void controlsAnswerAsTheStandInsStateSays() throws Exception {
        get(player.setUrl(clip, "Clip", true, false));
        // After setUrl with the last flag false, the player reports the clip as its source and
        // waits in ReadyToPlay.
        assertEquals(clip, get(player.getMediaInfo()).getSource());
        assertEquals(PlaybackState.ReadyToPlay, get(player.getStatus()).getState());
        assertEquals(120000L, (long) get(player.getDuration()));

        get(player.play());
        assertEquals(PlaybackState.Playing, get(player.getStatus()).getState());
        get(player.seek(SeekMode.Absolute, 30000));
        get(player.pause());
        // After an absolute seek to 30000 and a pause, the position must be at least 30000 and
        // below the 120000 duration.
        long paused = get(player.getPosition());
        assertTrue("position " + paused, paused >= 30000 && paused < 120000);
        PlaybackStatus status = get(player.getStatus());
        assertEquals(PlaybackState.Paused, status.getState());
        // While paused, the status position must equal the position just read.
        assertEquals(paused, status.getPosition());

        get(player.seek(SeekMode.Relative, -10000));
        // A relative seek moves from the paused point: paused at 31200, a seek of -10000 gives
        // 21200.
        assertEquals(paused - 10000, (long) get(player.getPosition()));
        get(player.stop());
        // Stop leaves the player with no source.
        assertEquals(PlaybackState.NoSource, get(player.getStatus()).getState());
    }

    @Test
    public void statusListenerHearsThePlayersChanges() throws Exception {
        final BlockingQueue<PlaybackState> heard = new LinkedBlockingQueue<PlaybackState>();
        get(player.addStatusListener(new StatusListener() {
            // Only the state of each status is queued, in the order the listener is called.
            public void onStatusChange(PlaybackStatus status, long timestamp) {
                heard.add(status.getState());
            }
        }));

        get(player.setUrl(clip, "Clip", true, true));
        // With the last setUrl flag true, the listener must hear PreparingMedia and then Playing,
        // in that order.
        assertEquals(PlaybackState.PreparingMedia, heard.poll(20, TimeUnit.SECONDS));
        assertEquals(PlaybackState.Playing, heard.poll(20, TimeUnit.SECONDS));
        get(player.pause());
        assertEquals(PlaybackState.Paused, heard.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void statusListenerAddedWhileDiscoveryRestartsIsRegisteredOnceReady() throws Exception {
        // Discovery is stopped first, so the listener is added while the player cannot be reached.
        discovery.stopDiscovery();
        final BlockingQueue<PlaybackState> heard = new LinkedBlockingQueue<PlaybackState>();
        FutureTask<MediaPlayer.ResultFuture<Void>> adding = new FutureTask<MediaPlayer.ResultFuture<Void>>(
                new Callable<MediaPlayer.ResultFuture<Void>>() {
                    public MediaPlayer.ResultFuture<Void> call() {
                        return player.addStatusListener(new StatusListener() {
                            public void onStatusChange(PlaybackStatus status, long timestamp) {
                                heard.add(status.getState());
                            }
                        });
                    }
                });
        new Thread(adding).start();
        // addStatusListener must hand back its future within 5 s while discovery is stopped,
        // rather than block until it restarts.
        MediaPlayer.ResultFuture<Void> added = adding.get(5, TimeUnit.SECONDS);

        discovery.startDiscovery(new PlayerDiscoveryTest.Events());
        get(added);
        get(player.setUrl(clip, "Clip", true, false));
        // Once discovery is back and the added future has completed, the listener must hear the
        // next setUrl.
        assertEquals(PlaybackState.PreparingMedia, heard.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void playerDiscardedAfterACallIsCollected() throws Exception {
        get(player.getStatus());
        // Only this weak reference and the field point at the player; the field is cleared next.
        WeakReference<MediaPlayer> discarded = new WeakReference<MediaPlayer>(player);
        player = null;
        // Up to 20 rounds of a 250 ms sleep and a gc request, about 5 s, for the player to be
        // collected.
        for (int i = 0; i < 20 && discarded.get() != null; i++) {
            Thread.sleep(250);
            System.gc();
        }
        assertNull("the idle worker thread still holds the player", discarded.get());
    }

    @Test
    public void unreachableUrlIsThePlayersError() throws Exception {
        // Binding and then closing the socket gives a loopback port that nothing is listening on
        // at that moment.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        closed.close();
        try {
            get(player.setUrl("http://127.0.0.1:" + closed.getLocalPort() + "/clip.mp4", "Clip", true, true));
            fail("an unreachable source was set");
        } catch (ExecutionException e) {
            // setUrl must fail with an IOException as its cause.
            assertTrue(e.getCause().toString(), e.getCause() instanceof IOException);
        }
        PlaybackStatus status = get(player.getStatus());
        // After the failed setUrl, the status must show the Error state with ErrorChannel.
        assertEquals(PlaybackState.Error, status.getState());
        assertEquals(PlaybackError.ErrorChannel, status.getError());
    }

    @Test
    public void playerRejectsCallsItsStateOrMediaDoNotAllow() throws Exception {
        try {
            get(player.play());
            // Reached only if play succeeded with no source set; an IllegalStateException is
            // expected instead.
            fail("played without a source");
        } catch (ExecutionException e) {
            assertTrue(e.getCause().toString(), e.getCause() instanceof IllegalStateException);
        }
        get(player.setUrl(clip, "Clip", true, false));
        try {
            get(player.seek(SeekMode.Absolute, 121000));
            // A seek to 121000 lies past the 120000 duration, so an IllegalArgumentException is
            // expected.
            fail("sought past the end");
        } catch (ExecutionException e) {
            assertTrue(e.getCause().toString(), e.getCause() instanceof IllegalArgumentException);
        }
    }
}
