/*
 * Feedback dialog. setupViews inflates the dialog_feedback layout, found by name through
 * AppHelper, and routes the send button and the exit area to onClick. Sending does nothing when
 * the text is empty. Otherwise it appends a signature string and the app's version code, passes
 * the result to AppHelper.sendEmail, shows a thank-you toast and dismisses. onCreate then gives
 * the window a transparent background, a style animation and full width.
 */
package com.studio.main.ui.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.base.AppHelper;
import com.studio.main.base.BaseDialog;

public class FeedbackDialog extends BaseDialog implements View.OnClickListener {

    private EditText edtFeedback;
    /**
     * Application context, used for resources, the package manager, the email and the toast.
     */
    private Context applicationContext;
    private ImageView btnSend;
    private LinearLayout exitArea;


    public FeedbackDialog(Context context) {
        super(context);
        applicationContext = context.getApplicationContext();
    }

    @Override
    protected void onInit() {
    	
    }

    @Override
    protected void setupViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        // The layout is resolved by name at run time but its views by R ids, so it must contain
        // llExit, edtFeedback and btnSendFeedback, or the listener setup fails on a null view.
        setContentView(AppHelper.getLayoutId(applicationContext, "dialog_feedback"));
        exitArea = (LinearLayout) findViewById(R.id.llExit);
        edtFeedback = (EditText) findViewById(R.id.edtFeedback);
        btnSend = (ImageView) findViewById(R.id.btnSendFeedback);
        btnSend.setOnClickListener(this);
        exitArea.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
    	 // Compares identity with the stored views, so clicks from any other view are ignored.
    	 if (view == btnSend) {
             // Only an exactly empty text is rejected; text made only of whitespace is still sent.
             if(edtFeedback.getText().toString().isEmpty()){
             	return;
             }
             PackageInfo packageinfo = null;
             try {
                 packageinfo =    applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
             } catch (PackageManager.NameNotFoundException e) {
                  e.printStackTrace();
             }     int versionCode = 0;
             // versionCode stays 0 if the package info could not be read.
             if(packageinfo != null){
                 versionCode = packageinfo.versionCode;
             }
             // The body is the typed text, then the rate_content_sign string, then the version
             // code with no separator. For example, "Hi" with version 12 gives "Hi", the
             // signature, then "12".
             AppHelper.sendEmail(applicationContext, "feedback@mail.example", edtFeedback.getText().toString()+applicationContext.getResources().getString(AppHelper.getStringId(applicationContext, "rate_content_sign"))+versionCode);
             Toast.makeText(applicationContext, applicationContext.getResources().getString(R.string.thank_share), Toast.LENGTH_SHORT).show();
             dismiss();
         } else if (view == exitArea) {
        	 dismiss();
         }
			
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // The window changes come after super.onCreate, which runs setupViews.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
