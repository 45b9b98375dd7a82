/*
 * Context extensions and Java-callable top-level wrappers for toasts, Glide image requests,
 * manifest metadata, forced logout, dialing, installed-package checks, full screen and stopping
 * services. The @JvmName annotations give Java-facing wrappers names that do not clash with the
 * same-named extensions inside the class ContextUtilsKt. Every toast goes through CustomToast and
 * shows centered. Package and service helpers use EkwWisdomStuApp.instance rather than a passed
 * Context.
 */
@file:JvmName("ContextUtilsKt")

package com.lanvifen.wisdomclassstu.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.act.login.LoginMainAct
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.widgets.CustomToast

/**
 * Version code and name are fixed constants, not read from the package manager, so any context
 * gives 30000 and "3.0.0".
 */
fun Context.getVersionCode(): Int = 30000

fun Context.getVersionName(): String = "3.0.0"

fun Context.toast(resId: Int) {
    CustomToast(this).apply {
        setTextRes(resId)
        showCenter()
    }
}

fun Context.toast(msg: String) {
    CustomToast(this).apply {
        setText(msg)
        showCenter()
    }
}

fun Context.toast(msg: String, iconRes: Int) {
    CustomToast(this).apply {
        setIcon(iconRes)
        setText(msg)
        showCenter()
    }
}

@JvmName("getVersionCodeOf")
fun getVersionCode(ctx: Context): Int = ctx.getVersionCode()

@JvmName("getVersionNameOf")
fun getVersionName(ctx: Context): String = ctx.getVersionName()

/**
 * A null context shows nothing, and a null message shows an empty toast.
 */
fun Context?.showToast(msg: String?) {
    this?.toast(msg ?: "")
}

@JvmName("showToastOf")
fun showToast(ctx: Context?, msg: String?) = ctx.showToast(msg)

fun Context?.showToastRes(resId: Int) {
    this?.toast(resId)
}

@JvmName("showToastResOf")
fun showToastRes(ctx: Context?, resId: Int) = ctx.showToastRes(resId)
/**
 * This one has no JVM rename, so Java sees showToast(Context, int) beside showToastOf for strings.
 */
fun showToast(ctx: Context?, resId: Int) = ctx.showToastRes(resId)

fun showToastWithDuration(ctx: Context, msg: String, iconRes: Int) = ctx.toast(msg, iconRes)

fun showIconToast(ctx: Context, msg: String, iconRes: Int) = ctx.toast(msg, iconRes)

fun showTextToast(ctx: Context, msg: String) = ctx.toast(msg)

/**
 * Remote URLs go through LanManager.rewriteIfLan before loading, while resource IDs load
 * unchanged.
 */
fun Context.glideLoad(url: String): ImageRequest<Drawable> =
    ImageRequest(this, Drawable::class.java).load(LanManager.rewriteIfLan(url)) as ImageRequest<Drawable>

fun Context.glideLoad(resId: Int): ImageRequest<Drawable> =
    ImageRequest(this, Drawable::class.java).load(resId) as ImageRequest<Drawable>

/** Glide request of the app (Glide's RequestBuilder for this Context). */
class ImageRequest<T>(context: Context, transcodeClass: Class<T>) :
    RequestBuilder<T>(Glide.get(context), Glide.with(context), transcodeClass, context)

/** Glide entry point as the screens call it. */
object ImageLoaders {
    // JvmStatic lets Java call ImageLoaders.with(...) without going through INSTANCE.
    @JvmStatic
    fun with(fragment: Fragment): RequestManager = Glide.with(fragment)

    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)

    @JvmStatic
    fun with(view: View): RequestManager = Glide.with(view)
}

/**
 * The !! makes a null context throw NullPointerException, and a null url is loaded as an empty
 * string after the LAN rewrite.
 */
fun Context?.loadImageUrl(url: String?): ImageRequest<Drawable> = this!!.glideLoad(url ?: "")

@JvmName("loadImageUrlOf")
fun loadImageUrl(ctx: Context?, url: String?): ImageRequest<Drawable> = ctx.loadImageUrl(url)

fun Context?.loadImageRes(resId: Int): ImageRequest<Drawable> = this!!.glideLoad(resId)

@JvmName("loadImageResOf")
fun loadImageRes(ctx: Context?, resId: Int): ImageRequest<Drawable> = ctx.loadImageRes(resId)

fun loadImage(ctx: Context, url: String): ImageRequest<Drawable> = ctx.glideLoad(url)

fun Context.getMetaData(key: String): String {
    val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
    // The platform result is returned as a non-null String, so a key absent from the manifest
    // meta-data throws here instead of returning null.
    return appInfo.metaData.getString(key)
}

fun Context.tokenExpired() {
    EkwWisdomStuApp.instance.clearUserLoginInfo()
    EkwWisdomStuApp.instance.finishAll()
    // FLAG_ACTIVITY_NEW_TASK lets this start the login screen from a non-Activity context such as
    // the application.
    startActivity(Intent(this, LoginMainAct::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
}

fun onTokenExpired(ctx: Context) = ctx.tokenExpired()

fun callPhone(ctx: Context, phoneNum: String) = ctx.dialPhone(phoneNum)

fun Context.dialPhone(phoneNum: String) {
    val dialIntent = Intent(Intent.ACTION_DIAL).apply {
        data = Uri.parse("tel:$phoneNum")
    }
    // A null resolveActivity means no dialer can handle tel: links, so a toast is shown instead of
    // startActivity throwing ActivityNotFoundException.
    if (dialIntent.resolveActivity(packageManager) != null) startActivity(dialIntent)
    else toast("请检查设备是否支持SIM卡")
}

/**
 * True when the phone package reports versionCode above 341. An older, null or missing phone
 * package falls back to the HD check, which counts only above 339. Phone 341 with HD 340 gives
 * true; phone 341 with HD 339 gives false.
 */
val isStudentAppInstalled: Boolean
    get() = try {
        val packageInfo = EkwWisdomStuApp.instance.packageManager.getPackageInfo("com.lanvifen.students", PackageManager.GET_GIDS)
        if (packageInfo != null) {
            DebugLog.log("lanvifen_stu version is " + packageInfo.versionCode)
            if (packageInfo.versionCode > 341) {
                true
            } else {
                isHdAppInstalled
            }
        } else {
            isHdAppInstalled
        }
    } catch (ex: PackageManager.NameNotFoundException) {
        DebugLog.log("com.lanvifen.students  is not installed, name not found")
        isHdAppInstalled
    }

private val isHdAppInstalled: Boolean
    get() = try {
        val packageInfo = EkwWisdomStuApp.instance.packageManager.getPackageInfo("com.lanvifen.studentshd", PackageManager.GET_GIDS)
        if (packageInfo != null) {
            DebugLog.log("lanvifen_stu——HD version is " + packageInfo.versionCode)
            if (packageInfo.versionCode > 339) {
                true
            } else {
                false
            }
        } else {
            false
        }
    } catch (e: Exception) {
        false
    }

fun isPackageInstalled(pkgName: String): Boolean = try {
    EkwWisdomStuApp.instance.packageManager.getPackageInfo(pkgName, PackageManager.GET_GIDS) != null
} catch (ignore: PackageManager.NameNotFoundException) {
    false
}

/**
 * Renamed because the property getter already compiles to isStudentAppInstalled().
 */
@JvmName("checkStudentAppInstalled")
fun isStudentAppInstalled(): Boolean = isStudentAppInstalled

@JvmName("setRealFullScreenOf")
fun setRealFullScreen(activity: Activity) = activity.setRealFullScreen()

@Suppress("DEPRECATION")
fun Activity.setRealFullScreen() {
    val decorView = window.decorView
    // Bars are hidden while layout extends beneath them. Without an immersive flag, Android clears
    // these flags and shows the bars again on the next user touch.
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
}

fun stopServiceByClass(cls: Class<*>): Boolean {
    val intent = Intent(EkwWisdomStuApp.instance.applicationContext, cls)
    // stopService returns true only when a running service was stopped.
    return EkwWisdomStuApp.instance.applicationContext.stopService(intent)
}

fun stopServiceByName(className: String): Boolean {
    try {
        val c = Class.forName(className)
        return stopServiceByClass(c)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}
