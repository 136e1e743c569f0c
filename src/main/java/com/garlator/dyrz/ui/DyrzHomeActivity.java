/*
 * Home screen for picking an auth method. It adds fields for name, ID number, mobile and bank
 * card, then one button per entry of the intent's "items" JSON array, labelled with the entry's
 * name. A press reads the current field values and dispatches on the entry's id to the matching
 * auth class. If the items cannot be parsed, a notice is shown below the fields.
 */
package com.garlator.dyrz.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.api.AuthAlipay;
import com.garlator.dyrz.api.AuthBank;
import com.garlator.dyrz.api.AuthEShiMin;
import com.garlator.dyrz.api.AuthFace;
import com.garlator.dyrz.api.AuthFaceWithAlipay;
import com.garlator.dyrz.api.AuthMobile;
import com.garlator.dyrz.api.AuthUserInfo;
import com.garlator.dyrz.api.AuthWechatEZT;
import com.garlator.dyrz.config.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证方式选择首页：列出服务端返回的认证方式（items），按应用编号启动对应认证
 */
public class DyrzHomeActivity extends DYBaseActivity {

    private EditText mNameEdit, mIdNoEdit, mMobileEdit, mBankEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuthType = Constants.auth_type_dyrz;
        mNameEdit = addEdit("姓名");
        mIdNoEdit = addEdit("身份证号");
        mMobileEdit = addEdit("手机号");
        mBankEdit = addEdit("银行卡号");
        try {
            // An invalid string throws JSONException, caught below. Buttons added before a bad
            // element stay on screen above the notice.
            JSONArray items = new JSONArray(getIntent().getStringExtra("items"));
            for (int i = 0; i < items.length(); i++) {
                final JSONObject item = items.getJSONObject(i);
                addButton(item.optString("name"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // optInt gives 0 for a missing or non-numeric id. An id that matches no
                        // case does nothing.
                        auth(item.optInt("id"));
                    }
                });
            }
        } catch (JSONException e) {
            addText("无可用认证方式");
        }
    }

    /**
     * Fields are read at press time, not when the screen opened. Mobile is used by the mobile and
     * bank cases, and the bank card only by the bank case. The Alipay, E-citizen and WeChat cases
     * ignore all fields.
     */
    private void auth(int appId) {
        String name = mNameEdit.getText().toString();
        String idNo = mIdNoEdit.getText().toString();
        String mobileNo = mMobileEdit.getText().toString();
        switch (appId) {
            case Constants.APP_ID_FACE:
                AuthFace.getInstance().authFace(this, name, idNo);
                break;
            case Constants.APP_ID_MOBILE:
                new AuthMobile().authMobile(this, name, idNo, mobileNo);
                break;
            case Constants.APP_ID_UNIONCARD:
                new AuthBank().authBank(this, name, idNo, mobileNo, mBankEdit.getText().toString());
                break;
            case Constants.APP_ID_ALIPAY:
                new AuthAlipay().authAlipay(this);
                break;
            case Constants.APP_ID_ESHIMIN:
                new AuthEShiMin().authEShiMin(this);
                break;
            case Constants.APP_ID_FACE_ALIPAY:
                AuthFaceWithAlipay.getInstance().faceWithAlipayAuth(this, name, idNo);
                break;
            case Constants.APP_ID_WECHAT_EZT:
                AuthWechatEZT.getInstance().authWechatEZT(this);
                break;
            case Constants.APP_ID_USER_INFO:
                AuthUserInfo.getInstance().authUserInfo(this, name, idNo);
                break;
            default:
                break;
        }
    }
}
