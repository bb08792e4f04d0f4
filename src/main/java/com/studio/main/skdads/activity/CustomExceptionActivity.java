package com.studio.main.skdads.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.skdads.ExceptionApplication;

/**
 * Lets the hosting ExceptionApplication see the launch intent first, then closes itself if v()
 * returns null for that intent.
 */
public class CustomExceptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_exception);

        if (getApplication() instanceof ExceptionApplication){
            ((ExceptionApplication)getApplication()).forwardIntentData(getIntent());
        }
        Button restartButton = (Button) findViewById(R.id.restart_button);

        final d.a.a.h.a crashReport = d.a.a.a.v(getIntent());

        if (crashReport == null) {
            finish();
            return;
        }

        View.OnClickListener listener;
        // The restart label and J() are used only when I() is true and E() is non-null. Otherwise
        // the button keeps its layout text and calls q().
        if (crashReport.I() && crashReport.E() != null) {
            restartButton.setText(R.string.restart_app);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.a.a.a.J(CustomExceptionActivity.this, crashReport);
                }
            };
        } else {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.a.a.a.q(CustomExceptionActivity.this, crashReport);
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
