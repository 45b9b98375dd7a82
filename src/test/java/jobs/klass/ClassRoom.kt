package jobs.klass

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.lanvifen.wisdomclassstu.act.wisdom.WisdomWaitingAct
import com.lanvifen.wisdomclassstu.manager.BeaconService
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.util.ReflectionHelpers
import server.SchoolServer
import testing.teacher
import testing.waitUntil
import java.io.File
import java.util.TimerTask

/**
 * The class a student is in: screens are opened the way the app starts them; a screen on top pauses the one below
 * and a finished screen is destroyed as Android would (so it leaves the session's page stack and stops answering);
 * the poll service runs from the intent the app sent, and the teacher's actions reach the screens through its poll.
 */
class ClassRoom(private val server: SchoolServer) {
    private val app get() = RuntimeEnvironment.getApplication()
    private val screens = ArrayList<ActivityController<out Activity>>()
    private val covered = HashSet<ActivityController<out Activity>>()
    private var beacon: ServiceController<BeaconService>? = null

    /** The running class as the server lists it (index/onclassbag). */
    val bag: JSONObject = JSONObject(File("stubs/server/school-data.json").readText()).getJSONObject("class").getJSONObject("bag")

    /** The intent the search pages build when the student taps the running class. */
    fun joinIntent(): Intent = Intent(app, WisdomWaitingAct::class.java)
        .putExtra("classId", bag.getString("class")).putExtra("teaId", bag.getString("teaId"))
        .putExtra("classBagId", bag.getString("id")).putExtra("courseName", bag.getString("name"))
        .putExtra("beginClass", true).putExtra("teaDevice", bag.getString("teaDevice"))

    private fun state(c: ActivityController<out Activity>) = (c.get() as LifecycleOwner).lifecycle.currentState

    /** Destroys the screens that finished, as Android does soon after finish(); the screen they uncover resumes. */
    fun settle() {
        screens.filter { it.get().isFinishing }.forEach { destroy(it) }
        screens.lastOrNull()?.takeIf { covered.remove(it) }?.restart()?.resume()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T {
        val below = screens.lastOrNull()?.also { if (state(it) == Lifecycle.State.RESUMED) it.pause() }
        val cls = Class.forName(checkNotNull(intent.component) { "not a screen: $intent" }.className) as Class<T>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        screens.add(controller)
        if (below != null && state(below) == Lifecycle.State.STARTED) below.stop().also { covered.add(below) }
        settle()
        return controller.get()
    }

    /** Waits for the next screen the app starts, opens it and returns its intent. */
    fun nextIntent(what: String, timeoutMs: Long = 8000): Intent = follow<Activity>(what, timeoutMs).intent

    /** Waits for the next screen the app starts and opens it. */
    fun <T : Activity> follow(what: String, timeoutMs: Long = 8000): T {
        var next: Intent? = null
        waitUntil(what, timeoutMs) { next = shadowOf(app).nextStartedActivity; next != null }
        return open(next!!)
    }

    /** Services the app started since the last call. */
    val startedServices = ArrayList<Intent>()

    /** Joins the class (waiting room) and runs the poll service that joining started. */
    fun join(): WisdomWaitingAct {
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO) // the student allowed the microphone before
        val waiting = open<WisdomWaitingAct>(joinIntent())
        startedServices.addAll(generateSequence { shadowOf(app).nextStartedService }.toList())
        val beaconIntent = startedServices.first { it.component!!.className == BeaconService::class.java.name }
        beacon = Robolectric.buildService(BeaconService::class.java, beaconIntent).create().startCommand(0, 1)
        return waiting
    }

    /** The poll's next beat, run now rather than up to 3 s later. */
    fun poll() = ReflectionHelpers.getField<TimerTask>(beacon!!.get(), "timerTask").run()

    /** The teacher's control request (POST /teacher/status), made once the finished screens are gone; the poll fetches it. */
    fun teacher(vararg fields: Pair<String, String>) {
        settle()
        server.teacher(*fields)
        poll()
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
        covered.remove(c)
        if (state(c) == Lifecycle.State.RESUMED) c.pause()
        if (state(c) == Lifecycle.State.STARTED) c.stop()
        c.destroy()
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
