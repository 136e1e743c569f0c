/*
 * The Cordova host's part, played in one short example under Robolectric: it starts the stand-in
 * authentication server (proxy and server certificate set to it), joins the JaldeRio plugin to a
 * CordovaInterface, calls execute as the web side would, chooses the carrier check on the SDK's
 * home screen with a registered person's data, and prints the JSON answer {code, msg, token}.
 * Run: mvn -B -q test -Dtest=CordovaExample
 */
import androidx.appcompat.app.AppCompatActivity;

import com.garlator.dyrz.AuthTestBase;
import com.garlator.dyrz.ui.DyrzHomeActivity;

import jalderio.JaldeRio;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Drives the JaldeRio plugin the way a Cordova web page would. The plugin is bound to a
 * CordovaInterfaceImpl built over a Robolectric activity, and execute is called with "dyrzAuth"
 * and one JSON string of app settings. A check is then picked on the SDK's home screen. Every
 * PluginResult the plugin sends is captured as text instead of reaching a web view, and the
 * collected answer is printed.
 */
public class CordovaExample extends AuthTestBase {

    @Test
    public void run() throws Exception {
        final List<String> answers = new ArrayList<String>();
        JaldeRio plugin = new JaldeRio();
        plugin.privateInitialize("JaldeRio", new CordovaInterfaceImpl(Robolectric.buildActivity(AppCompatActivity.class).get()), null, null);
        JSONObject args = new JSONObject().put("appID", "demo").put("priKey", APP_KEY).put("transactionId", "example-1");
        // The settings travel as one JSON string in the array's first slot, not as a nested
        // object. The callback context has no web view, which works because sendPluginResult is
        // overridden and never forwards.
        plugin.execute("dyrzAuth", new JSONArray().put(args.toString()), new CallbackContext("JaldeRio1", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                // Only the message text is kept; the result's status and keep-callback flag are
                // dropped.
                answers.add(pluginResult.getStrMessage());
            }
        });
        chooseCarrierCheck(started(DyrzHomeActivity.class));
        System.out.println(only(answers));
    }
}
