/*
 * Stand-in for the face liveness SDK's CollectInfoInstance, which can't be had here: it holds
 * the photo the liveness screen took; getInstance() is null until a face has been collected.
 */
package com.facefr.server.in;

import android.util.Base64;

public class CollectInfoInstance {

    private static CollectInfoInstance instance;
    private final byte[] selBuffer;

    private CollectInfoInstance(byte[] photo) {
        selBuffer = photo;
    }

    public static void collect(byte[] photo) {
        instance = new CollectInfoInstance(photo);
    }

    public static CollectInfoInstance getInstance() {
        return instance;
    }

    public byte[] getSelBuffer() {
        return selBuffer;
    }

    public String getStrPhotoBase64() {
        return Base64.encodeToString(selBuffer, Base64.NO_WRAP);
    }
}
