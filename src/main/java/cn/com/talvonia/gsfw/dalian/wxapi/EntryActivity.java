/*
 * Finishes as soon as it is created, so a launch of this entry returns straight to the screen
 * below it.
 */
package cn.com.talvonia.gsfw.dalian.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信回调入口：微信打开后即关闭，回到应用
 */
public class EntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
