/*
 * Forwards connectivity changes from Android broadcasts to the JavaScript side of a Cocos2d-x
 * game. init stores the Context in a static field, and start must come after it because it
 * registers one shared receiver for CONNECTIVITY_ACTION through that Context; stop unregisters it.
 * Each broadcast reads the current network type through DeviceUtil.getNetworkType, wraps it in a
 * JSON message with requestType 102 and hands it to cc.InterfaceManager.handleResponse on the GL
 * thread. All state is static, so the getInstance object only serves init and getContext.
 */
package org.cocos2dx.javascript.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import org.cocos2dx.javascript.toolkit.DeviceUtil;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMonitor {

    private static final String TAG = "NetworkMonitorLog";
    private static NetworkMonitor instance;
    private static BroadcastReceiver broadcastReceiver;
    private static Context mActivity;


    public static NetworkMonitor getInstance()
    {
        if (instance == null){
            instance = new NetworkMonitor();
        }
        return instance;
    }

    public static String start(){
        // A non-null receiver means one is already registered, so repeated start calls do nothing.
        if (broadcastReceiver == null){
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                        return;
                    }
                    try {
                        final JSONObject jsonObject = new JSONObject();
                        jsonObject.put("requestType", 102);
                        //send response
                        final JSONObject response = new JSONObject();
                        // The network type is read from the stored context when the broadcast
                        // arrives, not taken from the intent's extras.
                        response.put("network", DeviceUtil.getNetworkType(mActivity));
                        jsonObject.put("response", response);
                        final String jsonString = jsonObject.toString();
                        Log.d(TAG, "call js data: " + jsonString);
                        // The script is posted to the GL thread rather than evaluated from the
                        // receiver's callback thread.
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                String jsString = "cc.InterfaceManager.handleResponse('"
                                        + jsonString + "')";
                                Cocos2dxJavascriptJavaBridge.evalString(jsString);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mActivity.registerReceiver(broadcastReceiver, intentFilter);
        }
        return "true";
    }

    public static String stop(){
        if (broadcastReceiver != null) {
            mActivity.unregisterReceiver(broadcastReceiver);
            // Clearing the field lets a later start register a fresh receiver.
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
