/*
 * Stand-in for Alipay's SDK sign-in (com.alipay.sdk.app.AuthTask), which can't be had here.
 * It answers in Alipay's result form for the account that the system property "alipay.account"
 * names, with that account as the auth code; with no account set, as a user who cancelled.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /**
     * Both arguments are ignored and no sign-in screen opens, unlike Alipay's AuthTask, which
     * starts the authorization flow.
     */
    public String auth(String authInfo, boolean showLoading) {
        String account = System.getProperty("alipay.account");
        if (account == null || account.length() == 0) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        return "resultStatus={9000};memo={处理成功};result={success=\"true\"&result_code=\"200\"&auth_code=\""
                + account + "\"}";
    }
}
