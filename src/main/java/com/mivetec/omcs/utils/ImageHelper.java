package com.mivetec.omcs.utils;

import android.graphics.Bitmap;
import android.util.Size;

import java.io.ByteArrayOutputStream;

public class ImageHelper
{
    /**
     * The bitmap's size with its longer side brought down to maxSide, keeping the aspect ratio; a
     * smaller bitmap keeps its size.
     */
    public static Size getZoomSize(Bitmap bitmap, int maxSide)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= maxSide)
            return new Size(width, height);
        return new Size(width * maxSide / longer, height * maxSide / longer);
    }

    /**
     * A scaled copy; with recycle the source is recycled.
     */
    public static Bitmap getZoomImage(Bitmap bitmap, int width, int height, boolean recycle)
    {
        Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (recycle && result != bitmap)
            bitmap.recycle();
        return result;
    }

    /**
     * PNG bytes, which keep the alpha channel; with recycle the bitmap is recycled afterwards.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (recycle)
            bitmap.recycle();
        return output.toByteArray();
    }
}
