/*
 * Wires the battery, network and image helpers and the shared configuration to this activity as it
 * is created, then forwards activity results to the image helper so that camera, gallery and crop
 * replies reach it.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.javascript.device.BatteryMonitor;
import org.cocos2dx.javascript.device.ImageSwitcher;
import org.cocos2dx.javascript.device.NetworkMonitor;

/**
 * The launcher: hands itself to the device classes and to GlobalConfig, and passes photo results
 * on to ImageSwitcher.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BatteryMonitor.getInstance().init(this);
        NetworkMonitor.getInstance().init(this);
        ImageSwitcher.getInstance().init(this);
        // GlobalConfig.getConfiguration reads through the context stored here, so this call must
        // come before any reader; the WeChat tests build this activity first for that reason.
        GlobalConfig.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to ImageSwitcher, whatever its request code.
        ImageSwitcher.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
