/*
 * Robolectric tests of receivers registered or declared by the app. NetworkMonitor re-checks for
 * an update when a connectivity broadcast arrives with an active network. The audio resource
 * screen's volume bar follows only music-stream volume broadcasts. The push receiver is declared
 * in the manifest. monitorRegistered looks for a NetworkMonitor among the receivers registered
 * with the app for the connectivity action.
 */
package jobs.background

import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.widget.SeekBar
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.wisdom.works.mediares.WorkResourceAct
import com.lanvifen.wisdomclassstu.plugins.NetworkMonitor
import com.lanvifen.wisdomclassstu.plugins.UpdateChecker
import com.lanvifen.wisdomclassstu.plugins.setCheckingUpdate
import com.lanvifen.wisdomclassstu.plugins.xg.XgPushReceiver
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.util.DataSource
import server.SchoolServer
import testing.*

/** The receivers the app registers: network changes, volume changes, push messages. */
@RunWith(RobolectricTestRunner::class)
class ReceiversTest {
    private lateinit var server: SchoolServer
    private val app get() = EkwWisdomStuApp.getInstance()

    @Before fun start() { server = startSchoolServer(); logIn(server) }
    @After fun stop() = server.stop()

    private fun monitorRegistered() = shadowOf(app).registeredReceivers.any {
        it.broadcastReceiver is NetworkMonitor && it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) }

    @Test
    fun mainScreenRechecksUpdateWhenNetworkReturns() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(monitorRegistered())

        // The update check is started with the server stopped, so its request fails. The test
        // waits until UpdateChecker reports a check in progress, then starts a fresh server to
        // count later requests.
        server.stop()                                    // the update check fails while offline
        UpdateChecker.autoCheckUpdate(main.get())
        waitUntil("failed check") { UpdateChecker.isCheckingUpdate() }
        server = startSchoolServer()

        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        cm.setActiveNetworkInfo(null)                    // still no network: no new check
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Idling the main looper runs the receiver for the broadcast with no network before one
        // becomes available, so any request it made would be counted below.
        shadowOf(Looper.getMainLooper()).idle()
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitUntil("update re-checked") { server.requests("checkupdate").isNotEmpty() }
        // The extra wait and idle give time for a second, unwanted check to arrive before the
        // count is taken.
        Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, server.requests("checkupdate").size)   // only the broadcast with a network re-checked

        val second = Robolectric.buildActivity(MainActivity::class.java).setup()  // a new main screen before the old one is destroyed
        main.destroy()
        // The second main screen registers again before the first is destroyed. After both are
        // destroyed the monitor is no longer registered, and no exception is thrown.
        second.destroy()                                 // unregistering twice does not crash
        assertFalse(monitorRegistered())
        // Clears the checking flag left by the earlier check so it does not affect later tests.
        setCheckingUpdate(false)
    }

    @Test
    fun audioResourceVolumeBarFollowsMusicVolumeOnly() {
        val url = "http://${server.address()}/files/song.mp3"
        // ShadowMediaPlayer needs media info registered for the URL before the screen prepares it;
        // here a 60000 ms track starting at 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60000, 0))
        val intent = Intent(app, WorkResourceAct::class.java).putExtra("name", "听力").putExtra("url", url)
            .putExtra("type", WorkResourceAct.RES_TYPE_AUDIO)
        val screen = Robolectric.buildActivity(WorkResourceAct::class.java, intent).setup()
        val bar = screen.get().findViewById<SeekBar>(R.id.audio_res_pb_volume)
        val am = app.getSystemService(AudioManager::class.java)

        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        app.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION")
            .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC))
        // A music-stream broadcast after setting volume 5 moves the bar to 5.
        waitUntil("bar follows") { bar.progress == 5 }

        am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0)
        app.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION")
            .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_RING))
        // Idling ensures the ring-stream broadcast has been handled before the bar is checked, so
        // the unchanged 5 is not just an unprocessed broadcast.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(5, bar.progress)                    // a ring volume change is not the music volume
        screen.destroy()
    }

    /** The push receiver only logs what reaches it (nothing the user sees): the push service can reach it only if it is declared. */
    @Test
    fun thePushReceiverIsDeclaredForThePushService() {
        val push = Intent().setClassName(app, XgPushReceiver::class.java.name)
        // An explicit-component query matches only a manifest declaration, so exactly one result
        // means XgPushReceiver is declared.
        assertEquals(1, app.packageManager.queryBroadcastReceivers(push, 0).size)
    }
}
