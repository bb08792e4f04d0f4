/*
 * Shows a full-screen update prompt built from the dialog_new_version layout, with the given title
 * and message. The update button opens url through LinkHelper and then dismisses the dialog. The
 * force flag decides whether the exit area is shown and whether back or an outside touch can close
 * the dialog.
 */
package com.studio.main.skdads.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htbstudio.casttotv.smartview.mirrorcast.R;

public class UpdateDialog {

    public static void show(Activity activity, String title,String message,int force,final String url){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_version);
        LinearLayout llCancel = dialog.findViewById(R.id.llExit);
        // Only the value 1 forces the update. With it the dialog cannot be cancelled and the exit
        // area is hidden, so the update button is the only way to close it. Any other value, such
        // as 0 or 2, allows leaving.
        if (force == 1){
            dialog.setCancelable(false);
            llCancel.setVisibility(View.GONE);
        }else {
            dialog.setCancelable(true);
            llCancel.setVisibility(View.VISIBLE);
        }
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        Button btnUpdate = dialog.findViewById(R.id.btnUpdate);
        tvTitle.setText(title);
        tvMessage.setText(message);
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkHelper.openLink(activity, url);
                dialog.dismiss();
            }
        });
        // Filling the screen with a transparent background lets the layout draw its own frame;
        // both window changes are made before show.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        ErrorLogger.log("check update 4 ");
    }
}
