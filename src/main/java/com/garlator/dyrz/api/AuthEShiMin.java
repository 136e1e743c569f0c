/*
 * Two-step E-citizen login. The first overload only opens EShiMinActivity. That page calls the
 * second overload with the code taken from the redirect, and AuthCheck submits it to
 * "/auth/eshimin" with the transaction id and client type.
 */
package com.garlator.dyrz.api;

import android.content.Context;
import android.content.Intent;

import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.EShiMinActivity;

/**
 * E市民认证
 */

public class AuthEShiMin {

    /**
     * 打开E市民登录页
     * @param context 上下文
     */
    public void authEShiMin(Context context) {
        context.startActivity(new Intent(context, EShiMinActivity.class));
    }

    /**
     * 提交E市民登录返回的code
     */
    public void authEShiMin(Context context, String code) {
        new AuthCheck(context, Constants.auth_type_eshimin, true).check("/auth/eshimin", "code=" + code + "&transaction_id="
                + DYRZManager.getInstance().getTransactionId() + "&client_type=android");
    }
}
