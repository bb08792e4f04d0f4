package com.studio.main.skdads.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.skdads.ExceptionApplication;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

/**
 * Lets the hosting ExceptionApplication see the launch intent first, then closes itself if the
 * intent carries no crash config.
 */
public class CustomExceptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_exception);

        if (getApplication() instanceof ExceptionApplication){
            ((ExceptionApplication)getApplication()).forwardIntentData(getIntent());
        }
        Button restartButton = findViewById(R.id.restart_button);

        final CaocConfig crashReport = CustomActivityOnCrash.getConfigFromIntent(getIntent());

        if (crashReport == null) {
            finish();
            return;
        }

        View.OnClickListener listener;
        // The restart label and restart are used only when the restart button is enabled and a
        // restart activity is set. Otherwise the button keeps its layout text and closes the app.
        if (crashReport.isShowRestartButton() && crashReport.getRestartActivityClass() != null) {
            restartButton.setText(R.string.restart_app);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomActivityOnCrash.restartApplication(CustomExceptionActivity.this, crashReport);
                }
            };
        } else {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomActivityOnCrash.closeApplication(CustomExceptionActivity.this, crashReport);
                }
            };
        }

        restartButton.setOnClickListener(listener);
    }

    /**
     * Finishes whenever the screen is no longer visible, so the activity is never kept in the back
     * stack.
     */
    @Override
    protected void onStop(){
        super.onStop();
        finish();
    }
}
