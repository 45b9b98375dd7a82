/*
 * Adds a press effect to a view. Its touch listener shrinks the view to 90% about its centre on
 * down or move, and animates it back on up or cancel, each over 200 ms and held after ending. The
 * static isMoving flag, shared by every view set up here, keeps repeated move events from
 * restarting the shrink.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class TouchScaleHelper {
    private static boolean isMoving; //判断手指是否在移动

    public static void applyPressAnimation(final View target) {
        final ScaleAnimation shrink = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrink.setFillAfter(true);
        shrink.setDuration(200);
        // Stops any animation already running on the view before the listener is attached.
        if (target.getAnimation() != null)
            target.getAnimation().cancel();
        // Mirror of shrink: grows back from 90% to full size.
        final ScaleAnimation restore = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        restore.setFillAfter(true);
        restore.setDuration(200);
        target.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A disabled or non-clickable view consumes the touch without animating.
                if (!v.isClickable() || !v.isEnabled())
                    return true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // No break: DOWN falls through into the MOVE handling, so the shrink
                        // starts on the first touch.
                        AppLog.logError("TextView", "ACTION_DOWN=========================>" + event.getY());
                    case MotionEvent.ACTION_MOVE:
                        // Keeps the parent, such as a scrolling container, from taking over the
                        // gesture while the view is pressed.
                        target.getParent().requestDisallowInterceptTouchEvent(true);
                        AppLog.logError("TextView", "ACTION_MOVE=========================>" + event.getY());
                        if (!isMoving) {
                            if (target.getAnimation() != null)
                                target.getAnimation().cancel();
                            target.startAnimation(shrink);
                        }
                        isMoving = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        AppLog.logError("TextView", "ACTION_UP=========================>" + event.getY());
                        target.getParent().requestDisallowInterceptTouchEvent(false);
                        isMoving = false;
                        if (target.getAnimation() != null)
                            target.getAnimation().cancel();
                        target.startAnimation(restore);
                        break;
                }
                // Returning false lets the view's own touch handling, including clicks, still run.
                return false;
            }
        });
    }
}
