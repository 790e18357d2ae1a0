/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge, which is not part of this
 * project. There is no JavaScript engine here: the script is logged under TAG, so a run or a test
 * reads what the game's scripts would receive.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJSBridge";

    public static void evalString(String value) {
        Log.d(TAG, value);
    }
}
