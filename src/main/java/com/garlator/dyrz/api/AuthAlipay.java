/*
 * Runs the Alipay account authorization for the SDK and turns its outcome into one DYRZResultBean.
 * The public authAlipay overloads store the Activity and optional expected name and ID, then build
 * and sign an auth string and run the Alipay AuthTask on a background thread. mHandler receives
 * the raw result; on success the private authAlipay(String) exchanges the auth code with the
 * backend. That leads to authToken and, when a name and ID were given, to getUserInfo. All three
 * backend calls use the same encrypt-sign-post envelope and the same response checks. Every
 * outcome, success or failure, ends in resultCallBack, which reports through DYRZManager and then
 * calls closeAllActivity.
 */
package com.garlator.dyrz.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.AuthTask;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.AuthResult;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.garlator.dyrzssl.DYRZSecurity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds the state of one authorization flow in instance fields, so a second authAlipay call on the
 * same object overwrites the Activity and identity used by any callbacks still pending.
 */
public class AuthAlipay {

    /**
     * Used both to construct the AuthTask and as the context for starting AuthorityActivity after
     * a backend reply.
     */
    private Activity mActivity;
    /**
     * mUserName and mUserId together choose the flow: when both are non-empty, the token is looked
     * up and the returned user is compared against them; otherwise that comparison is skipped.
     */
    private String mUserName;
    private String mUserId;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this class must
     * be instantiated on a thread that has one, normally the main thread. Only messages with what
     * == 1 are acted on.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1 : {

                    // Parses the raw string returned by AuthTask.auth; the result status and
                    // result code are read from that parse.
                    AuthResult authResult = new AuthResult((String) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // Both checks must pass before the backend is contacted; this call goes to
                        // the private String overload, not the public Activity one.
                        authAlipay(authResult.getAuthCode());
                    } else {
                        // 其他状态值则为授权失败
                        if (TextUtils.equals(resultStatus, "4000")) {
                            // Only status 4000 is reported as SDK code 2000; every other failure
                            // below is reported as 2001 with a different message.
                            resultCallBack("2000", "请确认支付宝是否安装", "");
                        } else if(TextUtils.equals(resultStatus, "6001")){
                            resultCallBack("2001", "用户中途取消", "");
                        } else if(TextUtils.equals(resultStatus, "6002")){
                            resultCallBack("2001", "网络连接出错", "");
                        }else if(TextUtils.equals(authResult.getResultCode(), "1005")){
                            // Result codes 1005 and 202 are only looked at when the status was not
                            // 4000, 6001 or 6002, so a known status always wins over the result
                            // code.
                            resultCallBack("2001", "账户已冻结，如有疑问，请联系支付宝技术支持", "");
                        }else if(TextUtils.equals(authResult.getResultCode(), "202")){
                            resultCallBack("2001", "系统异常，请稍后再试或联系支付宝技术支持", "");
                        } else {
                            // For an unrecognised failure, the raw resultStatus string itself
                            // becomes the message text.
                            resultCallBack("2001", resultStatus, "");
                        }

                    }
                    break;
                }

                default:
                    break;
            }
        };
    };

    /**
     * Starts the flow without identity data, so mUserName and mUserId keep whatever they held
     * before (null on a new instance) and the identity comparison is skipped.
     */
    public void authAlipay(Activity activity) {
        mActivity = activity;
        alipay();
    }

    /**
     * Starts the flow with an expected name and ID; both must be non-empty for getUserInfo to run
     * later and compare them.
     */
    public void authAlipay(Activity activity, String userName, String userId){
        mActivity = activity;
        mUserName = userName;
        mUserId = userId;
        alipay();
    }

    private void alipay(){

        try {

            // The map is built once and feeds two strings: the URL-encoded info from getAuthInfo
            // and the signature from getSign, which signs the unencoded form of the same pairs.
            Map<String, String> authInfoMap = buildAuthInfoMap(Constants.ALIPAY_PID,
                    Constants.ALIPAY_APPID, "dyrz_sdk_v1");

            String info = getAuthInfo(authInfoMap);

            String rsaKey = Constants.RSA_PRIVATE2;
            // The private signing key is obtained on every call by passing Constants.RSA_PRIVATE2
            // through SSLUtils.des3decode; an exception here is reported as 3002.
            String strPri = SSLUtils.des3decode("com.garlator.dyrz", rsaKey);
            String sign = getSign(authInfoMap, strPri);

            // The final string is the sorted, encoded pairs followed by the sign pair, for example
            // "apiname=...&app_id=...&...&target_id=dyrz_sdk_v1&sign=...".
            final String authInfo = info + "&" + sign;
            Runnable authRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造AuthTask 对象
                    AuthTask authTask = new AuthTask(mActivity);
                    // 调用授权接口，获取授权结果
                    String result = authTask.auth(authInfo, true);

                    // Hands the raw result back to mHandler with what = 1, so handling runs on the
                    // handler's thread rather than on this worker thread.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 在子线程中调用授权接口
            Thread authThread = new Thread(authRunnable);
            // AuthTask.auth blocks until the Alipay flow returns, so it runs on a new thread; each
            // call starts its own thread and nothing cancels or joins it.
            authThread.start();

        }catch (Exception e){
            // Only exceptions thrown while building and signing the string, or while starting the
            // thread, land here; failures inside the worker thread are not caught by this block.
            resultCallBack("3002","系统异常", "");
        }


    }

    /**
     * 对参数进行拼接处理生成用于客户端调用的规定格式的authInfo信息，等待加签
     */
    private String getAuthInfo(Map<String, String> map) {

        // 把参数按照参数名升序排列
        List<String> keys = new ArrayList<String>(map.keySet());
        // String sort gives a fixed order for the eleven keys: apiname, app_id, app_name,
        // auth_type, biz_type, method, pid, product_id, scope, sign_type, target_id.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        // The loop stops one key short so that "&" goes only between pairs; the last pair is
        // appended after it with no trailing separator.
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = map.get(key);
            sb.append(getPair(key, value, true));
            sb.append("&");
        }
        // Reading index size() - 1 requires a non-empty map; the map from buildAuthInfoMap always
        // has eleven entries.
        String tailKey = keys.get(keys.size() - 1);
        String tailValue = map.get(tailKey);
        sb.append(getPair(tailKey, tailValue, true));
        return sb.toString();

    }

    /**
     * 获取授权信息的artifact信息
     */
    private Map<String, String> buildAuthInfoMap(String pid, String app_id, String target_id) {
        // HashMap order does not matter because both getAuthInfo and getSign sort the keys before
        // joining.
        Map<String, String> keyValues = new HashMap<String, String>();

        keyValues.put("apiname", "com.alipay.account.auth");
        keyValues.put("method", "alipay.open.auth.sdk.code.get");
        keyValues.put("app_id", app_id);
        keyValues.put("app_name", "mc");
        keyValues.put("biz_type", "openservice");
        keyValues.put("pid", pid);
        keyValues.put("product_id", "APP_FAST_LOGIN");
        keyValues.put("scope", "kuaijie");
        keyValues.put("target_id", target_id);
        keyValues.put("auth_type", "AUTHACCOUNT");
        // sign_type is one of the pairs, so it is part of both the signed text and the transmitted
        // info.
        keyValues.put("sign_type", "RSA2");

        return keyValues;
    }

    /**
     * sign the authInfo
     */
    private String getSign(Map<String, String> map, String rsaKey) {

        // Uses the same sort-and-join as getAuthInfo but with isEncode false, so the text that is
        // signed uses raw values while the text that is sent uses encoded ones.
        List<String> keys = new ArrayList<String>(map.keySet());
        // key排序
        Collections.sort(keys);
        StringBuilder authInfo = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = map.get(key);
            authInfo.append(getPair(key, value, false));
            authInfo.append("&");
        }
        String tailKey = keys.get(keys.size() - 1);
        String tailValue = map.get(tailKey);
        authInfo.append(getPair(tailKey, tailValue, false));

        // The third argument true is passed to SSLUtils.sign alongside the sign_type "RSA2" entry
        // in the map.
        String oriSign = SSLUtils.sign(authInfo.toString(), rsaKey, true);
        String encodedSign = "";

        try {
            // The signature is URL-encoded so it can sit as one value after "sign="; if encoding
            // failed, encodedSign would stay "" and the result would be just "sign=".
            encodedSign = URLEncoder.encode(oriSign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "sign=" + encodedSign;
    }

    /**
     * Builds "key=value", URL-encoding only the value when asked: for example ("k", "a b", true)
     * gives "k=a+b", and ("k", "a b", false) gives "k=a b".
     */
    private String getPair(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Falls back to the unencoded value; UTF-8 is a charset every Java platform must
                // support, so this branch is not expected to run.
                sb.append(value);
            }
        }else {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Sends the Alipay auth code to the backend and checks the reply. Depending on the identity
     * fields and the app-trust flag, it then continues to authToken or opens AuthorityActivity.
     */
    private void authAlipay(String code) {
        try {

            // The transaction ID comes from DYRZManager, so it must be set before authorization
            // reaches this point.
            String param = "code=" + code + "&biz_type=token&transaction_id=" +
                    DYRZManager.getInstance().getTransactionId() + "&client_type=android";

            // The whole query string is URL-encoded, so "&" and "=" become %26 and %3D before
            // encryption; the server has to URL-decode after decrypting.
            param = URLEncoder.encode(param,"UTF-8");

            String serverCertStr;
            // The debug build uses the test server certificate; the same certificate is used to
            // encrypt this request and to verify the reply's signature.
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                serverCertStr = Constants.server_cert_t;
            }else {
                serverCertStr = Constants.server_cert;
            }

            //公钥包密
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            //生成签名
            String signData = Base64.encodeToString(
                    SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()),
                    Base64.DEFAULT);

            // base64编码
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            // Copied into a final local so the anonymous callback can verify the response with the
            // same certificate that encrypted the request.
            final String certForVerify = serverCertStr;

            String baseUrl;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                baseUrl = "https://203.0.113.10/sp";
            }else {
                baseUrl = "https://auth-service.example";
            }

            // The body carries the public-key-encrypted parameters and an app-key signature of the
            // same plaintext, each Base64-encoded and then URL-encoded. Connect and read timeouts
            // are 120000 ms and the write timeout is 12000 ms.
            OkHttpUtils
                    .post()
                    .url(baseUrl + "/v1/auth/alipay")
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData,"UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData,"UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(120000)
                    .writeTimeOut(12000)
                    .readTimeOut(120000)
                    .execute(new StringCallback() {
                                 @Override
                                 public void onError(Call call, Exception e, int id) {
                                     resultCallBack("3001","网络异常", "");
                                 }

                                 @Override
                                 public void onResponse(String response, int i) {
                                     try {
                                         // The whole response is URL-decoded before JSON parsing;
                                         // a missing field or a non-object reply throws and is
                                         // reported as 3002.
                                         response = URLDecoder.decode(response,"UTF-8");
                                         JSONTokener jsonTokener = new JSONTokener(response);
                                         JSONObject jsonObject  = (JSONObject)jsonTokener.nextValue();

                                         // "encrypted" selects the reply shape: true means an
                                         // encrypted, signed biz_response; false means a plain
                                         // JSON error object.
                                         boolean encrypted = jsonObject.getBoolean("encrypted");

                                         if(encrypted){
                                             //成功结果
                                             String biz_response = jsonObject.getString("biz_response");
                                             String biz_response_sign = jsonObject.getString("biz_response_sign");

                                             // Decrypts with the app's own key, matching the
                                             // server certificate used for the request.
                                             byte[] byteDec = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());

                                             // The signature is checked over the decrypted bytes
                                             // before they are URL-decoded, so it covers the
                                             // still-encoded text.
                                             boolean bVerify = SSLUtils.verifySign(certForVerify,
                                                     Base64.decode(biz_response_sign, Base64.DEFAULT),
                                                     byteDec);
                                             if(!bVerify){
                                                 resultCallBack("2002", "验签错误", "");
                                                 return;
                                             }

                                             // Only after the signature check passes are the bytes
                                             // turned into UTF-8 text, URL-decoded and parsed.
                                             String strBiz_response = new String(byteDec,"UTF-8");
                                             strBiz_response = URLDecoder.decode(strBiz_response,"UTF-8");

                                             JSONTokener bizJsonTokener = new JSONTokener(strBiz_response);
                                             JSONObject bizJsonObject  = (JSONObject)bizJsonTokener.nextValue();

                                             // A verify value other than Constants.VERIFY_OK is
                                             // reported as 2004 with the message from
                                             // Utils.getVerifyErrInfo, and "success" is never
                                             // read.
                                             int iVerify = bizJsonObject.getInt("verify");
                                             if(iVerify != Constants.VERIFY_OK){
                                                 String msgStr = Utils.getVerifyErrInfo(iVerify);
                                                 resultCallBack("2004", msgStr, "");

                                                 return;
                                             }

                                             boolean success = bizJsonObject.getBoolean("success");
                                             if(!success){
                                                 resultCallBack("2003","实名认证处理失败", "");
                                             }else {
                                                 String authCode = bizJsonObject.getString("code");
                                                 // When a non-empty expected name and ID were
                                                 // supplied, the code always goes to authToken,
                                                 // whatever the app-trust flag says.
                                                 if(!(mUserName == null || mUserName.length() == 0 || mUserId == null || mUserId.length() == 0)){
                                                     authToken(authCode);
                                                 }else {
                                                     // Without identity data and with app trust set, the
                                                     // code is handed to AuthorityActivity (marked as an
                                                     // Alipay API auth) instead of being exchanged here,
                                                     // and no result is reported from this class on this
                                                     // path.
                                                     if(DYRZManager.getInstance().getAppTrust()){
                                                         Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                                         Bundle bundle = new Bundle();
                                                         bundle.putString("code", authCode);
                                                         bundle.putInt("auth_type", Constants.auth_type_alipay);
                                                         bundle.putBoolean("api_auth", true);
                                                         intent.putExtras(bundle);
                                                         mActivity.startActivity(intent);
                                                     }else {
                                                         authToken(authCode);
                                                     }
                                                 }
                                             }

                                         }else{
                                             //错误结果
                                             String biz_response = jsonObject.getString("biz_response");

                                             // On the unencrypted path, biz_response is parsed
                                             // directly with no decryption or signature check, and
                                             // the server's error_code and error_message are
                                             // passed on unchanged.
                                             JSONTokener bizJsonTokener = new JSONTokener(biz_response);
                                             JSONObject bizJsonObject  = (JSONObject)bizJsonTokener.nextValue();

                                             String error_code = bizJsonObject.getString("error_code");
                                             String error_message = bizJsonObject.getString("error_message");
                                             resultCallBack(error_code, error_message, "");
                                         }
                                     }catch (Exception e){
                                         // Any parse, decryption or decoding failure inside the
                                         // callback becomes 3002; network failures go to onError
                                         // as 3001.
                                         resultCallBack("3002","系统异常", "");
                                     }

                                 }

                             }

                    );
        }catch (JSONException jsonE){
            // These catches cover only building and sending the request; reply handling reports
            // through the callback's own catch.
            resultCallBack("3003","数据异常", "");
        }catch (Exception e){
            resultCallBack("3002","系统异常", "");
        }

    }

    /**
     * Exchanges an auth code for an access token using the same envelope as authAlipay(String). It
     * is public, so it can be called with a code from elsewhere; unlike the code step, it sends no
     * transaction ID, does not check a verify field, and uses the builder's default timeouts.
     */
    public void authToken(String code) {
        try {

            String param = "code=" + code;
            // Encoding turns "code=X" into "code%3DX" before encryption, matching the other
            // requests.
            param = URLEncoder.encode(param,"UTF-8");

            String serverCertStr;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                serverCertStr = Constants.server_cert_t;
            }else {
                serverCertStr = Constants.server_cert;
            }

            //公钥包密
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            //生成签名
            String signData = Base64.encodeToString(
                    SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()),
                    Base64.DEFAULT);

            // base64编码
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            final String certForVerify = serverCertStr;

            String baseUrl;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                baseUrl = "https://203.0.113.10/sp";
            }else {
                baseUrl = "https://auth-service.example";
            }

            // The endpoint path comes from Config.auth_token, appended after "/v1" to the base URL
            // chosen by build type.
            OkHttpUtils
                    .post()
                    .url(baseUrl + "/v1" + Config.auth_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData,"UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData,"UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new StringCallback() {
                                 @Override
                                 public void onError(Call call, Exception e, int id) {
                                     resultCallBack("3001","网络异常", "");
                                 }

                                 @Override
                                 public void onResponse(String response, int i) {
                                     try {

                                         // Reply handling follows the same order as the code step:
                                         // URL-decode, branch on "encrypted", decrypt, verify the
                                         // signature, URL-decode again, then parse.
                                         response = URLDecoder.decode(response,"UTF-8");

                                         JSONTokener jsonTokener = new JSONTokener(response);
                                         JSONObject jsonObject  = (JSONObject)jsonTokener.nextValue();

                                         boolean encrypted = jsonObject.getBoolean("encrypted");

                                         if(encrypted){
                                             //成功结果
                                             String biz_response = jsonObject.getString("biz_response");
                                             String biz_response_sign = jsonObject.getString("biz_response_sign");

                                             byte[] byteDec = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());

                                             boolean bVerify = SSLUtils.verifySign(certForVerify,
                                                     Base64.decode(biz_response_sign, Base64.DEFAULT),
                                                     byteDec);
                                             if(!bVerify){
                                                 resultCallBack("2002", "验签错误", "");
                                                 return;
                                             }

                                             String strBiz_response = new String(byteDec,"UTF-8");
                                             strBiz_response = URLDecoder.decode(strBiz_response,"UTF-8");

                                             JSONTokener bizJsonTokener = new JSONTokener(strBiz_response);
                                             JSONObject bizJsonObject  = (JSONObject)bizJsonTokener.nextValue();

                                             // No verify field is checked here; "success" alone
                                             // decides between 2003 and continuing.
                                             boolean success = bizJsonObject.getBoolean("success");

                                             if(!success){
                                                 resultCallBack("2003","实名认证处理失败", "");
                                             }else {
                                                 String token = bizJsonObject.getString("access_token");
                                                 // With expected identity data, the token is used to
                                                 // fetch the user for comparison; otherwise the token
                                                 // is reported at once with code "0".
                                                 if(!(mUserName == null || mUserName.length() == 0 || mUserId == null || mUserId.length() == 0)){
                                                     getUserInfo(token);
                                                 }else {
                                                     resultCallBack("0","认证成功", token);
                                                 }
                                             }

                                         }else{
                                             //错误结果
                                             String biz_response = jsonObject.getString("biz_response");

                                             JSONTokener bizJsonTokener = new JSONTokener(biz_response);
                                             JSONObject bizJsonObject  = (JSONObject)bizJsonTokener.nextValue();

                                             String error_code = bizJsonObject.getString("error_code");
                                             String error_message = bizJsonObject.getString("error_message");
                                             resultCallBack(error_code, error_message, "");
                                         }
                                     }catch (Exception e){
                                         resultCallBack("3002","系统异常", "");
                                     }

                                 }

                             }

                    );
        }catch (JSONException jsonE){
            resultCallBack("3003","数据异常", "");
        }catch (Exception e){
            resultCallBack("3002","系统异常", "");
        }
    }

    /**
     * Fetches the authenticated user's name and ID number with the access token and compares them
     * with mUserName and mUserId. It is reached only when both are non-empty, so the equals calls
     * below cannot run on null.
     */
    private void getUserInfo(final String token) {

        try {
            String param = "access_token=" + token + "&transaction_id=" + DYRZManager.getInstance().getTransactionId();

            String serverCertStr;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                serverCertStr = Constants.server_cert_t;
            }else {
                serverCertStr = Constants.server_cert;
            }

            // Here the encoding happens after the certificate is chosen, unlike the other two
            // requests; the order does not change the bytes that are encrypted and signed.
            param = URLEncoder.encode(param,"UTF-8");

            //公钥包密
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            //生成签名
            String signData = Base64.encodeToString(
                    SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()),
                    Base64.DEFAULT);

            // base64编码
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            final String certForVerify = serverCertStr;

            String baseUrl;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                baseUrl = "https://203.0.113.10/sp";
            }else {
                baseUrl = "https://auth-service.example";
            }

            OkHttpUtils
                    .post()
                    .url(baseUrl + "/v1" + Config.user_info)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData,"UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData,"UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new StringCallback() {
                                 @Override
                                 public void onError(Call call, Exception e, int id) {
                                     resultCallBack("3001","网络异常", "");
                                 }

                                 @Override
                                 public void onResponse(String response, int i) {

                                     try {
                                         response = URLDecoder.decode(response,"UTF-8");
                                         JSONTokener jsonTokener = new JSONTokener(response);
                                         JSONObject jsonObject  = (JSONObject)jsonTokener.nextValue();

                                         boolean encrypted = jsonObject.getBoolean("encrypted");
                                         if(encrypted){
                                             //成功结果
                                             String biz_response = jsonObject.getString("biz_response");

                                             // This reply is opened with DYRZSecurity.openEnvelop
                                             // instead of SSLUtils.privateKeyDec; a null or empty
                                             // result is reported as 2007 before the signature is
                                             // read.
                                             String strVerify = DYRZSecurity.openEnvelop(biz_response, DYRZSDK.getInstance().getAppKey());

                                             if(strVerify == null || strVerify.length() == 0){
                                                 resultCallBack("2007", "解数字信封失败", "");
                                                 return;
                                             }

                                             String biz_response_sign = jsonObject.getString("biz_response_sign");

                                             // The signature is checked over the envelope's text
                                             // as it was returned, using the platform default
                                             // charset for getBytes, before URL-decoding.
                                             boolean bVerify = SSLUtils.verifySign(certForVerify,
                                                     Base64.decode(biz_response_sign, Base64.DEFAULT),
                                                     strVerify.getBytes());
                                             if(!bVerify){
                                                 resultCallBack("2002", "验签错误", "");
                                                 return;
                                             }

                                             strVerify = URLDecoder.decode(strVerify,"UTF-8");

                                             JSONTokener bizJsonTokener = new JSONTokener(strVerify);
                                             JSONObject bizJsonObject  = (JSONObject)bizJsonTokener.nextValue();

                                             boolean success = bizJsonObject.getBoolean("success");

                                             if(!success){
                                                 resultCallBack("2003","实名认证处理失败", "");
                                             }else {
                                                 String userJson = bizJsonObject.getString("user");
                                                 // "user" is read as a string and parsed a second
                                                 // time, so the server sends the user object as JSON
                                                 // text nested inside a string field.
                                                 JSONObject userObject = (JSONObject) new JSONTokener(userJson).nextValue();
                                                 String userName = userObject.getString("name");
                                                 String userId = userObject.getString("id_card");
                                                 // The comparison is exact and case-sensitive on both
                                                 // name and id_card; for example a name with an extra
                                                 // trailing space counts as a mismatch.
                                                 if(mUserName.equals(userName) && mUserId.equals(userId)){
                                                     // On a match, the app-trust flag decides whether the
                                                     // token goes to AuthorityActivity or is reported
                                                     // directly with code "0".
                                                     if(DYRZManager.getInstance().getAppTrust()){
                                                         Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                                         Bundle bundle = new Bundle();
                                                         bundle.putString("token", token);
                                                         bundle.putInt("auth_type", Constants.auth_type_alipay);
                                                         bundle.putBoolean("api_auth", true);
                                                         intent.putExtras(bundle);
                                                         mActivity.startActivity(intent);
                                                     }else {
                                                         resultCallBack("0","认证成功", token);
                                                     }
                                                 }else {
                                                     // A mismatch is reported as 2008 but still carries
                                                     // the token.
                                                     resultCallBack("2008","身份信息比对失败", token);
                                                 }

                                             }

                                         }else{
                                             //错误结果
                                             String biz_response = jsonObject.getString("biz_response");

                                             JSONTokener bizJsonTokener = new JSONTokener(biz_response);
                                             JSONObject bizJsonObject  = (JSONObject)bizJsonTokener.nextValue();

                                             String error_code = bizJsonObject.getString("error_code");
                                             String error_message = bizJsonObject.getString("error_message");
                                             resultCallBack(error_code, error_message, "");
                                         }
                                     }catch (Exception e){
                                         resultCallBack("3002","系统异常", "");
                                     }

                                 }
                             }

                    );
        }catch (JSONException jsonE){
            resultCallBack("3003","数据异常", "");
        }catch (Exception e){
            resultCallBack("3002","系统异常", "");
        }
    }

    /**
     * The single exit for every outcome: code "0" with a token means success, and failures carry
     * "". The bean is always tagged with the Alipay auth type.
     */
    private void resultCallBack(String code, String msg, String token){
        DYRZResultBean bean = new DYRZResultBean();
        bean.setCode(code);
        bean.setMsg(msg);
        bean.setAuthType(Constants.auth_type_alipay);
        bean.setToken(token);

        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(bean);
        // Runs after the result listener returns, so every reported outcome, success or failure,
        // is followed by closeAllActivity.
        ActivityManager.getInstance().closeAllActivity();
    }

}
