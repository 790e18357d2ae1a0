/*
 * Receives WeChat payment results. As in the login entry, onCreate reads the AppID from the game
 * configuration and passes the launching intent to the SDK. onNewIntent does the same for intents
 * delivered to an existing instance. onResp forwards only pay responses, as requestType 4 with the
 * SDK errCode, to cc.InterfaceManager.handleResponse on the GL thread, and then finishes.
 */
package shanghai.xnnetwork.games.xnfishgames.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.GlobalConfig;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			JSONObject configuration = new JSONObject(GlobalConfig.getConfiguration());
			JSONObject wxconfig = configuration.getJSONObject("sdk").getJSONObject("SDKWeixin_android");

			Log.d("WXPayEntryActivityLog", "SDKWeixin_android : wxconfig.getString(\"AppID\") > " + wxconfig.getString("AppID"));

			wxApi = WXAPIFactory.createWXAPI(this, wxconfig.getString("AppID"), true);
			wxApi.handleIntent(getIntent(), this);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent. handleIntent uses the wxApi that
		// onCreate created.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		Log.d("WXPayEntryActivityLog", "OnPayFinished : type > " + resp.getType()
				+ ", errCode > " + resp.errCode + ", errStr > " + resp.errStr
				+ ",\r\ntransaction > " + resp.transaction + ", openId > " + resp.openId);

		// Responses of any other type are only logged, and the activity is not finished.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) { // 支付请求结果返回

			// The errCode is sent unchanged, so the JavaScript side decides what each value means.
			int code = resp.errCode;

			Log.d("WXPayEntryActivityLog", "onPayFinish, errCode = " + code);
			try {
				JSONObject json = new JSONObject();
				json.put("sdkName", "SDKWeixin_android");
				json.put("requestType", 4);
				JSONObject response = new JSONObject();
				response.put("code", code);
				json.put("response", response);
				final String data = json.toString();

				Log.d("WXPayEntryActivityLog", "call javascript data "
						+ data);

				// The JavaScript bridge must be called on the GL thread, so the call is queued
				// there.
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge
								.evalString("cc.InterfaceManager.handleResponse('"
										+ data + "')");
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs for every pay response, even when building the JSON failed.
			finish();
		}
	}
}
