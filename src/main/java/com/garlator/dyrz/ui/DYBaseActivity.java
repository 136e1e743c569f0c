/*
 * Base for the SDK's screens. Each instance registers with ActivityManager on create and leaves it
 * on destroy, builds its UI in one vertical LinearLayout, and turns the back key into cancel.
 * Subclasses set mAuthType so the cancel is reported under the right type. They add views through
 * the helpers, which append in call order.
 */
package com.garlator.dyrz.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.Utils;

/**
 * SDK页面：加入ActivityManager，返回键为取消认证；视图由代码生成
 */
public class DYBaseActivity extends Activity {

    /**
     * Stays 0 unless a subclass sets it; cancel reports whatever value it holds.
     */
    protected int mAuthType;
    protected LinearLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not density-independent units.
        mLayout.setPadding(32, 32, 32, 32);
        setContentView(mLayout);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * super is not called, so back does not finish the screen by itself; it only reports a cancel.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    protected void cancel() {
        Utils.resultCallBack(Constants.auth_cancel, "用户取消", mAuthType, "");
    }

    protected TextView addText(CharSequence text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        mLayout.addView(textView);
        return textView;
    }

    protected EditText addEdit(CharSequence hint) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        mLayout.addView(editText);
        return editText;
    }

    protected Button addButton(CharSequence text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        mLayout.addView(button);
        return button;
    }
}
