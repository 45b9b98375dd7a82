/*
 * Exercises SilentPlaybackController on a bare Activity with no server, covering pausing and
 * continuing, the finish paths, the timing of a sliced model-audio clip and the start countdown.
 * Each callback the controller makes is logged into events as a short string, so each test
 * compares the whole ordered log. The timer flag and the elapsed seconds live in the static
 * EngineConstants, which a test sets before it acts.
 */
package jobs.homework

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.config.EngineConstants
import com.lanvifen.wisdomclassstu.homework.parse.MediaUtils
import com.lanvifen.wisdomclassstu.hw.control.PlaybackCallback
import com.lanvifen.wisdomclassstu.hw.control.SilentPlaybackController
import com.lanvifen.wisdomclassstu.migrate.customview.CountdownDialog
import com.lanvifen.wisdomclassstu.migrate.customview.PausePlayDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerProgressBar

/** The pause / continue / finish and elapsed-time rules every homework screen rests on. */
@RunWith(RobolectricTestRunner::class)
class PlaybackControllerTest {
    /**
     * Filled in call order by callback; onTimeout is logged as "continue", the event the pause
     * dialog's continue button produces in the first test.
     */
    private val events = mutableListOf<String>()
    private val callback = object : PlaybackCallback {
        override fun onResult(isAuto: Boolean) { events += "result" }
        override fun onComplete() { events += "complete" }
        override fun onTimeout() { events += "continue" }
        override fun setEnabledState(state: Boolean) { events += "enabled" }
        override fun onCancelled() { events += "cancelled" }
        override fun setCountText(countText: String) { events += "time=$countText" }
        override fun onPause() { events += "pause" }
    }
    private val page = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * JUnit builds a new test instance per test, so each test gets its own screen, controller and
     * empty log.
     */
    private val controller = SilentPlaybackController(page, 101, MediaUtils(Handler(Looper.getMainLooper()), page))

    @Test
    fun pauseStopsTheClockOnceAndContinueGoesOnFromThePausedCount() {
        EngineConstants.timerCounting = true
        EngineConstants.elapsedSeconds = 12
        controller.startPlayback(callback)
        assertEquals(listOf("pause"), events)
        assertFalse(controller.isAvailable)
        assertFalse("the timer does not count while paused", EngineConstants.timerCounting)
        assertTrue(ShadowDialog.getLatestDialog() is PausePlayDialog)
        controller.startPlayback(callback) // a second pause while paused does nothing
        assertEquals(listOf("pause"), events)
        controller.startSilentPlay(false, callback) // nothing plays while paused
        assertEquals(listOf("pause"), events)
        // The dialog refuses continue within its first second of wall-clock time; pass(50) after
        // the click lets the main looper run what the click set off.
        Thread.sleep(1100)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.hw_pause_continue_tv).performClick()
        pass(50)
        assertEquals(listOf("pause", "continue"), events)
        assertTrue(controller.tryResume())
        assertTrue(controller.isAvailable)
        assertTrue(EngineConstants.timerCounting)
        assertEquals("the count kept at pause goes on", 12, EngineConstants.elapsedSeconds)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun finishSendsTheElapsedSecondsNeverZeroAndCapped() {
        // Worked cases: 37 is sent as "37", 0 is raised to "1" and 12500 is cut to "10000", each
        // through setCountText.
        EngineConstants.elapsedSeconds = 37
        controller.handleBackKey(true, 4, true, callback)
        EngineConstants.elapsedSeconds = 0
        controller.handleBackKey(true, 4, true, callback)
        EngineConstants.elapsedSeconds = 12500
        controller.handleBackKey(true, 4, true, callback)
        assertEquals(listOf("time=37", "time=1", "time=10000"), events)
    }

    @Test
    fun theFinishButtonAsksFirstAndOnlyForTheBackState() {
        EngineConstants.elapsedSeconds = 5
        // With false as the first argument, state 3 shows nothing; only state 4 opens the confirm
        // alert, and nothing reaches the callback until that alert is confirmed.
        controller.handleBackKey(false, 3, true, callback)
        assertNull(ShadowDialog.getLatestDialog())
        controller.handleBackKey(false, 4, true, callback)
        assertTrue(events.isEmpty())
        confirmLatestAlert()
        assertEquals(listOf("time=5"), events)
        assertFalse("no further play after the confirm", controller.isAvailable)
    }

    @Test
    fun theModelAudioBarRunsForTheSlicesDurationNotItsStart() {
        // A 5000 ms clip is played as a 1500 ms slice. It reports no completion at 1000 ms and
        // completion by 1800 ms, well before the clip's own end.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 10) }
        val bar = PlayerProgressBar(page, Robolectric.buildAttributeSet().build())
        controller.playWithProgressBar(bar, "http://res.school.example/hw/a.mp3", 0, 1500, false, callback)
        pass(1000)
        assertTrue("slice still playing at 1 s", events.isEmpty())
        pass(800)
        assertEquals(listOf("complete"), events)
    }

    @Test
    fun theCountdownShowsThreeTwoOneThenStartsThePage() {
        val received = mutableListOf<Int>()
        val pageHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) { received += msg.what }
        }
        // The page handler must receive exactly one message, what 20018, after more than 4500 ms
        // and by 5500 ms of app time.
        controller.showLoadingDialog(pageHandler)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is CountdownDialog && dialog.isShowing)
        pass(4500) // 1 s, then 3-2-1 ...
        assertTrue(received.isEmpty())
        pass(1000)
        assertEquals(listOf(20018), received)
    }
}
