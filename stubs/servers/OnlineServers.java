// Stand-in for the online servers the app searches and streams from, all on one loopback port:
// the YouTube Data API search (GET /youtube/v3/search), YouTube's player endpoint (POST
// /youtubei/v1/player) and the image search (GET /images?q=). Answers are made from the request:
// search results from the query, stream data from the video id (the id carries the query and the
// result number it came from). Every URL handed out points back here and is served with real
// bytes: stream audio as a WAV tone, thumbnails and images as PNGs of one colour. The app finds
// this server through the system properties tube.search.base.url, libtube.base.url and
// photo.search.base.url, set to baseUrl().
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import fi.iki.elonen.NanoHTTPD;

public class OnlineServers extends NanoHTTPD {
    private static final int RESULTS = 3;

    /** Port 0 takes any free one; see baseUrl(). */
    public OnlineServers(int port) {
        super("127.0.0.1", port);
    }

    /** Serves on the port given (default 8090) until the process ends. */
    public static void main(String[] args) throws Exception {
        OnlineServers server = new OnlineServers(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Online servers stand-in at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        Map<String, String> params = session.getParms();
        try {
            if (path.equals("/youtube/v3/search")) {
                // Any API key is ignored here, while the real API requires one. A missing
                // maxResults fails with 400 here instead of defaulting to 5.
                return json(search(params.get("q"), Integer.parseInt(params.get("maxResults"))).toString());
            } else if (path.equals("/youtubei/v1/player") && session.getMethod() == Method.POST) {
                Map<String, String> body = new HashMap<>();
                session.parseBody(body);
                return json(player(JsonParser.parseString(body.get("postData")).getAsJsonObject().get("videoId").getAsString()).toString());
            } else if (path.equals("/videoplayback")) {
                byte[] wav = wav(params.get("id"));
                return newFixedLengthResponse(Response.Status.OK, "audio/wav", new ByteArrayInputStream(wav), wav.length);
            } else if (path.startsWith("/vi/") || path.equals("/image.png")) {
                byte[] png = png(path + params);
                return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png), png.length);
            } else if (path.equals("/images")) {
                return json(images(params.get("q")).toString());
            }
        } catch (IOException | ResponseException | RuntimeException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + path);
    }

    /** The search API's answer: the first results for the query, each a video made from it. */
    private JsonObject search(String query, int maxResults) {
        JsonArray items = new JsonArray();
        // Never more than three results here, while the real API gives up to maxResults (at most
        // 50).
        for (int i = 1; i <= Math.min(RESULTS, maxResults); i++) {
            String videoId = videoId(query, i);
            JsonObject medium = new JsonObject();
            // Thumbnails are PNGs here, while YouTube serves them as JPEGs.
            medium.addProperty("url", baseUrl() + "/vi/" + videoId + "/mqdefault.png");
            JsonObject thumbnails = new JsonObject();
            thumbnails.add("medium", medium);
            JsonObject snippet = new JsonObject();
            snippet.addProperty("title", title(videoId));
            snippet.addProperty("channelTitle", "Channel " + i);
            snippet.add("thumbnails", thumbnails);
            JsonObject id = new JsonObject();
            id.addProperty("kind", "youtube#video");
            id.addProperty("videoId", videoId);
            JsonObject item = new JsonObject();
            item.add("id", id);
            item.add("snippet", snippet);
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    /** The player endpoint's answer for a video id this server gave out: one audio stream. */
    private JsonObject player(String videoId) {
        JsonObject answer = new JsonObject();
        JsonObject status = new JsonObject();
        String title = title(videoId);
        answer.add("playabilityStatus", status);
        if (title == null) {
            status.addProperty("status", "ERROR");
            status.addProperty("reason", "Video unavailable");
            return answer;
        }
        status.addProperty("status", "OK");
        JsonObject audio = new JsonObject();
        audio.addProperty("itag", 140);
        audio.addProperty("mimeType", "audio/wav");
        audio.addProperty("url", audioUrl(videoId));
        JsonArray adaptiveFormats = new JsonArray();
        adaptiveFormats.add(audio);
        JsonObject streamingData = new JsonObject();
        streamingData.addProperty("expiresInSeconds", "21540");
        streamingData.add("adaptiveFormats", adaptiveFormats);
        answer.add("streamingData", streamingData);
        JsonObject details = new JsonObject();
        details.addProperty("videoId", videoId);
        details.addProperty("title", title);
        // Always one second here, matching the WAV, while the real endpoint gives each video's own
        // length.
        details.addProperty("lengthSeconds", "1");
        answer.add("videoDetails", details);
        return answer;
    }

    /** The id of the n-th search result for the query. */
    public static String videoId(String query, int n) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString((n + " " + query).getBytes(StandardCharsets.UTF_8));
    }

    /** Where the audio stream of the video plays from. */
    public String audioUrl(String videoId) {
        return baseUrl() + "/videoplayback?id=" + videoId + "&itag=140";
    }

    /** "<query> <n>" for an id made by search, null for any other. */
    private static String title(String videoId) {
        try {
            String made = new String(Base64.getUrlDecoder().decode(videoId), StandardCharsets.UTF_8);
            int space = made.indexOf(' ');
            Integer.parseInt(made.substring(0, space));
            return made.substring(space + 1) + " " + made.substring(0, space);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The image search's answer: a list of photos, each with the address of its image. */
    private JsonArray images(String query) throws IOException {
        JsonArray photos = new JsonArray();
        for (int i = 1; i <= RESULTS; i++) {
            JsonObject photo = new JsonObject();
            photo.addProperty("imageURL", imageUrl(query, i));
            photos.add(photo);
        }
        return photos;
    }

    /** The address of the n-th image found for the query. */
    public String imageUrl(String query, int n) throws IOException {
        return baseUrl() + "/image.png?q=" + URLEncoder.encode(query, "UTF-8") + "&n=" + n;
    }

    private static Response json(String body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", body);
    }

    /** One second of a tone whose pitch follows the name: 8 kHz, 8-bit mono PCM. */
    private static byte[] wav(String name) {
        int rate = 8000;
        double hz = 220 + Math.abs(name.hashCode() % 440);
        ByteBuffer wav = ByteBuffer.allocate(44 + rate).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate);
        for (int i = 0; i < rate; i++) {
            wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return wav.array();
    }

    /** A 64x64 PNG of one colour, which follows the name. */
    private static byte[] png(String name) {
        int size = 64;
        int rgb = name.hashCode() & 0xffffff;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
                raw.writeTo(deflate);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 137, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
