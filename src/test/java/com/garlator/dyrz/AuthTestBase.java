/*
 * Shared set-up for the SDK tests. The first test starts the local auth server and points HTTPS at
 * it, and every test gets a fresh host activity and collects the SDK's answers through callback.
 * Because the SDK answers asynchronously, result, only and started drive Robolectric's main looper
 * and poll until an answer or a started screen appears, then check it. view finds widgets by their
 * visible text or hint, so tests press buttons and fill fields without resource ids.
 */
package com.garlator.dyrz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import authserver.AuthServer;

import com.garlator.dyrz.ui.DyrzHomeActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the SDK against the stand-in server (started once) as the demo apps of its data file. */
@RunWith(RobolectricTestRunner.class)
public abstract class AuthTestBase {
    protected static final String NAME = "张三";
    protected static final String ID_NO = "110101199003074514";
    protected static final String MOBILE = "13800138000";
    protected static final String BANK_NO = "6222020200112233445";
    protected static final String APP_KEY = resource("/authserver/demo-app.key");
    private static AuthServer server;

    /**
     * JUnit makes a new instance for each test, so each test sees only its own callbacks.
     */
    protected final List<DYRZResultBean> results = new ArrayList<DYRZResultBean>();
    protected final DYRZResult callback = new DYRZResult() {
        @Override
        public void dyrzResultCallBack(DYRZResultBean bean) {
            results.add(bean);
        }
    };
    protected Activity host;

    @Before
    public void startServer() throws Exception {
        // The server sits in a static field and starts only while that field is still null, so
        // later tests reuse it and the system properties it set.
        if (server == null) {
            server = AuthServer.startLocal();
        }
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected static DYRZSDK sdk(String appId) {
        return DYRZSDK.getInstance(appId, APP_KEY, DYRZSDK.BUILD_RELEASE);
    }

    protected DYRZResultBean result() throws InterruptedException {
        return only(results);
    }

    /** Runs the main looper until the one answer arrives. */
    protected static <T> T only(List<T> answers) throws InterruptedException {
        // Runs up to 2000 rounds of idling the main looper and sleeping 10 ms, about 20 seconds,
        // before asserting; the assertion also fails when two answers have already arrived.
        for (int i = 0; i < 2000 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    /** Runs the main looper until the SDK starts a screen, and opens it. */
    protected <T extends Activity> T started(Class<T> type) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 2000 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Sleeps only while nothing has started, so a found intent leaves the loop without
            // delay.
            Thread.sleep(intent == null ? 10 : 0);
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Robolectric records started intents instead of launching them, so the screen is built
        // here from the intent the SDK sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fills in the registered person's data on the home screen and chooses the carrier check. */
    protected static void chooseCarrierCheck(DyrzHomeActivity home) {
        ((EditText) view(home, "姓名")).setText(NAME);
        ((EditText) view(home, "身份证号")).setText(ID_NO);
        ((EditText) view(home, "手机号")).setText(MOBILE);
        ((Button) view(home, "运营商三要素")).performClick();
    }

    /** The view showing this text or hint. */
    protected static <T extends View> T view(View root, String text) {
        // Searches depth-first in child order: the first TextView, buttons and edit texts
        // included, whose text or hint equals text wins, and null means no match.
        if (root instanceof TextView && (text.equals(((TextView) root).getText().toString())
                || text.equals(String.valueOf(((TextView) root).getHint())))) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = view(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static <T extends View> T view(Activity activity, String text) {
        return view(activity.getWindow().getDecorView(), text);
    }

    protected static String resource(String name) {
        InputStream in = AuthTestBase.class.getResourceAsStream(name);
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource; trim drops a trailing newline.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
    }
}
