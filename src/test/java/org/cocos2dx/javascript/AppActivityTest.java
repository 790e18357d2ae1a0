/*
 * Robolectric tests that drive AppActivity through broadcasts and activity results and read the
 * scripts sent to the game through Bridge. They check that the activity forwards results to
 * ImageSwitcher, that the battery and network monitors turn broadcasts into answers of request
 * types 101 and 102, and that a stopped monitor sends nothing.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import org.cocos2dx.javascript.device.BatteryMonitor;
import org.cocos2dx.javascript.device.ImageSwitcher;
import org.cocos2dx.javascript.device.NetworkMonitor;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private AppActivity activity;

    @Before
    public void start() {
        // setup() runs onCreate, which binds the monitors and ImageSwitcher to this activity
        // before any test step.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void photoResultReachesImageSwitcher() throws Exception {
        // Request type 2 with zero crop size is accepted and starts a gallery pick for a result.
        assertEquals("true", ImageSwitcher.imageSwitcher("{\"requestType\":2,\"cropWidth\":0,\"cropHeight\":0}"));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A canceled pick, seen by ImageSwitcher only through the activity's forwarding, answers
        // type 104 with code "1".
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);

        JSONObject answer = Bridge.last();
        assertEquals(104, answer.getInt("requestType"));
        assertEquals("1", answer.getJSONObject("response").getString("code"));
    }

    @Test
    public void batteryLevelIsSentAsPercentage() throws Exception {
        BatteryMonitor.start();
        // Level 50 on a scale of 200 gives 50 * 100 / 200 = 25 percent.
        sendBattery(50, 200);
        BatteryMonitor.stop();

        assertEquals("{\"requestType\":101,\"response\":{\"battery\":25}}", Bridge.last().toString());
    }

    @Test
    public void batteryIgnoresBadExtrasAndStops() throws Exception {
        BatteryMonitor.start();
        // A zero scale would divide by zero, and this broadcast must produce no answer.
        sendBattery(50, 0);
        // Level -1 leaves out the level extra entirely.
        sendBattery(-1, 100);
        BatteryMonitor.stop();
        // After stop the broadcast is delivered but no longer handled.
        sendBattery(50, 100);

        assertEquals(0, Bridge.answers().size());
    }

    @Test
    public void networkTypeIsSent() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkMonitor.start();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are queued on the main looper, so the test idles it to deliver them before
        // stopping.
        shadowOf(Looper.getMainLooper()).idle();
        NetworkMonitor.stop();

        assertEquals("{\"requestType\":102,\"response\":{\"network\":\"wifi\"}}", Bridge.last().toString());
    }

    private void sendBattery(int level, int scale) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // -1 marks an intent with no level extra at all.
        if (level != -1) {
            intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        }
        intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
