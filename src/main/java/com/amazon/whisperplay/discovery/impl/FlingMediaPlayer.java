/*
 * Wraps one discovered Device as a MediaPlayer whose operations are remote calls on the device's
 * player service. Each operation is queued on the player's own single-thread executor through
 * execute. execute opens a connection for each call, maps failures to exceptions and returns a
 * CallbackFuture that the app can wait on or attach a callback to. Status listeners live in this
 * player: the first successful add registers the shared status callback with the device and puts
 * the player in FlingDiscovery's map, which is how notifyStatus gets reached. Two players are
 * equal when their device ids are equal.
 */
package com.amazon.whisperplay.discovery.impl;

import android.os.Build;

import com.amazon.whisperlink.service.fling.media.SimplePlayerException;
import com.amazon.whisperlink.service.fling.media.SimplePlayerMediaInfo;
import com.amazon.whisperlink.service.fling.media.SimplePlayerSeekMode;
import com.amazon.whisperlink.service.fling.media.SimplePlayerState;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;
import com.amazon.whisperlink.service.fling.media.SimplePlayerCondition;
import com.amazon.whisperlink.service.fling.media.SimplePlayerError;
import com.amazon.whisperlink.service.fling.media.SimplePlayer;
import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import app.discovery.rpc.Device;
import app.discovery.rpc.RegistrarListener;

import com.amazon.whisperplay.fling.media.playback.MediaInfo;
import com.amazon.whisperplay.fling.media.playback.PlaybackStatus;
import com.amazon.whisperplay.fling.media.playback.PlaybackStatus.PlaybackError;
import com.amazon.whisperplay.fling.media.playback.PlaybackStatus.PlaybackState;
import com.amazon.whisperplay.fling.media.playback.SeekMode;
import com.amazon.whisperplay.fling.media.playback.StatusListener;
import com.amazon.whisperplay.discovery.MediaPlayer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;
import org.json.JSONException;
import org.json.JSONObject;

class FlingMediaPlayer implements MediaPlayer {
    /**
     * One remote operation on a connected client. execute supplies the client and translates
     * whatever the operation throws.
     */
    private interface RemoteCall<T> {
        T invoke(SimplePlayer.Iface client) throws SimplePlayerException, Exception;
    }

    /**
     * The single worker created by TaskExecutor, so remote calls reach the device in the order
     * they were submitted.
     */
    private ExecutorService executor;
    private Device device;
    /**
     * Copy-on-write, so notifyStatus can iterate on a server thread while other threads add or
     * remove listeners.
     */
    private List<StatusListener> statusListeners = new CopyOnWriteArrayList<StatusListener>();

    FlingMediaPlayer(Device device) {
        this.device = device;
        executor = new TaskExecutor();
    }

    /**
     * Runs each remote call on this player's single worker thread, so calls finish in the order
     * they were submitted. Each call opens its own connection. SimplePlayerException INVALID_ARGUMENT
     * becomes IllegalArgumentException and INVALID_STATE IllegalStateException, as seek documents. Any other
     * failure becomes IOException with the given message.
     */
    private <T> ResultFuture<T> execute(final RemoteCall<T> remoteCall, final String message) {
        // The cast holds because TaskExecutor.newTaskFor wraps every submitted Callable in a
        // CallbackFuture.
        return (ResultFuture<T>) executor.submit(new Callable<T>() {
            public T call() throws IOException, IllegalArgumentException, IllegalStateException {
                ServiceClientConnector<SimplePlayer.Iface, SimplePlayer.Client> connection = null;
                try {
                    // Connection setup runs inside the try block, so its failures also reach the
                    // future as IOException.
                    connection = FlingDiscovery.createConnection(device);
                    String m = "callService.run() - connection=" + connection;
                    SimplePlayer.Iface client = connection.connect();
                    String msg = "callService.run() - client=" + client;
                    return remoteCall.invoke(client);
                } catch (SimplePlayerException e) {
                    if (e.getError() == SimplePlayerError.INVALID_ARGUMENT) {
                        throw new IllegalArgumentException(e.getMessage());
                    } else if (e.getError() == SimplePlayerError.INVALID_STATE) {
                        throw new IllegalStateException(e.getMessage());
                    } else {
                        throw new IOException(message, e);
                    }
                } catch (Exception e) {
                    throw new IOException(message, e);
                } finally {
                    // The connection is closed whether the call succeeded or threw.
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        });
    }

    /**
     * Any state not matched maps to Error, but any error code not matched maps to Good. Duration
     * and position are copied only when the status has them set; otherwise PlaybackStatus
     * keeps its own defaults.
     */
    private PlaybackStatus toPlaybackStatus(SimplePlayerStatus fromStatus) {
        // Example: state PAUSED with condition WARNING_BANDWIDTH gives Paused with
        // WarningBandwidth, and a null state gives Error.
        PlaybackState playbackState =null;
        if (fromStatus.getState()==SimplePlayerState.NO_SOURCE) {
            playbackState= PlaybackState.NoSource;
        } else if (fromStatus.getState()==SimplePlayerState.PREPARING_MEDIA) {
            playbackState = PlaybackState.PreparingMedia;
        } else if (fromStatus.getState()==SimplePlayerState.READY_TO_PLAY) {
            playbackState = PlaybackState.ReadyToPlay;
        } else if (fromStatus.getState()==SimplePlayerState.PLAYING) {
            playbackState = PlaybackState.Playing;
        } else if (fromStatus.getState()==SimplePlayerState.PAUSED) {
            playbackState = PlaybackState.Paused;
        } else if (fromStatus.getState()==SimplePlayerState.SEEKING) {
            playbackState = PlaybackState.Seeking;
        } else if (fromStatus.getState()==SimplePlayerState.FINISHED) {
            playbackState = PlaybackState.Finished;
        } else {
            playbackState = PlaybackState.Error;
        }
        
        PlaybackError error =null;
        if (fromStatus.getCondition()==SimplePlayerCondition.ERROR_CHANNEL) {
            error = PlaybackError.ErrorChannel;
        } else if (fromStatus.getCondition()==SimplePlayerCondition.ERROR_CONTENT) {
            error= PlaybackError.ErrorContent;
        } else if (fromStatus.getCondition()==SimplePlayerCondition.WARNING_CONTENT) {
            error = PlaybackError.WarningContent;
        } else if (fromStatus.getCondition()==SimplePlayerCondition.WARNING_BANDWIDTH) {
            error = PlaybackError.WarningBandwidth;
        } else if (fromStatus.getCondition()==SimplePlayerCondition.ERROR_UNKNOWN) {
            error = PlaybackError.ErrorUnknown;
        } else {
            error = PlaybackError.Good;
        }
        
        PlaybackStatus ps = new PlaybackStatus(playbackState, error);
        if (fromStatus.isSetDuration()) {
            ps.setDuration(fromStatus.getDuration());
        }
        if (fromStatus.isSetPosition()) {
            ps.setPosition(fromStatus.getPosition());
        }
        return ps; 
    }

    public ResultFuture<MediaInfo> getMediaInfo() {
        return execute(new RemoteCall<MediaInfo>() {
            public MediaInfo invoke(SimplePlayer.Iface client) throws SimplePlayerException,
                    TException {
                SimplePlayerMediaInfo info = client.getMediaInfo();
                return new MediaInfo(info.getSource(), info.getMetadata(), info.getExtra());
            }
        }, "Cannot get Media info from media device");
    }

    public String getDeviceId() {
        return device.getUuid();
    }

    public ResultFuture<Void> seek(final SeekMode seekMode, final long targetPositionMillis) {
        return execute(new RemoteCall<Void>() {
            public Void invoke(SimplePlayer.Iface client) throws SimplePlayerException,
                    TException {
                // Any SeekMode other than Absolute is sent as RELATIVE.
                client.seek(seekMode==SeekMode.Absolute ? SimplePlayerSeekMode.ABSOLUTE : SimplePlayerSeekMode.RELATIVE, targetPositionMillis);
                return null;
            }
        } , "Cannot seek on media device");
    }

    @Override
    public ResultFuture<Void> addStatusListener(final StatusListener listener) {
        // Null means this device id is already in devicesById. getRegistration can block until
        // discovery has finished connecting, so it runs on the worker thread, ahead of the remote
        // call below, and not on the caller's.
        final Future<RegistrarListener> registrar = executor.submit(new Callable<RegistrarListener>() {
            public RegistrarListener call() {
                return FlingDiscovery.getRegistrationFor(device);
            }
        });
        return execute(new RemoteCall<Void>() {
            public Void invoke(SimplePlayer.Iface client) throws SimplePlayerException,
                    Exception {
                String msg = "addStatusListener - connected, calling client" + client;
                // Waits for the registration task queued just before this one. With a single
                // worker that task has already finished, so this get does not block.
                RegistrarListener registration = registrar.get();
                if (registration != null) {
                    client.addStatusCallback(registration);
                    // The player is added to the map only after the remote add succeeds, so a
                    // failed add leaves the device out of the map and a later add tries again.
                    FlingDiscovery.getDevices().put(device.getUuid(), FlingMediaPlayer.this);
                    statusListeners.add(listener);
                }
                return null;
            }
        } , "Cannot add StatusListener");
    }

    @Override
    public ResultFuture<Void> setUrl(final String mediaLoc,
            final String mediaTitle,
            final boolean overrideOtherSources,
            final boolean autoPlay) {

        // Checked on the caller's thread, so the NullPointerException is thrown directly instead
        // of through the future.
        if (mediaLoc == null) {
            throw new NullPointerException("mediaLoc is null");
        }

        return execute(new RemoteCall<Void>() {
            public Void invoke(SimplePlayer.Iface client) throws SimplePlayerException,
                    TException {
                // Describes the sending device. A JSONException stops adding fields, but the
                // fields already added are still sent.
                JSONObject deviceDetails = new JSONObject();
                try {
                    deviceDetails.put("Manufacturer", android.os.Build.MANUFACTURER);
                    deviceDetails.put("DeviceModel", android.os.Build.MODEL);
                    deviceDetails.put("OSVersion", "Android-" + android.os.Build.VERSION.RELEASE);
                    deviceDetails.put("PackageName", "Android-" + FlingDiscovery.getPackageName());
                    deviceDetails.put("FlingSDKVersion", "Android-" + "1.4.0");
                    deviceDetails.put("Uuid", WhisperLinkUtil.getLocalId());
                } catch (JSONException e) {
                    //ignore
                }

                client.setMediaSource(mediaLoc, mediaTitle, overrideOtherSources, autoPlay, deviceDetails.toString());
                return null;
            }
        } , "Cannot set Url on media device");
    }

    /**
     * Matches any MediaPlayer with the same device id, so a fresh player and the one kept in the
     * map compare equal. hashCode uses the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof MediaPlayer) {
            return getDeviceId().equals(((MediaPlayer) o).getDeviceId());
        } else {
            return false;
        }
    }

    @Override
    public ResultFuture<Void> removeStatusListener(final StatusListener listener) {

        // The local removal is immediate. The remote unregister happens only once no listeners
        // remain.
        statusListeners.remove(listener);
        // This call can block until discovery's connect work has finished.
        final RegistrarListener registrar = FlingDiscovery.getRegistration();
       
        if (statusListeners.isEmpty() ) {
            if (registrar != null) {
                // The device is forgotten before the remote call is queued, so status pushes stop
                // reaching this player even if the remote remove later fails.
                FlingDiscovery.forgetDevice(device);
                return execute(new RemoteCall<Void>() {
                    public Void invoke(SimplePlayer.Iface client) throws SimplePlayerException,
                            TException {
                        String m = "removeStatusListener - connected, calling client" + client;
                        client.removeStatusCallback(registrar);
                        return null;
                    }
                } , "Cannot remove StatusListener");
            } else {
                // A no-op future that finishes at once, so callers get the same ResultFuture
                // contract when there is nothing to unregister remotely.
                @SuppressWarnings("unchecked")
                CallbackFuture<Void> future = (CallbackFuture<Void>) new CallbackFuture<Void>(
                        new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, null);
                // Running it here marks it done, so get returns at once and setCallback fires
                // immediately.
                future.run();
                return future;
            }
        }
        else {
            @SuppressWarnings("unchecked")
            CallbackFuture<Void> future = (CallbackFuture<Void>) new CallbackFuture<Void>(
                    new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, null);
            future.run();
            return future;
        }
    }

    @Override
    public ResultFuture<Long> getDuration() {
        return execute(new RemoteCall<Long>() {
            public Long invoke(SimplePlayer.Iface client) throws SimplePlayerException,
                    TException {
                return client.getDuration();
            }
        } , "Cannot get Duration from media device");
    }

    @Override
    public String getName() {
        return this.device.getFriendlyName();
    }

    @Override
    public ResultFuture<Long> getPosition() {
        return execute(new RemoteCall<Long>() {
            public Long invoke(SimplePlayer.Iface client) throws SimplePlayerException,
            TException {
                return client.getPosition();
            }
        } , "Cannot get Position from media device");
    }

    @Override
    public ResultFuture<PlaybackStatus> getStatus() {
        return execute(new RemoteCall<PlaybackStatus>() {
            public PlaybackStatus invoke(SimplePlayer.Iface client) throws SimplePlayerException,
                    TException {
                SimplePlayerStatus status = client.getStatus();
                return toPlaybackStatus(status);
            }
        } , "Cannot get Status from media device");
    }

    public int hashCode() {
        return getDeviceId().hashCode();
    }

    /**
     * Runs on the status server's thread. Each listener gets its own converted status, and a
     * listener that throws does not stop the rest.
     */
    final void notifyStatus(SimplePlayerStatus fromStatus, long timestamp) {
        for (StatusListener listener : statusListeners) {
            try {
                PlaybackStatus ps=toPlaybackStatus(fromStatus);
                listener.onStatusChange(ps, timestamp);
            } catch (Exception e) {
                // should not stop notifying other listeners
            }
        }
    }

    @Override
    public ResultFuture<Void> pause() {
        return execute(new RemoteCall<Void>() {
            public Void invoke(SimplePlayer.Iface client) throws SimplePlayerException,
                    TException {
                client.pause();
                return null;
            }
        } , "Cannot pause media device");
    }

    @Override
    public ResultFuture<Void> play() {
        return execute(new RemoteCall<Void>() {
            public Void invoke(SimplePlayer.Iface client) throws SimplePlayerException,
                    TException {
                client.play();
                return null;
            }
        }, "Cannot play media device");
    }

    @Override
    public ResultFuture<Void> stop() {
        return execute(new RemoteCall<Void>() {
            public Void invoke(SimplePlayer.Iface client) throws SimplePlayerException,
                    TException {
                client.stop();
                return null;
            }
        }, "Cannot stop media device");
    }

    public String toString() {
        return device.getFriendlyName()+" ("+device.getUuid()+")";
    }

    /**
     * One core and one max thread with an unbounded queue, so tasks queue up and run one at a
     * time. The idle thread ends after a second, so a discarded player does not stay reachable
     * from it; finalize then shuts the executor down.
     */
    private class TaskExecutor extends ThreadPoolExecutor {
        public TaskExecutor() {
            super(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            allowCoreThreadTimeOut(true);
        }

        // Shut down the worker thread when the executor is garbage collected.
        @Override
        public void finalize() {
            this.shutdown();
        }

        /**
         * Both overrides make submit return a CallbackFuture, which the cast in execute relies on.
         */
        protected <T> RunnableFuture<T> newTaskFor(Runnable command, T tag) {
            return new CallbackFuture<T>(command, tag);
        }

        protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
            return new CallbackFuture<T>(callable);
        }

    }

    /**
     * A FutureTask whose done hook hands the finished future to an app callback. Because done and
     * setCallback are synchronized, a callback set before or after completion is called once.
     */
    private class CallbackFuture<T> extends FutureTask<T> implements
            ResultFuture<T> {

        private ResultCallback<T> callback;

        public CallbackFuture(Runnable runnable, T result) {
            super(runnable, result);
        }

        public CallbackFuture(Callable<T> callable) {
            super(callable);
        }

        // Invoked by the task when done, and protected by the synchronized
        // method.
        @Override
        protected synchronized void done() {
            if (callback != null) {
                callback.futureIsNow(this);
            }
        }

        @Override
        public synchronized void setCallback(ResultCallback<T> callback_) {
            // If the task has already finished, the callback runs on the caller's thread;
            // otherwise it runs on the thread that completes the task.
            if (isDone()) {
                callback_.futureIsNow(this);
            } else {
                callback = callback_;
            }
        }
    }
}
