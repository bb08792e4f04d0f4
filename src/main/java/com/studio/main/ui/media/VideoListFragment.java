/*
 * First page of the video screen: it scans the device for videos on a background task and shows
 * them in a three-column grid, passing a tap to the host activity with the full list and the
 * tapped index. The RecyclerView must be found before the task finishes, which onViewCreated
 * ensures by calling initViews before loadData. The host activity must implement
 * ActivityCallbacks, since onAttach casts to it.
 */
package com.studio.main.ui.media;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.base.BaseFragment;
import com.studio.main.callbacks.ActivityCallbacks;
import com.studio.main.callbacks.ItemSelectListener;
import com.studio.main.models.VideoModel;
import com.studio.main.utils.AppUtils;
import com.studio.main.utils.EventTracker;
import com.studio.main.utils.logging.DebugLog;

import java.util.ArrayList;

public class VideoListFragment extends BaseFragment {

    RecyclerView videoList;
    protected Context context;
    /**
     * Null until LoadVideosTask finishes; each load replaces it with the newly scanned list.
     */
    ArrayList<VideoModel> videos;
    ActivityCallbacks callback;
    VideoAdapter adapter;

    public VideoListFragment() {
    }

    /**
     * An instance made with the no-argument constructor instead, as when the system recreates the
     * fragment, takes both callback and context from the host in onAttach.
     */
    public VideoListFragment(ActivityCallbacks callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public static VideoListFragment newInstance(Context context, ActivityCallbacks callback) {
        return new VideoListFragment(callback, context);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        callback = (ActivityCallbacks) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    public void loadData() {
        // Each call starts a new scan on the shared pool rather than on the serial default
        // executor.
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void initViews(View parent) {
        videoList = parent.findViewById(R.id.rcv_videos);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadData();
        EventTracker.trackEvent(getActivity(), EventTracker.videoOncreateLoadAllVideo);
    }

    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread; only the field is written here, and the views are left to
            // onPostExecute.
            videos = AppUtils.queryVideoModels(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A new adapter for each load holds the list just scanned, so a tapped index points
            // into that same list.
            adapter = new VideoAdapter(context, videos, new ItemSelectListener() {
                @Override
                public void onItemClick(int position) {
                    DebugLog.getLogger().log("onItemClick videoTab1Adapter");
                    ArrayList<String> videoLinks = new ArrayList<>();
                    for (int i = 0; i < videos.size(); i++) {
                        videoLinks.add(videos.get(i).getVideoUri().toString());
                    }
                    EventTracker.trackEvent(getActivity(), EventTracker.videoClickItemVideo);
                    // The full VideoModel list and the tapped index are passed, not string links.
                    callback.openVideos(2, videos, position);
                }
            });
            videoList.setLayoutManager(new GridLayoutManager(context, 3));
            videoList.setAdapter(adapter);
        }
    }
}
