/*
 * Starts the bank-card four-element check. Name, ID number, reserved mobile number and card number
 * are joined into one form string with the current transaction id and sent through AuthCheck to
 * "/auth/bank" with apiAuth true. The outcome arrives later through the result callback, not as a
 * return value.
 */
package com.garlator.dyrz.api;

import android.content.Context;

import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;

/**
 * 银行卡四要素
 */

public class AuthBank {

    /**
     * 银行卡四要素
     * @param context 上下文
     * @param name  姓名
     * @param idNo  身份证号码
     * @param mobileNo 银行预留手机号码
     * @param bankNo 银行卡号
     */
    public void authBank(Context context, String name, String idNo, String mobileNo, String bankNo) {
        new AuthCheck(context, Constants.auth_type_bank, true).check("/auth/bank", "name=" + name + "&id_card=" + idNo + "&mobile_num=" + mobileNo
                + "&bank_card=" + bankNo + "&transaction_id=" + DYRZManager.getInstance().getTransactionId());
    }
}
