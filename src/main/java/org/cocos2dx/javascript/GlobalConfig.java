/*
 * Serves the text of the config.json asset to the game's scripts once init has stored a context.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The configuration shared with the game's scripts: the JSON text of the asset config.json.
 */
public class GlobalConfig {

    private static final String CONFIG_FILE = "config.json";
    /**
     * Null until init runs, and getConfiguration dereferences it.
     */
    private static Context mContext;

    public static void init(Context context) {
        // Holding the application context keeps the static field from pinning the activity.
        mContext = context.getApplicationContext();
    }

    public static String getConfiguration() {
        try (InputStream in = mContext.getAssets().open(CONFIG_FILE)) {
            // The "\A" delimiter matches only at the start of input, so the first token is the
            // whole stream.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset yields an empty JSON object.
            return "{}";
        }
    }
}
