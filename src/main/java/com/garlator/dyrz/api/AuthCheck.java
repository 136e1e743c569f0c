/*
 * Sends one verification request and turns the reply into an SDK result. post URL-encodes the form
 * string, encrypts it to the server certificate, signs it with the app key and posts it. It then
 * decrypts and verifies the reply before handing the inner JSON to a BizCallback. When check sees
 * a passed verification, the returned code goes to AuthorityActivity for consent if the app is
 * marked trusted; otherwise authToken exchanges it for a token. Every path ends in resultCallBack
 * with mAuthType.
 */
package com.garlator.dyrz.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 认证请求（银行卡、E市民、支付宝人脸共用）：提交核验信息，核验通过后由用户确认（可信应用）或换取token
 */
public class AuthCheck {

    /**
     * Receives the decrypted, signature-checked business JSON. Any exception it throws is caught
     * in post's response handler and reported as a system error.
     */
    private interface BizCallback {
        void onBizResponse(JSONObject bizJsonObject) throws Exception;
    }

    private Context mContext;
    private int mAuthType;
    /**
     * Only passed on to AuthorityActivity, where it picks the wording that says how the identity
     * was confirmed.
     */
    private boolean mApiAuth;

    /**
     * @param authType 认证方式，随结果返回
     * @param apiAuth  是否由数据核验（非人脸）确认身份
     */
    public AuthCheck(Context context, int authType, boolean apiAuth) {
        mContext = context;
        mAuthType = authType;
        mApiAuth = apiAuth;
    }

    /**
     * 提交核验信息，读取verify、success、code
     */
    public void check(String path, String param) {
        post(path, param, new BizCallback() {
            @Override
            public void onBizResponse(JSONObject bizJsonObject) throws Exception {
                // verify is read first, so bad input (verify not VERIFY_OK) is reported with its
                // own message even when success is false. A missing "verify", "success" or "code"
                // key throws and becomes a system error.
                int iVerify = bizJsonObject.getInt("verify");
                if (iVerify != Constants.VERIFY_OK) {
                    resultCallBack(Constants.input_info_err, Utils.getVerifyErrInfo(iVerify), "");
                } else if (!bizJsonObject.getBoolean("success")) {
                    resultCallBack(Constants.process_err, "实名认证处理失败", "");
                } else {
                    String code = bizJsonObject.getString("code");
                    // Trusted apps show a consent screen before the token exchange.
                    // AuthorityActivity receives the code, this instance's auth type and apiAuth,
                    // and its default branch builds a new AuthCheck to call authToken.
                    if (DYRZManager.getInstance().getAppTrust()) {
                        Intent intent = new Intent(mContext, AuthorityActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("code", code);
                        bundle.putInt("auth_type", mAuthType);
                        bundle.putBoolean("api_auth", mApiAuth);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    } else {
                        authToken(code);
                    }
                }
            }
        });
    }

    /**
     * 认证token
     */
    public void authToken(String code) {
        // Exchanges the one-time code at Config.auth_token. access_token becomes the success
        // result's token, and a false success flag becomes a processing error.
        post(Config.auth_token, "code=" + code, new BizCallback() {
            @Override
            public void onBizResponse(JSONObject bizJsonObject) throws Exception {
                if (!bizJsonObject.getBoolean("success")) {
                    resultCallBack(Constants.process_err, "实名认证处理失败", "");
                } else {
                    resultCallBack(Constants.success, "认证成功", bizJsonObject.getString("access_token"));
                }
            }
        });
    }

    private void post(String path, String param, final BizCallback bizCallback) {
        try {
            // The whole form string is percent-encoded once, so "name=A&id_card=B" travels as a
            // single value inside the encrypted payload. After this step it is plain ASCII, so
            // getBytes gives the same bytes under any default charset.
            param = URLEncoder.encode(param, "UTF-8");
            String serverCertStr;
            // One build flag picks both the certificate and the base address, so debug and release
            // settings always go together. The same serverCertStr later checks the reply's
            // signature.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }

            // Encryption and signing cover the same encoded bytes. The payload is encrypted to the
            // server's public key and signed with the app key held by DYRZSDK.
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            String baseUrl;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                baseUrl = "https://203.0.113.10/sp";
            } else {
                baseUrl = "https://auth-service.example";
            }

            // Timeouts are in milliseconds: 120 s to connect and to read, 12 s to write.
            OkHttpUtils.post()
                    .url(baseUrl + "/v1" + path)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(120000)
                    .writeTimeOut(12000)
                    .readTimeOut(120000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // Any transport failure, including a timeout, maps to a network error
                            // with an empty token.
                            resultCallBack(Constants.net_err, "网络异常", "");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                s = URLDecoder.decode(s, "UTF-8");
                                JSONObject jsonObject = (JSONObject) new JSONTokener(s).nextValue();
                                // The "encrypted" flag chooses between an encrypted business reply
                                // and a plain error object. A missing flag throws and is reported
                                // as a system error.
                                if (jsonObject.getBoolean("encrypted")) {
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    // Decrypts with the app's private key and checks the signature
                                    // over the decrypted bytes. A failed check reports
                                    // verify_sign_err and skips the business callback.
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(serverCertStr, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    if (!bVerify) {
                                        resultCallBack(Constants.verify_sign_err, "验签错误", "");
                                    } else {
                                        // The decrypted bytes are read as UTF-8 and URL-decoded
                                        // before parsing, mirroring the encoding applied to the
                                        // request.
                                        String responseStr = URLDecoder.decode(new String(byteResponse, "UTF-8"), "UTF-8");
                                        bizCallback.onBizResponse((JSONObject) new JSONTokener(responseStr).nextValue());
                                    }
                                } else {
                                    // biz_response here is JSON text. Its error_code and
                                    // error_message pass through unchanged as the result code and
                                    // message.
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONObject errJsonObject = (JSONObject) new JSONTokener(errResponse).nextValue();
                                    resultCallBack(errJsonObject.getString("error_code"), errJsonObject.getString("error_message"), "");
                                }
                            } catch (Exception e) {
                                // Parse, crypto and business-callback exceptions all collapse into
                                // one system error without the cause.
                                resultCallBack(Constants.sys_err, "系统异常", "");
                            }
                        }
                    });
        } catch (Exception e) {
            // Failures before sending (encoding, encryption, signing) report the same system error
            // synchronously on the caller's thread.
            resultCallBack(Constants.sys_err, "系统异常", "");
        }
    }

    /**
     * Every outcome from this class is tagged with the auth type given at construction.
     */
    private void resultCallBack(String code, String msg, String token) {
        Utils.resultCallBack(code, msg, mAuthType, token);
    }
}
