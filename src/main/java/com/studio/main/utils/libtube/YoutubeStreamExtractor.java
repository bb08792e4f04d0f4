/*
 * Builds a JSON POST with the video id and a fixed client description and sends it asynchronously
 * through one shared OkHttp client. parse checks the playability status and keeps only formats
 * that have a direct url, sorting audio MIME types into one list and all others into the video
 * list. It also collects caption tracks when they are present and reads the video details with
 * Gson. Results and errors reach the listener through mainHandler. useDefaultLogin must be called
 * before Extract for its cookie to be sent.
 */
package com.studio.main.utils.libtube;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.studio.main.utils.libtube.model.StreamingData;
import com.studio.main.utils.libtube.model.YTMedia;
import com.studio.main.utils.libtube.model.YTSubtitles;
import com.studio.main.utils.libtube.model.YoutubeMeta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asks the player endpoint for one video's stream data and splits the formats into video and
 * audio lists. The request runs on OkHttp's threads; the listener is always called on the main
 * thread.
 */
public class YoutubeStreamExtractor {
    /**
     * System property holding the base address of the player endpoint, so a local server can
     * stand in for it.
     */
    public static final String BASE_URL_PROPERTY = "libtube.base.url";
    private static final String DEFAULT_BASE_URL = "https://www.youtube.com";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final ExtractorListner listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private String cookie;

    public YoutubeStreamExtractor(ExtractorListner listener) {
        this.listener = listener;
    }

    /**
     * Sends the consent cookie a visitor without an account gets, so the request is answered
     * without a sign-in page.
     */
    public YoutubeStreamExtractor useDefaultLogin() {
        cookie = "CONSENT=YES+";
        return this;
    }

    public void Extract(String videoId) {
        // videoId goes into the JSON text as it is, so it must not contain quotes or backslashes.
        String body = "{\"videoId\":\"" + videoId + "\",\"context\":{\"client\":"
                + "{\"clientName\":\"ANDROID\",\"clientVersion\":\"19.09.37\",\"hl\":\"en\"}}}";
        Request.Builder builder = new Request.Builder()
                .url(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + "/youtubei/v1/player")
                .post(RequestBody.create(body, JSON));
        // Without useDefaultLogin, cookie stays null and no Cookie header is sent.
        if (cookie != null) {
            builder.header("Cookie", cookie);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(new ExtractorException("Request failed: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx answer is reported with its code, for example "HTTP 403". The
                    // return still runs the finally block, which closes the response.
                    if (!response.isSuccessful()) {
                        postError(new ExtractorException("HTTP " + response.code()));
                        return;
                    }
                    parse(response.body().string());
                } catch (ExtractorException e) {
                    postError(e);
                } catch (RuntimeException e) {
                    postError(new ExtractorException("Bad player response: " + e.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }

    private void parse(String json) throws ExtractorException {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        JsonObject status = root.getAsJsonObject("playabilityStatus");
        // A status other than OK fails with its reason text, or with the status itself when there
        // is no reason. A missing status block or status field passes.
        if (status != null && status.has("status") && !"OK".equals(status.get("status").getAsString())) {
            throw new ExtractorException(status.has("reason") ? status.get("reason").getAsString()
                    : status.get("status").getAsString());
        }
        // Gson returns null for a missing streamingData element, and the next check catches that.
        StreamingData streamingData = gson.fromJson(root.get("streamingData"), StreamingData.class);
        if (streamingData == null) {
            throw new ExtractorException("No streaming data");
        }
        final List<YTMedia> videoStreams = new ArrayList<>();
        final List<YTMedia> audioStreams = new ArrayList<>();
        // Plain formats are added before adaptive ones, so each list holds plain formats first and
        // then adaptive ones, each group in response order.
        addStreams(streamingData.getFormats(), videoStreams, audioStreams);
        addStreams(streamingData.getAdaptiveFormats(), videoStreams, audioStreams);
        // The call fails only when both lists are empty, so an audio-only result is accepted.
        if (videoStreams.isEmpty() && audioStreams.isEmpty()) {
            throw new ExtractorException("No playable streams");
        }

        final List<YTSubtitles> subtitles = new ArrayList<>();
        // child returns null at any missing level, so a video without captions gives an empty
        // subtitle list.
        JsonElement tracks = child(child(root.get("captions"), "playerCaptionsTracklistRenderer"), "captionTracks");
        if (tracks != null) {
            subtitles.addAll(Arrays.asList(gson.fromJson(tracks, YTSubtitles[].class)));
        }
        // meta is null when the response has no videoDetails.
        final YoutubeMeta meta = gson.fromJson(root.get("videoDetails"), YoutubeMeta.class);

        // The lists are filled on the OkHttp thread and only read after being posted to the main
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExtractionDone(videoStreams, audioStreams, subtitles, meta);
            }
        });
    }

    /**
     * Streams without a direct url (signature-protected ones) are left out.
     */
    private static void addStreams(YTMedia[] formats, List<YTMedia> video, List<YTMedia> audio) {
        if (formats == null) {
            return;
        }
        for (YTMedia media : formats) {
            if (media.getUrl() == null) {
                continue;
            }
            // A null MIME type counts as video.
            if (media.getMimeType() != null && media.getMimeType().startsWith("audio/")) {
                audio.add(media);
            } else {
                video.add(media);
            }
        }
    }

    /**
     * Returns null for a null element or one that is not an object, so calls can be chained
     * through missing levels.
     */
    private static JsonElement child(JsonElement element, String name) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        return element.getAsJsonObject().get(name);
    }

    private void postError(final ExtractorException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExtractionGoesWrong(e);
            }
        });
    }

    public interface ExtractorListner {
        void onExtractionDone(List<YTMedia> video, List<YTMedia> audio, List<YTSubtitles> subtitles, YoutubeMeta meta);

        void onExtractionGoesWrong(ExtractorException e);
    }
}
