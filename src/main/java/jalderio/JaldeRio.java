/*
 * Bridges a Cordova call to the DYRZSDK authentication flow. execute reads credentials and a
 * transaction id, starts authentication on the current activity with this plugin as listener, and
 * keeps the callback context; the SDK later calls dyrzResultCallBack, which replies with code, msg
 * and token as a JSON string.
 */
package jalderio;

import com.garlator.dyrz.DYRZResult;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JaldeRio extends CordovaPlugin implements DYRZResult {
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Kept so the asynchronous result can be sent back to this caller.
        this.callbackContext = callbackContext;
        // Every action name is handled the same way; a missing key or non-JSON argument throws
        // JSONException to Cordova.
        String data = args.getString(0);
        JSONObject jsonObject = new JSONObject(data);
        String appID = jsonObject.getString("appID");
        String priKey = jsonObject.getString("priKey");
        String transactionId = jsonObject.getString("transactionId");
        DYRZSDK.getInstance(appID,priKey,DYRZSDK.BUILD_RELEASE).dyrzAuth(cordova.getActivity(), transactionId, this);
        // True only acknowledges the request; the outcome arrives later through
        // dyrzResultCallBack.
        return true;
    }

    @Override
    public void dyrzResultCallBack(DYRZResultBean bean) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code",bean.getCode());
            jsonObject.put("msg",bean.getMsg());
            jsonObject.put("token",bean.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as success even if a put failed, carrying only the fields added before it.
        callbackContext.success(jsonObject.toString());
    }
}
