/*
 * Runs the face check compared through the Alipay face service, in two calls that share singleton
 * state. The first overload checks camera permission, stores the activity, name and ID number, and
 * opens FacePictureActivity with auth type face_alipay. After capture, that activity calls the
 * no-argument overload. It reads the collected photo and posts it with the stored fields to
 * "/auth/facealipay" through AuthCheck, with apiAuth false. The second call relies on fields set
 * by the first.
 */
package com.garlator.dyrz.api;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.facefr.server.in.CollectInfoInstance;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.dyrzface.FacePictureActivity;
import com.garlator.dyrz.utils.Utils;

/*
 * 支付宝人脸识别
 */
public class AuthFaceWithAlipay {

    /**
     * Created lazily with double-checked locking; volatile makes the published instance visible to
     * other threads.
     */
    private static volatile AuthFaceWithAlipay mAuthFaceWithAlipay = null;
    private Activity mActivity;
    private String mName;//姓名
    private String mIdNo;//身份证号
    private AuthFaceWithAlipay(){}

    public static AuthFaceWithAlipay getInstance() {
        if (mAuthFaceWithAlipay == null) {
            synchronized (AuthFaceWithAlipay.class) {
                if (mAuthFaceWithAlipay == null) {
                    mAuthFaceWithAlipay = new AuthFaceWithAlipay();
                }
            }
        }
        return mAuthFaceWithAlipay;
    }

    public void faceWithAlipayAuth(Activity activity, String name, String idNo) {

        // Runtime permission checks apply only from API 23 on. On refusal no screen opens and a
        // permission error is reported at once.
        if (Build.VERSION.SDK_INT > 22
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Utils.resultCallBack(Constants.camera_permission_err, "摄像头权限未开启", Constants.auth_type_face_alipay, "");
        } else {
            // These fields outlive the call and are overwritten by each new start, so they always
            // hold the latest request.
            mActivity = activity;
            mName = name;
            mIdNo = idNo;
            Intent intent = new Intent(mActivity, FacePictureActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("auth_type", Constants.auth_type_face_alipay);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
        }
    }

    /*
    *   描述：采集人脸后，经支付宝人脸服务比对
    */
    public void faceWithAlipayAuth() {
        // A null collected-info instance means no capture was recorded. It is reported as a
        // liveness data error, and no request is sent.
        if (CollectInfoInstance.getInstance() == null) {
            Utils.resultCallBack(Constants.auth_face_alipay_err, "活体数据异常", Constants.auth_type_face_alipay, "");
        } else {
            new AuthCheck(mActivity, Constants.auth_type_face_alipay, false).check("/auth/facealipay", "name=" + mName + "&id_card=" + mIdNo
                    + "&face_photo=" + CollectInfoInstance.getInstance().getStrPhotoBase64()
                    + "&transaction_id=" + DYRZManager.getInstance().getTransactionId() + "&client_type=android");
        }
    }
}
