/*
 * Calls the Cordova plugin's dyrzAuth action with one JSON string argument and records every
 * message the plugin sends to its callback context. A home-screen carrier check should give one
 * answer with code 0 and a token, a missing transaction id should throw from execute, and an empty
 * one should answer code 2.
 */
package jalderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import androidx.appcompat.app.AppCompatActivity;

import com.garlator.dyrz.AuthTestBase;
import com.garlator.dyrz.ui.DyrzHomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The Cordova plugin, joined and called as the Cordova host does. */
public class JaldeRioTest extends AuthTestBase {
    private final List<String> answers = new ArrayList<String>();

    private void execute(String args) throws JSONException {
        JaldeRio plugin = new JaldeRio();
        // Each call gets a new plugin and a CordovaInterfaceImpl over an activity that is built
        // but not set up, with null for the web view and the preferences.
        plugin.privateInitialize("JaldeRio", new CordovaInterfaceImpl(Robolectric.buildActivity(AppCompatActivity.class).get()), null, null);
        plugin.execute("dyrzAuth", new JSONArray().put(args), new CallbackContext("JaldeRio1", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                // Keeps each result's message string, which the tests parse as JSON after only has
                // checked there is exactly one.
                answers.add(pluginResult.getStrMessage());
            }
        });
    }

    @Test
    public void carrierCheckOnTheHomeScreenAnswersAToken() throws Exception {
        execute("{\"appID\":\"demo\",\"priKey\":\"" + APP_KEY + "\",\"transactionId\":\"c-1\"}");
        chooseCarrierCheck(started(DyrzHomeActivity.class));
        JSONObject answer = new JSONObject(only(answers));
        assertEquals("0", answer.getString("code"));
        assertFalse(answer.getString("token").isEmpty());
    }

    @Test
    public void missingTransactionIdThrows() {
        // The JSONException comes out of execute itself, before any answer is sent.
        assertThrows(JSONException.class, () -> execute("{\"appID\":\"demo\",\"priKey\":\"" + APP_KEY + "\"}"));
    }

    @Test
    public void emptyTransactionIdAnswersAParameterError() throws Exception {
        execute("{\"appID\":\"demo\",\"priKey\":\"" + APP_KEY + "\",\"transactionId\":\"\"}");
        assertEquals("2", new JSONObject(only(answers)).getString("code"));
    }
}
