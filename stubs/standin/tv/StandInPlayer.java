// Stand-in TV (not part of the app, see StandInTv): the media player it hosts, the simple player
// service "amzn.thin.pl" with a real state machine. A set source is fetched over HTTP (each fetch
// is printed as "FETCHED <url> <bytes> <sha-256>"); play, pause, stop and seek move the state and
// position, the position advances while playing, and every status change is pushed to the
// registered status callbacks.
package standin.tv;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.RegistrarListener;
import app.discovery.rpc.Security;
import app.discovery.rpc.Service;

import com.amazon.whisperlink.service.fling.media.SimplePlayer;
import com.amazon.whisperlink.service.fling.media.SimplePlayerCondition;
import com.amazon.whisperlink.service.fling.media.SimplePlayerError;
import com.amazon.whisperlink.service.fling.media.SimplePlayerException;
import com.amazon.whisperlink.service.fling.media.SimplePlayerMediaInfo;
import com.amazon.whisperlink.service.fling.media.SimplePlayerSeekMode;
import com.amazon.whisperlink.service.fling.media.SimplePlayerState;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatusCallback;
import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.ServiceClientConnector;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

import rpc.server.BaseServiceProcessor;

public class StandInPlayer extends BaseServiceProcessor implements SimplePlayer.Iface {
    public static final String SID = "amzn.thin.pl";
    private static final String TAG = "StandInPlayer";
    /** The response header giving the media's duration in seconds. */
    static final String DURATION_HEADER = "X-Content-Duration";
    private static final int FETCH_TIMEOUT_MILLIS = 5000;

    private SimplePlayerState state = SimplePlayerState.NO_SOURCE;
    private SimplePlayerCondition condition = SimplePlayerCondition.GOOD;
    private SimplePlayerMediaInfo media;
    /** -1 while unknown. */
    private long duration = -1;
    /** The position when the player last started, paused or seeked. */
    private long basePosition;
    private long playingSince;
    private int loads;
    private ScheduledFuture<?> finish;
    private final List<RegistrarListener> callbacks = new ArrayList<RegistrarListener>();
    private final ExecutorService pushes = Executors.newSingleThreadExecutor(DAEMONS);
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(DAEMONS);

    private static final ThreadFactory DAEMONS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "StandInPlayer");
            thread.setDaemon(true);
            return thread;
        }
    };

    public StandInPlayer(String name) {
        super(new Service(SID, name, AccessLevel.ALL.getValue(), Security.NONE.getValue(), 0, (short) 1));
    }

    @Override
    public Object getTarget() {
        return this;
    }

    @Override
    public TProcessor getProcessor() {
        return new SimplePlayer.Processor<StandInPlayer>(this);
    }

    @Override
    public synchronized SimplePlayerMediaInfo getMediaInfo() {
        return media != null ? media : new SimplePlayerMediaInfo();
    }

    /**
     * Fetches the source over HTTP before answering: while it loads the state is PreparingMedia,
     * then ReadyToPlay (or Playing with autoPlay). A source that cannot be fetched leaves the
     * player in Error and fails the call.
     */
    @Override
    public void setMediaSource(String source, String metadata, boolean forceRefresh, boolean autoPlay, String extra)
            throws SimplePlayerException {
        if (source == null || source.length() == 0) {
            throw new SimplePlayerException(SimplePlayerError.INVALID_ARGUMENT, "No source");
        }
        int load;
        synchronized (this) {
            if (!forceRefresh && media != null && source.equals(media.getSource())) {
                if (autoPlay && state != SimplePlayerState.PLAYING) {
                    play();
                }
                return;
            }
            stopClock();
            load = ++loads;
            media = null;
            duration = -1;
            basePosition = 0;
            moveTo(SimplePlayerState.PREPARING_MEDIA, SimplePlayerCondition.GOOD);
        }
        long fetched;
        SimplePlayerCondition failure = null;
        String reason = null;
        try {
            // Unlike a real player on the TV, the source is only downloaded and hashed, never
            // decoded or played; the position is wall-clock time, not playback progress.
            fetched = fetch(source);
        } catch (SimplePlayerException e) {
            fetched = -1;
            failure = SimplePlayerCondition.ERROR_CONTENT;
            reason = e.getMessage();
        } catch (IOException e) {
            fetched = -1;
            failure = SimplePlayerCondition.ERROR_CHANNEL;
            reason = "Cannot fetch " + source + ": " + e;
        }
        synchronized (this) {
            if (load != loads) {
                // A later source replaced this one while it loaded.
                return;
            }
            if (failure != null) {
                moveTo(SimplePlayerState.ERROR, failure);
                throw new SimplePlayerException(SimplePlayerError.FAILED, reason);
            }
            media = new SimplePlayerMediaInfo(source, metadata, extra);
            duration = fetched;
            if (autoPlay) {
                startPlaying();
            } else {
                moveTo(SimplePlayerState.READY_TO_PLAY, SimplePlayerCondition.GOOD);
            }
        }
    }

    /**
     * Reads the whole media; returns its duration in ms from the duration header, -1 without one.
     */
    private static long fetch(String source) throws IOException, SimplePlayerException {
        URLConnection connection = new URL(source).openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            throw new SimplePlayerException(SimplePlayerError.INVALID_ARGUMENT, "Not an HTTP source: " + source);
        }
        HttpURLConnection http = (HttpURLConnection) connection;
        http.setConnectTimeout(FETCH_TIMEOUT_MILLIS);
        http.setReadTimeout(FETCH_TIMEOUT_MILLIS);
        try {
            int code = http.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new SimplePlayerException(SimplePlayerError.FAILED, "HTTP " + code + " for " + source);
            }
            InputStream in = http.getInputStream();
            MessageDigest digest = sha256();
            byte[] buffer = new byte[8192];
            long total = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
                total += n;
            }
            in.close();
            report("FETCHED " + source + " " + total + " " + hex(digest.digest()));
            String seconds = http.getHeaderField(DURATION_HEADER);
            if (seconds == null) {
                return -1;
            }
            try {
                return Math.round(Double.parseDouble(seconds.trim()) * 1000);
            } catch (NumberFormatException e) {
                throw new SimplePlayerException(SimplePlayerError.FAILED, "Bad " + DURATION_HEADER + ": " + seconds);
            }
        } finally {
            http.disconnect();
        }
    }

    private static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    /** Tells whoever runs the TV, on its output, one line per event. */
    private static void report(String line) {
        synchronized (System.out) {
            System.out.println(line);
            System.out.flush();
        }
    }

    @Override
    public synchronized void seek(SimplePlayerSeekMode mode, long positionMillis) throws SimplePlayerException {
        if (!hasMedia()) {
            throw new SimplePlayerException(SimplePlayerError.INVALID_STATE, "Cannot seek in state " + state);
        }
        if (mode == null) {
            throw new SimplePlayerException(SimplePlayerError.INVALID_ARGUMENT, "No seek mode");
        }
        long target = mode == SimplePlayerSeekMode.ABSOLUTE ? positionMillis : position() + positionMillis;
        if (target < 0 || (duration >= 0 && target > duration)) {
            throw new SimplePlayerException(SimplePlayerError.INVALID_ARGUMENT, "Position " + target + " out of 0.." + duration);
        }
        basePosition = target;
        if (state == SimplePlayerState.PLAYING) {
            startPlaying();
        } else {
            moveTo(state == SimplePlayerState.FINISHED ? SimplePlayerState.PAUSED : state, condition);
        }
    }

    @Override
    public synchronized void addStatusCallback(RegistrarListener callback) throws SimplePlayerException {
        if (callback == null || callback.getCallbackService() == null) {
            throw new SimplePlayerException(SimplePlayerError.INVALID_ARGUMENT, "No callback");
        }
        if (indexOf(callback) < 0) {
            callbacks.add(callback);
        }
    }

    @Override
    public synchronized void removeStatusCallback(RegistrarListener callback) throws SimplePlayerException {
        if (callback == null || callback.getCallbackService() == null) {
            throw new SimplePlayerException(SimplePlayerError.INVALID_ARGUMENT, "No callback");
        }
        int index = indexOf(callback);
        if (index >= 0) {
            callbacks.remove(index);
        }
    }

    private int indexOf(RegistrarListener callback) {
        String sid = callback.getCallbackService().getSid();
        for (int i = 0; i < callbacks.size(); i++) {
            if (callbacks.get(i).getCallbackService().getSid().equals(sid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public synchronized long getDuration() {
        return duration;
    }

    @Override
    public synchronized long getPosition() {
        return position();
    }

    @Override
    public synchronized SimplePlayerStatus getStatus() {
        return status();
    }

    @Override
    public synchronized void play() throws SimplePlayerException {
        if (state == SimplePlayerState.PLAYING) {
            return;
        }
        if (!hasMedia()) {
            throw new SimplePlayerException(SimplePlayerError.INVALID_STATE, "Cannot play in state " + state);
        }
        if (state == SimplePlayerState.FINISHED) {
            basePosition = 0;
        }
        startPlaying();
    }

    @Override
    public synchronized void pause() throws SimplePlayerException {
        if (state == SimplePlayerState.PAUSED) {
            return;
        }
        if (state != SimplePlayerState.PLAYING) {
            throw new SimplePlayerException(SimplePlayerError.INVALID_STATE, "Cannot pause in state " + state);
        }
        basePosition = position();
        stopClock();
        moveTo(SimplePlayerState.PAUSED, condition);
    }

    /**
     * Unloads the media; also runs as the service's own stop, when the server hosting it stops.
     */
    @Override
    public synchronized void stop() {
        if (state == SimplePlayerState.NO_SOURCE) {
            return;
        }
        stopClock();
        loads++;
        media = null;
        duration = -1;
        basePosition = 0;
        moveTo(SimplePlayerState.NO_SOURCE, SimplePlayerCondition.GOOD);
    }

    private boolean hasMedia() {
        return media != null && state != SimplePlayerState.ERROR;
    }

    private long position() {
        if (state != SimplePlayerState.PLAYING) {
            return basePosition;
        }
        long position = basePosition + System.currentTimeMillis() - playingSince;
        return duration >= 0 ? Math.min(position, duration) : position;
    }

    /**
     * Plays from basePosition; with a known duration the player finishes when it is reached.
     */
    private void startPlaying() {
        stopClock();
        playingSince = System.currentTimeMillis();
        moveTo(SimplePlayerState.PLAYING, condition);
        if (duration >= 0) {
            finish = clock.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (StandInPlayer.this) {
                        if (state == SimplePlayerState.PLAYING && position() >= duration) {
                            basePosition = duration;
                            moveTo(SimplePlayerState.FINISHED, condition);
                        }
                    }
                }
            }, Math.max(0, duration - basePosition), TimeUnit.MILLISECONDS);
        }
    }

    private void stopClock() {
        if (finish != null) {
            finish.cancel(false);
            finish = null;
        }
    }

    private SimplePlayerStatus status() {
        SimplePlayerStatus status = new SimplePlayerStatus(state, condition);
        if (duration >= 0) {
            status.setDuration(duration);
        }
        if (media != null) {
            status.setPosition(position());
        }
        return status;
    }

    /**
     * Sets the state and pushes the status to every callback, in order, off the caller's thread.
     */
    private void moveTo(SimplePlayerState newState, SimplePlayerCondition newCondition) {
        state = newState;
        condition = newCondition;
        final SimplePlayerStatus status = status();
        final long timestamp = System.currentTimeMillis();
        for (final RegistrarListener callback : new ArrayList<RegistrarListener>(callbacks)) {
            pushes.execute(new Runnable() {
                @Override
                public void run() {
                    push(callback, status, timestamp);
                }
            });
        }
    }

    private static void push(RegistrarListener callback, SimplePlayerStatus status, long timestamp) {
        ServiceClientConnector<SimplePlayerStatusCallback.Iface, SimplePlayerStatusCallback.Client> connection =
                new ServiceClientConnector<SimplePlayerStatusCallback.Iface, SimplePlayerStatusCallback.Client>(callback,
                        new SimplePlayerStatusCallback.Client.Factory());
        try {
            connection.connect().onStatusChanged(WhisperLinkUtil.getLocalId(), status, timestamp);
        } catch (TException e) {
            DeviceLog.warning(TAG, "Cannot push the status to " + WhisperLinkUtil.describeDeviceCallback(callback), e);
        } finally {
            connection.close();
        }
    }
}
