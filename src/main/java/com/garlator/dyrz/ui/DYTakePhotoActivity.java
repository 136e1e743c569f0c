/*
 * Photo step of the user-info check. It opens the system camera once and saves the returned photo
 * as Base64 text under DY_FACE_PHONE_NAME. It then asks AuthUserInfo to continue. Any result other
 * than OK, and back, report a cancel through AuthUserInfo.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.garlator.dyrz.api.AuthUserInfo;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.utils.DYFileUtil;
import com.garlator.dyrz.utils.Utils;

/**
 * 拍照：照片Base64保存后进行个人信息认证，取消拍照或返回为取消认证
 */
public class DYTakePhotoActivity extends DYBaseActivity {

    private static final int REQUEST_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuthType = Constants.auth_type_user_info;
        // Only on a fresh start, so a recreated activity does not open the camera a second time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // NO_WRAP keeps the stored text on one line. AuthorityActivity reads this same file
            // for the user-info token exchange.
            DYFileUtil.write(this, Constants.DY_FACE_PHONE_NAME, Base64.encodeToString(Utils.getPhotoData(data), Base64.NO_WRAP));
            AuthUserInfo.getInstance().authUser();
        } else {
            cancel();
        }
    }

    /**
     * Routes the cancel through AuthUserInfo instead of the base class's direct Utils call.
     */
    @Override
    protected void cancel() {
        AuthUserInfo.getInstance().resultCallBack(Constants.auth_cancel, "用户取消", "");
    }
}
