/*
 * Runs a video search against a remote search API and lists the results in a single column, and a
 * tap hands the result list and index to the host callbacks. search builds a fresh empty adapter
 * and sends one asynchronous HTTP request. The videos field is then filled from the JSON reply on
 * the network thread, and a post to the main thread hands the list to the adapter and hides the
 * progress bar. onViewCreated must run before search because it sets context, videos and the
 * views, and setCallback must be called before any tap, as nothing else sets callback.
 */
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistFragment extends BaseFragment implements ItemSelectListener {

    private RecyclerView resultsList;
    private TubeAdapter adapter;
    private ArrayList<TubeModel> videos;

    public String apiKey = "YOUR_YOUTUBE_API_KEY";
    /**
     * System property holding the base address of the search API, so a local server can stand in
     * for it.
     */
    public static final String BASE_URL_PROPERTY = "tube.search.base.url";
    private ProgressBar progressBar;
    private Context context;
    private ActivityCallbacks callback;
    /**
     * One shared instance, made lazily by getInstance and never cleared here, so later calls get
     * the same fragment.
     */
    private static PlaylistFragment instance;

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
        EventTracker.trackEvent(getActivity(), EventTracker.youtubeClickItem);
        hideKeyboard();
        // openMedia gets the whole videos list, the tapped index and an empty link list.
        callback.openMedia(4, new ArrayList<>(), position, videos);
    }

    @Override
    protected void initViews(View parent) {
        EventTracker.trackEvent(getActivity(), EventTracker.youtubeOncreate);
        progressBar = parent.findViewById(R.id.progressBar);
        resultsList = (RecyclerView) parent.findViewById(R.id.rcv_search);
    }

    public void search(String searchQuery) {
        EventTracker.trackEvent(getActivity(), EventTracker.youtubeSearch);
        // Each search starts from an empty adapter, so earlier results disappear as soon as a new
        // query is sent.
        adapter = new TubeAdapter(new ArrayList<TubeModel>(), context, this);
        resultsList.setLayoutManager(new GridLayoutManager(context, 1));
        resultsList.setAdapter(adapter);
        progressBar.setVisibility(View.VISIBLE);
        EventTracker.trackEvent(getActivity(), "click_search_youtube");
        OkHttpClient httpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        // The base comes from the system property when it is set, else the default address. The
        // query is percent-encoded, so cat videos becomes cat%20videos, and maxResults caps the
        // reply at 20 items.
        builder.url(System.getProperty(BASE_URL_PROPERTY, "https://www.googleapis.com") + "/youtube/v3/search?part=snippet&order=relevance&q=" + Uri.encode(searchQuery) + "&type=video&key=" + apiKey + "&maxResults=20");
        httpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the error is only printed; the list and the progress bar
                // are left unchanged.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // Only a successful status is parsed; any other status leaves the views as they
                // are.
                if (response.isSuccessful()) {
                    try {
                        // Cleared before parsing, so a JSON error partway through leaves it
                        // holding only the items read so far, and those are not shown.
                        videos.clear();
                        JSONObject object = new JSONObject(responseBody.string());
                        JSONArray items = object.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject videoObj = items.getJSONObject(i);
                            JSONObject snippet = videoObj.getJSONObject("snippet");
                            TubeModel video = new TubeModel();
                            // Each item must have id.videoId, snippet.channelTitle, snippet.title
                            // and snippet.thumbnails.medium.url. A missing key throws
                            // JSONException, and the catch below then only hides the progress bar.
                            video.setVideoId(videoObj.getJSONObject("id").getString("videoId"));
                            video.setVideoAuthor(snippet.getString("channelTitle"));
                            video.setVideoName(snippet.getString("title"));
                            video.setVideoThumb(snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url"));
                            videos.add(video);
                        }
                        DebugLog.getLogger().log("finish search : " + videos.size());
                        // Views and the adapter are changed only on the main thread, and only while
                        // the view is shown. updateList copies videos into the adapter's own list.
                        progressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                // stuff that updates ui
                                progressBar.setVisibility(View.GONE);
                                adapter.updateList(videos);
                                hideKeyboard();
                            }
                        });
                    } catch (JSONException e) {
                        progressBar.post(() -> progressBar.setVisibility(View.GONE));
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
        // getActivity must be non-null here; when no view has focus, the keyboard is left alone.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // A new list on each view creation; it is the list that every search clears and refills.
        videos = new ArrayList<>();
        initViews(view);
    }
}
