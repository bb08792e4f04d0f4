/*
 * A RelativeLayout with only the single-argument constructor, so LayoutInflater cannot create it
 * from XML.
 */
package com.studio.main.skdads.view;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdContainerLayout extends RelativeLayout {

    public AdContainerLayout(Context context) {
        super(context);
    }
}
