/*
 * Adapts one discovered Fling player to the MediaPlayer and MediaControl capabilities. Each
 * control call forwards to the matching player call and passes the returned result future to
 * reply(), which unwraps it into onSuccess or onError. connect() reports to the service listener
 * only after the status registration future completes, and disconnect() undoes that registration.
 * toPlayState folds the player's states into PlayStateStatus.
 */
package com.studio.main.connectsdk.service;

import com.amazon.whisperplay.fling.media.playback.PlaybackStatus;
import com.amazon.whisperplay.fling.media.playback.SeekMode;
import com.amazon.whisperplay.fling.media.playback.StatusListener;
import com.studio.main.connectsdk.core.MediaInfo;
import com.studio.main.connectsdk.core.Util;
import com.studio.main.connectsdk.service.capability.MediaControl;
import com.studio.main.connectsdk.service.capability.MediaPlayer;
import com.studio.main.connectsdk.service.capability.listeners.ResponseListener;
import com.studio.main.connectsdk.service.command.ServiceCommandError;
import com.studio.main.connectsdk.service.sessions.LaunchSession;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * A media player found by PlayerDiscovery (a Fire TV or another Fling receiver). Connecting
 * registers for the player's status pushes, which feed the play-state subscriptions; pictures and
 * media are both handed to the player as its source. The player has no volume. Every reply
 * reaches its listener on the main thread.
 */
public class FireTVService extends DeviceService implements MediaPlayer, MediaControl {
    public static final String ID = "FireTV";

    private final com.amazon.whisperplay.discovery.MediaPlayer player;
    /**
     * Set in the registration callback and cleared by disconnect(); volatile so that isConnected()
     * on another thread sees the latest value.
     */
    private volatile boolean connected;
    /**
     * Filled by subscribePlayState. Because it is a set, a listener added twice is still called
     * once per change. Copy-on-write lets the main-thread loop iterate while another thread adds
     * or clears.
     */
    private final CopyOnWriteArraySet<PlayStateListener> playStateListeners = new CopyOnWriteArraySet<>();

    private final StatusListener statusListener = new StatusListener() {
        @Override
        public void onStatusChange(PlaybackStatus status, long timestamp) {
            // Mapped before posting, so the Runnable carries only the final PlayStateStatus; for
            // example, Seeking arrives as Buffering.
            final PlayStateStatus state = toPlayState(status.getState());
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    for (PlayStateListener listener : playStateListeners) {
                        listener.onSuccess(state);
                    }
                }
            });
        }
    };

    public FireTVService(com.amazon.whisperplay.discovery.MediaPlayer player) {
        super(ID);
        this.player = player;
        // The list is fixed at construction. listener is still null here, so setCapabilities sends
        // no onCapabilitiesUpdated.
        setCapabilities(Arrays.asList("MediaControl.Seek", "MediaControl.Position", "MediaControl.Duration",
                "MediaControl.PlayState.Subscribe"));
    }

    /**
     * Connected once the player accepts the status registration.
     */
    @Override
    public void connect() {
        // addStatusListener returns a future; this callback runs once the player has answered the
        // registration.
        player.addStatusListener(statusListener).setCallback(new com.amazon.whisperplay.discovery.MediaPlayer.ResultCallback<Void>() {
            @Override
            public void futureIsNow(Future<Void> result) {
                try {
                    // get() on a failed future throws, typically an ExecutionException, which
                    // toError unwraps.
                    result.get();
                    // connected is set before the listener is told, so isConnected() is already
                    // true inside onConnectionSuccess.
                    connected = true;
                    // Unlike the calls reply() makes, these service-listener calls are made
                    // directly on the callback thread, not posted to the main thread.
                    listener.onConnectionSuccess(FireTVService.this);
                } catch (Exception e) {
                    listener.onConnectionFailure(FireTVService.this, toError(e));
                }
            }
        });
    }

    @Override
    public void disconnect() {
        connected = false;
        // Subscriptions are dropped too, so a PlayStateListener must subscribe again after a new
        // connect().
        playStateListeners.clear();
        player.removeStatusListener(statusListener);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * The player asks for no pairing, so there is no key to send.
     */
    @Override
    public void sendPairingKey(String pairingKey) {
    }

    @Override
    public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
        playMedia(mediaInfo, false, listener);
    }

    /**
     * The player plays the URL from its start; it has no looping, so shouldLoop is not passed on.
     */
    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, final LaunchListener listener) {
        // The launch object is built up front, with this service as its MediaControl and no
        // PlaylistControl. It is handed over only on success.
        final MediaLaunchObject launch = new MediaLaunchObject(new LaunchSession(), this, null);
        // The inner listener turns the player's result into the launch object for the caller's
        // LaunchListener.
        reply(player.setUrl(mediaInfo.getUrl(), mediaInfo.getTitle(), true, true), new ResponseListener<Void>() {
            @Override
            public void onSuccess(Void object) {
                listener.onSuccess(launch);
            }

            @Override
            public void onError(ServiceCommandError error) {
                listener.onError(error);
            }
        });
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        reply(player.play(), listener);
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        reply(player.pause(), listener);
    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        // position is an absolute offset from the start in milliseconds; for example, 90000 jumps
        // to 1:30.
        reply(player.seek(SeekMode.Absolute, position), listener);
    }

    @Override
    public void getDuration(DurationListener listener) {
        reply(player.getDuration(), listener);
    }

    @Override
    public void getPosition(PositionListener listener) {
        reply(player.getPosition(), listener);
    }

    @Override
    public void subscribePlayState(PlayStateListener listener) {
        // No current state is sent here. The listener hears only the next status push, which
        // arrives only while connect() has statusListener registered.
        playStateListeners.add(listener);
    }

    /**
     * Hands the call's result to the listener on the main thread; a null listener is not told.
     */
    private <T> void reply(com.amazon.whisperplay.discovery.MediaPlayer.ResultFuture<T> future, final ResponseListener<? super T> listener) {
        // The ? super T bound lets a ResponseListener<Object> receive a result of any type T.
        future.setCallback(new com.amazon.whisperplay.discovery.MediaPlayer.ResultCallback<T>() {
            @Override
            public void futureIsNow(Future<T> result) {
                // value and error are copied into finals so the Runnable can capture them. A null
                // from get() still counts as success, because only error decides the outcome.
                T value = null;
                ServiceCommandError error = null;
                try {
                    value = result.get();
                } catch (Exception e) {
                    error = toError(e);
                }
                final T success = value;
                final ServiceCommandError failure = error;
                // get() has already run even when there is no listener; the outcome is then
                // discarded.
                if (listener != null) {
                    Util.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (failure == null) {
                                listener.onSuccess(success);
                            } else {
                                listener.onError(failure);
                            }
                        }
                    });
                }
            }
        });
    }

    private static ServiceCommandError toError(Exception e) {
        // Unwraps an ExecutionException to the exception that caused it; for example, a wrapped
        // IOException with the message "timeout" yields "timeout". Without a cause, the exception
        // itself is used.
        Throwable cause = e instanceof ExecutionException && e.getCause() != null ? e.getCause() : e;
        // String.valueOf turns a null message into the text "null" instead of passing null on.
        return new ServiceCommandError(String.valueOf(cause.getMessage()));
    }

    private static PlayStateStatus toPlayState(PlaybackStatus.PlaybackState state) {
        switch (state) {
            case NoSource:
                return PlayStateStatus.Idle;
            case PreparingMedia:
            case Seeking:
                return PlayStateStatus.Buffering;
            // ReadyToPlay counts as Paused: the media is loaded but not playing.
            case ReadyToPlay:
            case Paused:
                return PlayStateStatus.Paused;
            case Playing:
                return PlayStateStatus.Playing;
            case Finished:
                return PlayStateStatus.Finished;
            default:
                return PlayStateStatus.Unknown;
        }
    }
}
