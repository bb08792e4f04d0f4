/*
 * Lets fragments ask their host activity to switch screens or to start casting, handing over the
 * lists of media to show and the index to start from.
 */
package com.studio.main.callbacks;

import com.studio.main.models.AudioModel;
import com.studio.main.models.PhotoOlModel;
import com.studio.main.models.TubeModel;
import com.studio.main.models.VideoModel;

import java.util.ArrayList;

/**
 * Implemented by the host activity; the fragments call it to open screens and start casting.
 */
public interface ActivityCallbacks {

    void openPhoto();

    void openVideo();

    void openAudio();

    void openIptv();

    void openYoutube();

    void openPhotoOnline();

    void openScreenMirror();

    void openAlbumSongs(ArrayList<AudioModel> audioList);

    void openMedia(int screenModeId, ArrayList<String> fileList, int position, ArrayList<TubeModel> models);

    void openVideos(int screenModeId, ArrayList<VideoModel> videoList, int position);

    void openAlbum(ArrayList<String> paths);

    void onPhotoSelected(int screenModeId, ArrayList<PhotoOlModel> photoList, int position);
}
