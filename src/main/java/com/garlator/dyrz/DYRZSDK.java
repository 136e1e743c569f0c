/*
 * Entry point for a set of identity-verification flows. The host app first sets an app ID, key and
 * environment through the three-argument getInstance, then calls one auth method with a
 * transaction ID and a DYRZResult listener. Each auth method stores the listener and transaction
 * ID in DYRZManager and checks that its required inputs are non-empty. It then either reports a
 * parameter error straight to the listener or hands off to DYRZSDKInit, which runs the server
 * handshake and starts the chosen flow. The app ID and key are static, so every instance and every
 * later call sees the most recent values.
 */
package com.garlator.dyrz;

import android.app.Activity;
import android.content.Context;

import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DYRZSDK {

    /**
     * Values passed as build to getInstance. DYRZSDKInit compares the stored build with
     * BUILD_DEBUG to choose the test certificate and host, and treats any other value as
     * production.
     */
    public static final Integer BUILD_DEBUG = 1;  //测试环境
    public static final Integer BUILD_RELEASE = 2;  //正式环境

    /**
     * Volatile so that the double-checked creation in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile DYRZSDK dyrzSDK = null;
    /**
     * Static rather than per instance: set by getInstance, checked by every auth method, and read
     * by DYRZSDKInit for the app_id parameter, for signing and for decrypting the reply.
     */
    private static String mAppID,mAppKey;

    /**
     * Installs a process-wide OkHttp client for OkHttpUtils with a 30 s connect and 60 s read
     * timeout; DYRZSDKInit overrides these for its own request. getInstance runs this once, but a
     * direct call replaces the client again.
     */
    public DYRZSDK() {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * Returns the shared instance without changing any setting. The auth methods fail with
     * param_err unless the three-argument form has already supplied the ID and key.
     */
    public static DYRZSDK getInstance() {
        return getInstance(null, null, null);
    }

    /**
     * Creates the instance lazily, then overwrites only the settings whose argument is non-null.
     * For example, getInstance("A", null, null) after getInstance("X", "K", BUILD_RELEASE) leaves
     * ID "A" and key "K", and leaves the build untouched.
     */
    public static DYRZSDK getInstance(String appID, String appKey, Integer build) {

        if (dyrzSDK == null) {
            synchronized (DYRZSDK.class) {
                if (dyrzSDK == null) {
                    dyrzSDK = new DYRZSDK();
                }
            }
        }

        if (appID != null) {
            mAppID = appID;
        }
        if (appKey != null) {
            mAppKey = appKey;
        }
        if (build != null) {
            DYRZManager.getInstance().setBuild(build);
        }
        return dyrzSDK;
    }

    /**
     * Starts the flow that opens the method-selection screen. The listener is stored before
     * validation because resultCallBack reports through the listener DYRZManager holds. The
     * transaction ID is stored before DYRZSDKInit runs because that class reads it from
     * DYRZManager to build its request. A null result makes the call do nothing at all.
     */
    public void dyrzAuth(Context context, String transactionID, DYRZResult result) {

        if (result == null) {

        } else {
            DYRZManager.getInstance().setDyrzResult(result);
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0
                    || transactionID == null || transactionID.length() == 0) {
                resultCallBack(Constants.param_err, "参数不能为空", Constants.auth_type_dyrz);
            } else {
                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                dyrzsdkInit.dyrzSDKAppInit(null, context, Constants.auth_type_dyrz, null, null, null, null);

            }
        }


    }

    /**
     * Same steps as dyrzAuth, but also requires a name, ID number and mobile number. DYRZSDKInit
     * forwards these to AuthMobile once the server lists the mobile contract.
     */
    public void mobileAuth(Context context, String name, String idNo, String mobileNo, String transactionID, DYRZResult result) {

        if (result == null) {

        } else {
            DYRZManager.getInstance().setDyrzResult(result);
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 || name == null || name.length() == 0
                    || idNo == null || idNo.length() == 0 || mobileNo == null || mobileNo.length() == 0
                    || transactionID == null || transactionID.length() == 0) {
                resultCallBack(Constants.param_err, "参数不能为空", Constants.auth_type_mobile);
            } else {
                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                dyrzsdkInit.dyrzSDKAppInit(null, context, Constants.auth_type_mobile, name, idNo, mobileNo, null);

            }
        }

    }

    /**
     * Like mobileAuth, but also requires a bank card number, which is forwarded with the other
     * fields to AuthBank.
     */
    public void bankAuth(Context context, String name, String idNo, String mobileNo, String bankNo, String transactionID, DYRZResult result) {

        if (result == null) {

        } else {
            DYRZManager.getInstance().setDyrzResult(result);
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 || name == null || name.length() == 0
                    || idNo == null || idNo.length() == 0 || mobileNo == null || mobileNo.length() == 0
                    || bankNo == null || bankNo.length() == 0 || transactionID == null || transactionID.length() == 0 ) {
                resultCallBack(Constants.param_err, "参数不能为空", Constants.auth_type_bank);
            } else {
                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                dyrzsdkInit.dyrzSDKAppInit(null, context, Constants.auth_type_bank, name, idNo, mobileNo,bankNo);

            }
        }

    }

    //faceAuth 方法之前调用，设置脸部识别动作数，1，2，3，...，范围1-3
    public void faceAuthSetActionNumber(Integer number) {
        // Any value outside 1 to 3 becomes 3 rather than the nearest bound: 0 gives 3, 5 gives 3,
        // and 2 stays 2.
        if (number > 3 || number < 1) {
            number = 3;
        }
        DYRZManager.getInstance().setActionNumber(number);
    }

    /**
     * Takes an Activity instead of a Context and passes context as null, because DYRZSDKInit
     * starts the face flow from the activity argument.
     */
    public void faceAuth(Activity activity, String name, String idNo,String transactionID, DYRZResult result) {

        if (result == null) {

        } else {
            DYRZManager.getInstance().setDyrzResult(result);
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 || name == null || name.length() == 0
                    || idNo == null || idNo.length() == 0 || transactionID == null || transactionID.length() == 0 ) {
                resultCallBack(Constants.param_err, "参数不能为空", Constants.auth_type_face);
            } else {

                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                dyrzsdkInit.dyrzSDKAppInit(activity, null, Constants.auth_type_face, name, idNo, null, null);

            }
        }
    }

    /**
     * Alipay flow without identity data: AuthAlipay receives null for the name and ID number.
     */
    public void alipayAuth(Activity activity, String transactionID, DYRZResult result) {

        if (result == null) {

        } else {
            DYRZManager.getInstance().setDyrzResult(result);
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 || transactionID == null || transactionID.length() == 0 ) {
                resultCallBack(Constants.param_err, "参数不能为空", Constants.auth_type_alipay);
            } else {

                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                dyrzsdkInit.dyrzSDKAppInit(activity, null, Constants.auth_type_alipay, null, null, null, null);

            }
        }
    }

    /**
     * This overload also requires a name and ID number and forwards them; both overloads report
     * errors under auth_type_alipay.
     */
    public void alipayAuth(Activity activity, String name,String idNo, String transactionID, DYRZResult result) {

        if (result == null) {

        } else {
            DYRZManager.getInstance().setDyrzResult(result);
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 || name == null || name.length() == 0 ||
                    idNo == null || idNo.length() == 0 || transactionID == null || transactionID.length() == 0) {
                resultCallBack(Constants.param_err, "参数不能为空", Constants.auth_type_alipay);
            } else {

                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                dyrzsdkInit.dyrzSDKAppInit(activity, null, Constants.auth_type_alipay, name, idNo, null, null);

            }
        }
    }

    /**
     * Needs only the transaction ID; DYRZSDKInit starts AuthEShiMin with the context alone.
     */
    public void eShiMinAuth(Context context, String transactionID, DYRZResult result) {

        if (result == null) {

        } else {
            DYRZManager.getInstance().setDyrzResult(result);
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 || transactionID == null || transactionID.length() == 0 ) {
                resultCallBack(Constants.param_err, "参数不能为空", Constants.auth_type_eshimin);
            } else {
                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                dyrzsdkInit.dyrzSDKAppInit(null, context, Constants.auth_type_eshimin, null, null, null, null);

            }
        }

    }

    /**
     * Combined face and Alipay flow. Validation matches faceAuth, and the activity is passed with
     * a null context.
     */
    public void faceWithAlipayAuth(Activity activity, String name, String idNo, String transactionID, DYRZResult result) {

        if (result == null) {

        } else {
            DYRZManager.getInstance().setDyrzResult(result);
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 || name == null || name.length() == 0
                    || idNo == null || idNo.length() == 0 || transactionID == null || transactionID.length() == 0 ) {
                resultCallBack(Constants.param_err, "参数不能为空", Constants.auth_type_face_alipay);
            } else {

                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                dyrzsdkInit.dyrzSDKAppInit(activity, null, Constants.auth_type_face_alipay, name, idNo, null, null);

            }
        }
    }

    /**
     * Context-based flow that needs a name and ID number, both forwarded to AuthUserInfo.
     */
    public void userInfoAuth(Context context, String name, String idNo, String transactionID, DYRZResult result) {

        if (result == null) {

        } else {
            DYRZManager.getInstance().setDyrzResult(result);
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 || name == null || name.length() == 0
                    || idNo == null || idNo.length() == 0 || transactionID == null || transactionID.length() == 0 ) {
                resultCallBack(Constants.param_err, "参数不能为空", Constants.auth_type_user_info);
            } else {

                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                dyrzsdkInit.dyrzSDKAppInit(null, context, Constants.auth_type_user_info, name, idNo, null, null);

            }
        }
    }

    /**
     * Null until the three-argument getInstance has supplied a value.
     */
    public String getAppID() {
        return mAppID;
    }

    public String getAppKey() {
        return mAppKey;
    }

    /**
     * Builds an error result with an empty token and sends it to the listener DYRZManager
     * currently holds. Every caller stores the listener just before this, so it reaches the one
     * passed in.
     */
    private void resultCallBack(String code, String msg, Integer authType) {
        DYRZResultBean bean = new DYRZResultBean();
        bean.setCode(code);
        bean.setMsg(msg);
        bean.setAuthType(authType);
        bean.setToken("");
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(bean);
    }
}
