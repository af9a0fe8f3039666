// Stand-in for XPopup's DrawerPopupView: content along the left edge, or the right one when the
// builder's popup position is Right.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;

public class DrawerPopupView extends BasePopupView {
    public DrawerPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getContentGravity() {
        return popupInfo.popupPosition == PopupPosition.Right ? Gravity.END : Gravity.START;
    }

    @Override
    protected void addContent(View content) {
        content.setLayoutParams(new LayoutParams((int) (getResources().getDisplayMetrics().widthPixels * 0.75f), LayoutParams.MATCH_PARENT));
        super.addContent(content);
    }
}
