/*
 * Consent screen for trusted apps. It shows the app's logo and name from DYRZManager and how the
 * identity was checked. "同意" either reports an already issued token or exchanges the code for one.
 * "拒绝" or back reports a cancel. The exchange goes back to the class that owns the auth type, with
 * AuthCheck as the fallback.
 */
package com.garlator.dyrz.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.garlator.dyrz.api.AuthAlipay;
import com.garlator.dyrz.api.AuthCheck;
import com.garlator.dyrz.api.AuthFace;
import com.garlator.dyrz.api.AuthMobile;
import com.garlator.dyrz.api.AuthUserInfo;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.DYFileUtil;
import com.garlator.dyrz.utils.Utils;

/**
 * 可信应用授权：用户确认后把认证结果交给应用，拒绝或返回为取消
 * extras：code或token、auth_type、api_auth（身份经数据核验，而非人脸）
 */
public class AuthorityActivity extends DYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Set before any button can be pressed, so both cancel and the success result carry this
        // type.
        mAuthType = bundle.getInt("auth_type");
        final String code = bundle.getString("code");
        final String token = bundle.getString("token");

        // The app logo must already be set in DYRZManager as Base64 text; it is decoded and drawn
        // as a bitmap.
        byte[] logo = Base64.decode(DYRZManager.getInstance().getAppLogo(), Base64.DEFAULT);
        ImageView logoView = new ImageView(this);
        logoView.setImageBitmap(BitmapFactory.decodeByteArray(logo, 0, logo.length));
        mLayout.addView(logoView);
        addText(DYRZManager.getInstance().getAppName());
        addText(bundle.getBoolean("api_auth") ? "您的身份已通过信息核验" : "您的身份已通过人脸核验");
        addText("是否同意将认证结果提供给该应用？");
        addButton("同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A token extra means the exchange already happened, so it is reported directly;
                // otherwise the code is exchanged now.
                if (token != null) {
                    Utils.resultCallBack(Constants.success, "认证成功", mAuthType, token);
                } else {
                    authToken(code);
                }
            }
        });
        addButton("拒绝", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * 由发起认证的类换取token
     */
    private void authToken(String code) {
        // User-info also passes the photo DYTakePhotoActivity saved under DY_FACE_PHONE_NAME. Any
        // other type, including those started through AuthCheck, gets a fresh AuthCheck with this
        // activity as context. apiAuth is false there because authToken never reads it.
        switch (mAuthType) {
            case Constants.auth_type_mobile:
                new AuthMobile().authToken(code);
                break;
            case Constants.auth_type_face:
                AuthFace.getInstance().authToken(code);
                break;
            case Constants.auth_type_alipay:
                new AuthAlipay().authToken(code);
                break;
            case Constants.auth_type_user_info:
                AuthUserInfo.getInstance().authToken(code, DYFileUtil.read(this, Constants.DY_FACE_PHONE_NAME));
                break;
            default:
                new AuthCheck(this, mAuthType, false).authToken(code);
                break;
        }
    }
}
