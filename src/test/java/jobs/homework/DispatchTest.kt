/*
 * Starts the class-waiting screen with begin-class extras and starts the BeaconService it
 * launched. The server's teacher state is then set so the dispatcher opens work 7116. The test
 * catches the first activity started with a "json" extra and checks its screen class, type and
 * record id. The controllers are kept in nullable fields, so cleanup can shut down whatever did
 * start, in the order: service, screen, course, server.
 */
package jobs.homework

import android.app.Activity
import android.content.Intent
import com.lanvifen.wisdomclassstu.act.wisdom.WisdomWaitingAct
import com.lanvifen.wisdomclassstu.manager.BeaconService
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
import com.lanvifen.wisdomclassstu.migrate.act.*
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import server.SchoolServer
import testing.startSchoolServer
import testing.teacher

/** The class dispatcher (BaseOnClassAct.openWorkByType) opens each homework screen with the server's work. */
@RunWith(RobolectricTestRunner::class)
class DispatchTest {
    private lateinit var server: SchoolServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Null until the test builds the screen, so cleanup has nothing to close when setup failed
     * earlier.
     */
    private var waiting: ActivityController<WisdomWaitingAct>? = null
    private var beacon: ServiceController<BeaconService>? = null

    @Before fun setUp() { server = startSchoolServer(); prepareStudent(server) }
    @After fun tearDown() {
        beacon?.destroy()
        // runCatching lets cleanup continue to end the course and stop the server even if a
        // lifecycle step throws.
        runCatching { waiting?.pause()?.stop()?.destroy() }
        // The course is ended only when the beacon is still active, so cleanup does not end one
        // that never began.
        if (CourseSessionManager.beaconActive) CourseSessionManager.endCourse(app)
        server.stop()
    }

    @Test
    fun eachHomeworkTypeOpensItsScreenWithTheWorkAndItsType() {
        val wait = Intent(app, WisdomWaitingAct::class.java).putExtra("beginClass", true).putExtra("classBagId", "8001")
            .putExtra("teaId", "77").putExtra("classId", "3001").putExtra("courseName", "Unit 4").putExtra("teaDevice", "pad")
        waiting = Robolectric.buildActivity(WisdomWaitingAct::class.java, wait).setup()
        // Drains started services until the BeaconService intent; first() throws if the screen
        // never started it. The service is then built from that exact intent.
        val service = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == BeaconService::class.java.name }
        beacon = Robolectric.buildService(BeaconService::class.java, service).create().startCommand(0, 1)
        // The teacher state from the server decides what the dispatcher opens; extraInfo names
        // work 7116.
        server.teacher("status" to "3", "extraInfo" to "7116")
        var started: Intent? = null
        passUntil("work screen", 15000) {
            // Each poll drains the started activities and keeps the first one with a "json" extra;
            // activities without it are consumed and dropped.
            started = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.hasExtra("json") }
            started != null
        }
        assertEquals(WiseFindTargetSentenceActivity::class.java.name, started!!.component!!.className)
        assertEquals(116, started!!.getIntExtra("type", 0))
        // The dispatcher passes the server's work as a JSON string whose _rid is 6116, along with
        // type 116.
        assertEquals("6116", JSONObject(started!!.getStringExtra("json")!!).getString("_rid"))
    }
}
