/*
 * A rating dialog with a star bar and cancel and rate buttons, which looks up its views by name
 * through AppHelper. Cancel closes it and tells the optional DismissCallback. Rate sends low
 * ratings to a feedback dialog and high ones to the app's store page, then records in stored
 * preferences that the user has rated; a zero rating only shows a toast. onCreate sizes the window
 * to full width and content height with a transparent background.
 */
package com.studio.main.ui.rate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.base.AppHelper;
import com.studio.main.base.BaseDialog;
import com.studio.main.callbacks.DismissCallback;
import com.studio.main.ui.dialog.FeedbackDialog;
import com.studio.main.utils.prefs.AdsManager;

/**
 * Rate Dialog
 */
public class RateDialog extends BaseDialog implements View.OnClickListener {
    private DismissCallback listener;
    private Button cancelButton, rateButton;
    private RatingBar ratingBar;
    /**
     * Starts at 5, and the change listener fires only on later changes, so tapping rate without
     * touching the stars goes to the store page.
     */
    private int rating = 5;
    private FeedbackDialog feedbackDialog;
    private Context context;

    public RateDialog(Context ctx) {
        super(ctx);

        this.context = ctx;
    }

    @Override
    protected void onInit() {

    }

    @Override
    protected void setupViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(true);
        this.setContentView(R.layout.dialog_rate);
        initViews();


    }

    private void initViews() {
        // Ids are resolved by name at run time, so the layout must name them btnCancel, btnRate
        // and ratingBar.
        cancelButton = findViewById(AppHelper.getViewId(context, "btnCancel"));
        rateButton = findViewById(AppHelper.getViewId(context, "btnRate"));
        ratingBar = findViewById(AppHelper.getViewId(context, "ratingBar"));
        cancelButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rate, boolean fromUser) {
                // Casting drops the fraction, so a half-star rating such as 3.5 becomes 3 and goes
                // to feedback.
                rating = (int) rate;
            }
        });

    }

    public void setDismissCallback(DismissCallback backListener) {
        this.listener = backListener;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            dismiss();
            // listener is optional; only the cancel path reports a dismissal to it.
            if (listener != null) {
                listener.onDismiss();
            }
        } else if (v == rateButton) {
            if (rating == 0) {
                AppHelper.showToast(context, context.getResources().getString(AppHelper.getStringId(context, "toast_rating")));
                return;
            } else if (rating == 1 || rating == 2 || rating == 3) {
                feedbackDialog = new FeedbackDialog(context);
                feedbackDialog.show();
                dismiss();
            } else if (rating == 4 || rating == 5) {
                // openStorePage receives the running app's own package name.
                AppHelper.openStorePage(context, context.getPackageName());
                dismiss();
            }
            // Set after every rate tap that gave a rating; the zero case returns before it.
            AdsManager.getInstance().put("RATED", true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
