package com.baidu.ocr.ui.util;

import android.content.Context;

import java.io.File;

/**
 * Each getter returns a fixed path under the app's private files dir, deleting any previous
 * capture first so callers always write a fresh image.
 */
public class FileUtil {
    public static File getIdCardSaveFile(Context context) {
        File file = new File(context.getFilesDir(), "idcard.jpg");
        // Delete result is ignored; if removal fails the old file stays and a writer would
        // overwrite it.
        if (file.exists()) {
            file.delete();
        }

        return file;
    }

    public static File getDrivelicSaveFile(Context context) {
        File file = new File(context.getFilesDir(), "drivelic.jpg");
        if (file.exists()) {
            file.delete();
        }

        return file;
    }

    public static File getQualificationSaveFile(Context context) {
        File file = new File(context.getFilesDir(), "qualification.jpg");
        if (file.exists()) {
            file.delete();
        }

        return file;
    }
}
