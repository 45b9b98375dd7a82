/*
 * Robolectric tests of the content provider through which other apps read and change the student's
 * login info. The helper row() reads the single row the provider returns and maps each column to
 * its string value. The first test watches change notifications, reads the row, updates it and
 * deletes fields, checking both the app's in-memory login and its shared preferences. The second
 * test checks that an unknown path changes nothing yet still closes the open screens.
 */
package jobs.background

import android.content.ContentValues
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.act.MainActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.SchoolServer
import testing.*

/** The login info that outside apps read and change through content://...EkwContentProvider/info. */
@RunWith(RobolectricTestRunner::class)
class LoginInfoProviderTest {
    private lateinit var server: SchoolServer
    private lateinit var uid: String
    private val info = Uri.parse("content://com.lanvifen.wisdomclassstu.EkwContentProvider/info")
    private val app get() = EkwWisdomStuApp.getInstance()
    // The preferences file that backs the provider's columns.
    private val prefs get() = app.getSharedPreferences("sp_path_provider_info", 0)

    @Before fun start() { server = startSchoolServer(); uid = logIn(server) }
    @After fun stop() = server.stop()

    // A null cursor fails through !!, and an empty one through the moveToFirst assertion, so
    // callers always get the first row.
    private fun row(): Map<String, String?> = app.contentResolver.query(info, null, null, null, null)!!.use { c ->
        assertTrue(c.moveToFirst()); c.columnNames.associateWith { c.getString(c.getColumnIndex(it)) }
    }

    @Test
    fun outsideAppReadsAndChangesLoginInfo() {
        var notified = 0
        app.contentResolver.registerContentObserver(info, false,
            object : ContentObserver(Handler(Looper.getMainLooper())) { override fun onChange(self: Boolean) { notified++ } })
        // Setting the uid and token again, even to the current values, makes the provider notify
        // its observers exactly once.
        app.setUidAndToken(uid, app.token)
        waitUntil("login change notified") { notified == 1 }

        val r = row()
        assertEquals("true", r["sp_is_logined"]); assertEquals(uid, r["sp_user_uid"]); assertEquals(app.token, r["sp_user_token"])
        assertEquals("1.6", r["v"]); assertEquals("wisestu", r["sp_client"]); assertEquals("", r["sp_product"])
        assertEquals(app.versionName, r["driverCode"])

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val n = app.contentResolver.update(info, ContentValues().apply {
            put("sp_user_uid", "u77"); put("sp_login_real_account", "王小明"); put("unknown_key", "x") }, null, null)
        // Only the two known keys are written and counted; unknown_key is ignored, so three values
        // give 2.
        assertEquals(2, n)
        assertEquals("u77", app.uid)                        // the app re-read its login
        assertEquals("王小明", row()["sp_login_real_account"])
        assertTrue(main.isFinishing)                        // and closed its screens to reload

        // Delete takes the keys to clear from the selection arguments and returns how many it
        // cleared, here 3.
        assertEquals(3, app.contentResolver.delete(info, null, arrayOf("sp_is_logined", "sp_user_uid", "sp_user_token")))
        assertFalse(prefs.getBoolean("sp_is_logined", true))
        // The uid is stored as an empty string rather than removed, since the "x" default would
        // show through if the key were gone.
        assertEquals("", prefs.getString("sp_user_uid", "x"))
    }

    @Test
    fun wrongUriIsRefusedButAnUpdateStillClosesTheScreens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val wrong = Uri.parse("content://com.lanvifen.wisdomclassstu.EkwContentProvider/other")
        // On an unknown path, query returns null and update and delete report 0. The stored uid
        // and the app's uid stay as they were.
        assertNull(app.contentResolver.query(wrong, null, null, null, null))
        assertEquals(0, app.contentResolver.update(wrong, ContentValues().apply { put("sp_user_uid", "u77") }, null, null))
        assertEquals(0, app.contentResolver.delete(wrong, null, arrayOf("sp_user_uid")))
        assertEquals(uid, prefs.getString("sp_user_uid", "")); assertEquals(uid, app.uid)
        assertTrue(main.isFinishing)
    }
}
