/*
 * Runs the face-photo three-element check (name, ID number and face photo) in two phases around a
 * camera screen. authUserInfo checks camera and storage permissions, stores the Context, name and
 * ID number in this singleton, and opens DYTakePhotoActivity. authUser must run afterwards, once
 * the photo file exists, because it reads those stored fields and the saved photo before posting
 * them encrypted and signed. If the reply is verified and successful, the returned code goes
 * either to AuthorityActivity or to authToken. Outcomes reached after the request is sent also
 * return the photo string in the bean's data field.
 */
package com.garlator.dyrz.api;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.ui.DYTakePhotoActivity;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.DYFileUtil;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 实名认证三要素
 */

public class AuthUserInfo {

    /**
     * Set by authUserInfo and read by authUser. Because the object is a process-wide singleton, a
     * second authUserInfo call replaces these values for any check still pending.
     */
    private Context mContext;
    private String mName;
    private String mIdNo;

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static AuthUserInfo mAuthUser = null;

    /**
     * Creates the instance lazily; the lock is taken only while the instance is still null, and
     * later calls return it without locking.
     */
    public static AuthUserInfo getInstance() {
        if (mAuthUser == null) {
            synchronized (AuthUserInfo.class) {
                if (mAuthUser == null) {
                    mAuthUser = new AuthUserInfo();
                }
            }
        }
        return mAuthUser;
    }

    private AuthUserInfo() {
    }

    /**
     * 实名认证三要素
     * @param context 上下文
     * @param name  姓名
     * @param idNo 身份证号码
     */
    public void authUserInfo(Context context, String name, String idNo) {
        // Runtime permission checks apply only above API 22, and older versions skip them. A
        // missing camera permission reports 4000 and returns before any field is stored or any
        // screen is opened.
        if (Build.VERSION.SDK_INT > 22) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                resultCallBack("4000", "摄像头权限未开启", "");
                return;
            }
            // This check fails only when both read and write are denied; if either is granted it
            // passes. Denial reports 4001.
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                resultCallBack("4001", "存储读写权限未开启", "");
                return;
            }
        }
        // Fields are stored only after the permission checks pass, so a failed check leaves values
        // from an earlier call in place.
        mContext = context;
        mName = name;
        mIdNo = idNo;
        // Opening the photo screen ends this call; nothing is sent over the network until authUser
        // runs.
        Intent intent = new Intent(context, DYTakePhotoActivity.class);
        context.startActivity(intent);
    }

    public void authUser() {
        try {
            // The saved face photo is read under the name in Constants.DY_FACE_PHONE_NAME; null or
            // empty content reports 1012 and no request is sent.
            final String strFacePhoto = DYFileUtil.read(mContext, Constants.DY_FACE_PHONE_NAME);
            if (strFacePhoto == null || strFacePhoto.length() == 0) {
                resultCallBack("1012", "三要素认证", "");
                return;
            }
            // The photo string is appended raw, and the whole query is then URL-encoded once;
            // client_type is always android.
            String param = URLEncoder.encode("name=" + mName + "&id_card=" + mIdNo + "&face_photo=" + strFacePhoto + "&transaction_id=" + DYRZManager.getInstance().getTransactionId() + "&client_type=android", "UTF-8");
            String serverCertStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }

            // The same scheme as the mobile check: the ASCII bytes of the encoded query are
            // encrypted with the chosen certificate and signed with the app key, and each result
            // is Base64-encoded.
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            final String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            final String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            String baseUrl;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                baseUrl = "https://203.0.113.10/sp";
            } else {
                baseUrl = "https://msc.example";
            }

            // Kept final so the callback verifies the reply against the same certificate used for
            // the request.
            final String verifyCert = serverCertStr;

            // Connect and read timeouts are 180000 ms and the write timeout is 18000 ms, longer
            // than in the mobile check.
            OkHttpUtils.post()
                    .url(baseUrl + "/v1/auth/facethreeele")
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(180000)
                    .writeTimeOut(18000)
                    .readTimeOut(180000)
                    .execute(new StringCallback()
                    {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // From this point every result passes the photo string as data, so the
                            // listener gets it back whatever the outcome.
                            resultCallBack("3001", "网络异常", "", strFacePhoto);
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                s = URLDecoder.decode(s, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(s);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                // true means biz_response is Base64 ciphertext with its signature
                                // in biz_response_sign; false means biz_response is a JSON error
                                // object.
                                Boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    // The payload is decrypted with the app key and its signature
                                    // checked over the decrypted bytes; a mismatch reports 2002,
                                    // and nothing further is parsed.
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(verifyCert, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    if (!bVerify){
                                        resultCallBack("2002", "验签错误", "", strFacePhoto);
                                    } else {
                                        String responseStr = new String(byteResponse, "UTF-8");
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");
                                        JSONTokener responseJsonTokener = new JSONTokener(responseStr);
                                        JSONObject responseJsonObject = (JSONObject) responseJsonTokener.nextValue();
                                        int iVerify = responseJsonObject.getInt("verify");

                                        // Checks run in order: verify must equal
                                        // Constants.VERIFY_OK, otherwise 2004 is reported with
                                        // Utils.getVerifyErrInfo's message; then success must be
                                        // true, otherwise 2003; only then is code read.
                                        if (iVerify != Constants.VERIFY_OK) {
                                            String msgStr = Utils.getVerifyErrInfo(iVerify);
                                            resultCallBack("2004", msgStr, "", strFacePhoto);
                                        } else {
                                            if (!responseJsonObject.getBoolean("success")) {
                                                resultCallBack("2003", "实名认证处理失败", "", strFacePhoto);
                                            } else {
                                                String code = responseJsonObject.getString("code");
                                                // With app trust, the code goes to AuthorityActivity
                                                // with the user-info auth type and api_auth set to
                                                // false, and nothing is reported here. Otherwise
                                                // authToken receives the photo so that its final
                                                // bean still carries it.
                                                if (DYRZManager.getInstance().getAppTrust()) {
                                                    Intent intent = new Intent(mContext, AuthorityActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("code", code);
                                                    bundle.putInt("auth_type", Constants.auth_type_user_info);
                                                    bundle.putBoolean("api_auth", false);
                                                    intent.putExtras(bundle);
                                                    mContext.startActivity(intent);
                                                } else {
                                                    authToken(code, strFacePhoto);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // An unencrypted reply always counts as an error, and the
                                    // server's error_code and error_message are forwarded with the
                                    // photo as data.
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONTokener errJsonTokener = new JSONTokener(errResponse);
                                    JSONObject errJsonObject = (JSONObject) errJsonTokener.nextValue();
                                    String errCode = errJsonObject.getString("error_code");
                                    String errMsg = errJsonObject.getString("error_message");
                                    resultCallBack(errCode, errMsg, "", strFacePhoto);
                                }
                            } catch (Exception e) {
                                // Any decode, parse, decrypt or missing-key failure in the reply
                                // becomes 3002.
                                resultCallBack("3002", "系统异常", "", strFacePhoto);
                            }
                        }
                    });
        } catch (JSONException e) {
            // Failures before the request is sent use the three-argument overload, so data stays
            // empty for them.
            resultCallBack("3003", "数据异常", "");
        } catch (Exception e) {
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * Exchanges the code for an access token at Config.auth_token using the same encrypt, sign and
     * post scheme. facePhoto is only carried through into each result. No timeouts are set here.
     */
    public void authToken(final String code, final String facePhoto) { //认证token
        try {
            // Only the code is sent, URL-encoded as a whole.
            String param = URLEncoder.encode("code=" + code, "UTF-8");
            String serverCertStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }

            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            final String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            final String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            String baseUrl;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                baseUrl = "https://203.0.113.10/sp";
            } else {
                baseUrl = "https://msc.example";
            }

            final String verifyCert = serverCertStr;

            OkHttpUtils.post()
                    .url(baseUrl + "/v1" + Config.auth_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new StringCallback()
                    {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            resultCallBack("3001", "网络异常", "", facePhoto);
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                s = URLDecoder.decode(s, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(s);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                Boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(verifyCert, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    if (!bVerify) {
                                        resultCallBack("2002", "验签错误", "", facePhoto);
                                    } else {
                                        String responseStr = new String(byteResponse, "UTF-8");
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");
                                        JSONTokener responseJsonTokener = new JSONTokener(responseStr);
                                        JSONObject responseJsonObject = (JSONObject) responseJsonTokener.nextValue();
                                        // The token stage has no verify field; success alone
                                        // decides the result.
                                        boolean success = responseJsonObject.getBoolean("success");

                                        if (!success) {
                                            resultCallBack("2003", "实名认证处理失败", "", facePhoto);
                                        } else {
                                            String token = responseJsonObject.getString("access_token");
                                            // Success reports 0 with the access token and the
                                            // photo string as data.
                                            resultCallBack("0", "认证成功", token, facePhoto);
                                        }
                                    }
                                } else {
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONTokener errJsonTokener = new JSONTokener(errResponse);
                                    JSONObject errJsonObject = (JSONObject) errJsonTokener.nextValue();
                                    String errCode = errJsonObject.getString("error_code");
                                    String errMsg = errJsonObject.getString("error_message");
                                    resultCallBack(errCode, errMsg, "", facePhoto);
                                }
                            } catch (Exception e) {
                                resultCallBack("3002", "系统异常", "", facePhoto);
                            }
                        }
                    });
        } catch (JSONException e) {
            resultCallBack("3003", "数据异常", "");
        } catch (Exception e) {
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * Reports a result with an empty data field. The permission failures, the empty-photo case and
     * the pre-request failures all come through here.
     */
    public void resultCallBack(String code, String msg, String token) {
        resultCallBack(code, msg, token, "");
    }
    /**
     * Builds a bean tagged with the user-info auth type and hands it to the listener held by
     * DYRZManager. It then closes all activities tracked by ActivityManager, so every result ends
     * the SDK screens.
     */
    private void resultCallBack(String code, String msg, String token, String data) {
        DYRZResultBean resultBean = new DYRZResultBean();
        resultBean.setCode(code);
        resultBean.setMsg(msg);
        resultBean.setAuthType(Constants.auth_type_user_info);
        resultBean.setToken(token);
        resultBean.setData(data);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(resultBean);
        ActivityManager.getInstance().closeAllActivity();
    }
}
