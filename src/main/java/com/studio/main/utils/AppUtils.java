/*
 * Reads the device's media through MediaStore queries and turns the rows into the app's models:
 * audio tracks, image paths, image and video buckets grouped into PhoneAlbum objects, and plain
 * video entries. The tracks from queryAudioSongs are the input that groupAudioByAlbum and
 * groupAudioByArtist split into named groups, keeping the order in which each name first appears.
 * The two album loaders report through AlbumCallback, calling onAlbumsLoaded with the filled list
 * or onError when the query fails or finds no rows, on the caller's thread before they return.
 * Every method is static and keeps no state between calls, and the last two read boolean flags
 * from AdsManager.
 */
package com.studio.main.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.studio.main.callbacks.AlbumCallback;
import com.studio.main.models.AudioAlbum;
import com.studio.main.models.AudioModel;
import com.studio.main.models.PhoneAlbum;
import com.studio.main.models.PhotoModel;
import com.studio.main.models.VideoModel;
import com.studio.main.utils.prefs.AdsManager;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

public class AppUtils {

    // Runs on the calling thread, so the list is complete when it is returned: the album tab
    // builds its adapter from it at once.
    public static ArrayList<AudioAlbum> groupAudioByAlbum(final ArrayList<AudioModel> audioModels) {

        // The albums list records each name already grouped, so every distinct name yields exactly
        // one AudioAlbum. For tracks with albums A, B, A the result is A holding tracks 0 and 2,
        // then B holding track 1. Each new name rescans the whole input, so the cost grows with
        // the square of the track count.
        final ArrayList<AudioAlbum> audioAlbums = new ArrayList<>();
        ArrayList<String> albums = new ArrayList<>();

        for (int i = 0; i < audioModels.size(); i++) {
            if (!albums.contains(audioModels.get(i).getSongAlbum())) {
                albums.add(audioModels.get(i).getSongAlbum());

                ArrayList<AudioModel> audios = new ArrayList<>();
                for (int j = 0; j < audioModels.size(); j++) {
                    // A null album name gets a group with no tracks, because equals is never
                    // called on null; later null entries are skipped, since albums already
                    // contains null.
                    if (audioModels.get(j).getSongAlbum() != null && audioModels.get(i).getSongAlbum() != null) {
                        if (audioModels.get(j).getSongAlbum().equals(audioModels.get(i).getSongAlbum())) {
                            audios.add(audioModels.get(j));
                        }
                    }
                }
                AudioAlbum audioAlbum = new AudioAlbum(audioModels.get(i).getSongAlbum(), audios);
                audioAlbums.add(audioAlbum);
            }
        }

        return audioAlbums;
    }

    /**
     * Runs synchronously, like groupAudioByAlbum. Groups follow the first appearance of each
     * artist, and a null artist produces one group with no tracks.
     */
    public static ArrayList<AudioAlbum> groupAudioByArtist(final ArrayList<AudioModel> audioModels) {

        final ArrayList<AudioAlbum> audioAlbums = new ArrayList<>();
        ArrayList<String> artist = new ArrayList<>();

        for (int i = 0; i < audioModels.size(); i++) {

            if (!artist.contains(audioModels.get(i).getSongArtist())) {
                artist.add(audioModels.get(i).getSongArtist());

                ArrayList<AudioModel> audios = new ArrayList<>();
                // The same scan as the album grouping, keyed on the artist; the artist name
                // becomes the AudioAlbum's name, so callers see artist groups through the same
                // model.
                for (int j = 0; j < audioModels.size(); j++) {
                    if (audioModels.get(j).getSongArtist() != null && audioModels.get(i).getSongArtist() != null) {
                        if (audioModels.get(j).getSongArtist().equals(audioModels.get(i).getSongArtist())) {
                            audios.add(audioModels.get(j));
                        }
                    }
                }
                AudioAlbum audioAlbum = new AudioAlbum(audioModels.get(i).getSongArtist(), audios);
                audioAlbums.add(audioAlbum);
            }
        }

        return audioAlbums;
    }

    public static ArrayList<AudioModel> queryAudioSongs(Context context) {
        ArrayList<AudioModel> audioModels = new ArrayList<>();

        android.net.Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // The getString indexes below depend on this order: 0 is DATA (path), 1 TITLE, 2 ALBUM, 3
        // ARTIST. Reordering the columns means changing those indexes too.
        String[] columns = {android.provider.MediaStore.Audio.Media.DATA, android.provider.MediaStore.Audio.Media.TITLE,
                android.provider.MediaStore.Audio.Media.ALBUM, android.provider.MediaStore.Audio.Media.ARTIST};

        // No selection or sort order is given, so every external audio row comes back in the
        // provider's default order.
        android.database.Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);

        // A null cursor gives an empty list, not an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AudioModel model = new AudioModel();
                String path = cursor.getString(0);
                String name = cursor.getString(1);
                String album = cursor.getString(2);
                String artist = cursor.getString(3);

                model.setSongTitle(name);
                model.setSongAlbum(album);
                model.setSongArtist(artist);
                model.setSongPath(path);
                audioModels.add(model);
            }
            cursor.close();
        }

        return audioModels;
    }

    public static ArrayList<String> queryImagePaths(Activity activity) {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

        ArrayList<String> imageUris = new ArrayList<>();

        try {
            // managedQuery hands the cursor to the activity to manage, which is why it is not
            // closed here. Rows come newest DATE_TAKEN first. Any exception, including a null
            // cursor, is printed and the paths read so far are returned.
            Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                    null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Only the DATA path is kept; the projected _ID column is not read.
                imageUris.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageUris;
    }

    public static void loadPhotoAlbums(Context context, AlbumCallback callback) {

        // The names vector gives a quick membership test, and a linear scan of the album vector
        // then finds the album to append to.
        Vector<PhoneAlbum> vector = new Vector<>();
        Vector<String> albums_name = new Vector<>();

        String[] columns = {MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        android.net.Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, columns, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed query leaves the cursor null, so it is reported through onError just like an
        // empty result.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int album_name_Index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int album_path_Index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int album_id_Index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                do {
                    String album_name = cursor.getString(album_name_Index);
                    String album_path = cursor.getString(album_path_Index);
                    String album_id = cursor.getString(album_id_Index);

                    PhotoModel photoModel = new PhotoModel();
                    photoModel.setAlbumName(album_name);
                    photoModel.setPhotoUri(album_path);
                    // Integer.valueOf parses the _ID text, and the resulting number is also used
                    // as the album id when this row starts a new bucket.
                    photoModel.setId(Integer.valueOf(album_id));


                    // Example: rows in buckets Camera, Screenshots, Camera give two albums. The
                    // third row is appended to Camera, whose id and cover stay those of its first
                    // row.
                    if (albums_name.contains(album_name)) {

                        for (PhoneAlbum sim : vector) {
                            try {
                                // An album whose name is null makes this equals call throw a
                                // NullPointerException, which is caught and printed before the
                                // scan moves on. Such an album therefore keeps only the row that
                                // created it.
                                if (sim.getName().equals(album_name)) {
                                    sim.getAlbumPhotos().add(photoModel);
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {

                        PhoneAlbum phoneAlbumModel = new PhoneAlbum();
                        phoneAlbumModel.setId(photoModel.getId());
                        phoneAlbumModel.setName(album_name);
                        phoneAlbumModel.setCoverUri(photoModel.getPhotoUri());
                        phoneAlbumModel.getAlbumPhotos().add(photoModel);

                        vector.add(phoneAlbumModel);

                        albums_name.add(album_name);

                    }


                } while (cursor.moveToNext());
            }

            cursor.close();
            // The callback receives the Vector built here, and cursor.close has already run by
            // then.
            callback.onAlbumsLoaded(vector);
        } else {
            callback.onError();
        }
    }

    /**
     * Both ends are inclusive. For min 2 and max 5, nextInt(4) yields 0 to 3, which is shifted to
     * 2 to 5. Equal bounds give that one value.
     */
    public static int randomInt(int min, int max) {

        if (min > max) {
            throw new IllegalArgumentException("max must not be less than min");
        }

        // If max - min + 1 overflows to zero or a negative number, for example with min
        // Integer.MIN_VALUE and max 0, nextInt throws IllegalArgumentException.
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    public static void loadVideoAlbums(Context context, AlbumCallback callback) {

        Vector<PhoneAlbum> vector = new Vector<>();
        Vector<String> albums_name = new Vector<>();

        // MediaStore.Images.Media.DATA and _ID are the shared media column names, so they also
        // address a video row's path and id. Videos are stored as PhotoModel and grouped exactly
        // as in loadPhotoAlbums.
        String[] columns = {android.provider.MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        android.net.Uri uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, columns, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int album_name_Index = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int album_path_Index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int album_id_Index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                do {
                    String album_name = cursor.getString(album_name_Index);
                    String album_path = cursor.getString(album_path_Index);
                    String album_id = cursor.getString(album_id_Index);

                    PhotoModel photoModel = new PhotoModel();
                    photoModel.setAlbumName(album_name);
                    photoModel.setPhotoUri(album_path);
                    photoModel.setId(Integer.valueOf(album_id));


                    if (albums_name.contains(album_name)) {

                        for (PhoneAlbum sim : vector) {
                            try {
                                if (sim.getName().equals(album_name)) {
                                    sim.getAlbumPhotos().add(photoModel);
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {

                        PhoneAlbum phoneAlbumModel = new PhoneAlbum();
                        phoneAlbumModel.setId(photoModel.getId());
                        phoneAlbumModel.setName(album_name);
                        phoneAlbumModel.setCoverUri(photoModel.getPhotoUri());
                        phoneAlbumModel.getAlbumPhotos().add(photoModel);

                        vector.add(phoneAlbumModel);

                        albums_name.add(album_name);

                    }


                } while (cursor.moveToNext());
            }

            cursor.close();
            callback.onAlbumsLoaded(vector);
        } else {
            callback.onError();
        }
    }

    public static ArrayList<VideoModel> queryVideoModels(Context context) {
        ArrayList<VideoModel> videoFiles = new ArrayList<>();

        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            // A null projection returns every column, so TITLE and DATA are looked up by name for
            // each row.
            Cursor cursor = contentResolver.query(videoUri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String videoName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                    String videoDataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    VideoModel videoModel = new VideoModel();
                    videoModel.setVideoTitle(videoName);
                    // The file path is parsed as a Uri without a scheme. Any exception in the loop
                    // jumps to the catch and returns the videos gathered so far.
                    videoModel.setVideoUri(Uri.parse(videoDataPath));
                    videoFiles.add(videoModel);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoFiles;
    }

    public static boolean isIapOke() {
        // The stored Boolean is unboxed on return, so a null result from get would throw a
        // NullPointerException.
        Boolean b = AdsManager.getInstance().get("IAP_OKE", Boolean.class);
        return b;
    }

    public static boolean isConfigFlagEnabled() {
        // Unboxed the same way as isIapOke, with the key taken from
        // AppConstants.keyBuyScreenMirror.
        Boolean b = AdsManager.getInstance().get(AppConstants.keyBuyScreenMirror, Boolean.class);
        return b;
    }
}
