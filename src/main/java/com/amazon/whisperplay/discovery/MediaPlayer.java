package com.amazon.whisperplay.discovery;

import com.amazon.whisperplay.fling.media.playback.MediaInfo;
import com.amazon.whisperplay.fling.media.playback.PlaybackStatus;
import com.amazon.whisperplay.fling.media.playback.SeekMode;
import com.amazon.whisperplay.fling.media.playback.StatusListener;

import java.util.concurrent.Future;

/**
 * Describe a media player
 */
public interface MediaPlayer {
    /**
     * Provide access to a {@link java.util.concurrent.Future} like in java with
     * the added feature of setting a callback
     * 
     * @param <T> the return type of the wrapped value.
     *
     * @see java.util.concurrent.Future
     */
    public interface ResultFuture<T> extends Future<T> {
        /** Set the callback to be notified about the return state of this future.
         * 
         * @param callback {@link ResultCallback}.
         */
        void setCallback(ResultCallback<T> callback);
    }

    /**
     * Listener for {@link ResultFuture}
     * 
     * @param <T> the return type of the wrapped value.
     
     * @see ResultFuture
     */
    public interface ResultCallback<T> {
        /**
         * Called by SDK to notify the about the return state of the ResultFuture.
         * 
         * @param resultFuture Use {@link Future#get()} to obtain the result.
         */
        void futureIsNow(Future<T> resultFuture);
    }

    /**
     * @return the id of the device
     */
    String getDeviceId();

    /**
     * @return the name of the device
     */
    String getName();

    /**
     * @return media info. Return state of the future can be:
     *         IOException if the call fails.
     */
    ResultFuture<MediaInfo> getMediaInfo();

    /**
     *
     * @return media duration in milliseconds. Return state of the future can be:
     *         IOException if the call fails.
     */
    ResultFuture<Long> getDuration();

    /**
     *
     * @return media position in milliseconds. Return state of the future can be:
     *         IOException if the call fails.
     */
    ResultFuture<Long> getPosition();

    /**
     *
     * @return playback state. Return state of the future can be:
     *         IOException if the call fails.
     */
    ResultFuture<PlaybackStatus> getStatus();

    /**
     * @param seekMode the seek mode
     * @param targetPositionMillis the position
     * @return {@link ResultFuture}. Return state of the future can be: 
     *         IOException if the call fails, IllegalArgumentException or
     *         IllegalStateException if the player rejects the request.
     */
    ResultFuture<Void> seek(SeekMode seekMode, long targetPositionMillis);

    /** Once a url is set, an explicit {@link #play()} is still required to start playback if
     *  autoStart param is false
     * 
     * @param url the url
     * @param mediaTitle the title of the media
     * @param forceRefresh load the url even if it is already loaded.
     * @param autoStart play after url is successfully loaded
     * @return {@link ResultFuture}. Return state of the future can be:
     *         IOException if the call fails. A null url throws NullPointerException.
     */
    ResultFuture<Void> setUrl(String url,
            String mediaTitle,
            boolean forceRefresh,
            boolean autoStart);

    /**
     * Callbacks are received through {@link #addStatusListener(StatusListener)}.
     * @return {@link ResultFuture}. Return state of the future can be: 
     *         IOException if the call fails.
     */
    ResultFuture<Void> play();

    /**
     * @return {@link ResultFuture}. Return state of the future can be: 
     *         IOException if the call fails.
     */
    ResultFuture<Void> pause();

    /**
     * @return {@link ResultFuture}. Return state of the future can be: 
     *         IOException if the call fails.
     */
    ResultFuture<Void> stop();

    /**
     * To start receiving status updates, from the <code>MediaPlayer</code>
     * using callbacks, use this method. Callbacks are received on a best effort. To stop 
     * receiving call {@link #removeStatusListener(StatusListener)}
     * 
     * @param listener the StatusListener to add.
     * @return {@link ResultFuture}. Return state of the future can be:
     *         IOException if the call fails.
     */
    ResultFuture<Void> addStatusListener(StatusListener listener);

    /**
     * Remove the reference to the StatusListener.
     * 
     * @param listener the StatusListener to remove, it must have been added using 
     *                 {@link #addStatusListener(StatusListener)}
     * @return  {@link ResultFuture}. Return state of the future can be:
     *         IOException if the call fails.
     */
    ResultFuture<Void> removeStatusListener(StatusListener listener);
}
