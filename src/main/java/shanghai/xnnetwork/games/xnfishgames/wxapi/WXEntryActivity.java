/*
 * Receives WeChat SDK callbacks for login and sharing. onCreate reads the WeChat AppID from the
 * game's JSON configuration and hands the launching intent to the SDK, which calls back onReq or
 * onResp on this activity. onResp packs the result into a JSON message, passes it to the
 * JavaScript handler cc.InterfaceManager.handleResponse on the Cocos GL thread, and then closes
 * the activity.
 */
package shanghai.xnnetwork.games.xnfishgames.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.GlobalConfig;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONObject configuration = new JSONObject(
                    GlobalConfig.getConfiguration());
            // The configuration must hold sdk.SDKWeixin_android.AppID. A missing key throws
            // JSONException here, which skips handleIntent, so no callback runs.
            JSONObject wxconfig = configuration.getJSONObject("sdk")
                    .getJSONObject("SDKWeixin_android");

            wxApi = WXAPIFactory.createWXAPI(this, wxconfig.getString("AppID"), true);
            // The SDK parses the reply carried by the intent and calls this activity's onReq or
            // onResp.
            wxApi.handleIntent(getIntent(), this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("WXEntryActivityLog", "onResp: " + "错误码: " + baseResp.errCode + "["
                + baseResp.errStr + "], respType: " + baseResp.getType());
        try {
            JSONObject json = new JSONObject();
            json.put("sdkName", "SDKWeixin_android");
            JSONObject response = new JSONObject();
            // Login replies carry requestType 1 and the authorization code string. Share replies
            // carry requestType 5 and the numeric errCode. Any other type gets no requestType and
            // an empty response object. For example, a share reply with errCode 0 becomes
            // {"sdkName":"SDKWeixin_android","requestType":5,"response":{"code":0}}.
            if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                json.put("requestType", 1);
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                response.put("code", resp.code);
            } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                json.put("requestType", 5);
                response.put("code", baseResp.errCode);
            }
            json.put("response", response);
            final String data = json.toString();

            Log.d("WXEntryActivityLog", "call cc.InterfaceManager.handleResponse data: " + data);

            // Escape for embedding inside a single-quoted JavaScript string literal
            final String escapedData = data.replace("\\", "\\\\").replace("'", "\\'");

            // The JavaScript engine must be called on the GL thread. The call is only queued, so
            // finish() below does not wait for it.
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.InterfaceManager.handleResponse('" + escapedData + "')");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after both a successful post and a JSON failure.
        finish();
    }
}
