/*
 * Runs a cast session for one list of media, chosen by mediaType: local image paths, audio, local
 * video, a stream channel, online video or online photos. Local files reach the receiver through a
 * ServeHTTPDCast server on a random port, addressed by the phone's Wi-Fi IP, and are handed to the
 * device's MediaPlayer capability through playMedia or displayImage. A successful launch stores
 * the returned MediaControl and LaunchSession; startPlayback then subscribes to play state where
 * the device supports it, fetches the duration and starts a once-a-second timer that polls the
 * position into the seek bar and labels. A list setter must run before the view is created,
 * because bindViews reads mediaType and position and starts the first cast. Buttons, the
 * bottom-sheet playlist and an eight-second slideshow timer move position with wrap-around and
 * cast again.
 */
package com.studio.main.ui.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.MyCastApplication;
import com.studio.main.base.BaseCastFragment;
import com.studio.main.callbacks.ItemSelectListener;
import com.studio.main.connectsdk.core.MediaInfo;
import com.studio.main.connectsdk.service.capability.MediaControl;
import com.studio.main.connectsdk.service.capability.MediaPlayer;
import com.studio.main.connectsdk.service.capability.PlaylistControl;
import com.studio.main.connectsdk.service.capability.VolumeControl;
import com.studio.main.connectsdk.service.capability.listeners.ResponseListener;
import com.studio.main.connectsdk.service.command.ServiceCommandError;
import com.studio.main.connectsdk.service.sessions.LaunchSession;
import com.studio.main.connectsdk.util.ServeHTTPDCast;
import com.studio.main.connectsdk.util.TestResponseObject;
import com.studio.main.models.AudioModel;
import com.studio.main.models.PhotoOlModel;
import com.studio.main.models.TubeModel;
import com.studio.main.models.VideoModel;
import com.studio.main.ui.MainCastActivity;
import com.studio.main.ui.audio.AudioAdapter;
import com.studio.main.ui.photo.ImagePathAdapter;
import com.studio.main.ui.tabs.photo.PhotoAdapter;
import com.studio.main.ui.tube.TubeAdapter;
import com.studio.main.ui.media.VideoAdapter;
import com.studio.main.ui.rate.RateDialog;
import com.studio.main.utils.EventTracker;
import com.studio.main.utils.logging.DebugLog;
import com.studio.main.skdads.manager.AdLoader;
import com.studio.main.utils.prefs.AdsManager;
import com.studio.main.utils.libtube.ExtractorException;
import com.studio.main.utils.libtube.YoutubeStreamExtractor;
import com.studio.main.utils.libtube.model.YTMedia;
import com.studio.main.utils.libtube.model.YTSubtitles;
import com.studio.main.utils.libtube.model.YoutubeMeta;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MediaPlayerFragment extends BaseCastFragment implements View.OnClickListener {
    /**
     * Static, so the value written by any list setter is shared by every instance. The codes
     * handled in bindViews are 0 for image paths, 1 for audio, 2 for local video, 3 for the stream
     * channel, 4 for online video and 5 for online photos.
     */
    static int mediaType;
    public TextView positionText, durationText;
    SeekBar volumeSeekBar, timeSeekBar;
    TextView secondsText;
    private android.content.Context context;
    private ImageButton pauseImageButton, pauseVideoButton;
    private LinearLayout prevImageLayout, playImageLayout, nextImageLayout, next15sLayout, back15sLayout, prevVideoLayout, pauseVideoLayout, nextVideoLayout;
    private ImageButton audioButton, videoButton;
    private LinearLayout pushLayout, minusLayout;
    View rootView;
    ImageView imageView;
    ImageView videoThumb;
    private ProgressBar progressBar;
    ArrayList<String> imagePaths = new ArrayList<>();
    ArrayList<TubeModel> tubeList = new ArrayList<>();
    ArrayList<VideoModel> videoList = new ArrayList<>();
    ArrayList<AudioModel> audioList = new ArrayList<>();
    ArrayList<PhotoOlModel> photoList = new ArrayList<>();
    /**
     * Starts at 8093. playAudio, showImagePath and showPhoto replace it with a random free port on
     * every call. castVideo and castVideoUrl pick a new port only when it is 0, so they reuse
     * whichever port was stored last.
     */
    int port = 8093;
    public boolean isSeeking;
    /**
     * True while the photo slideshow is counting down; llPlayImage toggles it and uses it to
     * decide between starting and stopping slideshowTimer.
     */
    boolean slideshowRunning;
    CountDownTimer slideshowTimer = null;
    /**
     * Index into whichever list mediaType selects. The setters assign it directly, and the
     * prev/next buttons, the slideshow and the playlist sheet change it, wrapping at both ends.
     */
    int position;
    /**
     * Only one server instance is kept; each launcher stops the previous one before it creates a
     * new server on the current port.
     */
    ServeHTTPDCast server;
    File currentFile;
    public LaunchSession launchSession;
    FrameLayout bannerLayout;
    private ConstraintLayout videoLayout;
    private ConstraintLayout imageLayout;
    boolean isPlaying;
    private float volumeLevel;
    private PlaylistControl playlistControl;
    private MediaControl mediaControl = null;
    private Timer positionTimer;
    /**
     * -1 means the length is not yet known. durationListener stores the receiver's value here, and
     * the position timer keeps asking for the duration while it is 0 or less.
     */
    public long duration = -1;
    /**
     * Set to 2 for images and audio and to 1 for local and online video in bindViews. Each
     * successful launch lowers it by one, but never below zero.
     */
    int launchState = 0;
    public TestResponseObject lastResponse;
    public boolean isSeekPending;
    /**
     * One second, in milliseconds; this is the period of the position polling timer.
     */
    public final int positionIntervalMs = (int) TimeUnit.SECONDS.toMillis(1);
    /**
     * Successful launches still to go before the rating check runs. checkRatePrompt lowers it by
     * one per success and sets it to 3 after the dialog has been shown.
     */
    private int ratePromptCounter = 5;

    /**
     * Probes the port by binding a ServerSocket to it and closing the socket at once. Any
     * IOException, such as the port already being bound, counts as "in use".
     */
    private boolean isPortFree(int port) {
        try {
            ServerSocket socket = new ServerSocket(port);
            socket.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The size check makes an index past the end of the list a silent no-op. The flag picks
     * between the online photo URLs (showPhoto) and the local image paths (showImagePath).
     */
    private void showCurrentImage(boolean inPhotoList) {
        if (inPhotoList) {
            if (photoList.size() > position) {
                String imageURL = photoList.get(position).getImageURL();
                showPhoto(rootView, imageURL);
            }
        } else {
            if (imagePaths.size() > position) {
                String strImage = imagePaths.get(position);
                showImagePath(rootView, strImage);
            }
        }
    }

    public static MediaPlayerFragment newInstance() {
        return new MediaPlayerFragment();
    }

    /**
     * Receives the receiver's playback position in milliseconds. The seek bar's max is set from
     * the duration in the same unit, so the value can be used as progress directly; for example,
     * 65000 shows "1:05".
     */
    private MediaControl.PositionListener positionListener = new MediaControl.PositionListener() {
        @Override
        public void onSuccess(Long position) {
            DebugLog.getLogger().log("positionListener onSuccess : " + position.intValue());
            positionText.setText(formatTime(position.intValue()));
            timeSeekBar.setProgress(position.intValue());
        }

        @Override
        public void onError(ServiceCommandError error) {
        }
    };

    /**
     * Stores the duration so that the polling timer stops asking for it. It then sets the seek bar
     * range and the duration label; for example, 185000 ms gives a max of 185000 and the text
     * "3:05".
     */
    private MediaControl.DurationListener durationListener = new MediaControl.DurationListener() {
        @Override
        public void onSuccess(Long duration) {
            int d = duration.intValue();
            MediaPlayerFragment.this.duration = duration;
            timeSeekBar.setMax(d);
            durationText.setText(formatTime(d));
        }

        @Override
        public void onError(ServiceCommandError error) {
        }
    };

    /**
     * Used only when the device can push play-state changes (see startPlayback). Playing resumes
     * polling and asks for the duration again; every other state stops polling.
     */
    public MediaControl.PlayStateListener playStateListener = new MediaControl.PlayStateListener() {
        @Override
        public void onSuccess(MediaControl.PlayStateStatus object) {
            switch (object) {
                case Playing:
                    startPositionTimer();

                    if (mediaControl != null && getDevice().hasCapability("MediaControl.Duration")) {
                        mediaControl.getDuration(durationListener);
                    }
                    break;

                // Finished clears the labels and the progress, then falls through to the default
                // case so that the timer is stopped as well.
                case Finished:
                    positionText.setText("");
                    durationText.setText("");
                    timeSeekBar.setProgress(0);
                default:
                    stopPositionTimer();
                    break;
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            // failure getting play state.
        }
    };


    /**
     * Dragging the time bar pauses the position updates so that polling does not pull the thumb
     * back while the user moves it. Releasing the bar seeks the receiver to the chosen millisecond
     * offset.
     */
    public SeekBar.OnSeekBarChangeListener timeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
            // Secondary progress marks the point where the drag started, so that the old position
            // stays visible while the thumb moves.
            timeSeekBar.setSecondaryProgress(seekBar.getProgress());
            stopPositionTimer();
            try {
                // The local file server is stopped for the whole drag and started again in
                // onStopTrackingTouch; exceptions from either call are only printed.
                server.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeeking = false;
            timeSeekBar.setSecondaryProgress(0);

            try {
                server.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Progress is in milliseconds because the bar's max comes from the duration, so it can
            // be passed straight to seekTo.
            seekTo(seekBar.getProgress());
        }
    };

    /**
     * Only changes made by the user are sent to the receiver, so setting the progress from code
     * does not echo back a volume command.
     */
    public SeekBar.OnSeekBarChangeListener volumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                try {
                    // The 0–100 progress is scaled to the 0–1 range that VolumeControl uses; for
                    // example, progress 50 sends 0.5. A missing VolumeControl throws here, and the
                    // catch swallows it.
                    getVolumeControl().setVolume((float) volumeSeekBar.getProgress() / 100, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Casts the audio file at position by serving it from a fresh local HTTP server. On success it
     * takes over the session's controls and starts playback tracking.
     */
    private void playAudio() {
        EventTracker.trackEvent(getActivity(), EventTracker.playStartShowAudio);
        // A new random port in 8000–8998 is chosen before the empty-list check, so the port
        // changes even when nothing is cast.
        port = findFreePort(8000, 999);
        if (audioList.size() < 1) {
            return;
        }

        String mediaPath = audioList.get(position).getSongPath();
        DebugLog.getLogger().log("tabaudio path before = " + mediaPath);

        try {
            // Any previous server is stopped first, so only one server owns the files. A new one
            // is then bound to the freshly chosen port.
            if (server != null) {
                server.stop();
            }
            server = new ServeHTTPDCast(port);
            server.start();
            // When the context is null, or when starting the server throws, mediaPath stays the
            // raw local file path instead of an HTTP URL.
            if (context != null) {
                WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                int ipAddress = mWifiManager.getConnectionInfo().getIpAddress();
                String ip = Formatter.formatIpAddress(ipAddress);
                // Uri.encode with "/" allowed keeps the path separators and escapes everything
                // else; for example, a space in a file name becomes %20.
                mediaPath = "http://" + ip + ":" + port + Uri.encode(audioList.get(position).getSongPath(), "/");
                DebugLog.getLogger().log("tabaudio path before = " + mediaPath);
            }
        } catch (IOException mE) {
            mE.printStackTrace();
        }
        // The title is the last segment of the media path or URL, so an escaped name such as
        // My%20Song.mp3 keeps its escapes.
        currentFile = new File(mediaPath);
        MediaInfo mediaInfo = new MediaInfo.Builder(mediaPath, "audio/mp3")
                .setTitle(currentFile.getName())
                .setDescription("Playing your Audio file")
                .build();

        if (getMediaPlayer() == null) {
            return;
        }
        getMediaPlayer().playMedia(mediaInfo, true, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                EventTracker.trackEvent(getActivity(), EventTracker.playShowAudioSuccess);
                EventTracker.trackEvent(getActivity(), EventTracker.playTotalCastSuccess);
                // launchState is lowered, the session and controls are stored, and the timer is
                // reset before startPlayback restarts it. isPlaying is set only after
                // startPlayback, so startPlayback still sees false and subscribes to play state.
                if (launchState > 0)
                    launchState = launchState - 1;
                launchSession = object.launchSession;
                lastResponse = new TestResponseObject(true, 200, "AudioLaunched");
                mediaControl = object.mediaControl;
                playlistControl = object.playlistControl;

                stopPositionTimer();
                startPlayback();
                isPlaying = true;
                checkRatePrompt();
            }

            @Override
            public void onError(ServiceCommandError error) {
                EventTracker.trackEvent(getActivity(), EventTracker.playShowAudioError);
                EventTracker.trackEvent(getActivity(), EventTracker.playTotalCastError);
                // A failed launch clears any stored session and, with it, the polling timer.
                resetSession();
            }
        });
    }

    /**
     * Casts an HLS stream with the application/x-mpegurl type. Unlike the other launchers, it
     * records no analytics, lastResponse or rate prompt, and it leaves launchState unchanged.
     */
    private void playIptvChannel() {
        // The cast is skipped when imagePaths is empty.
        if (imagePaths.size() < 1) {
            return;
        }

        String mediaURL = imagePaths.get(0);
        DebugLog.getLogger().log("mediaURL IPTV : " + "http://antvlive.ab5c6921.cdnviet.com/antv/chunklist.m3u8");

        MediaInfo mediaInfo = new MediaInfo.Builder("http://antvlive.ab5c6921.cdnviet.com/antv/chunklist.m3u8", "application/x-mpegurl")
                .setTitle("TV")
                .setDescription("Playing your channel")
                .build();

        if (getMediaPlayer() == null) {
            return;
        }

        if (!isCastReady()) {
            return;
        }

        getMediaPlayer().playMedia(mediaInfo, true, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                launchSession = object.launchSession;
                mediaControl = object.mediaControl;
                playlistControl = object.playlistControl;

                stopPositionTimer();
                startPlayback();
                isPlaying = true;

            }

            @Override
            public void onError(ServiceCommandError error) {
                resetSession();
            }
        });
    }

    /**
     * Casts the local video at position through the local HTTP server and shows its thumbnail in
     * videoThumb while the launch runs.
     */
    private void castVideo() {
        EventTracker.trackEvent(getActivity(), EventTracker.playStartShowVideoOffline);
        // The port is reused unless it is 0. The field starts at 8093, so the first video cast
        // uses that port unless an image or audio cast has replaced it.
        if (port == 0) {
            port = findFreePort(8000, 999);
        }
        if (videoList.size() < 1) {
            return;
        }

        String videoPath = videoList.get(position).getVideoUri().toString();
        try {
            // The thumbnail is loaded from the local file with Glide and the application context;
            // any failure is ignored, so a missing preview never blocks the cast.
            Glide.with(MyCastApplication.getInstance().getApplicationContext())
                    .asBitmap()
                    .load(Uri.fromFile(new File(videoPath)))
                    .centerCrop()
                    .into(videoThumb);
        } catch (Exception e) {

        }


        try {
            if (server != null) {
                server.stop();
            }
            server = new ServeHTTPDCast(port);
            server.start();
        } catch (IOException mE) {
        }
        // Unlike playAudio, there is no context null check here; context comes from onAttach.
        WifiManager mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = Formatter.formatIpAddress(ipAddress);

        currentFile = new File(videoPath);

        // The receiver fetches this URL from the phone: the Wi-Fi IP, the port, and the file path
        // escaped with its slashes kept.
        String imagePath = "http://" + ip + ":" + port + Uri.encode(currentFile.getPath(), "/");
        DebugLog.getLogger().log("imagePath = " + imagePath);
        if (getMediaPlayer() == null) {
            return;
        }

        final MediaInfo mediaInfo = new MediaInfo.Builder(imagePath, "video/mp4")
                .setTitle(currentFile.getName())
                .setDescription("Casting your Video")
                .build();

        // On success, the same launch bookkeeping as in playAudio runs, followed by the rate
        // check. On error, the session is reset.
        getMediaPlayer().playMedia(mediaInfo, true, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                EventTracker.trackEvent(getActivity(), EventTracker.playShowVideoOfflineSuccess);
                EventTracker.trackEvent(getActivity(), EventTracker.playTotalCastSuccess);
                if (launchState > 0)
                    launchState = launchState - 1;
                launchSession = object.launchSession;
                lastResponse = new TestResponseObject(true, 200, "VideoLaunched");
                mediaControl = object.mediaControl;
                playlistControl = object.playlistControl;

                stopPositionTimer();
                startPlayback();
                isPlaying = true;
                checkRatePrompt();

            }

            @Override
            public void onError(ServiceCommandError error) {
                DebugLog.getLogger().log("Error playing video : " + error);

                EventTracker.trackEvent(getActivity(), EventTracker.playShowVideoOfflineError);
                EventTracker.trackEvent(getActivity(), EventTracker.playTotalCastError);
                resetSession();
            }
        });
    }

    /**
     * Casts a remote stream URL (from playYoutube) with the video/mp4 type. The thumbnail comes
     * from the list item at position, and the URL goes to the receiver unchanged instead of
     * through the local server.
     */
    private void castVideoUrl(String videoPath) {
        EventTracker.trackEvent(getActivity(), EventTracker.playStartShowYoutube);
        if (port == 0) {
            port = findFreePort(8000, 999);
        }
        // The cast is skipped when tubeList is empty, even though the URL itself comes from the
        // caller.
        if (tubeList.size() < 1) {
            return;
        }
        try {
            Glide.with(MyCastApplication.getInstance().getApplicationContext())
                    .load(tubeList.get(position).getVideoThumb())
                    .centerCrop()
                    .into(videoThumb);
        } catch (Exception e) {

        }

        try {
            if (server != null) {
                server.stop();
            }
            server = new ServeHTTPDCast(port);
            server.start();
        } catch (IOException mE) {
        }
        WifiManager mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = Formatter.formatIpAddress(ipAddress);

        // The File object is used only to take the last URL segment as the title.
        currentFile = new File(videoPath);

        DebugLog.getLogger().log("imagePath = " + videoPath);
        if (getMediaPlayer() == null) {
            return;
        }

        final MediaInfo mediaInfo = new MediaInfo.Builder(videoPath, "video/mp4")
                .setTitle(currentFile.getName())
                .setDescription("Casting your Video")
                .build();

        getMediaPlayer().playMedia(mediaInfo, true, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                EventTracker.trackEvent(getActivity(), EventTracker.playShowYoutubeSuccess);
                EventTracker.trackEvent(getActivity(), EventTracker.playTotalCastSuccess);
                if (launchState > 0)
                    launchState = launchState - 1;
                launchSession = object.launchSession;
                lastResponse = new TestResponseObject(true, 200, "VideoLaunched");
                mediaControl = object.mediaControl;
                playlistControl = object.playlistControl;

                stopPositionTimer();
                startPlayback();
                isPlaying = true;
                checkRatePrompt();

            }

            @Override
            public void onError(ServiceCommandError error) {
                EventTracker.trackEvent(getActivity(), EventTracker.playShowYoutubeError);
                EventTracker.trackEvent(getActivity(), EventTracker.playTotalCastError);
                resetSession();
            }
        });
    }


    /**
     * Cancels any running timer before it creates a new one, so repeated calls never leave two
     * pollers. The task runs at once and then every positionIntervalMs on the Timer's own thread.
     */
    private void startPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }

        positionTimer = new Timer();
        positionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The position is polled only when the device advertises MediaControl.Position;
                // the result arrives in positionListener.
                if (mediaControl != null && getDevice() != null && getDevice().hasCapability("MediaControl.Position"))
                    mediaControl.getPosition(positionListener);

                // The duration is polled only when the device supports it but cannot push play
                // state, and only while duration is still unknown (0 or less). Once
                // durationListener stores a value, these calls stop.
                if (mediaControl != null && getDevice() != null && getDevice().hasCapability("MediaControl.Duration")
                        && !getDevice().hasCapability("MediaControl.PlayState.Subscribe")) {
                    if (duration <= 0)
                        mediaControl.getDuration(durationListener);
                }
            }
        }, 0, positionIntervalMs);
    }

    /**
     * Does nothing when there is no session. Otherwise it clears the session and stops polling, so
     * a later failed launch leaves the timer alone.
     */
    private void resetSession() {
        if (launchSession != null) {
            launchSession = null;

            stopPositionTimer();
        }
    }

    private void stopPositionTimer() {
        if (positionTimer == null)
            return;
        positionTimer.cancel();
        positionTimer = null;
    }

    /**
     * Called after each successful launch. With the counter starting at 5, the fifth success
     * brings it to 0. If "RATED" is false and COUNTER_RATE is even, the rate dialog is shown and
     * the counter goes back to 3, so the next check comes three successes later. If COUNTER_RATE
     * is odd, the counter stays at 0 and the check repeats on every later success.
     */
    private void checkRatePrompt() {
        if (ratePromptCounter > 0)
            ratePromptCounter--;

        final int MAX_COUNTER_RATE = 2;
        if (ratePromptCounter == 0 && !AdsManager.getInstance().get("RATED", Boolean.class)) {
            int counterRate = AdsManager.getInstance().get("COUNTER_RATE", Integer.class);
            if (counterRate % MAX_COUNTER_RATE == 0) {
                try {
                    EventTracker.trackEvent(getActivity(), EventTracker.playShowRate);
                    RateDialog rateDialog = new RateDialog(context);
                    rateDialog.show();
                    // Any exception from building or showing the dialog is swallowed, and the
                    // counter then stays at 0.
                    AdsManager.getInstance().put("COUNTER_RATE", counterRate);
                    ratePromptCounter = 3;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Truncates to whole seconds and drops the hours field when it is zero. For example, 3725000
     * ms gives 3725 s, which is 1 h with 125 s left, which is 2 min 5 s, so the result is
     * "1:02:05". 65000 ms gives "1:05".
     */
    private String formatTime(long ms) {
        int seconds = (int) (ms / 1000);
        int hours = seconds / 3600;
        seconds = seconds % 3600;
        int minutes = seconds / 60;
        seconds = seconds % 60;

        String time;

        if (hours > 0) {
            time = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            time = String.format(Locale.US, "%d:%02d", minutes, seconds);
        }

        return time;
    }

    /**
     * A non-empty list replaces the stored contents; a null or empty list keeps the previous ones.
     * The position and the static mediaType are overwritten in either case. The other list setters
     * below follow the same rule and must run before bindViews reads these values.
     */
    public void setAudioList(ArrayList<AudioModel> audioList, int position, int mediaType) {
        if (audioList != null && audioList.size() > 0) {
            this.audioList.clear();
            this.audioList.addAll(audioList);
        }
        this.position = position;
        this.mediaType = mediaType;
    }

    public void setImagePaths(ArrayList<String> imagePaths, int position, int mediaType) {
        if (imagePaths != null && imagePaths.size() > 0) {
            this.imagePaths.clear();
            this.imagePaths.addAll(imagePaths);
        }
        this.position = position;
        this.mediaType = mediaType;
    }

    public void setPhotoList(ArrayList<PhotoOlModel> photoList, int position, int mediaType) {
        if (photoList != null && photoList.size() > 0) {
            this.photoList.clear();
            this.photoList.addAll(photoList);
        }
        this.position = position;
        this.mediaType = mediaType;
    }

    public void setVideoList(ArrayList<VideoModel> videoList, int position, int mediaType) {
        if (videoList != null && videoList.size() > 0) {
            this.videoList.clear();
            this.videoList.addAll(videoList);
        }
        this.position = position;
        this.mediaType = mediaType;
    }

    public void setTubeList(ArrayList<TubeModel> tubeList, int position, int mediaType) {
        if (tubeList != null && tubeList.size() > 0) {
            this.tubeList.clear();
            this.tubeList.addAll(tubeList);
        }
        this.position = position;
        this.mediaType = mediaType;
    }

    /**
     * Looks up every control, wires the seek bars and buttons to this fragment, loads the banner,
     * and then starts the first cast for mediaType. Because it launches media, it needs the list,
     * position and a connected device to be set already.
     */
    public void bindViews(View view) {
        // bind views
        progressBar = view.findViewById(R.id.progressBar);
        videoButton = view.findViewById(R.id.imVideo);
        imageLayout = (ConstraintLayout) view.findViewById(R.id.ctImage);
        videoLayout = (ConstraintLayout) view.findViewById(R.id.ctVideo);
        bannerLayout = (FrameLayout) view.findViewById(R.id.frl_banner);
        // The banner is requested into the frl_banner container as soon as it has been found.
        AdLoader.getInstance().showBanner(getActivity(), bannerLayout, null);
        volumeSeekBar = (SeekBar) view.findViewById(R.id.seekbar_volume);
        timeSeekBar = (SeekBar) view.findViewById(R.id.seekbar_time);
        imageView = (ImageView) view.findViewById(R.id.image_view);
        videoThumb = (ImageView) view.findViewById(R.id.imvVideo);
        pushLayout = (LinearLayout) view.findViewById(R.id.llPush);
        minusLayout = (LinearLayout) view.findViewById(R.id.llMinus);
        audioButton = (ImageButton) view.findViewById(R.id.imvAudio);
        pauseImageButton = (ImageButton) view.findViewById(R.id.imvPauseImage);
        pauseVideoButton = (ImageButton) view.findViewById(R.id.imvPauseVideo);
        prevImageLayout = (LinearLayout) view.findViewById(R.id.llPrevImage);
        playImageLayout = (LinearLayout) view.findViewById(R.id.llPlayImage);
        nextImageLayout = (LinearLayout) view.findViewById(R.id.llNextImage);
        next15sLayout = (LinearLayout) view.findViewById(R.id.llNext15s);
        prevVideoLayout = (LinearLayout) view.findViewById(R.id.llPrevVideo);
        pauseVideoLayout = (LinearLayout) view.findViewById(R.id.llPauseVideo);
        nextVideoLayout = (LinearLayout) view.findViewById(R.id.llNextVideo);
        back15sLayout = (LinearLayout) view.findViewById(R.id.llBack15s);
        secondsText = (TextView) view.findViewById(R.id.txv_second);
        volumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);

        // Seeking is enabled only for devices with MediaControl.Seek. Without a device, the bar
        // keeps the enabled state from the layout.
        if (getDevice() != null)
            timeSeekBar.setEnabled(getDevice().hasCapability("MediaControl.Seek"));
        timeSeekBar.setOnSeekBarChangeListener(timeSeekListener);

        positionText = (TextView) view.findViewById(R.id.positionTextView);
        durationText = (TextView) view.findViewById(R.id.durationTextView);

        positionText.setText("");
        durationText.setText("");

        prevImageLayout.setOnClickListener(this);
        playImageLayout.setOnClickListener(this);
        nextImageLayout.setOnClickListener(this);
        minusLayout.setOnClickListener(this);
        pushLayout.setOnClickListener(this);
        next15sLayout.setOnClickListener(this);
        back15sLayout.setOnClickListener(this);
        prevVideoLayout.setOnClickListener(this);
        pauseVideoLayout.setOnClickListener(this);
        nextVideoLayout.setOnClickListener(this);

        // Image modes show the image panel, and all the others show the video panel. Only audio
        // and the two video modes also show their media-type icon.
        switch (mediaType) {
            case 0: // image path -> cast image
                // Image path casts begin with two launch credits, while video and online video
                // begin with one (see launchState).
                launchState = 2;
                videoLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.VISIBLE);
                showCurrentImage(false);
                break;
            case 1: // audio
                videoLayout.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.GONE);
                audioButton.setVisibility(View.VISIBLE);
                playAudio();
                launchState = 2;
                break;
            case 2: // video
                videoLayout.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.GONE);
                videoButton.setVisibility(View.VISIBLE);
                launchState = 1;
                castVideo();
                break;
            case 3: // iptv
                videoLayout.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.GONE);
                playIptvChannel();
                break;
            case 4: // youtube
                videoLayout.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.GONE);
                videoButton.setVisibility(View.VISIBLE);
                launchState = 1;
                // The video ID is extracted only when the index is inside the list; otherwise
                // nothing is cast.
                if (tubeList.size() > 0) {
                    if (tubeList.size() > position) {
                        playYoutube(tubeList.get(position).getVideoId());
                    }
                }
                break;
            case 5: // photo
                videoLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.VISIBLE);
                showCurrentImage(true);
                break;
        }
    }

    /**
     * Random.nextInt(maxCount) returns 0 to maxCount-1, so (8000, 999) gives ports 8000 to 8998.
     * The loop draws again until isPortFree succeeds and has no retry limit.
     */
    public int findFreePort(int startRange, int maxCount) {
        Random rand = new Random();
        int randomPort;
        do {
            randomPort = rand.nextInt(maxCount) + startRange;
        } while (!isPortFree(randomPort));
        return randomPort;
    }

    /**
     * Seeks only when a media control exists and the device supports seeking. Either result clears
     * isSeekPending, and a successful seek restarts polling, which timeSeekListener stopped when
     * the drag began.
     */
    protected void seekTo(long position) {
        if (mediaControl != null && getDevice().hasCapability("MediaControl.Seek")) {
            DebugLog.getLogger().log("onSeekBarMoved position : " + position);
            mediaControl.seek(position, new ResponseListener<Object>() {
                @Override
                public void onError(ServiceCommandError error) {
                    DebugLog.getLogger().log("onSeekBarMoved error : " + error.getMessage());
                    isSeekPending = false;
                }

                @Override
                public void onSuccess(Object object) {
                    isSeekPending = false;
                    startPositionTimer();
                }
            });
        }
    }

    /**
     * Jumps 15 s from the seek bar's current progress. A result below zero is clamped; for
     * example, 10000 ms back gives 0 instead of -5000. Nothing happens before a launch has
     * supplied mediaControl.
     */
    public void skip(boolean isNext) {
        if (mediaControl != null) {
            int time = timeSeekBar.getProgress();
            int newtime = isNext ? time + 15000 : time - 15000;
            if (newtime < 0) {
                newtime = 0;
            }
            mediaControl.seek(newtime, null);
        }
    }

    /**
     * Steps the locally tracked level by 0.01 and clamps it to 0–1; for example, 0.995 up gives 1,
     * not 1.005. The level starts at 0 and changes only here, independent of the volume seek bar.
     */
    public void adjustVolume(boolean isUp) {
        VolumeControl volumeControl = getVolumeControl();
        if (null != volumeControl) {
            volumeLevel = isUp ? Math.min(volumeLevel + 0.01f, 1) : Math.max(volumeLevel - 0.01f, 0);
            volumeControl.setVolume(volumeLevel, null);
        }
    }

    /**
     * Shows the current list in a bottom sheet. Picking an item stores its index in position,
     * casts or shows it in the same way as the prev/next buttons, and dismisses the sheet.
     */
    public void showPlaylistSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(R.layout.bottom_sheet_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RecyclerView rcvList = dialog.findViewById(R.id.rcvListBottomSheet);
        // Image, video and photo lists use a three-column grid; audio and online video use a
        // single column. mediaType 3 has no branch, so the sheet opens without an adapter.
        if (mediaType == 0) {
            ImagePathAdapter adapter = new ImagePathAdapter(context, imagePaths, new ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    MediaPlayerFragment.this.position = position;
                    showCurrentImage(false);
                    EventTracker.trackEvent(getActivity(), EventTracker.playClickItemPhoto);
                    dialog.dismiss();
                }
            });
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
            rcvList.setLayoutManager(gridLayoutManager);
            rcvList.setAdapter(adapter);
        } else if (mediaType == 2) {
            VideoAdapter adapter = new VideoAdapter(context, videoList, new ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    MediaPlayerFragment.this.position = position;
                    castVideo();
                    EventTracker.trackEvent(getActivity(), EventTracker.playClickItemVideo);
                    dialog.dismiss();
                }
            });
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
            rcvList.setLayoutManager(gridLayoutManager);
            rcvList.setAdapter(adapter);
        } else if (mediaType == 1) {
            // The audio adapter takes its click listener after being attached and passes the list
            // back; only the index is used here.
            AudioAdapter audioAdapter = new AudioAdapter(getActivity(), audioList);
            rcvList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            rcvList.setAdapter(audioAdapter);
            audioAdapter.setOnAudioClickListener(new AudioAdapter.AudioAdapterListener() {
                @Override
                public void onAudioClick(ArrayList<AudioModel> audioList, int position) {
                    MediaPlayerFragment.this.position = position;
                    EventTracker.trackEvent(getActivity(), EventTracker.playClickItemAudio);
                    playAudio();
                    dialog.dismiss();
                }
            });
        } else if (mediaType == 4) {
            TubeAdapter adapterTube = new TubeAdapter(tubeList, context, new ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    MediaPlayerFragment.this.position = position;

                    // The sheet stays open when the picked index is outside tubeList.
                    if (tubeList.size() > 0) {
                        if (tubeList.size() > position) {
                            playYoutube(tubeList.get(position).getVideoId());
                            EventTracker.trackEvent(getActivity(), EventTracker.playClickItemYoutube);
                            dialog.dismiss();
                        }
                    }
                }
            });
            rcvList.setLayoutManager(new GridLayoutManager(getContext(), 1));
            rcvList.setAdapter(adapterTube);
        } else if (mediaType == 5) {
            PhotoAdapter photoAdapter = new PhotoAdapter(photoList, context, new ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    MediaPlayerFragment.this.position = position;
                    showCurrentImage(true);
                    EventTracker.trackEvent(getActivity(), EventTracker.playClickItemPhotoOnline);
                    dialog.dismiss();
                }
            });
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
            rcvList.setLayoutManager(gridLayoutManager);
            rcvList.setAdapter(photoAdapter);
        }
        dialog.show();
    }

    /**
     * Previews the image in imageView and then casts it with displayImage. Paths without "http"
     * are served from a new local server on a fresh random port.
     */
    public void showImagePath(View view, String strImage) {
        EventTracker.trackEvent(getActivity(), EventTracker.playStartShowPhotoOffline);
        // A new port is chosen on every image change, and the previous server is stopped before
        // the new one binds to it.
        port = findFreePort(8000, 999);
        try {
            Glide.with(MyCastApplication.getInstance().getApplicationContext())
                    .asBitmap()
                    .load(strImage)
                    .centerCrop()
                    .into(imageView);
        } catch (Exception e) {

        }

        // The preview is loaded first, so an empty list still shows the image but casts nothing.
        if (imagePaths.size() < 1) {
            return;
        }

        try {
            if (server != null) {
                server.stop();
            }
            server = new ServeHTTPDCast(port);
            server.start();
            WifiManager mWifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            String ip = Formatter.formatIpAddress(ipAddress);

            // Any string containing "http" is passed to the receiver unchanged. A local path is
            // rebuilt from imagePaths at position, with slashes kept by Uri.encode.
            if (!strImage.contains("http")) {
                strImage = "http://" + ip + ":" + port + Uri.encode(imagePaths.get(position), "/");
            }

            DebugLog.getLogger().log("listSize = " + imagePaths.size());
            DebugLog.getLogger().log("currentPosition = " + position);
            DebugLog.getLogger().log("imagePath = " + strImage);
        } catch (IOException mE) {
            mE.printStackTrace();
        }

        // Casting needs a MediaPlayer and isCastReady; the image is sent as image/jpeg whatever
        // the file type is.
        if (getMediaPlayer() != null) {
            MediaInfo mediaInfo = new MediaInfo.Builder(strImage, "image/jpeg")
                    .setTitle("Cast Photo")
                    .setDescription(strImage)
                    .build();
            if (isCastReady()) {
                getMediaPlayer().displayImage(mediaInfo, new MediaPlayer.LaunchListener() {
                    @Override
                    public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                        EventTracker.trackEvent(getActivity(), EventTracker.playShowPhotoOfflineSuccess);
                        // On success, the launch credit is lowered, the rate check runs and the
                        // session is stored. No media control is taken, because a still image has
                        // no playback to track.
                        if (launchState > 0)
                            launchState = launchState - 1;
                        checkRatePrompt();
                        launchSession = object.launchSession;
                        lastResponse = new TestResponseObject(true, 200, "ImageLaunched");

                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        EventTracker.trackEvent(getActivity(), EventTracker.playShowPhotoOfflineError);
                        resetSession();
                    }
                });
            }
        }
    }

    /**
     * Same flow as showImagePath, but for the online photo list. The preview is loaded without
     * asBitmap, and success also records the total-cast event.
     */
    public void showPhoto(View view, String strImage) {
        EventTracker.trackEvent(getActivity(), EventTracker.playStartShowPhotoOnline);
        port = findFreePort(8000, 999);
        try {
            Glide.with(MyCastApplication.getInstance().getApplicationContext())
                    .load(strImage)
                    .centerCrop()
                    .into(imageView);
        } catch (Exception e) {

        }

        if (photoList.size() < 1) {
            return;
        }

        try {
            if (server != null) {
                server.stop();
            }
            server = new ServeHTTPDCast(port);
            server.start();
            WifiManager mWifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            String ip = Formatter.formatIpAddress(ipAddress);

            if (!strImage.contains("http")) {
                // For a non-HTTP URL, the photo's image URL is appended to the local server
                // address without Uri.encode.
                strImage = "http://" + ip + ":" + port + photoList.get(position).getImageURL();
            }

            DebugLog.getLogger().log("listSize = " + photoList.size());
            DebugLog.getLogger().log("currentPosition = " + position);
            DebugLog.getLogger().log("imagePath = " + strImage);
        } catch (IOException mE) {
            mE.printStackTrace();
        }

        if (getMediaPlayer() != null) {
            MediaInfo mediaInfo = new MediaInfo.Builder(strImage, "image/jpeg")
                    .setTitle("Cast Photo")
                    .setDescription(strImage)
                    .build();
            if (isCastReady()) {
                getMediaPlayer().displayImage(mediaInfo, new MediaPlayer.LaunchListener() {
                    @Override
                    public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                        EventTracker.trackEvent(getActivity(), EventTracker.playShowPhotoOnlineSuccess);
                        EventTracker.trackEvent(getActivity(), EventTracker.playTotalCastSuccess);
                        DebugLog.getLogger().log("onSuccess displaying Image");
                        if (launchState > 0)
                            launchState = launchState - 1;
                        checkRatePrompt();
                        launchSession = object.launchSession;
                        lastResponse = new TestResponseObject(true, 200, "ImageLaunched");
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        EventTracker.trackEvent(getActivity(), EventTracker.playShowPhotoOnlineError);
                        EventTracker.trackEvent(getActivity(), EventTracker.playTotalCastError);
                        resetSession();
                    }
                });
            }
        }

    }

    /**
     * The context is kept for the WifiManager lookups, the rate dialog and the playlist adapters
     * in the methods above.
     */
    @Override
    public void onAttach(android.content.Context context) {
        this.context = context;
        super.onAttach(context);
    }

    /**
     * Handles every panel button. Prev/next wrap the index at both ends, play toggles the
     * slideshow or the remote playback, the 15-second buttons seek, and plus/minus step the
     * volume.
     */
    @Override
    public void onClick(View v) {
        DebugLog.getLogger().log("onClick !!!");
        switch (v.getId()) {
            // mediaType 0 steps through local image paths, and any other mode steps through online
            // photos. Moving back from 0 goes to the last item; for example, in a list of 4, index
            // 0 goes back to 3.
            case R.id.llPrevImage:
                position--;
                if (mediaType == 0) {
                    if (position < 0) {
                        position = imagePaths.size() - 1;
                    }
                    showCurrentImage(false);
                    EventTracker.trackEvent(getActivity(), EventTracker.playClickPrevPhoto);
                } else {
                    if (position < 0) {
                        position = photoList.size() - 1;
                    }
                    showCurrentImage(true);
                    EventTracker.trackEvent(getActivity(), EventTracker.playClickPrevPhotoOnline);
                }
                break;

            case R.id.llPlayImage:
                if (!slideshowRunning) {
                    EventTracker.trackEvent(getActivity(), EventTracker.playClickPlayPhoto);
                    slideshowRunning = true;
                    secondsText.setVisibility(View.VISIBLE);
                    pauseImageButton.setBackgroundResource(R.drawable.ic_pause_image);
                    // Eight seconds per slide, ticking once a second. onTick shows the whole
                    // seconds left; for example, 7999 ms shows "7".
                    slideshowTimer = new CountDownTimer(8000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            secondsText.setText("" + millisUntilFinished / 1000);
                        }

                        @Override
                        public void onFinish() {
                            // Moves forward with wrap-around in the list that matches mediaType,
                            // shows the image, and restarts the same timer, so the slideshow loops
                            // until it is cancelled.
                            position++;
                            int listSize = mediaType == 0 ? imagePaths.size() : photoList.size();
                            if (position >= listSize) {
                                position = 0;
                            }
                            if (mediaType == 0) {
                                showCurrentImage(false);
                            } else {
                                showCurrentImage(true);
                            }
                            this.start();
                        }
                    }.start();
                } else {
                    EventTracker.trackEvent(getActivity(), EventTracker.playClickPausePhoto);
                    secondsText.setVisibility(View.GONE);
                    pauseImageButton.setBackgroundResource(R.drawable.ic_play_image);
                    slideshowRunning = false;
                    if (slideshowTimer != null)
                        slideshowTimer.cancel();
                }
                break;

            case R.id.llNextImage:
                position++;
                if (mediaType == 0) {
                    if (position >= imagePaths.size()) {
                        position = 0;
                    }
                    showCurrentImage(false);
                    EventTracker.trackEvent(getActivity(), EventTracker.playClickNextPhoto);
                } else {
                    if (position >= photoList.size()) {
                        position = 0;
                    }
                    showCurrentImage(true);
                    EventTracker.trackEvent(getActivity(), EventTracker.playClickNextPhotoOnline);
                }
                break;

            case R.id.llNext15s:
                skip(true);
                EventTracker.trackEvent(getActivity(), EventTracker.playClickNext15s);
                break;

            case R.id.llBack15s:
                skip(false);
                EventTracker.trackEvent(getActivity(), EventTracker.playClickPrev15s);
                break;
            case R.id.llMinus:
                try {
                    adjustVolume(false);
                } catch (Exception e) {

                }
                break;
            // Toggles the remote playback based on isPlaying and swaps the icon. If no launch has
            // produced a media control, the call throws before the state changes, and the catch
            // leaves the icon and isPlaying as they were.
            case R.id.llPauseVideo:
                if (isPlaying) {
                    if (mediaType == 2) {
                        EventTracker.trackEvent(getActivity(), EventTracker.playClickPauseVideo);
                    } else if (mediaType == 1) {
                        EventTracker.trackEvent(getActivity(), EventTracker.playClickPauseAudio);
                    } else if (mediaType == 4) {
                        EventTracker.trackEvent(getActivity(), EventTracker.playClickPauseYoutube);
                    }
                    try {
                        mediaControl.pause(null);
                        isPlaying = false;
                        pauseVideoButton.setBackgroundResource(R.drawable.ic_play_video);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mediaType == 2) {
                        EventTracker.trackEvent(getActivity(), EventTracker.playClickPlayVideo);
                    } else if (mediaType == 1) {
                        EventTracker.trackEvent(getActivity(), EventTracker.playClickPlayAudio);
                    } else if (mediaType == 4) {
                        EventTracker.trackEvent(getActivity(), EventTracker.playClickPlayYoutube);
                    }
                    try {
                        mediaControl.play(null);
                        pauseVideoButton.setBackgroundResource(R.drawable.ic_pause_video);
                        isPlaying = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // The wrap-around rule depends on mediaType: local video casts again, audio plays
            // again, and online video extracts the new stream before casting it.
            case R.id.llPrevVideo:
                position--;
                if (mediaType == 2) {
                    if (position < 0) {
                        position = videoList.size() - 1;
                    }
                    castVideo();
                    EventTracker.trackEvent(getActivity(), EventTracker.playClickPrevVideo);
                } else if (mediaType == 1) {
                    if (position < 0) {
                        position = audioList.size() - 1;
                    }
                    playAudio();
                    EventTracker.trackEvent(getActivity(), EventTracker.playClickPrevAudio);
                } else if (mediaType == 4) {
                    if (position < 0) {
                        position = tubeList.size() - 1;
                    }
                    EventTracker.trackEvent(getActivity(), EventTracker.playClickPrevYoutube);
                    if (tubeList.size() > 0) {
                        if (tubeList.size() > position) {
                            playYoutube(tubeList.get(position).getVideoId());
                        }
                    }
                }
                break;
            // Moving forward past the last item wraps to 0; for example, in a list of 3, index 2
            // goes to 0, and that item is cast.
            case R.id.llNextVideo:
                position++;
                if (mediaType == 2) {
                    if (position >= videoList.size()) {
                        position = 0;
                    }
                    castVideo();
                    EventTracker.trackEvent(getActivity(), EventTracker.playClickNextVideo);
                } else if (mediaType == 1) {
                    if (position >= audioList.size()) {
                        position = 0;
                    }
                    EventTracker.trackEvent(getActivity(), EventTracker.playClickNextAudio);
                    playAudio();
                } else if (mediaType == 4) {
                    if (position >= tubeList.size()) {
                        position = 0;
                    }
                    EventTracker.trackEvent(getActivity(), EventTracker.playClickNextYoutube);
                    if (tubeList.size() > 0) {
                        if (tubeList.size() > position) {
                            playYoutube(tubeList.get(position).getVideoId());
                        }
                    }
                }
                break;
            case R.id.llPush:
                try {
                    adjustVolume(true);
                } catch (Exception e) {

                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mediaplayer, container, false);
    }

    @Override
    public void onDestroy() {
        // The local file server stops with the fragment, and Glide requests stay paused until
        // onStart resumes them.
        super.onDestroy();
        if (server != null) {
            server.stop();
        }
        Glide.with(MyCastApplication.getInstance().getApplicationContext()).pauseRequests();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onPause() {
        // Leaving the screen cancels the slideshow countdown and the polling, and pauses remote
        // playback. isPlaying is cleared so that onResume does not restart polling for paused
        // media.
        super.onPause();
        if (slideshowTimer != null) {
            slideshowTimer.cancel();
        }
        stopPositionTimer();

        if (mediaControl != null) {
            try {
                pauseVideoButton.setBackgroundResource(R.drawable.ic_play_video);
                isPlaying = false;
                mediaControl.pause(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling resumes only if media was still marked as playing when the fragment came back.
        if (isPlaying) {
            startPositionTimer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes the Glide requests that onDestroy paused through the shared application context.
        Glide.with(MyCastApplication.getInstance().getApplicationContext()).resumeRequests();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews runs before rootView is assigned, so the first image cast started from
        // bindViews receives a null root view.
        bindViews(view);
        EventTracker.trackEvent(getActivity(), EventTracker.playOncreate);
        rootView = view;
        MainCastActivity activity = (MainCastActivity) getActivity();
    }

    public boolean isCastReady() {
        return true;
    }

    /**
     * Called after a launch succeeds and mediaControl is set. It subscribes to play-state pushes
     * once per launch, because callers set isPlaying to true only after this call. It then fetches
     * the duration and starts the polling timer.
     */
    public void startPlayback() {
        // getDevice is read without a null check here, so a connected device is required.
        if (getDevice().hasCapability("MediaControl.PlayState.Subscribe")) {
            if (!isPlaying)
                mediaControl.subscribePlayState(playStateListener);
        }

        if (mediaControl != null) {
            mediaControl.getDuration(durationListener);
        }

        startPositionTimer();
    }

    /**
     * Extracts the video's streams and casts the first audio
     * stream URL; nothing is cast when there is no audio stream or its URL is null.
     */
    public void playYoutube(String videoId) {
        // The progress bar stays visible until the extractor reports either success or failure.
        progressBar.setVisibility(View.VISIBLE);
        DebugLog.getLogger().log("video id = " + videoId);
        EventTracker.trackEvent(getActivity(), EventTracker.playGetLinkYoutube);
        YoutubeStreamExtractor extractor = new YoutubeStreamExtractor(new YoutubeStreamExtractor.ExtractorListner() {
            @Override
            public void onExtractionDone(List<YTMedia> videoStreams, List<YTMedia> audioStreams, List<YTSubtitles> subtitlesinfo, YoutubeMeta videometa) {
                // Both callbacks hide the progress bar. A failure only records an event, so the
                // previous cast keeps playing.
                progressBar.setVisibility(View.GONE);
                if (audioStreams != null && audioStreams.size() > 0) {
                    if (audioStreams.get(0).getUrl() != null) {
                        final String urlVideo = audioStreams.get(0).getUrl();
                        castVideoUrl(urlVideo);
                        EventTracker.trackEvent(getActivity(), EventTracker.playGetLinkYoutubeSuccess);
                    }
                }
            }

            @Override
            public void onExtractionGoesWrong(ExtractorException e) {
                EventTracker.trackEvent(getActivity(), EventTracker.playGetLinkYoutubeError);
                progressBar.setVisibility(View.GONE);
            }
        });
        // Starts the extraction for the given video ID; the result arrives later in the listener
        // above.
        extractor.useDefaultLogin().Extract(videoId);

    }
}
