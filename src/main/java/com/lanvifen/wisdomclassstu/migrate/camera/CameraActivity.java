/*
 * Runs a full-screen page that either shoots a new photo or shows an existing one, depending on
 * whether the "mPhotoName" extra is present. In capture mode, initCamera opens and configures the
 * camera and a CameraPreview inside photoContent shows the live image. Meanwhile focusTimer
 * requests autofocus about every three seconds once the preview is ready. A shot stores its JPEG
 * bytes in pictureData. Confirming compresses them to about 200 KB on a worker thread, writes the
 * file and returns its path with RESULT_OK. The camera is released in onPause and reopened in
 * onResume, so camera and preview are null between those calls.
 */
package com.lanvifen.wisdomclassstu.migrate.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.act.base.BaseActivity;
import com.lanvifen.wisdomclassstu.interfaces.StatusChecker;
import com.lanvifen.wisdomclassstu.constants.AppDirs;
import com.lanvifen.wisdomclassstu.homework.parse.AppLog;
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager;
import com.lanvifen.wisdomclassstu.util.CommonUtilsKt;
import com.lanvifen.wisdomclassstu.util.ContextUtilsKt;
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * 拍照 / 查看照片页面
 **/
public class CameraActivity extends BaseActivity implements View.OnClickListener, StatusChecker {
    /**
     * Preview && Capture
     */
    private CameraPreview preview;
    /**
     * Set by initCamera and cleared in onPause; null in view mode, or when opening failed.
     */
    private Camera camera;
    /**
     * JPEG bytes from the last takePicture callback; confirm refuses to save while this is still
     * null.
     */
    private byte[] pictureData;
    /**
     * View's
     */
    private View captureButton, captureLayout, previewLayout, titleLayout;
    private TextView cancelText, reCaptureButton, confirmButton, hintText;
    private FrameLayout photoContent;
    private ImageView photoImage;
    private ImageView backButton;
    private LoadingDialog loadingDialog;
    /**
     * Data's
     */
    private int mode = 0;       //0 拍照模式（默认） 1 预览查看模式
    /**
     * Path of the photo to view, also reused as the save target, so re-shooting from view mode
     * overwrites the viewed file; when null, confirm generates a new file name.
     */
    private String photoPath;
    /**
     * Runs for 3000 ms and ignores ticks; only onFinish matters. Each finish either requests
     * autofocus or restarts the timer, so the loop runs until it is cancelled before a capture or
     * in onPause.
     */
    private CountDownTimer focusTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        // The restart comes from the autofocus callback, so the next focus starts 3 s after the
        // previous one completes. If autofocus throws or the preview is not ready yet, the timer
        // just waits another 3 s and checks again.
        @Override
        public void onFinish() {
            if (camera != null&&preview.isPreviewReady()) {
                try {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            focusTimer.cancel();
                            focusTimer.start();
                        }
                    });
                } catch (RuntimeException ignored) {
                    focusTimer.cancel();
                    focusTimer.start();
                } //autoFocus 运行时错误！！
            } else {    //每3秒检查一次
                focusTimer.cancel();
                focusTimer.start();
            }
        }
    };

    /**
     * Leaves camera null and shows a toast when opening fails, and callers then skip building the
     * preview. The preview size is chosen first because choosePictureSize receives it. All
     * settings reach the camera in one setParameters call.
     */
    private void initCamera() {
        camera = CameraUtils.openCamera();
        if (camera != null) {   //打开相机成功 继续初始化
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size previewSize = CameraUtils.choosePreviewSize(camera);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            Camera.Size pictureSize = CameraUtils.choosePictureSize(camera, previewSize);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            // FOCUS_MODE_AUTO is the mode in which Camera.autoFocus performs a one-shot focus,
            // which focusTimer repeats.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
        } else
            ContextUtilsKt.showToast(this, "相机启动失败，请检查拍照权限是否打开");
    }

    /**
     * Binds views and click listeners and lays out the screen for the given mode, which is the
     * same value as the mode field. In capture mode it must run after initCamera, because the
     * preview is attached only when camera is already open.
     */
    private void initViews(int mode) {
        captureButton = findViewById(R.id.btn_camera_capture);
        cancelText = findViewById(R.id.tv_camera_cancel);
        reCaptureButton = findViewById(R.id.btn_camera_re_capture);
        confirmButton = findViewById(R.id.btn_camera_confirm);
        captureLayout = findViewById(R.id.rl_camera_capture);
        previewLayout = findViewById(R.id.rl_camera_preview);
        titleLayout = findViewById(R.id.rl_check_photo_title);
        hintText = findViewById(R.id.tv_camera_hint);
        photoContent = findViewById(R.id.fl_photo_content);
        backButton = findViewById(R.id.iv_camera_back);
        /**View点击监听**/
        captureButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        reCaptureButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        photoContent.setOnClickListener(this);
        backButton.setOnClickListener(this);
        /**根据参数不同初始化View的不同状态**/
        if (getIntent().getBooleanExtra("hasSubmit", false)) {  //提交过即不可再次拍照重传！
            // With re-capture hidden, a submitted photo can only be viewed; the page cannot be
            // switched back into capture mode.
            reCaptureButton.setVisibility(View.GONE);
        }
        if (mode == 0) {    //拍照模式
            titleLayout.setVisibility(View.GONE);
            previewLayout.setVisibility(View.GONE);
            // The preview made here is kept, so the first onResume finds it non-null and does not
            // add a second one.
            if (camera != null) {
                if (preview == null)
                    preview = new CameraPreview(this, camera);
                photoContent.addView(preview);  //拍照模式添加预览的CameraPreview
            }
        } else {    //查看模式
            captureLayout.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
            confirmButton.setText("关闭");
            photoImage = new ImageView(this);
            photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoContent.addView(photoImage);   //查看模式添加显示照片的ImageView
            // decodeFile yields null for a missing or undecodable file, in which case the
            // ImageView stays empty.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(photoPath).toString());
            photoImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Called on the worker thread started by confirm. The JPEG is re-encoded to at most about 200
     * KB before writing, and FileOutputStream truncates an existing file, so a reused path is
     * overwritten. An IOException propagates to the caller, which shows a failure toast.
     */
    private void savePicture(byte[] data, String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) file.createNewFile();
        byte[] compressImage = CameraUtils.compressImage(data, 200);
        FileOutputStream stream;
        stream = new FileOutputStream(file);
        try {
            stream.write(compressImage);
            Log.d("asdfg", "CameraActivity: savePicture--------------->" + (compressImage.length / 1024));
            Log.d("asdfg", "===============>(CameraActivity.java:161)");
        } finally {
            // Closing in finally releases the file even when the write throws.
            stream.close();
        }
    }

    /**
     * The exit animation mirrors the slide-in set in onCreate and applies to every way the page
     * closes, including cancel and save.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_bottom_250);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_camera_back:
            case R.id.tv_camera_cancel:
                // Back and cancel both return RESULT_CANCELED with no data, so the caller gets no
                // path.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_camera_re_capture:    //重新拍摄
                // Undoes the lock set by the capture button so a new shot can be taken.
                captureButton.setClickable(true);
                if (mode == 0) {    //如果是拍照模式 不重新实例化Preview/Camera
                    try {
                        // takePicture stops the preview, so it is restarted here, and the existing
                        // camera and preview are reused. Exceptions, such as camera being null
                        // after a failed open, are only printed.
                        camera.startPreview();
                        captureLayout.setVisibility(View.VISIBLE);
                        previewLayout.setVisibility(View.GONE);
                        hintText.setVisibility(View.VISIBLE);
                        focusTimer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {    //如果是查看模式 重新实例化Preview/Camera
                    // Switching mode to 0 makes onPause and onResume manage the camera from now
                    // on. photoPath stays set, so the new shot is later saved over the viewed
                    // file.
                    mode = 0;
                    initCamera();
                    confirmButton.setText("使用图片");
                    titleLayout.setVisibility(View.GONE);
                    previewLayout.setVisibility(View.GONE);
                    hintText.setVisibility(View.VISIBLE);
                    captureLayout.setVisibility(View.VISIBLE);
                    photoContent.removeAllViews();
                    if (camera != null) {
                        if (preview == null)
                            preview = new CameraPreview(this, camera);
                        photoContent.addView(preview);
                    }
                    if (focusTimer != null)
                        focusTimer.start();
                }
                break;
            case R.id.btn_camera_capture: //拍照
                // Stops the autofocus loop so no focus request runs during the shot; re-capture
                // restarts it.
                focusTimer.cancel();
                // Disabled so a second takePicture cannot start while one is in progress.
                captureButton.setClickable(false);
                try {
                    // Only the JPEG callback is supplied. Any exception, including a null camera,
                    // shows the permission hint and closes the page.
                    camera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            // The camera was opened on the UI thread, so this callback arrives on
                            // the main looper and can change views directly.
                            pictureData = data;
                            previewLayout.setVisibility(View.VISIBLE);
                            captureLayout.setVisibility(View.GONE);
                            hintText.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    ContextUtilsKt.showToast(this, "相机启动失败，请检查拍照权限是否打开");
                    finish();
                }
                break;
            case R.id.btn_camera_confirm:
                // In view mode, confirm acts as close and returns RESULT_OK without a path.
                if (mode == 1) {    //如果是查看模式 confirmButton做关闭按钮用
                    this.setResult(RESULT_OK);
                    this.finish();
                } else {    //如果是拍照模式 confirmButton做确认按钮用
                    if (pictureData != null) {
                        // Kept disabled until the save succeeds or fails, so a double tap cannot
                        // start two writes.
                        confirmButton.setEnabled(false);
                        // Without the "mPhotoName" extra, the file goes to AppDirs.picturesDir,
                        // named with stringMd5 of the current millisecond value plus ".jpg";
                        // otherwise the viewed file's path is reused.
                        String savePath = photoPath;
                        if (savePath == null)
                            savePath = new File(AppDirs.picturesDir, CommonUtilsKt.stringMd5(String.valueOf(System.currentTimeMillis()))
                                    + ".jpg").toString();
                        final Intent intent = new Intent();
                        intent.putExtra("pictureName", savePath);
                        final String finalSavePath = savePath;
                        loadingDialog.show();
                        // Compression and disk writing run off the UI thread, and every view
                        // change is posted back with runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    savePicture(pictureData, finalSavePath);
                                    // The result is set before finish is posted, so the caller
                                    // receives RESULT_OK with "pictureName" holding the saved
                                    // path.
                                    setResult(RESULT_OK, intent);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Dismiss is skipped when the activity is already
                                            // finishing.
                                            if (!isFinishing()) loadingDialog.dismiss();
                                            CameraActivity.this.finish();
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isFinishing()) loadingDialog.dismiss();
                                            ContextUtilsKt.showToast(CameraActivity.this.getApplicationContext(), "图片保存失败");
                                            // Re-enabling confirm lets the user retry with the
                                            // same pictureData.
                                            confirmButton.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        // Reached when confirm is tapped before any shot has completed.
                        AppLog.logDebug("asdfg", "图片丢了，重拍吧");
                        ContextUtilsKt.showToast(this, "数据异常，请重新拍照");   //防止照片丢失
                    }
                }
                break;
            case R.id.fl_photo_content:
                // Only in view mode does tapping the photo show or hide the title and bottom bars
                // together; in capture mode the tap does nothing.
                if (mode == 1) {
                    if (titleLayout.getVisibility() == View.VISIBLE) {  //如果titleLayout是显示的 点击photo content后将titleLayout/previewLayout隐藏
                        titleLayout.setVisibility(View.GONE);
                        previewLayout.setVisibility(View.GONE);
                    } else {    //如果titleLayout时隐藏的 点击photo content后将titleLayout/previewLayout显示
                        previewLayout.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that this activity enters by sliding in from the bottom.
        overridePendingTransition(R.anim.slide_in_bottom_250, android.R.anim.fade_out);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);   //全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);   //屏幕常亮时允许锁屏
        setContentView(R.layout.activity_camera);   //添加该Activity的布局
        // Mode is fixed here from the extra; afterwards only the re-capture button changes it, and
        // only from 1 to 0.
        photoPath = getIntent().getStringExtra("mPhotoName");   //接收需要查看的图片路径参数 如果有这个参数就是查看模式 否则就是拍照模式
        if (photoPath == null) {    //拍照模式 初始化Camera
            mode = 0;
            initCamera();
        } else
            mode = 1;
        initViews(mode);
        // Created after initViews and used only while confirm saves the picture.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setHint("保存中…");
        // Registered with CourseSessionManager here and removed in onDestroy, so each instance is
        // tracked for its whole lifetime.
        CourseSessionManager.INSTANCE.pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CourseSessionManager.INSTANCE.popActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelled in both modes; the camera is released only in capture mode.
        focusTimer.cancel();
        if (camera != null && mode == 0) {  //拍照模式 需要释放 Camera/FocusTimer
            if (focusTimer != null)
                focusTimer.cancel();
            // Releasing frees the camera while the page is paused. Removing the preview and
            // nulling both fields makes onResume reopen the camera and build a fresh preview bound
            // to it.
            camera.release();
            photoContent.removeAllViews();
            preview = null;
            camera = null;
        }
    }

    /**
     * Rebuilds what onPause released in capture mode. On the first resume after onCreate, the
     * camera and preview already exist, so only the focus timer starts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (camera == null && mode == 0) initCamera();
        if (preview == null && mode == 0) {
            preview = new CameraPreview(this, camera);
            photoContent.addView(preview);
        }
        if (focusTimer != null && mode == 0) focusTimer.start();
    }

    /**
     * Reports false for every status query, whatever the arguments.
     */
    @Override
    public boolean getStatus(int activityStatus, @NotNull String pageName, @NotNull String actionName) {
        return false;
    }
}
