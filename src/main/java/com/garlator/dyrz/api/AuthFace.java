/*
 * Runs a face-based identity check against a remote service and reports one final result to the
 * app. The three-argument authFace checks camera permission, stores the caller's activity, name
 * and ID number in the shared singleton, sends an advance submission, and opens the face capture
 * screen. The no-argument authFace then sends the captured photo with the stored identity, and on
 * a match either opens the authorization screen or exchanges the returned code for a token through
 * authToken. Every request is RSA-encrypted and signed, every signed reply is decrypted and
 * verified, and every outcome that ends here goes through resultCallBack.
 */
package com.garlator.dyrz.api;

import android.Manifest;
import android.app.Activity;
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
import com.garlator.dyrz.ui.dyrzface.FacePictureActivity;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.facefr.server.in.CollectInfoInstance;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * 人脸认证
 */
public class AuthFace {

    /**
     * The single shared instance, created lazily by getInstance; volatile so that double-checked
     * locking never hands another thread a half-built object.
     */
    private static volatile AuthFace mAuthFace = null;
    /**
     * Set only by the three-argument authFace and later used as the context for launching
     * AuthorityActivity, so the capture overload must run first or that launch gets a null
     * context.
     */
    private Activity mActivity;
    private String mName;//姓名
    private String mIdNo;//身份证号
    private AuthFace(){}

    /**
     * The first null check skips the lock once the instance exists; the second one, under the
     * class lock, stops two threads that both saw null from each building their own instance.
     */
    public static AuthFace getInstance() {
        if (mAuthFace == null) {
            synchronized (AuthFace.class) {
                if (mAuthFace == null) {
                    mAuthFace = new AuthFace();
                }
            }
        }
        return mAuthFace;
    }

    /**
     * Entry point that records the identity for the later photo comparison; nothing is sent and no
     * screen opens when the camera permission check fails.
     */
    public void authFace(Activity activity, String name, String idNo) {

        // Runtime permissions apply only from API 23, so on older devices the install-time grant
        // is assumed and the check is skipped.
        if (Build.VERSION.SDK_INT > 22
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Reports code 4000 and closes all activities through resultCallBack; the fields keep
            // whatever values an earlier call left in them.
            resultCallBack("4000", "摄像头权限未开启", "");
        } else {

            // These three fields are the state the no-argument authFace reads later, so they must
            // be stored before the capture screen can trigger the comparison.
            mActivity = activity;
            mName = name;
            mIdNo = idNo;
            //先提交姓名和身份证号
            authFaceID(name, idNo);
            // authFaceID only queues an asynchronous post and returns at once, so the capture
            // screen opens without waiting for, or depending on, the advance submission.
            Intent intent = new Intent(mActivity, FacePictureActivity.class);
            Bundle bundle = new Bundle();
            // Tags the capture screen with the face flow type, the same value resultCallBack
            // stamps on the result bean.
            bundle.putInt("auth_type", Constants.auth_type_face);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
        }
    }

    /*
    *   描述：预先提交身份信息，返回结果不作处理
    */
    private void authFaceID(final String name, String identify) {

        try {
            // The fields are joined raw and the whole string is encoded in one pass on the next
            // line, so the '&' and '=' separators are escaped too: "name=A&id_card=1" becomes
            // "name%3DA%26id_card%3D1".
            String data = "name=" + name + "&id_card=" + identify + "&transaction_id=" + DYRZManager.getInstance().getTransactionId() + "&client_type=android";
            // URLEncoder output is pure ASCII, so the default-charset getBytes gives the same
            // bytes as UTF-8, and these exact bytes are both encrypted and signed.
            byte[] params_utf8 = URLEncoder.encode(data, "UTF-8").getBytes();

            // Debug builds switch to the test certificate; the same choice is kept in
            // finalServer_cert so that the reply is verified against the key the request was
            // encrypted for.
            String server_cert = Constants.server_cert;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_cert = Constants.server_cert_t;
            }
            // Encrypts with the server's public key, so only the server can read the payload, and
            // signs with the app key, so the server can check who sent it.
            byte[] cypherBytes = SSLUtils.publicKeyEnc(server_cert, params_utf8);
            byte[] sign = SSLUtils.sign(params_utf8, DYRZSDK.getInstance().getAppKey());
            // Base64.DEFAULT inserts line breaks; these, together with '+', '/' and '=', are
            // escaped by the URLEncoder calls when the values are added as form parameters.
            String signParams = Base64.encodeToString(sign, Base64.DEFAULT);
            String encParams = Base64.encodeToString(cypherBytes, Base64.DEFAULT);

            String source = "https://auth.service.example";
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                source = "https://203.0.113.10/sp";
            }

            // The anonymous callback can only capture an effectively final local, so the chosen
            // certificate is copied here.
            final String finalServer_cert = server_cert;
            OkHttpUtils.post().url(source + "/v1/auth/facefs")
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signParams, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encParams, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(180000)
                    .writeTimeOut(18000)
                    .readTimeOut(180000)
                    .execute(new StringCallback() {
                        // Network failures are ignored here; the face flow continues and only the
                        // later photo comparison reports errors.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            //错误不回调
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // Every reply is URL-decoded before parsing and carries an
                                // "encrypted" flag that decides whether biz_response is ciphertext
                                // or plain error JSON.
                                String dec_data = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(dec_data);
                                JSONObject obj = (JSONObject) jsonTokener.nextValue();
                                boolean encrypted = obj.getBoolean("encrypted");
                                if (encrypted) {
                                    String biz_response = obj.getString("biz_response");
                                    String biz_response_sign = obj.getString("biz_response_sign");
                                    byte[] dec_response = Base64.decode(biz_response, Base64.DEFAULT);
                                    byte[] data_utf8 = SSLUtils.privateKeyDec(dec_response, DYRZSDK.getInstance().getAppKey());
                                    byte[] biz_response_sign_bytes = Base64.decode(biz_response_sign, Base64.DEFAULT);
                                    // The signature is checked over the decrypted bytes before
                                    // their second URL decode, so verification covers exactly what
                                    // the server signed.
                                    boolean bVerify = SSLUtils.verifySign(finalServer_cert, biz_response_sign_bytes, data_utf8);
                                    if (bVerify) {
                                        String biz_response_json = new String(data_utf8, "UTF-8");
                                        biz_response_json = URLDecoder.decode(biz_response_json, "UTF-8");
                                        JSONTokener authTokener = new JSONTokener(biz_response_json);
                                        JSONObject authObj = (JSONObject) authTokener.nextValue();
                                        int verify = authObj.getInt("verify");
                                        if (verify != Constants.VERIFY_OK) {
                                            Utils.getVerifyErrInfo(verify);
                                        } else {
                                            authObj.getBoolean("success");
                                        }
                                    }

                                } else {
                                    String bizResponse = obj.getString("biz_response");
                                    JSONTokener authTokener = new JSONTokener(bizResponse);
                                    JSONObject authObj = (JSONObject) authTokener.nextValue();
                                    authObj.getString("error_code");
                                    authObj.getString("error_message");
                                }
                            } catch (Exception e) {
                                //异常不回调
                            }

                        }
                    });
        } catch (JSONException e) {
            //异常不回调
        } catch (Exception e) {
            //异常不回调
        }
    }

    /*
    *   描述：开始人脸比对
    */
    public void authFace(){
        // A null collector means no liveness capture produced data, so this fails with 1004 before
        // building any request.
        if(CollectInfoInstance.getInstance() == null){
            resultCallBack("1004", "活体数据异常", "");
        }else{

            try {
                // Reads mName, mIdNo and the captured photo; if the three-argument overload never
                // ran, string concatenation puts the text "null" in place of the name and ID.
                String data = "name=" + mName + "&id_card=" + mIdNo
                        + "&face_photo=" + CollectInfoInstance.getInstance().getStrPhotoBase64()
                        + "&transaction_id=" + DYRZManager.getInstance().getTransactionId()
                        + "&client_type=" + "android";
                // The base64 photo's '+', '/' and '=' characters are escaped along with the
                // separators, as in the advance submission.
                byte[] params_utf8 = URLEncoder.encode(data, "UTF-8").getBytes();

                String server_cert = Constants.server_cert;
                if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                    server_cert = Constants.server_cert_t;
                }
                byte[] cypherBytes = SSLUtils.publicKeyEnc(server_cert, params_utf8);
                byte[] sign = SSLUtils.sign(params_utf8, DYRZSDK.getInstance().getAppKey());
                String signParams = Base64.encodeToString(sign, Base64.DEFAULT);
                String encParams = Base64.encodeToString(cypherBytes, Base64.DEFAULT);

                String source = "https://auth.service.example";
                if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                    source = "https://203.0.113.10/sp";
                }

                final String finalServer_cert = server_cert;
                // Unlike the advance submission, this request reports every outcome, so each
                // branch below ends in either a resultCallBack or a hand-off to the next step.
                OkHttpUtils.post().url(source + "/v1/auth/facess")
                        .addParams("app_id", DYRZSDK.getInstance().getAppID())
                        .addParams("charset", "UTF-8")
                        .addParams("channel", "app")
                        .addParams("sign", URLEncoder.encode(signParams, "UTF-8"))
                        .addParams("sign_alg", "SHA256withRSA")
                        .addParams("params", URLEncoder.encode(encParams, "UTF-8"))
                        .addParams("enc_alg", "RSA")
                        .build()
                        .connTimeOut(180000)
                        .writeTimeOut(18000)
                        .readTimeOut(180000)
                        .execute(new StringCallback() {
                            // A transport failure gives code 3001; a reply that fails to parse,
                            // decrypt or decode falls to the catch below and gives 3002.
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                //网络异常
                                resultCallBack("3001", "网络异常", "");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    String dec_data = URLDecoder.decode(response, "UTF-8");
                                    JSONObject obj = (JSONObject) new JSONTokener(dec_data).nextValue();
                                    // true means biz_response is base64 ciphertext with a
                                    // signature, handled like the advance submission; false means
                                    // it holds plain JSON with the server's own error_code and
                                    // error_message.
                                    boolean encrypted = obj.getBoolean("encrypted");
                                    if (encrypted) {
                                        String biz_response = obj.getString("biz_response");
                                        String biz_response_sign = obj.getString("biz_response_sign");
                                        byte[] dec_response = Base64.decode(biz_response, Base64.DEFAULT);
                                        byte[] data_utf8 = SSLUtils.privateKeyDec(dec_response, DYRZSDK.getInstance().getAppKey());
                                        byte[] biz_response_sign_bytes = Base64.decode(biz_response_sign, Base64.DEFAULT);
                                        boolean bVerify = SSLUtils.verifySign(finalServer_cert, biz_response_sign_bytes, data_utf8);
                                        if (bVerify) {
                                            String biz_response_json = new String(data_utf8, "UTF-8");
                                            biz_response_json = URLDecoder.decode(biz_response_json, "UTF-8");
                                            JSONObject auth_obj = (JSONObject) new JSONTokener(biz_response_json).nextValue();
                                            // A verify value other than VERIFY_OK means the face
                                            // did not match the identity; the message comes from
                                            // Utils.getVerifyErrInfo and the captured image is
                                            // sent back with code 2004.
                                            int verify = auth_obj.getInt("verify");
                                            if (verify != Constants.VERIFY_OK) {
                                                String errMsg = Utils.getVerifyErrInfo(verify);
                                                String photoStr = "";
                                                // NO_WRAP keeps the returned image on a single line;
                                                // when no buffer was captured, data stays an empty
                                                // string.
                                                byte[] byImage = CollectInfoInstance.getInstance().getSelBuffer();
                                                if(byImage != null && byImage.length > 0) {
                                                    photoStr = Base64.encodeToString(byImage, Base64.NO_WRAP);
                                                }
                                                resultCallBack("2004", errMsg, "", photoStr);
                                            } else {
                                                // Even with verify OK the server can still report
                                                // success false, which gives 2003 rather than 2004.
                                                boolean success = auth_obj.getBoolean("success");
                                                if (success) {
                                                    String code = auth_obj.getString("code");
                                                    // With app trust on, the code goes to
                                                    // AuthorityActivity and nothing is reported here, so
                                                    // the activities stay open; otherwise the code is
                                                    // exchanged for a token at once.
                                                    if (DYRZManager.getInstance().getAppTrust()) {
                                                        Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("code", code);
                                                        bundle.putInt("auth_type", Constants.auth_type_face);
                                                        // Marks this hand-off as coming from the face flow
                                                        // rather than an API-initiated one.
                                                        bundle.putBoolean("api_auth", false);
                                                        intent.putExtras(bundle);
                                                        mActivity.startActivity(intent);
                                                    }else{
                                                        authToken(code);
                                                    }

                                                } else {
                                                    //比对失败
                                                    resultCallBack("2003", "实名认证处理失败", "");
                                                }
                                            }
                                        } else {
                                            //验签失败
                                            resultCallBack("2002", "验签错误", "");
                                        }

                                    }
                                    //未加密时返回错误信息
                                    else {
                                        // Unencrypted replies skip the signature check and pass
                                        // the server's error code and message through unchanged.
                                        String bizResponse = obj.getString("biz_response");
                                        JSONObject auth_obj = (JSONObject) new JSONTokener(bizResponse).nextValue();
                                        String errCode = auth_obj.getString("error_code");
                                        String errMsg = auth_obj.getString("error_message");
                                        resultCallBack(errCode, errMsg, "");
                                    }
                                } catch (Exception e) {
                                    //系统异常
                                    resultCallBack("3002", "系统异常", "");
                                }

                            }
                        });
            } catch (JSONException e) {
                //数据异常
                resultCallBack("3003", "数据异常", "");
            } catch (Exception e) {
                // 系统异常
                resultCallBack("3002", "系统异常", "");
            }

        }
    }

    /*
    *   描述：认证成功，获取token
    */
    public void authToken(String code){
        try {
            // The one-time code from a successful comparison is the only field; it is encrypted
            // and signed the same way as the identity data.
            String data = "code=" + code;
            byte[] paramsUTF8 = URLEncoder.encode(data, "UTF-8").getBytes();

            String server_cert = Constants.server_cert;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_cert = Constants.server_cert_t;
            }

            byte[] cypherBytes = SSLUtils.publicKeyEnc(server_cert, paramsUTF8);
            byte[] sign = SSLUtils.sign(paramsUTF8, DYRZSDK.getInstance().getAppKey());
            String signParams = Base64.encodeToString(sign, Base64.DEFAULT);
            String encParams = Base64.encodeToString(cypherBytes, Base64.DEFAULT);

            String source = "https://auth.service.example";
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                source = "https://203.0.113.10/sp";
            }

            final String finalServer_cert = server_cert;
            // No timeouts are set on this request, so OkHttpUtils' defaults apply, unlike the two
            // face requests with their long explicit limits.
            OkHttpUtils.post().url(source + "/v1" + Config.auth_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signParams, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encParams, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new StringCallback() {
                        // Each failure path uses the same codes as the comparison step: 3001 for
                        // the network, 2002 for a bad signature, 3002 for anything thrown while
                        // handling the reply.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            //网络异常
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                String dec_data = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(dec_data);
                                JSONObject obj  = (JSONObject) jsonTokener.nextValue();
                                boolean encrypted = obj.getBoolean("encrypted");
                                if(encrypted) {
                                    String biz_response = obj.getString("biz_response");
                                    String biz_response_sign = obj.getString("biz_response_sign");

                                    byte[] dec_response = Base64.decode(biz_response, Base64.DEFAULT);
                                    byte[] data_utf8 = SSLUtils.privateKeyDec(dec_response, DYRZSDK.getInstance().getAppKey());
                                    byte[] biz_response_sign_bytes = Base64.decode(biz_response_sign, Base64.DEFAULT);
                                    // The token is trusted only after the signature check; a
                                    // decrypted body that fails it is dropped and reported as
                                    // 2002.
                                    boolean bVerify = SSLUtils.verifySign(finalServer_cert, biz_response_sign_bytes, data_utf8);
                                    if(bVerify) {
                                        String biz_response_json = new String(data_utf8,"UTF-8");
                                        biz_response_json = URLDecoder.decode(biz_response_json, "UTF-8");
                                        JSONTokener authTokener = new JSONTokener(biz_response_json);
                                        JSONObject authObj = (JSONObject) authTokener.nextValue();
                                        boolean success = authObj.getBoolean("success");
                                        if (success) {
                                            // Only this path reports code "0", and the access
                                            // token is the third argument of the result.
                                            String token = authObj.getString("access_token");
                                            //认证成功
                                            resultCallBack("0", "认证成功", token);
                                        } else {
                                            //认证失败
                                            resultCallBack("2003", "实名认证处理失败", "");
                                        }
                                    } else {
                                        //验签失败
                                        resultCallBack("2002", "验签错误", "");
                                    }
                                } else {
                                    // When the server returns an unencrypted error, its code and
                                    // message go to the caller unchanged.
                                    String biz_response = obj.getString("biz_response");
                                    JSONTokener authTokener = new JSONTokener(biz_response);
                                    JSONObject authObj = (JSONObject) authTokener.nextValue();
                                    String errCode = authObj.getString("error_code");
                                    String errMsg = authObj.getString("error_message");
                                    resultCallBack(errCode, errMsg, "");
                                }
                            } catch (Exception e) {
                                //系统异常
                                resultCallBack("3002", "系统异常", "");
                            }
                        }
                    });
        } catch (JSONException e) {
            //数据异常
            resultCallBack("3003", "数据异常", "");
        } catch (Exception e) {
            // 系统异常
            resultCallBack("3002", "系统异常", "");
        }
    }

    /*
    *   描述：认证结果回调
    */
    private void resultCallBack(String code, String msg, String token){
        // Most outcomes carry no extra data, so this overload passes an empty string for it; only
        // the match failure uses the four-argument form.
        resultCallBack(code, msg, token, "");
    }

    /**
     * Builds the single result object for the face flow; the token is filled only on success and
     * data only on a match failure.
     */
    private void resultCallBack(String code, String msg, String token, String data){
        DYRZResultBean resultBean = new DYRZResultBean();
        resultBean.setCode(code);
        resultBean.setMsg(msg);
        resultBean.setAuthType(Constants.auth_type_face);
        resultBean.setToken(token);
        resultBean.setData(data);
        // Assumes a result listener was registered with DYRZManager before the flow started.
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(resultBean);
        // Closes every tracked activity after reporting, so any result delivered here ends the
        // whole flow, including the capture screen.
        ActivityManager.getInstance().closeAllActivity();
    }

}
