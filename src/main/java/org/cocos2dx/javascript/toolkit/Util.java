package org.cocos2dx.javascript.toolkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;

public class Util {

    /**
     * @return the bitmap compressed as JPEG (else PNG), null when there is none or it can't be
     * compressed
     */
    public static byte[] image2Bytes(Bitmap bitmap, boolean jpeg, int quality, boolean needRecycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so quality only matters for JPEG.
        boolean ok = bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, out);
        // The bitmap is recycled after compress even when compress failed, so the caller must not
        // draw it afterwards.
        if (needRecycle) {
            bitmap.recycle();
        }
        return ok ? out.toByteArray() : null;
    }

    /**
     * The image file, decoded no larger than it needs to be for the context's screen, then
     * compressed.
     * @return null when the file can't be read as an image
     */
    public static byte[] image2Bytes(String path, boolean jpeg, int quality, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight; a file that isn't an image leaves them
        // unusable, the loop doesn't run, and the second decode gives null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        options.inSampleSize = 1;
        // Halves while both halved sides still cover the screen: a 4320x7680 image on a 1080x1920
        // screen gives 4 and decodes at 1080x1920.
        while (options.outWidth / (options.inSampleSize * 2) >= screen.widthPixels
                && options.outHeight / (options.inSampleSize * 2) >= screen.heightPixels) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return image2Bytes(BitmapFactory.decodeFile(path, options), jpeg, quality, true);
    }
}
