package com.studio.main.connectsdk.util;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves local files to the TV: the request path is the file's absolute path
 * (http://host:port/storage/.../a.mp4), sent with the MIME type of its extension. A "Range:
 * bytes=a-b" request gets only that part (206), so the receiver can seek. Audio and video carry
 * their length in seconds in an "X-Content-Duration" header when their metadata gives it.
 */
public class ServeHTTPDCast extends NanoHTTPD {

    public ServeHTTPDCast(int port) {
        super(port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        // The URI path is taken as the file path unchanged.
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + path);
        }
        String mimeType = getMimeTypeForFile(path);
        long length = file.length();
        long start = 0;
        // Without a usable range, the whole file is sent, bytes 0 to length-1.
        long end = length - 1;
        boolean partial = false;
        String range = session.getHeaders().get("range");
        // Header names are looked up in lower case, as NanoHTTPD stores them.
        if (range != null && range.startsWith("bytes=")) {
            // Only the first range of a list is served.
            String spec = range.substring("bytes=".length()).split(",")[0].trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    // "bytes=-500" asks for the last 500 bytes.
                    start = Math.max(0, length - Long.parseLong(spec.substring(1)));
                } else {
                    // "bytes=500-" has no end, so end stays length-1. "bytes=0-99" gives start 0
                    // and end 99.
                    start = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        // An end past the file is cut to the last byte: for a 1000-byte file,
                        // "bytes=900-5000" gives 900-999.
                        end = Math.min(Long.parseLong(spec.substring(dash + 1)), length - 1);
                    }
                }
                // Reached only when every number parsed. Without a dash, indexOf gives -1,
                // substring throws, and the range is ignored.
                partial = true;
            } catch (RuntimeException e) {
                // A malformed range is ignored and the whole file is sent.
            }
        }
        if (partial && (start >= length || start > end)) {
            Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
            response.addHeader("Content-Range", "bytes */" + length);
            return response;
        }
        try {
            InputStream in = new FileInputStream(file);
            long skipped = 0;
            // skip may move fewer bytes than asked, so it repeats until start is reached or no
            // progress is made.
            while (skipped < start) {
                long n = in.skip(start - skipped);
                if (n <= 0) {
                    break;
                }
                skipped += n;
            }
            // The body is end - start + 1 bytes: for range 900-999 that is 100.
            Response response = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                    mimeType, in, end - start + 1);
            response.addHeader("Accept-Ranges", "bytes");
            // Metadata is read on every request, ranged ones included.
            String duration = durationSeconds(path);
            if (duration != null) {
                response.addHeader("X-Content-Duration", duration);
            }
            if (partial) {
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
            return response;
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }

    /**
     * The media's length in seconds from its metadata, or null for a file without one (a picture).
     */
    private static String durationSeconds(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Milliseconds become seconds with a fraction: 125500 gives "125.5".
            return millis == null ? null : String.valueOf(Long.parseLong(millis) / 1000.0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing was opened
            }
        }
    }
}
