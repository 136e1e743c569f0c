/*
 * Handles the WeChat authorization entry point by reporting an error result at once through the
 * shared listener; no request is ever made, and the context is not used.
 */
package com.garlator.dyrz.api;

import android.content.Context;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;

/**
 * 微信授权中心认证
 */

public class AuthWechatEZT {
    /**
     * Lazily created with double-checked locking; volatile makes the published instance visible to
     * other threads.
     */
    private volatile static AuthWechatEZT mAuthWechatEZT = null;

    public static AuthWechatEZT getInstance() {
        if (mAuthWechatEZT == null) {
            synchronized (AuthWechatEZT.class) {
                if (mAuthWechatEZT == null) {
                    mAuthWechatEZT = new AuthWechatEZT();
                }
            }
        }
        return mAuthWechatEZT;
    }

    private AuthWechatEZT() {
    }

    /**
     * 微信授权中心认证
     * @param context 上下文
     */
    public void authWechatEZT(Context context) {
        // Always reports Constants.auth_wehcat_ezt_err with an empty token.
        resultCallBack(Constants.auth_wehcat_ezt_err, "暂不支持", "");
    }

    /**
     * Tags the bean with the WeChat auth type, passes it to DYRZManager's listener and closes all
     * tracked activities.
     */
    private void resultCallBack(String code, String msg, String token) {
        DYRZResultBean resultBean = new DYRZResultBean();
        resultBean.setCode(code);
        resultBean.setMsg(msg);
        resultBean.setAuthType(Constants.auth_type_wechat_ezt);
        resultBean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(resultBean);
        ActivityManager.getInstance().closeAllActivity();
    }
}
