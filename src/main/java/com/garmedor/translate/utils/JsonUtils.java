/*
 * Holds one shared Gson instance for callers to use directly.
 */
package com.garmedor.translate.utils;

import com.google.gson.Gson;

/**
 * One Gson for the app.
 */
public class JsonUtils {
    public static final Gson gson = new Gson();
}
