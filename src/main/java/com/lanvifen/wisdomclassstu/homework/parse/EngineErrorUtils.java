/*
 * Turns speech-evaluation error strings into user feedback. showEngineError sends device errors to
 * a permission dialog or a toast, and sends all other text through getErrorMessage to a toast.
 * hasKnownError flags the three text-related markers that getErrorMessage rewrites. The last two
 * methods only forward to the others.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.migrate.customview.HomeworkDetailDialog;
import com.lanvifen.wisdomclassstu.util.ContextUtilsKt;

public class EngineErrorUtils
{
    /**
     * 提示是否打开权限
     */
    public static void showPermissionDialog(final HomeworkDetailDialog mTanglangDialog, Context context)
    {
        if (context == null)
        {
            //防止崩溃
            return;
        }
        // Any exception while filling or showing the dialog is swallowed, so a failure just means
        // no prompt appears.
        try
        {
            // Passes the title, two message lines each with its own hex colour, and the confirm
            // button label.
            mTanglangDialog.showDetails("系统提醒", new String[]{context.getString(R.string.is_open_permission_str), context.getString(R.string.call_phone)}, new String[]{"#333333", "#ffaa00"}, "确定");
            mTanglangDialog.setConfirmListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mTanglangDialog.dismiss();
                }
            });
            mTanglangDialog.show();
        }
        catch (Exception e)
        {
            return;
        }
    }

    public static void showEngineError(Context context, String errortext, int from,HomeworkDetailDialog mTanglangDialog)
    {
        if (context == null)
        {
            //防止崩溃
            return;
        }
        // A null error text produces no feedback at all.
        if (errortext != null)
        {
            if (errortext.contains("DEVICE ERR"))
            {
                // from == 0 selects the permission dialog; any other value shows a toast with the
                // marker replaced by a device-failure hint.
                if (from == 0)
                {
                    showPermissionDialog(mTanglangDialog, context);
                }
                else
                {
                    ContextUtilsKt.showToast(context, errortext.replace("DEVICE ERR", "设备故障，请检查录音设备是否允许开启"));
                }
            }
            else
            {
                ContextUtilsKt.showToast(context, getErrorMessage(context, errortext));
            }
        }
    }

    /**
     * 提示框显示的错误信息
     */
    public static String getErrorMessage(Context context, String errortext)
    {
        // Text with none of the markers is returned unchanged, and only the first matching marker
        // is replaced. Null input would throw here, which showEngineError prevents by checking
        // first.
        String returntext = errortext;
        if (errortext.isEmpty())
        {
            returntext = "评测网络超时(ENGINE ERR)";
        }
        else
        {
            if (errortext.contains("TEXT VOC"))
            {
                returntext = errortext.replace("TEXT VOC", "评分失败，请联系客服处理");
            }
            else if (errortext.contains("TEXT EMPTY"))
            {
                returntext = errortext.replace("TEXT EMPTY", "评分失败，请联系客服处理");
            }
            else if (errortext.contains("TEXT TOO LONG"))
            {
                returntext = errortext.replace("TEXT TOO LONG", "评分失败，请联系客服处理");
            }
            else if (errortext.contains("DEVICE ERR"))
            {
                // showEngineError handles DEVICE ERR before it calls this method, so calls from
                // there never reach this branch.
                returntext = context.getString(R.string.is_open_permission_str);
            }
        }
        return returntext;
    }


    /**
     * 检测语音评测结果是否包含可统一处理的异常
     */
    public static boolean hasKnownError(String resultString)
    {
        boolean isKnownError = false;

        // Null and empty input both count as no known error.
        if (TextUtils.isEmpty(resultString))
        {
            return false;
        }
        else
        {
            // DEVICE ERR and empty text are not counted here.
            if (resultString.contains("TEXT VOC") || resultString.contains("TEXT EMPTY") || resultString.contains("TEXT TOO LONG"))
            {
                isKnownError = true;
            }
        }

        return isKnownError;
    }

    public static boolean isRecoverable(String resultString) { return hasKnownError(resultString); }
    public static void handleError(Context context, String errortext, int from, HomeworkDetailDialog dialog) {
        showEngineError(context, errortext, from, dialog);
    }
}
