/*
 * Helpers for the camera page: opening the default camera, choosing preview and picture sizes from
 * the camera's supported lists, and shrinking a JPEG below a size limit by lowering its quality.
 */
package com.lanvifen.wisdomclassstu.migrate.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.lanvifen.wisdomclassstu.homework.parse.AppLog;
import com.lanvifen.wisdomclassstu.homework.parse.ClassHelper;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class CameraUtils {
    /**
     * 图片压缩（逐步降低JPEG质量直到不超过maxImgSize KB）
     **/
    public static byte[] compressImage(byte[] image, int maxImgSize) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, byteStream);
        // Qualities tried are 100, 100, 90 and so on down to 0. The loop stops at the first result
        // within maxImgSize KB; otherwise the quality-0 output is returned even if it is still
        // larger. Integer division lets a limit of 200 accept up to 205,823 bytes.
        while (byteStream.toByteArray().length / 1024 > maxImgSize && options >= 0) {
            byteStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, byteStream);
            options -= 10;
        }
        return byteStream.toByteArray();
    }

    /**
     * 打开相机
     **/
    public static Camera openCamera() {
        Camera c = null;
        try {
            // Any exception is printed and null is returned, and the caller treats null as a
            // failed open.
            c = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * 选择拍摄尺寸（宽度在1800到3000之间的最小尺寸，没有则取第一个）
     **/
    public static Camera.Size choosePictureSize(Camera camera, Camera.Size previewSize) {
        Camera.Size pSize = null;
        List<Camera.Size> list = camera.getParameters().getSupportedPictureSizes();

        for (Camera.Size size : list) {
            // Only width is compared. For example, supported widths 4000, 2592, 2048 and 1600 give
            // 2048, the smallest strictly between 1800 and 3000.
            if (size.width > 1800 && size.width < 3000) {//范围内取宽度最小的Size
                if ((pSize == null) || ((pSize.width > size.width)))
                    pSize = size;
            }
        }
        // With no width in range, the first supported size is used.
        if (pSize == null) {
            pSize = list.get(0);
        }
        AppLog.logDebug("CameraInfo", "===<PictureSize>========> " + pSize.width + " / " + pSize.height);
        return pSize;
    }

    /**
     * 选择预览尺寸（与屏幕尺寸相同，或与屏幕比例相同的最大尺寸）
     **/
    public static Camera.Size choosePreviewSize(Camera camera) {
        Camera.Size pSize = null;
        List<Camera.Size> list = camera.getParameters().getSupportedPreviewSizes();
        for (Camera.Size size : list) {
            // An exact screen-size match wins at once and ends the search.
            if (size.width == ClassHelper.screenWidth && size.height == ClassHelper.screenHeight) {
                pSize = size;
                break;
            } else if ((size.width * ClassHelper.screenHeight != 0) && ((size.width * ClassHelper.screenHeight) == (size.height * ClassHelper.screenWidth))) {
                if (pSize == null) {
                    pSize = size;
                } else if (size.width > pSize.width)
                    pSize = size;
            }
        }
        if (pSize == null) {
            // With no exact or same-ratio match, the wider of the first and last list entries is
            // taken, which covers lists sorted in either direction.
            if (list.get(0).width > list.get(list.size() - 1).width)
                pSize = list.get(0);
            else
                pSize = list.get(list.size() - 1);
        }
        AppLog.logDebug("CameraInfo", "===<PreviewSize>========> " + pSize.width + " / " + pSize.height);
        return pSize;
    }
}
