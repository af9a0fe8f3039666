package com.baidu.ocr.ui.util;

import android.content.Context;

import java.io.File;

/**
 * Each getter returns a fixed path under the app's private files dir; the camera overwrites it with
 * each capture, and the screens read the capture back from the same path.
 */
public class FileUtil {
    public static File getIdCardSaveFile(Context context) {
        return new File(context.getFilesDir(), "idcard.jpg");
    }

    public static File getDrivelicSaveFile(Context context) {
        return new File(context.getFilesDir(), "drivelic.jpg");
    }

    public static File getQualificationSaveFile(Context context) {
        return new File(context.getFilesDir(), "qualification.jpg");
    }
}
