/*
 * First page of the photo screen: it shows every image path AppUtils finds on the phone in a
 * three-column grid and opens the tapped one through ActivityCallbacks.openMedia with the full
 * list. When loaded is false, loadPhotos runs the path query on the AsyncTask thread pool and
 * builds the adapter in onPostExecute on the main thread. Otherwise it rebuilds the grid at once
 * from the paths it already holds. onAttach takes the listener from the host activity.
 */
package com.studio.main.ui.photo;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.base.BaseCastFragment;
import com.studio.main.callbacks.ActivityCallbacks;
import com.studio.main.callbacks.ItemSelectListener;
import com.studio.main.utils.AppUtils;
import com.studio.main.utils.EventTracker;

import java.util.ArrayList;

public class PhonePhotoFragment extends BaseCastFragment {
    RecyclerView recyclerView;
    ImagePathAdapter adapter;
    ArrayList<String> photoPaths;
    private ProgressBar progressBar;
    protected Context context;
    boolean loaded = false;
    ActivityCallbacks listener;

    /**
     * Leaves context and listener unset until onAttach takes them from the host, as when the
     * system recreates the fragment.
     */
    public PhonePhotoFragment() {

    }

    public PhonePhotoFragment(Context context, ActivityCallbacks listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        loaded = false;
    }

    public static PhonePhotoFragment newInstance(Context context, ActivityCallbacks listener) {
        PhonePhotoFragment fragment = new PhonePhotoFragment(context, listener);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // This replaces any listener passed to the constructor with the host activity, which must
        // implement ActivityCallbacks or the cast throws.
        listener = (ActivityCallbacks) context;
    }

    private void openPhoto(int position, Activity activity) {
        EventTracker.trackEvent(getActivity(), EventTracker.photoClickItemPhoto);
        // The full phone list goes along with the tapped index, so the tenth cell opens index 9;
        // photoPaths is the same list the current adapter was built from.
        listener.openMedia(0, photoPaths, position, null);
    }

    public void loadPhotos() {
        // The spinner is shown on both branches and hidden after the adapter is set.
        progressBar.setVisibility(View.VISIBLE);

        if (!loaded) {
            // THREAD_POOL_EXECUTOR lets this query run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            new LoadPhotosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            adapter = new ImagePathAdapter(getContext(), photoPaths, new ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    openPhoto(position, getActivity());
                }
            });
            // Uses the context set in onAttach, while the task path uses getContext().
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }
    }

    private class LoadPhotosTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // This runs off the main thread and only assigns the field; all view work waits for
            // onPostExecute.
            photoPaths = AppUtils.queryImagePaths(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // The adapter and views are touched here rather than in doInBackground because
            // onPostExecute runs on the main thread.
            adapter = new ImagePathAdapter(getContext(), photoPaths, new ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    openPhoto(position, getActivity());
                }
            });
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }
    }

    public void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_photos);
        progressBar = view.findViewById(R.id.progressBar);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // bindViews goes first so that progressBar and recyclerView are set before loadPhotos uses
        // them.
        loadPhotos();

        EventTracker.trackEvent(getActivity(), EventTracker.photoOncreateLoadAllPhoto);

    }

}
