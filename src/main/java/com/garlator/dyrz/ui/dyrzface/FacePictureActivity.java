/*
 * Liveness screen. It lists the first actionNumber prompts and opens the camera on "开始". It passes
 * the photo to CollectInfoInstance, then continues the check that opened it: the Alipay face
 * comparison for face_alipay, otherwise AuthFace. The auth type comes from the intent and defaults
 * to auth_type_face.
 */
package com.garlator.dyrz.ui.dyrzface;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.facefr.server.in.CollectInfoInstance;
import com.garlator.dyrz.api.AuthFace;
import com.garlator.dyrz.api.AuthFaceWithAlipay;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.DYBaseActivity;
import com.garlator.dyrz.utils.Utils;

import java.util.Arrays;

/**
 * 活体检测：提示动作（DYRZManager的动作数），拍照交给活体SDK，再进行人脸比对（auth_type 3）或支付宝人脸比对（auth_type 8）
 */
public class FacePictureActivity extends DYBaseActivity {

    private static final String[] ACTIONS = {"眨眼", "张嘴", "摇头"};
    private static final int REQUEST_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuthType = getIntent().getIntExtra("auth_type", Constants.auth_type_face);
        int actionNumber = DYRZManager.getInstance().getActionNumber();
        // Arrays.copyOf keeps the first actionNumber prompts; e.g. 2 shows "眨眼、张嘴".
        addText("请依次完成动作：" + TextUtils.join("、", Arrays.copyOf(ACTIONS, actionNumber)));
        addButton("开始", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture does nothing, and the screen stays open for another try.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // Collection must precede the follow-up call, which reads
            // CollectInfoInstance.getInstance().
            CollectInfoInstance.collect(Utils.getPhotoData(data));
            if (mAuthType == Constants.auth_type_face_alipay) {
                AuthFaceWithAlipay.getInstance().faceWithAlipayAuth();
            } else {
                AuthFace.getInstance().authFace();
            }
        }
    }
}
