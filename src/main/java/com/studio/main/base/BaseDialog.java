package com.studio.main.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * onCreate runs onInit, then setupViews, where subclasses set their content view.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    protected abstract void onInit();

    protected abstract void setupViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onInit runs before setupViews, so anything it prepares is ready when the views are
        // built.
        onInit();
        setupViews();
    }
}
