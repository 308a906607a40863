package com.sylario.inst.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ImageUtils {

    /**
     * Scale the image so that neither side exceeds maxImageSize, keeping its proportions
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        // The tighter side sets the ratio: 1200x300 with max 600 gives min(0.5, 2) = 0.5, so
        // 600x150. Smaller images are enlarged: 100x100 with max 600 becomes 600x600.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    /**
     * Draw the view into a bitmap
     */
    public static Bitmap getViewBitmap(View view) {
        // The view must be laid out first; createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
