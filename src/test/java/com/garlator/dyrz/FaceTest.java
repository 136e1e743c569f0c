/*
 * Drives the face flows end to end. The SDK opens FacePictureActivity or DYTakePhotoActivity, the
 * test presses start where there is one, and it answers the camera request with a 16 by 16 bitmap
 * of one colour in the "data" extra that Utils.getPhotoData reads. Permissions are granted through
 * Robolectric's application shadow before each flow, except in the test that checks the
 * missing-permission result.
 */
package com.garlator.dyrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.TextView;

import com.garlator.dyrz.ui.DYTakePhotoActivity;
import com.garlator.dyrz.ui.dyrzface.FacePictureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Face liveness (3), face through Alipay (8) and name and ID with a photo (10); the test plays the camera. */
public class FaceTest extends AuthTestBase {
    /**
     * An opaque colour whose photo these tests expect the face check to accept for the registered
     * person; 0xFF1E60C8 in anotherFaceFailsWithThePhotoBack is one they expect it to reject.
     */
    private static final int PERSONS_PHOTO = 0xFFC08060;

    private static void grantCamera() {
        // READ_EXTERNAL_STORAGE is granted together with CAMERA; withoutCameraPermission grants
        // neither and expects code 4000.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Answers the screen's camera request with a photo of one colour. */
    private static void takePhoto(Activity screen, int color) {
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        // Takes the screen's next startActivityForResult call and checks that it is the image
        // capture action before answering it.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Answers RESULT_OK with the bitmap in "data", as a camera does when no output file was
        // requested.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    private FacePictureActivity faceScreen() throws InterruptedException {
        FacePictureActivity screen = started(FacePictureActivity.class);
        ((Button) view(screen, "开始")).performClick();
        return screen;
    }

    @Test
    public void faceOfThePersonGetsAToken() throws Exception {
        grantCamera();
        sdk("demo").faceAuth(host, NAME, ID_NO, "f-1", callback);
        takePhoto(faceScreen(), PERSONS_PHOTO);
        DYRZResultBean bean = result();
        assertEquals("0", bean.getCode());
        assertEquals(3, (int) bean.getAuthType());
        assertFalse(bean.getToken().isEmpty());
    }

    @Test
    public void anotherFaceFailsWithThePhotoBack() throws Exception {
        grantCamera();
        sdk("demo").faceAuth(host, NAME, ID_NO, "f-2", callback);
        takePhoto(faceScreen(), 0xFF1E60C8);
        DYRZResultBean bean = result();
        assertEquals("2004", bean.getCode());
        assertEquals("人脸比对不通过", bean.getMsg());
        // The failed result still carries non-empty data.
        assertFalse(bean.getData().isEmpty());
    }

    @Test
    public void withoutCameraPermission() throws Exception {
        sdk("demo").faceAuth(host, NAME, ID_NO, "f-3", callback);
        assertEquals("4000", result().getCode());
    }

    @Test
    public void screenAsksForTheSetNumberOfActions() throws Exception {
        grantCamera();
        // The action number is set before each faceAuth call: with 1 the prompt lists one action,
        // and with 5 it lists three.
        sdk("demo").faceAuthSetActionNumber(1);
        sdk("demo").faceAuth(host, NAME, ID_NO, "f-4", callback);
        assertTrue(view(started(FacePictureActivity.class), "请依次完成动作：眨眼") instanceof TextView);
        sdk("demo").faceAuthSetActionNumber(5);
        sdk("demo").faceAuth(host, NAME, ID_NO, "f-5", callback);
        assertTrue(view(started(FacePictureActivity.class), "请依次完成动作：眨眼、张嘴、摇头") instanceof TextView);
    }

    @Test
    public void backingOutOfTheFaceScreenCancels() throws Exception {
        grantCamera();
        sdk("demo").faceAuth(host, NAME, ID_NO, "f-6", callback);
        // Backing out before any photo ends the flow with code 1 and the face auth type 3.
        started(FacePictureActivity.class).onBackPressed();
        DYRZResultBean bean = result();
        assertEquals("1", bean.getCode());
        assertEquals(3, (int) bean.getAuthType());
    }

    @Test
    public void faceThroughAlipay() throws Exception {
        grantCamera();
        sdk("demo").faceWithAlipayAuth(host, NAME, ID_NO, "f-7", callback);
        takePhoto(faceScreen(), PERSONS_PHOTO);
        DYRZResultBean bean = result();
        assertEquals("0", bean.getCode());
        assertEquals(8, (int) bean.getAuthType());
    }

    @Test
    public void nameAndIdWithAPhoto() throws Exception {
        grantCamera();
        sdk("demo").userInfoAuth(host, NAME, ID_NO, "f-8", callback);
        // This flow goes straight to DYTakePhotoActivity, with no start button, before the camera
        // request.
        takePhoto(started(DYTakePhotoActivity.class), PERSONS_PHOTO);
        DYRZResultBean bean = result();
        assertEquals("0", bean.getCode());
        assertEquals(10, (int) bean.getAuthType());
    }

    @Test
    public void backingOutOfThePhotoScreenCancels() throws Exception {
        grantCamera();
        sdk("demo").userInfoAuth(host, NAME, ID_NO, "f-9", callback);
        started(DYTakePhotoActivity.class).onBackPressed();
        DYRZResultBean bean = result();
        assertEquals("1", bean.getCode());
        assertEquals(10, (int) bean.getAuthType());
    }
}
