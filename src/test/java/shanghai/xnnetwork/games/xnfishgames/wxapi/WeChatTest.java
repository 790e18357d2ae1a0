/*
 * Robolectric tests of the WeChat callback screens. Each builds the screen, hands it an SDK reply
 * through onResp and checks the answer logged for the game's scripts and whether the screen
 * finished. Login sends its code as a string under request type 1, and share sends its error code
 * under type 5. Pay sends its error code under type 4, and a reply of another kind neither answers
 * nor closes the pay screen.
 */
package shanghai.xnnetwork.games.xnfishgames.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Bridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    @Before
    public void start() {
        // Creating AppActivity gives GlobalConfig its context before the WeChat screens read the
        // configuration.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void loginCodeIsSent() throws Exception {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-code-1";

        // A login reply with a code answers request type 1 and closes the screen.
        activity.onResp(resp);

        assertEquals("{\"sdkName\":\"SDKWeixin_android\",\"requestType\":1,\"response\":{\"code\":\"auth-code-1\"}}",
                Bridge.last().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareErrCodeIsSent() throws Exception {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL;

        // User cancel is error code -2, passed through unchanged as a number under request type 5.
        activity.onResp(resp);

        JSONObject answer = Bridge.last();
        assertEquals(5, answer.getInt("requestType"));
        assertEquals(-2, answer.getJSONObject("response").getInt("code"));
    }

    @Test
    public void payErrCodeIsSentOtherRepliesLeaveItOpen() throws Exception {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // the AppID was read from the shared configuration
        assertTrue(ShadowLog.getLogsForTag("WXPayEntryActivityLog").get(0).msg.endsWith("> wx0000000000000000"));
        // An auth reply reaching the pay screen is not a pay result: it sends nothing and the
        // screen stays open.
        activity.onResp(new SendAuth.Resp());
        assertEquals(0, Bridge.answers().size());
        assertFalse(activity.isFinishing());

        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_OK;
        // ERR_OK is 0, so the pay answer carries the number 0 under request type 4, and the screen
        // finishes.
        activity.onResp(resp);

        assertEquals("{\"sdkName\":\"SDKWeixin_android\",\"requestType\":4,\"response\":{\"code\":0}}",
                Bridge.last().toString());
        assertTrue(activity.isFinishing());
    }
}
