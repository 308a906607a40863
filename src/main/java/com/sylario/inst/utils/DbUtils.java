package com.sylario.inst.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Images are stored in the database as PNG bytes; a missing image is stored as null
 */
public class DbUtils {

    public static byte[] getBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 has no effect and no detail is lost.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    public static Bitmap getImage(byte[] image) {
        if (image == null) {
            return null;
        }
        // decodeByteArray gives null when the bytes are not an image.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }
}
