/*
 * Runs the carrier three-element check (name, ID number and mobile number) against the backend and
 * reports the outcome through the result listener held by DYRZManager. The public authMobile
 * stores the Context and calls the private overload with the manager's transaction ID. That
 * overload builds a URL-encoded parameter string, passes it to SSLUtils for encryption and
 * signing, and posts it asynchronously. If the response is verified and successful, the returned
 * code goes either to AuthorityActivity, when the manager reports app trust, or to authToken to be
 * exchanged for an access token. Every outcome ends in resultCallBack, which also closes all
 * tracked activities.
 */
package com.garlator.dyrz.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.utils.ActivityManager;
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
 * 运营商三要素
 */

public class AuthMobile {

    /**
     * Set by the public authMobile and read later inside the asynchronous response handler to
     * start AuthorityActivity, so it must be assigned before the request is sent; authToken
     * neither sets nor reads it.
     */
    private Context mContext;

    /**
     * 运营商三要素
     * @param context 上下文
     * @param name  姓名
     * @param idNo  身份证号码
     * @param mobileNo 手机号码
     */
    public void authMobile(Context context, String name, String idNo, String mobileNo) {
        mContext = context;
        // The transaction ID is read from the shared DYRZManager singleton at call time, so it
        // must already be set up there.
        authMobile(name, idNo, mobileNo, DYRZManager.getInstance().getTransactionId());
    }

    /**
     * Builds, encrypts, signs and posts the request, then returns at once; the result arrives
     * later through the StringCallback and is reported only through resultCallBack, never as a
     * return value.
     */
    private void authMobile(String name, String idNo, String mobileNo, String transID) {
        try {
            // The whole query string, separators included, is URL-encoded as one unit, so
            // name=A&id_card=1 becomes name%3DA%26id_card%3D1; the values themselves are
            // concatenated without separate escaping.
            String param = URLEncoder.encode("name=" + name + "&id_card=" + idNo + "&mobile_num=" + mobileNo + "&transaction_id=" + transID, "UTF-8");
            String serverCertStr;
            // The debug build uses the test certificate and every other build value uses the
            // production one; the same string is later used to verify the response signature, so
            // request and response always use the same certificate.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }

            // param is already URL-encoded and therefore pure ASCII, so getBytes() yields the same
            // bytes whatever the platform default charset is; the same bytes are both encrypted
            // here and signed on the next line.
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            // Signature and ciphertext are Base64-encoded with DEFAULT flags, which wrap lines,
            // and are URL-encoded again when added as form fields below.
            final String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            final String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            // The debug build posts to the debug host and every other build posts to the
            // production host; this choice matches the certificate choice above.
            String baseUrl;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                baseUrl = "https://203.0.113.10/sp";
            } else {
                baseUrl = "https://msc.example";
            }

            // Copied into a final local so the anonymous callback can check the response against
            // the same certificate that was used to encrypt the request.
            final String verifyCert = serverCertStr;

            // The request is form-encoded and declares RSA for encryption and SHA256withRSA for
            // signing; connect and read timeouts are 120000 ms and the write timeout is 12000 ms.
            OkHttpUtils.post()
                    .url(baseUrl + "/v1/auth/mobile")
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
                    .execute(new StringCallback()
                    {
                        // Any transport failure is reported as 3001 with an empty token.
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            resultCallBack("3001", "网络异常", "");
                        }

                        // The body is URL-decoded, parsed as a JSON object and branched on its
                        // encrypted flag: true means biz_response holds Base64 ciphertext with a
                        // Base64 signature in biz_response_sign, and false means biz_response is a
                        // JSON string carrying error_code and error_message.
                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                s = URLDecoder.decode(s, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(s);
                                // If the body is not a JSON object, the cast throws, and the catch
                                // below reports that as 3002.
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                Boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    // The payload is decrypted with the app key, and its signature
                                    // is checked over the decrypted bytes; only a verified payload
                                    // is parsed further, and a mismatch reports 2002.
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(verifyCert, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    if (!bVerify) {
                                        resultCallBack("2002", "验签错误", "");
                                    } else {
                                        String responseStr = new String(byteResponse, "UTF-8");
                                        // The decrypted text is URL-decoded before parsing, which
                                        // mirrors the URL encoding applied to outgoing parameters.
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");
                                        JSONTokener responseJsonTokener = new JSONTokener(responseStr);
                                        JSONObject responseJsonObject = (JSONObject) responseJsonTokener.nextValue();
                                        // If verify is missing or not numeric, getInt throws and
                                        // the handler reports 3002.
                                        int iVerify = responseJsonObject.getInt("verify");

                                        // verify is checked before success: any value other than
                                        // Constants.VERIFY_OK reports 2004 with the message from
                                        // Utils.getVerifyErrInfo, and success is never read in
                                        // that case.
                                        if (iVerify != Constants.VERIFY_OK) {
                                            String msgStr = Utils.getVerifyErrInfo(iVerify);
                                            resultCallBack("2004", msgStr, "");
                                        } else {
                                            // A false success reports 2003; code is read only
                                            // after both checks pass.
                                            if (!responseJsonObject.getBoolean("success")) {
                                                resultCallBack("2003", "实名认证处理失败", "");
                                            } else {
                                                String code = responseJsonObject.getString("code");
                                                // With app trust, the code goes to AuthorityActivity
                                                // with the mobile auth type and api_auth set to
                                                // true, and this method reports nothing itself.
                                                // Without it, authToken runs a second request, and
                                                // the listener hears only that request's outcome.
                                                if (DYRZManager.getInstance().getAppTrust()) {
                                                    Intent intent = new Intent(mContext, AuthorityActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("code", code);
                                                    bundle.putInt("auth_type", Constants.auth_type_mobile);
                                                    bundle.putBoolean("api_auth", true);
                                                    intent.putExtras(bundle);
                                                    mContext.startActivity(intent);
                                                } else {
                                                    authToken(code);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // An unencrypted reply is always treated as an error, and the
                                    // server's own error_code and error_message are forwarded
                                    // unchanged.
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONTokener errJsonTokener = new JSONTokener(errResponse);
                                    JSONObject errJsonObject = (JSONObject) errJsonTokener.nextValue();
                                    String errCode = errJsonObject.getString("error_code");
                                    String errMsg = errJsonObject.getString("error_message");
                                    resultCallBack(errCode, errMsg, "");
                                }
                            } catch (Exception e) {
                                // Any decode, parse, decrypt or missing-key failure while handling
                                // the reply ends here as 3002.
                                resultCallBack("3002", "系统异常", "");
                            }
                        }
                    });
        } catch (JSONException e) {
            // Failures while preparing the request, before anything is sent, are split into
            // JSONException, reported as 3003, and every other exception, reported as 3002.
            resultCallBack("3003", "数据异常", "");
        } catch (Exception e) {
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * Exchanges a code for an access token using the same encrypt, sign and post scheme, at the
     * path held in Config.auth_token. On success it reports 0 with the token; every failure
     * reports an empty token. No timeouts are set here, so whatever defaults OkHttpUtils holds
     * apply.
     */
    public void authToken(String code) { //认证token
        try {
            // Only the code is sent, URL-encoded as a whole just as in the check request.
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

            // Kept final for the callback, so the reply is verified against the same certificate
            // chosen for this request.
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
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                s = URLDecoder.decode(s, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(s);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                // The reply is handled the same way as in the check request,
                                // except that the decrypted payload has no verify field to
                                // examine.
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(verifyCert, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    if (!bVerify) {
                                        resultCallBack("2002", "验签错误", "");
                                    } else {
                                        String responseStr = new String(byteResponse, "UTF-8");
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");
                                        JSONTokener responseJsonTokener = new JSONTokener(responseStr);
                                        JSONObject responseJsonObject = (JSONObject) responseJsonTokener.nextValue();
                                        // Only success decides the result here: false reports
                                        // 2003, and true leads to reading access_token.
                                        boolean success = responseJsonObject.getBoolean("success");

                                        if (!success) {
                                            resultCallBack("2003", "实名认证处理失败", "");
                                        } else {
                                            String token = responseJsonObject.getString("access_token");
                                            // Code 0 together with the token is the only success
                                            // result this class produces.
                                            resultCallBack("0", "认证成功", token);
                                        }
                                    }
                                } else {
                                    // Unencrypted replies forward the server's error_code and
                                    // error_message unchanged, as in the check request.
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONTokener errJsonTokener = new JSONTokener(errResponse);
                                    JSONObject errJsonObject = (JSONObject) errJsonTokener.nextValue();
                                    String errCode = errJsonObject.getString("error_code");
                                    String errMsg = errJsonObject.getString("error_message");
                                    resultCallBack(errCode, errMsg, "");
                                }
                            } catch (Exception e) {
                                resultCallBack("3002", "系统异常", "");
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
     * Builds a result bean tagged with the mobile auth type and passes it to the listener stored
     * in DYRZManager, which must be non-null by then. It then closes every activity tracked by
     * ActivityManager, so each outcome, success or failure, also ends the screens.
     */
    private void resultCallBack(String code, String msg, String token) {
        DYRZResultBean resultBean = new DYRZResultBean();
        resultBean.setCode(code);
        resultBean.setMsg(msg);
        resultBean.setAuthType(Constants.auth_type_mobile);
        resultBean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(resultBean);
        ActivityManager.getInstance().closeAllActivity();
    }
}
