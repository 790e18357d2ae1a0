/*
 * Forwards battery level changes from Android broadcasts to the JavaScript side of a Cocos2d-x
 * game. init stores the Context in a static field, and start must come after it because it
 * registers the single shared receiver through that Context; stop unregisters it. Each battery
 * broadcast becomes a percentage, is wrapped in a JSON message with requestType 101 and is handed
 * to cc.InterfaceManager.handleResponse on the GL thread. All state is static, so the instance
 * from getInstance only serves init and getContext.
 */
package org.cocos2dx.javascript.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class BatteryMonitor {

    private static final String TAG = "BatteryMonitorLog";
    private static BatteryMonitor instance;
    private static BroadcastReceiver broadcastReceiver;
    private static Context mActivity;


    public static BatteryMonitor getInstance()
    {
        if (instance == null){
            instance = new BatteryMonitor();
        }
        return instance;
    }

    public static String start(){
        // A non-null receiver means one is already registered, so repeated start calls do nothing
        // and only one receiver is ever active.
        if (broadcastReceiver == null){
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (!action.equals(Intent.ACTION_BATTERY_CHANGED)){
                        return;
                    }
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    // Broadcasts missing either extra are dropped, and a zero scale is rejected so
                    // the division below cannot divide by zero.
                    if (level == -1 || scale == -1 || scale == 0) {
                        return;
                    }
                    // Multiplying before dividing keeps integer precision: level 37 and scale 50
                    // give 3700 / 50 = 74, while dividing first would give 0.
                    final int percentage = level * 100 / scale;
                    try {
                        final JSONObject jsonObject = new JSONObject();
                        jsonObject.put("requestType", 101);
                        //send response
                        final JSONObject response = new JSONObject();
                        response.put("battery", percentage);
                        jsonObject.put("response", response);
                        final String jsonString = jsonObject.toString();
                        Log.d(TAG, "call js data: " + jsonString);
                        // The script is posted to the GL thread instead of being evaluated from
                        // the receiver's callback thread.
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                String jsString = "cc.InterfaceManager.handleResponse('" + jsonString + "')";
                                Cocos2dxJavascriptJavaBridge.evalString(jsString);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // level right away as well as later changes.
            mActivity.registerReceiver(broadcastReceiver, intentFilter);
        }
        return "true";
    }

    public static String stop(){
        if (broadcastReceiver != null) {
            mActivity.unregisterReceiver(broadcastReceiver);
            // Clearing the field lets a later start build and register a fresh receiver.
            broadcastReceiver = null;
        }
        return "true";
    }

    public Context getContext() {
        return mActivity;
    }

    public void init(Context context) {
        mActivity = context;
    }
}
