package com.studio.main.ui.tabs.photo;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.base.BaseFragment;
import com.studio.main.callbacks.ActivityCallbacks;
import com.studio.main.callbacks.ItemSelectListener;
import com.studio.main.models.PhotoOlModel;
import com.studio.main.utils.EventTracker;
import com.studio.main.utils.logging.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Online photo search: the typed text goes to an image search API, the results fill a
 * three-column grid, and a tap hands the whole result list and the tapped index to the host.
 */
public class PhotoSearchFragment extends BaseFragment implements ItemSelectListener {

    /**
     * System property holding the base address of the image search server, which answers GET
     * /images?q=text with a JSON array of photos, each {"imageURL": "..."}. No server is named in
     * the app, so without the property the search goes to a placeholder address and fails.
     */
    public static final String BASE_URL_PROPERTY = "photo.search.base.url";
    private RecyclerView resultsList;
    private ProgressBar progressBar;
    private ArrayList<PhotoOlModel> photos = new ArrayList<>();
    private ActivityCallbacks callback;
    /**
     * One static instance keeps the results and callback alive after its views are gone.
     */
    private static PhotoSearchFragment instance;

    /**
     * Lazily created and then shared, so the results and the callback persist across callers.
     */
    public static PhotoSearchFragment getInstance() {
        if (instance == null) {
            instance = new PhotoSearchFragment();
        }
        return instance;
    }

    /**
     * This must be set before a result is tapped, because onItemSelected calls the callback
     * without a null check.
     */
    public void setCallback(ActivityCallbacks callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_search;
    }

    @Override
    protected void initViews(View parent) {
        progressBar = parent.findViewById(R.id.progressBar);
        resultsList = parent.findViewById(R.id.rcv_photos);
        resultsList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The adapter is built over the current photos, so a rebuilt view shows the last results.
        resultsList.setAdapter(new PhotoAdapter(photos, getActivity(), this));
    }

    @Override
    public void onItemSelected(int position) {
        EventTracker.trackEvent(getActivity(), EventTracker.photoOnlineClickItem);
        // Mode 5 is the online photo mode of the player.
        callback.onPhotoSelected(5, photos, position);
    }

    /**
     * The view must exist. The old results stay until the new ones arrive; they are swapped in on
     * the main thread.
     */
    public void searchImages(String text) {
        EventTracker.trackEvent(getActivity(), EventTracker.photoOnlineSearch);
        // progressBar exists only after initViews, which is why the view must exist before this is
        // called.
        progressBar.setVisibility(View.VISIBLE);
        // Uri.encode percent-encodes the text, so "red car" is sent as q=red%20car, and & or #
        // cannot break the query.
        Request request = new Request.Builder()
                .url(System.getProperty(BASE_URL_PROPERTY, "https://image-search.invalid")
                        + "/images?q=" + Uri.encode(text))
                .build();
        // Searches are not cancelled when a new one starts, so the answer that arrives last fills
        // the grid.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // OkHttp calls this on its own thread, so the view change is posted to the main
                // thread.
                progressBar.post(() -> progressBar.setVisibility(View.GONE));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final ArrayList<PhotoOlModel> results = new ArrayList<>();
                try {
                    // A non-2xx answer leaves results empty, and the empty list still replaces the
                    // grid.
                    if (response.isSuccessful()) {
                        JSONArray items = new JSONArray(response.body().string());
                        for (int i = 0; i < items.length(); i++) {
                            // If an item has no imageURL, getString throws. The items read before
                            // it are kept and the rest are dropped.
                            results.add(new PhotoOlModel(items.getJSONObject(i).getString("imageURL")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the connection even when reading or parsing
                    // fails.
                    response.close();
                }
                DebugLog.getLogger().log("finish search images : " + results.size());
                resultsList.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // photos is reassigned rather than cleared, so the old adapter keeps the
                        // previous list and a new adapter is set.
                        photos = results;
                        resultsList.setAdapter(new PhotoAdapter(photos, getActivity(), PhotoSearchFragment.this));
                    }
                });
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        EventTracker.trackEvent(getActivity(), EventTracker.photoOnlineOncreate);
    }
}
