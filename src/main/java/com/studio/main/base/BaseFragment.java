package com.studio.main.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Inflates getLayoutId() as the fragment's view. The hooks below are not called from here:
 * each subclass calls the ones it uses from its own onViewCreated.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected void loadData() {
    }

    protected void initViews(View parent) {
    }

    public void onDataReady() {
    }

    public void initRecycler(View rootView) {
    }

    public void bindViews(View view) {
    }
}
