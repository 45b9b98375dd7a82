package jobs.klass

import android.app.Activity
import android.content.Intent
import com.lanvifen.wisdomclassstu.act.wisdom.WisdomWaitingAct
import com.lanvifen.wisdomclassstu.manager.BeaconService
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import server.SchoolServer
import testing.waitUntil
import java.io.File

/**
 * The class a student is in: screens are opened the way the app starts them, finished screens are destroyed as
 * Android would (so they leave the session's page stack), and the poll service is run from the intent the app sent.
 */
class ClassRoom {
    private val app get() = RuntimeEnvironment.getApplication()
    private val screens = ArrayList<ActivityController<out Activity>>()
    private var beacon: ServiceController<BeaconService>? = null

    /** The running class as the server lists it (index/onclassbag). */
    val bag: JSONObject = JSONObject(File("stubs/server/school-data.json").readText()).getJSONObject("class").getJSONObject("bag")

    /** The intent the search pages build when the student taps the running class. */
    fun joinIntent(): Intent = Intent(app, WisdomWaitingAct::class.java)
        .putExtra("classId", bag.getString("class")).putExtra("teaId", bag.getString("teaId"))
        .putExtra("classBagId", bag.getString("id")).putExtra("courseName", bag.getString("name"))
        .putExtra("beginClass", true).putExtra("teaDevice", bag.getString("teaDevice"))

    /** Destroys the screens that finished, as Android does soon after finish(). */
    fun settle() = screens.filter { it.get().isFinishing }.forEach { destroy(it) }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T {
        settle()
        val cls = Class.forName(intent.component!!.className) as Class<T>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        screens.add(controller)
        return controller.get()
    }

    /** Waits for the next screen the app starts and returns its intent. */
    fun nextIntent(what: String, timeoutMs: Long = 8000): Intent {
        var next: Intent? = null
        waitUntil(what, timeoutMs) { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    /** Waits for the next screen the app starts and opens it. */
    fun <T : Activity> follow(what: String, timeoutMs: Long = 8000): T = open(nextIntent(what, timeoutMs))

    /** Services the app started since the last call. */
    val startedServices = ArrayList<Intent>()

    /** Joins the class (waiting room) and runs the poll service that joining started. */
    fun join(poll: Boolean = true): WisdomWaitingAct {
        val waiting = open<WisdomWaitingAct>(joinIntent())
        startedServices.addAll(generateSequence { shadowOf(app).nextStartedService }.toList())
        val beaconIntent = startedServices.first { it.component!!.className == BeaconService::class.java.name }
        if (poll) beacon = Robolectric.buildService(BeaconService::class.java, beaconIntent).create().startCommand(0, 1)
        return waiting
    }

    private fun controllerOf(a: Activity) = screens.first { it.get() === a }

    /** The app goes to the background (its last screen stops) and comes back. */
    fun background(a: Activity) { controllerOf(a).pause().stop() }
    fun foreground(a: Activity) { controllerOf(a).restart().start().resume() }

    fun close() {
        beacon?.destroy()
        screens.reversed().forEach { destroy(it) }
        CourseSessionManager.endCourse(app)
        shadowOf(app).clearNextStartedActivities()
    }

    private fun destroy(c: ActivityController<out Activity>) {
        screens.remove(c)
        runCatching { c.pause().stop().destroy() }
    }
}


/** Like waitUntil, but the app's clock runs along with real time, so its timers and delayed posts fire. */
fun waitWithClock(what: String, timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        if (condition()) return
        Thread.sleep(50)
    }
    throw AssertionError("timed out waiting for $what")
}

/** The text of the app's latest toast (its own toast view holds the text). */
fun lastToast(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.view
    ?.findViewById<android.widget.TextView>(com.lanvifen.wisdomclassstu.R.id.toast_tv_content)?.text?.toString()
