/*
 * Stores and loads UTF-8 text in the app's private files directory; read returns the whole file or
 * null, and a failed write leaves no file behind.
 */
package com.garlator.dyrz.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用私有目录下的文件读写；读写失败时读到null
 */
public class DYFileUtil {

    public static void write(Context context, String name, String content) {
        try {
            // MODE_PRIVATE replaces earlier content instead of appending, so the file only ever
            // holds the last string written.
            FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Any failure, including failing to open, deletes the file, so a later read gets null
            // rather than partial or old text.
            context.deleteFile(name);
        }
    }

    public static String read(Context context, String name) {
        try {
            FileInputStream in = context.openFileInput(name);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int length;
                // Reads in 4096-byte chunks until end of stream; an empty file gives the empty
                // string, not null.
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
