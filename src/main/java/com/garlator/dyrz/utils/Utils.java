/*
 * Helpers shared by the SDK's screens: turning a server verify code into its user message,
 * delivering the final result to the app's registered callback, and turning a camera result into
 * JPEG bytes.
 */
package com.garlator.dyrz.utils;

import android.content.Intent;
import android.graphics.Bitmap;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;

import java.io.ByteArrayOutputStream;

public class Utils {

    /**
     * Codes not listed here, including any new Constants value, fall through to the generic
     * failure text; CheckTest expects these texts as a failed result's msg.
     */
    public static String getVerifyErrInfo(int verify) {
        switch (verify) {
            case Constants.VERIFY_OK:
                return "认证通过";
            case Constants.VERIFY_MATCH_ERR:
                return "身份信息不匹配";
            case Constants.VERIFY_NAME_ID_MATCH_ERR:
                return "姓名与身份证号不匹配";
            case Constants.VERIFY_NOT_FINE_DATA:
                return "未查询到身份信息";
            case Constants.VERIFY_USER_MATCH_NOT_PHOTO:
                return "身份信息匹配，但无留存照片";
            case Constants.VERIFY_BANK_PHONE_ERR:
                return "银行预留手机号不匹配";
            case Constants.VERIFY_BANK_INVALID:
                return "银行卡无效";
            case Constants.VERIFY_PHONE_INVALID:
                return "手机号无效";
            case Constants.VERIFY_FACE_MATCH_ERR:
                return "人脸比对不通过";
            case Constants.VERIFY_NOT_AUTH:
                return "未授权";
            default:
                return "认证失败";
        }
    }

    /**
     * 认证结果回调，并关闭SDK的所有页面
     */
    public static void resultCallBack(String code, String msg, int authType, String token) {
        DYRZResultBean bean = new DYRZResultBean();
        bean.setCode(code);
        bean.setMsg(msg);
        bean.setAuthType(authType);
        bean.setToken(token);
        // The callback runs before the screens are closed, so the app holds the result by the time
        // the SDK's activities finish.
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(bean);
        ActivityManager.getInstance().closeAllActivity();
    }

    /**
     * 相机返回的照片（JPEG）
     */
    public static byte[] getPhotoData(Intent data) {
        // Reads the Bitmap in the intent's "data" extra, which is the small image a camera returns
        // when no output file is given; quality 100 keeps JPEG loss to a minimum.
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
