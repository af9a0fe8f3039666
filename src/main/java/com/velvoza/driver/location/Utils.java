/*
 * The close intent carries only the action, with no package or component, so delivery rests on the
 * action filter NotiService registers.
 */
package com.velvoza.driver.location;

import android.content.Intent;

public class Utils {

    public static final String CLOSE_BRODECAST_INTENT_ACTION_NAME = "com.velvoza.driver.location.CLOSE";

    /**
     * 关闭定位服务的广播，NotiService 收到后停止自身
     */
    public static Intent getCloseBrodecastIntent() {
        return new Intent(CLOSE_BRODECAST_INTENT_ACTION_NAME);
    }
}
