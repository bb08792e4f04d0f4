/*
 * Shows a three-column grid of videos and forwards a tap to the host activity. The videos come
 * either from link strings given at construction or from a scan of the device. With links, the
 * constructor turns each one into a VideoModel and sets preloaded; without them, loadData starts
 * ScanVideosTask, which replaces the videos field off the main thread and builds the grid in
 * onPostExecute. onViewCreated also builds an adapter over the current list, and its taps call
 * openVideos, while the adapters built in loadData and in the scan task call openMedia with each
 * video's Uri as a string. The fragment stays registered on the default EventBus from onCreate
 * until onDestroy.
 */
package com.studio.main.ui.media;

import android.content.Context;
import android.net.Uri;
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
import com.studio.main.models.MessageEvent;
import com.studio.main.models.VideoModel;
import com.studio.main.utils.AppUtils;
import com.studio.main.utils.EventTracker;
import com.studio.main.utils.logging.DebugLog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LinkFragment extends BaseFragment {

    RecyclerView videoList;
    Context context;
    VideoAdapter adapter;
    ArrayList<VideoModel> videos = new ArrayList<>();
    ActivityCallbacks callback;
    // true when the videos were passed in instead of scanned from the device
    boolean preloaded;

    /**
     * Leaves videos empty and preloaded false, so loadData will scan the device; onAttach takes
     * context and callback from the host.
     */
    public LinkFragment() {
    }

    /**
     * Each link becomes one VideoModel with only its Uri set, in the same order, so link i is grid
     * item i; links must not be null.
     */
    public LinkFragment(Context context, ActivityCallbacks callback, ArrayList<String> links) {
        this.context = context;
        this.callback = callback;
        videos = new ArrayList<>();
        preloaded = true;
        for (int i = 0; i < links.size(); i++) {
            DebugLog.getLogger().log("add to list video details : " + links.get(i));
            VideoModel videoModel = new VideoModel();
            videoModel.setVideoUri(Uri.parse(links.get(i)));
            videos.add(videoModel);
        }
    }

    public static LinkFragment newInstance(Context context, ArrayList<String> links, ActivityCallbacks callback) {
        return new LinkFragment(context, callback, links);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement ActivityCallbacks or this cast throws; it replaces any
        // callback given to the constructor.
        callback = (ActivityCallbacks) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    public void loadData() {
        DebugLog.getLogger().log("is details album : " + preloaded);
        if (!preloaded) {
            // THREAD_POOL_EXECUTOR lets the scan run alongside other AsyncTasks instead of queuing
            // behind them on the default serial executor.
            new ScanVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            adapter = new VideoAdapter(context, videos, new ItemSelectListener() {
                @Override
                public void onItemClick(int position) {
                    DebugLog.getLogger().log("onItemClick videoTab1Adapter");
                    // The tapped position indexes this same list, so the links are built in grid
                    // order: for three videos and a tap on the second, openMedia gets three
                    // strings and index 1.
                    ArrayList<String> videoLinks = new ArrayList<>();
                    for (int i = 0; i < videos.size(); i++) {
                        videoLinks.add(videos.get(i).getVideoUri().toString());
                    }
                    EventTracker.trackEvent(getActivity(), EventTracker.videoClickItemDetailVideo);
                    callback.openMedia(2, videoLinks, position, null);
                }
            });
            videoList.setLayoutManager(new GridLayoutManager(context, 3));
            videoList.setAdapter(adapter);
        }
    }

    @Override
    public void initViews(View parent) {
        videoList = parent.findViewById(R.id.rcv_videos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // This handler passes the whole VideoModel list with the index rather than string links.
        adapter = new VideoAdapter(context, videos, new ItemSelectListener() {
            @Override
            public void onItemClick(int position) {
                DebugLog.getLogger().log("onItemClick videoTab1Adapter");
                ArrayList<String> videoLinks = new ArrayList<>();
                for (int i = 0; i < videos.size(); i++) {
                    videoLinks.add(videos.get(i).getVideoUri().toString());
                }
                EventTracker.trackEvent(getActivity(), EventTracker.videoClickItemDetailVideo);
                callback.openVideos(2, videos, position);
            }
        });
        videoList.setLayoutManager(new GridLayoutManager(context, 3));
        videoList.setAdapter(adapter);
        EventTracker.trackEvent(getActivity(), EventTracker.videoOncreateLoadDetailVideo);
    }

    private class ScanVideosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a pool thread and only swaps the field; the views are touched afterwards in
            // onPostExecute, which runs on the main thread.
            videos = AppUtils.queryVideoModels(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter = new VideoAdapter(context, videos, new ItemSelectListener() {
                @Override
                public void onItemClick(int position) {
                    DebugLog.getLogger().log("onItemClick videoTab1Adapter");
                    ArrayList<String> videoLinks = new ArrayList<>();
                    for (int i = 0; i < videos.size(); i++) {
                        videoLinks.add(videos.get(i).getVideoUri().toString());
                    }
                    EventTracker.trackEvent(getActivity(), EventTracker.videoClickItemDetailVideo);
                    callback.openMedia(2, videoLinks, position, null);
                }
            });
            // videoList must already be set by initViews, which onViewCreated calls before this
            // task can finish.
            videoList.setLayoutManager(new GridLayoutManager(context, 3));
            videoList.setAdapter(adapter);
        }
    }
}
