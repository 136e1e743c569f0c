/*
 * Builds each of the four WeChat entry activities, in both the dalian and shanghai packages,
 * through Robolectric's create, start and resume, and checks that each has already called finish.
 */
package cn.com.talvonia.gsfw;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WeChat opens the wxapi activities; each closes and leaves the user in the app. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void eachEntryFinishes() {
        Class<?>[] entries = {
                cn.com.talvonia.gsfw.dalian.wxapi.WXEntryActivity.class,
                cn.com.talvonia.gsfw.dalian.wxapi.WXPayEntryActivity.class,
                cn.com.talvonia.gsfw.shanghai.wxapi.WXEntryActivity.class,
                cn.com.talvonia.gsfw.shanghai.wxapi.WXPayEntryActivity.class};
        for (Class<?> entry : entries) {
            // The class name is the assertion message, so a failure names the activity that stayed
            // open.
            assertTrue(entry.getName(), Robolectric.buildActivity(entry.asSubclass(Activity.class)).setup().get().isFinishing());
        }
    }
}
