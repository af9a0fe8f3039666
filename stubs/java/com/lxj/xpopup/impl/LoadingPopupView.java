// Stand-in for XPopup's LoadingPopupView: a spinner with a title, built in code.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

public class LoadingPopupView extends CenterPopupView {
    private final TextView titleView;

    public LoadingPopupView(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        LinearLayout box = new LinearLayout(context);
        box.setBackgroundColor(0xFFFFFFFF);
        box.setPadding(40, 40, 40, 40);
        box.addView(new ProgressBar(context));
        box.addView(titleView);
        box.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addContent(box);
    }

    public LoadingPopupView setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }
}
