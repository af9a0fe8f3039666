/*
 * Parses JSON into the given class with one shared Gson. Malformed JSON makes Gson throw rather
 * than return null.
 */
package com.velvoza.driver.util;

import android.text.TextUtils;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * An empty or null string gives null.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, clazz);
    }
}
