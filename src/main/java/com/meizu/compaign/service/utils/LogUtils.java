/*
 * Every message goes to logcat, and while the debug flag is on it is also appended with a
 * timestamp to a file. The flag is kept in shared preferences and loaded into static fields by
 * initDebug, so file logging only starts once initDebug has run in the process. setDebug saves the
 * flag and then reloads it.
 */
package com.meizu.compaign.service.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具, DEBUG 打开时同时写入 files/compaign.log
 */
public class LogUtils {
    private static final String PREFS_NAME = "compaign_debug";
    private static final String DEBUG_KEY = "debug";
    private static boolean debug = false;
    /**
     * Stays null until initDebug runs, and logToFile checks it, so earlier calls only reach
     * logcat.
     */
    private static File logFile = null;

    public static void initDebug(Context context) {
        logFile = new File(context.getFilesDir(), "compaign.log");
        debug = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(DEBUG_KEY, false);
    }

    public static void setDebug(Context context, boolean isDebug) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the initDebug call right after already reads the new value.
        preferences.edit().putBoolean(DEBUG_KEY, isDebug).apply();
        initDebug(context);
    }

    public static void logToFile(String tag, String msg) {
        Log.d(tag, msg);
        if (!debug || logFile == null) {
            return;
        }
        // The true argument opens the file in append mode, keeping earlier lines. The file is
        // opened and closed on each call.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(getStringDate(System.currentTimeMillis()) + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e(tag, "写日志文件失败:" + e);
        }
    }

    public static String getStringDate(long time) {
        // A new formatter is made on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between callers.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }
}
