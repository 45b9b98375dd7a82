/*
 * Shows a camera's live preview on a SurfaceView. Holder callbacks attach the camera to the
 * surface when it appears, restart the preview when the surface changes, and toggle a readiness
 * flag that CameraActivity's focus timer checks before requesting autofocus.
 */
package com.lanvifen.wisdomclassstu.migrate.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 拍照预览界面
 **/
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * True only between a successful start in surfaceCreated and the next surfaceDestroyed.
     */
    private boolean previewReady = false;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);    //回调surfaceChanged+surfaceCreated+surfaceDestroyed
    }

    public boolean isPreviewReady() {
        return previewReady;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (this.holder.getSurface() == null) return;
        try {
            // The preview is stopped before the display is re-attached after a surface change; a
            // failure when no preview is running is ignored.
            camera.stopPreview();   //停止预览
        } catch (Exception ignored) {
        }
        try {
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.d("xhd_camera_preview", "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Set only after both calls succeed; after a failure the flag stays false, so the
            // activity never requests autofocus.
            previewReady = true;
        } catch (RuntimeException e) {  //Runtime异常
            Log.d("xhd_camera_preview", "Error setting camera preview: " + e.getMessage());
        } catch (IOException e) {   //IO异常
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        previewReady=false;
    }
}
