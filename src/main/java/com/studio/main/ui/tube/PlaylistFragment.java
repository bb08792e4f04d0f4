package com.studio.main.ui.tube;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.base.BaseFragment;
import com.studio.main.callbacks.ActivityCallbacks;
import com.studio.main.callbacks.ItemSelectListener;
import com.studio.main.models.TubeModel;
import com.studio.main.utils.EventTracker;
import com.studio.main.utils.logging.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

import k.a0_2;
import k.c0;
import k.e0;
import k.f0;
import k.f_2;
import k.g_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search tab that fills a one-column list from the YouTube Data API search response.
 */
public class PlaylistFragment extends BaseFragment implements ItemSelectListener {

    private RecyclerView resultsList;
    private TubeAdapter adapter;
    private ArrayList<TubeModel> videos;

    public String apiKey = "YOUR_YOUTUBE_API_KEY";
    private ProgressBar progressBar;
    private Context context;
    private ActivityCallbacks callback;
    private static PlaylistFragment instance;

    /**
     * Lazily created and then shared, so videos, adapter and callback persist across every caller
     * that uses getInstance.
     */
    public static PlaylistFragment getInstance() {
        if (instance == null) {
            instance = new PlaylistFragment();
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_tube;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onItemClick(int position) {
        EventTracker.trackEvent(getLifecycleActivity(), EventTracker.youtubeClickItem);
        hideKeyboard();
        // The tapped position is not passed on: openMedia always gets the whole videos list, index
        // 0 and an empty link list.
        callback.openMedia(4, new ArrayList<>(), 0, videos);
    }

    @Override
    protected void initViews(View parent) {
        EventTracker.trackEvent(getLifecycleActivity(), EventTracker.youtubeOncreate);
        progressBar = parent.findViewById(R.id.progressBar);
        resultsList = (RecyclerView) parent.findViewById(R.id.rcv_search);
    }

    /**
     * Each search attaches a new, empty adapter, so the old results disappear before the response
     * arrives. resultsList, progressBar and context must already be set, which onViewCreated does.
     */
    public void searchVideos(String searchQuery) {
        String searchLog = "search " + searchQuery;
        EventTracker.trackEvent(getLifecycleActivity(), EventTracker.youtubeSearch);
        adapter = new TubeAdapter(new ArrayList<TubeModel>(), context, this);
        resultsList.setLayoutManager(new GridLayoutManager(context, 1));
        resultsList.setAdapter(adapter);
        progressBar.setVisibility(View.VISIBLE);
        EventTracker.trackEvent(getLifecycleActivity(), "click_search_youtube");
        a0_2 httpClient = new a0_2();
        c0.a builder = new c0.a();
        // Uri.encode keeps spaces and '&' in the query from breaking the parameters; "cat video"
        // becomes "cat%20video". At most 20 results are requested.
        builder.g("https://www.googleapis.com/youtube/v3/search?part=snippet&order=relevance&q=" + Uri.encode(searchQuery) + "&type=video&key=" + apiKey + "&maxResults=20");
        httpClient.u(builder.b()).f(new g_2() {
            @Override
            public void b(f_2 call, IOException e) {
                // On failure only the stack trace is printed; the progress bar stays visible.
                e.printStackTrace();
            }

            @Override
            public void a(f_2 call, e0 response) throws IOException {
                f0 responseBody = response.a();
                if (response.v()) {
                    try {
                        // The fragment's own videos list is refilled here, and the click handler
                        // later passes this same list to openMedia.
                        videos.clear();
                        JSONObject object = new JSONObject(responseBody.f());
                        JSONArray items = object.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject videoObj = items.getJSONObject(i);
                            JSONObject snippet = videoObj.getJSONObject("snippet");
                            TubeModel video = new TubeModel();
                            // An item without id.videoId, channelTitle, title or
                            // thumbnails.medium.url throws JSONException, which ends the whole
                            // parse. Items added before it stay in videos, but the adapter is not
                            // updated.
                            video.setVideoId(videoObj.getJSONObject("id").getString("videoId"));
                            video.setVideoAuthor(snippet.getString("channelTitle"));
                            video.setVideoName(snippet.getString("title"));
                            video.setVideoThumb(snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url"));
                            videos.add(video);
                        }
                        DebugLog.getLogger().log("finish search : " + videos.size());
                        // Views and the adapter are changed only on the main thread. updateList
                        // copies videos into the adapter's own list.
                        getLifecycleActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // stuff that updates ui
                                progressBar.setVisibility(View.GONE);
                                adapter.updateList(videos);
                                hideKeyboard();
                            }
                        });
                    } catch (JSONException e) {
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setCallback(ActivityCallbacks callback) {
        this.callback = callback;
    }

    public void hideKeyboard() {
        // Does nothing when no view has focus.
        View view = getLifecycleActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getLifecycleActivity();
        // Created here so that searches and clicks never find videos null.
        videos = new ArrayList<>();
        initViews(view);
    }
}
