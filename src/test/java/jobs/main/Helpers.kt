package jobs.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.shadows.ShadowToast

/** The text of the latest toast: the app's CustomToast puts it in its own view. */
fun latestToast(): String? {
    val toast = ShadowToast.getLatestToast() ?: return null
    fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    return ShadowToast.getTextOfLatestToast() ?: texts(toast.view).joinToString("")
}

/**
 * Runs the main looper's tasks one at a time until [condition] holds: a screen whose searching animation repeats
 * without end never lets the looper fall idle, so waitUntil's idle() would not return while it runs.
 */
fun pumpUntil(what: String, timeoutMs: Long = 12000, condition: () -> Boolean) {
    val looper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        if (condition()) return
        if (looper.nextScheduledTaskTime.isZero) Thread.sleep(5) else { looper.runOneTask(); Thread.sleep(1) }
    }
    throw AssertionError("timed out waiting for $what")
}

/**
 * AppDirs reads its folders once per JVM, from the first test's app; on a device there is one app per process. This
 * points them at this test's app, and drops the FileProvider's roots kept (per process too) from an earlier test's app.
 */
fun useThisAppsDirs() {
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    val dirs = mapOf("rootDir" to null, "picturesDir" to android.os.Environment.DIRECTORY_PICTURES, "recordDir" to "record",
        "soundDir" to "sound", "packageDir" to "package", "resDir" to "res", "resImageDir" to "res_image", "tempDir" to "temp", "cacheDir" to "_cache")
    for ((name, type) in dirs) {
        val field = com.lanvifen.wisdomclassstu.constants.AppDirs::class.java.getDeclaredField(name)
        @Suppress("DEPRECATION")
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), "${app.getExternalFilesDir(type)}")
    }
}

/** Another app (the launcher) starts [cls] by its name with [link] as data: only an exported screen lets it. */
fun <T : android.app.Activity> fromAnotherApp(cls: Class<T>, link: String): T {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link)).setClassName(app.packageName, cls.name)
    org.junit.Assert.assertTrue("${cls.simpleName} is exported", app.packageManager.getActivityInfo(intent.component!!, 0).exported)
    return org.robolectric.Robolectric.buildActivity(cls, intent).setup().get()
}
