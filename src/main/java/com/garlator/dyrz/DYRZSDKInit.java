/*
 * Performs the initialization handshake that every DYRZSDK auth method goes through, then starts
 * the requested flow. dyrzSDKAppInit builds a small client-info payload with the transaction ID
 * from DYRZManager, encrypts it with the environment's server certificate, signs it with the app
 * key and posts it to the init endpoint. The asynchronous reply is decrypted with the app key and
 * its signature is checked against the same certificate. The merchant's status and allowed auth
 * types are then examined, and its name, logo and trust flag are saved in DYRZManager. Only after
 * that is the flow for authType launched; each failure on the way reaches the stored DYRZResult
 * with its own code.
 */
package com.garlator.dyrz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.garlator.dyrz.api.AuthAlipay;
import com.garlator.dyrz.api.AuthBank;
import com.garlator.dyrz.api.AuthEShiMin;
import com.garlator.dyrz.api.AuthFace;
import com.garlator.dyrz.api.AuthFaceWithAlipay;
import com.garlator.dyrz.api.AuthMobile;
import com.garlator.dyrz.api.AuthUserInfo;
import com.garlator.dyrz.api.AuthWechatEZT;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.DyrzHomeActivity;
import com.garlator.dyrz.utils.SSLUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DYRZSDKInit {

    /**
     * Arguments a given authType does not use arrive as null. The activity is used by the face,
     * Alipay and combined flows, the context by the others. All are final because the response
     * callback captures them. The method returns before the server answers, so the outcome arrives
     * later through the listener or the started flow.
     */
    public void dyrzSDKAppInit(final Activity activity, final Context context, final Integer authType, final String name,
                               final String idNo, final String mobileNo, final String bankNo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("version","1.0");
            jsonObject.put("phone","Android");
            String jsonStr = jsonObject.toString();
            // The transaction ID must already be stored by DYRZSDK. The whole string, separators
            // included, is then URL-encoded: for transaction ID T1 the payload starts
            // client_info%3D%7B and ends %26transaction_id%3DT1.
            String param = "client_info=" + jsonStr + "&transaction_id=" + DYRZManager.getInstance().getTransactionId();
            param = URLEncoder.encode(param,"UTF-8");

            byte[] priSignData;
            byte[] pubEncData;
            final String serverCertStr;

            // The test build selects the test certificate and any other value selects the
            // production one. The choice is final so the callback verifies with the same
            // certificate used here for encryption.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }

            // Both steps work on the URL-encoded bytes, which are plain ASCII, so the default
            // charset of getBytes does not change the result. The signature covers exactly the
            // bytes that are encrypted.
            pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            priSignData = SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey());

            // Base64.DEFAULT output can contain line breaks, and the URL encoding below escapes
            // them along with +, / and =.
            final String signData = Base64.encodeToString(priSignData, Base64.DEFAULT);
            final String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            final String baseUrl;

            // The host follows the same build test as the certificate, so a test request always
            // pairs with the test certificate.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                baseUrl = "https://203.0.113.10/sp";
            } else {
                baseUrl = "https://auth-service.example";
            }

            // Form post that carries the app ID, the signature and the encrypted payload, with
            // labels for their algorithms. The timeouts are in milliseconds and apply to this
            // request only: 180 s for connect and read, 18 s for write.
            OkHttpUtils
                    .post()
                    .url(baseUrl + "/v1/app/init")
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData,"UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData,"UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(180000)
                    .writeTimeOut(18000)
                    .readTimeOut(180000)
                    .execute(new StringCallback() {
                        // Any transport failure, a timeout included, ends with 3001, and no flow
                        // is started.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            resultCallBack("3001","网络异常",authType,"");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // The raw body is URL-decoded before parsing. A body that is not a
                                // JSON object fails the cast and, like any missing key, ends in
                                // the catch below with 3002.
                                String decodedResponse = URLDecoder.decode(response, "UTF-8");
                                JSONObject jsonObject = (JSONObject) new JSONTokener(decodedResponse).nextValue();
                                // When true, biz_response holds Base64 ciphertext plus a
                                // signature. When false, it holds a plain error object, which the
                                // else branch at the end handles with code 1001 and no signature
                                // check.
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    // The reply is decrypted with the app key and the signature is
                                    // checked over the decrypted bytes. It is accepted only if it
                                    // decrypts under this app's key and verifies under the
                                    // selected certificate; the plaintext is then decoded as UTF-8
                                    // and URL-decoded before parsing.
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse,Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean verifySign = SSLUtils.verifySign(serverCertStr, Base64.decode(signResponse,Base64.DEFAULT), byteResponse);
                                    // A failed verification stops with 2002 before the payload is
                                    // parsed.
                                    if (!verifySign) {
                                        resultCallBack("2002","初始化验签错误",authType,"");
                                    } else {
                                        String responseStr = new String(byteResponse, "UTF-8");
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");

                                        JSONObject responseJsonObject = (JSONObject) new JSONTokener(responseStr).nextValue();
                                        boolean success = responseJsonObject.getBoolean("success");
                                        // If success is false the run ends with 2003 and nothing
                                        // is stored in DYRZManager.
                                        if (!success) {
                                            resultCallBack("2003","初始化处理失败",authType,"");
                                        } else {
                                            // data is read as a string and parsed again.
                                            // org.json's getString also returns the text of a
                                            // nested object, so this works whether data is sent as
                                            // an object or as JSON inside a string.
                                            String data = responseJsonObject.getString("data");
                                            JSONObject dataJsonObject = (JSONObject) new JSONTokener(data).nextValue();
                                            int iStatus = dataJsonObject.getInt("status");
                                            // Any status other than normal ends with 2005. The
                                            // message reports a stopped merchant for stauts_stop
                                            // and a deregistered merchant for every other value.
                                            if (iStatus != Constants.stauts_normal) {
                                                String statusMsg = "商户注销";
                                                if (iStatus == Constants.stauts_stop) {
                                                    statusMsg = "商户停用";
                                                }
                                                resultCallBack("2005",statusMsg,authType,"");
                                            } else {
                                                // The name, logo and trust flag are saved only when
                                                // the status is normal, and always before the
                                                // switch, so they are already in DYRZManager when a
                                                // flow begins.
                                                String appName = dataJsonObject.getString("name");
                                                DYRZManager.getInstance().setAppName(appName);
                                                String appLogo = dataJsonObject.getString("logo");
                                                DYRZManager.getInstance().setAppLogo(appLogo);
                                                boolean trusted = dataJsonObject.getBoolean("trusted");
                                                DYRZManager.getInstance().setAppTrust(trusted);
                                                // auth_types is read twice. getString gives its JSON
                                                // text for the selection screen's items extra, and
                                                // getJSONArray gives the parsed list for the
                                                // contract checks. The latter needs a real array;
                                                // anything else throws and ends in 3002.
                                                String itemsStr = dataJsonObject.getString("auth_types");
                                                JSONArray jsonArray = dataJsonObject.getJSONArray("auth_types");

                                                // Shared by the cases below. Each case scans
                                                // auth_types for the first entry whose id equals its
                                                // own APP_ID constant, starts that flow, and reports
                                                // 2006 if nothing matches. The inner break leaves
                                                // only the for loop; the case's own break then
                                                // leaves the switch.
                                                boolean found = false;
                                                switch (authType) {
                                                    //认证方式选择首页
                                                    case Constants.auth_type_dyrz:
                                                        // The selection screen gets no contract check. It
                                                        // starts whenever init succeeds and receives the
                                                        // whole auth_types text, using the context that
                                                        // dyrzAuth supplies.
                                                        Intent intent = new Intent(context, DyrzHomeActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("items",itemsStr);
                                                        intent.putExtras(bundle);
                                                        context.startActivity(intent);
                                                        break;
                                                    //手机号和三因素认证
                                                    case Constants.auth_type_mobile:
                                                        // Example: auth_types has two entries and only the
                                                        // second has id APP_ID_MOBILE. The loop passes the
                                                        // first, starts AuthMobile on the second and stops.
                                                        // If neither matched, found would stay false and
                                                        // 2006 would follow.
                                                        for (int i = 0; i < jsonArray.length(); i++){
                                                            int iId = jsonArray.getJSONObject(i).getInt("id");
                                                            if (iId == Constants.APP_ID_MOBILE) {
                                                                AuthMobile authMobile = new AuthMobile();
                                                                authMobile.authMobile(context, name, idNo, mobileNo);
                                                                found = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!found) {
                                                            resultCallBack("2006",
                                                                    "无有效合约",authType,"");
                                                        }
                                                        break;
                                                    //银行卡三要素认证
                                                    case Constants.auth_type_bank:
                                                        // The bank case is the only one that forwards
                                                        // bankNo.
                                                        for (int i = 0; i < jsonArray.length(); i++){
                                                            int iId = jsonArray.getJSONObject(i).getInt("id");
                                                            if (iId == Constants.APP_ID_UNIONCARD) {
                                                                AuthBank authBank = new AuthBank();
                                                                authBank.authBank(context, name, idNo, mobileNo, bankNo);
                                                                found = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!found) {
                                                            resultCallBack("2006",
                                                                    "无有效合约",authType,"");
                                                        }
                                                        break;
                                                    //人脸识别
                                                    case Constants.auth_type_face:
                                                        // Runs through AuthFace's shared instance with the
                                                        // activity argument; faceAuth passes context as
                                                        // null.
                                                        for (int i = 0; i < jsonArray.length(); i++){
                                                            int iId = jsonArray.getJSONObject(i).getInt("id");
                                                            if (iId == Constants.APP_ID_FACE) {
                                                                AuthFace.getInstance().authFace(activity, name, idNo);
                                                                found = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!found) {
                                                            resultCallBack("2006",
                                                                    "无有效合约",authType,"");
                                                        }
                                                        break;
                                                    //支付宝授权认证
                                                    case Constants.auth_type_alipay:
                                                        // name and idNo are null when the short alipayAuth
                                                        // overload was used, and are passed on unchanged.
                                                        for (int i = 0; i < jsonArray.length(); i++){
                                                            int iId = jsonArray.getJSONObject(i).getInt("id");
                                                            if (iId == Constants.APP_ID_ALIPAY) {
                                                                AuthAlipay authAlipay = new AuthAlipay();
                                                                authAlipay.authAlipay(activity, name, idNo);
                                                                found = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!found) {
                                                            resultCallBack("2006",
                                                                    "无有效合约",authType,"");
                                                        }
                                                        break;
                                                    //e市民认证
                                                    case Constants.auth_type_eshimin:
                                                        // Only the context is forwarded; no identity data
                                                        // reaches AuthEShiMin.
                                                        for (int i = 0; i < jsonArray.length(); i++){
                                                            int iId = jsonArray.getJSONObject(i).getInt("id");
                                                            if (iId == Constants.APP_ID_ESHIMIN) {
                                                                AuthEShiMin authEShiMin = new AuthEShiMin();
                                                                authEShiMin.authEShiMin(context);
                                                                found = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!found) {
                                                            resultCallBack("2006",
                                                                    "无有效合约",authType,"");
                                                        }
                                                        break;
                                                    //人脸与支付宝融合认证
                                                    case Constants.auth_type_face_alipay:
                                                        for (int i = 0; i < jsonArray.length(); i++){
                                                            int iId = jsonArray.getJSONObject(i).getInt("id");
                                                            if (iId == Constants.APP_ID_FACE_ALIPAY) {
                                                                AuthFaceWithAlipay.getInstance().faceWithAlipayAuth(activity, name, idNo);
                                                                found = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!found) {
                                                            resultCallBack("2006",
                                                                    "无有效合约",authType,"");
                                                        }
                                                        break;
                                                    // Same scan as the other cases; only the context
                                                    // goes to AuthWechatEZT's shared instance.
                                                    case Constants.auth_type_wechat_ezt:
                                                        for (int i = 0; i < jsonArray.length(); i++){
                                                            int iId = jsonArray.getJSONObject(i).getInt("id");
                                                            if (iId == Constants.APP_ID_WECHAT_EZT) {
                                                                AuthWechatEZT.getInstance().authWechatEZT(context);
                                                                found = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!found) {
                                                            resultCallBack("2006",
                                                                    "无有效合约",authType,"");
                                                        }
                                                        break;
                                                    // Forwards the context, name and ID number to
                                                    // AuthUserInfo's shared instance.
                                                    case Constants.auth_type_user_info:
                                                        for (int i = 0; i < jsonArray.length(); i++){
                                                            int iId = jsonArray.getJSONObject(i).getInt("id");
                                                            if (iId == Constants.APP_ID_USER_INFO) {
                                                                AuthUserInfo.getInstance().authUserInfo(context, name, idNo);
                                                                found = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!found) {
                                                            resultCallBack("2006",
                                                                    "无有效合约",authType,"");
                                                        }
                                                        break;
                                                    // Any authType without a case gets 2006. A null
                                                    // authType already fails when the switch unboxes it,
                                                    // and that failure reaches the catch with 3002.
                                                    default:
                                                        resultCallBack("2006",
                                                                "无有效合约",authType,"");
                                                        break;

                                                }
                                            }

                                        }
                                    }
                                } else {
                                    // Unencrypted reply: biz_response is parsed as a JSON object,
                                    // and its error_message goes to the listener as code 1001.
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONObject errJsonObject = (JSONObject) new JSONTokener(errResponse).nextValue();
                                    String errMsg = errJsonObject.getString("error_message");

                                    resultCallBack("1001",errMsg,authType,"");
                                }
                            } catch (Exception e) {
                                // Catches every failure in reply handling, including exceptions
                                // thrown synchronously by a flow started above, and reports 3002.
                                resultCallBack("3002","系统异常",authType,"");
                            }
                        }
                    });

        } catch (JSONException e1) {
            // Only building the client-info JSON can raise JSONException here, which gives 3003;
            // failures in encoding, encryption or signing give 3002. Errors inside the callback
            // are handled there and never reach these catches.
            resultCallBack("3003","数据异常",authType,"");
        }catch (Exception e1) {
            resultCallBack("3002","系统异常",authType,"");
        }
    }

    /**
     * Every call in this class passes an empty token. The report goes to the listener DYRZManager
     * holds, which DYRZSDK stores before calling dyrzSDKAppInit.
     */
    private void resultCallBack(String code, String msg, Integer authType, String token) {
        DYRZResultBean bean = new DYRZResultBean();
        bean.setCode(code);
        bean.setMsg(msg);
        bean.setAuthType(authType);
        bean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(bean);
    }
}
