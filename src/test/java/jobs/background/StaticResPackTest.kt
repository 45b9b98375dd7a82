/*
 * Robolectric tests of the static resource pack. Each test builds a small tar.gz pack in a
 * temporary directory and starts a SchoolServer whose data names that pack's URL and an MD5.
 * StaticResManager.checkStaticRes asks the server for the pack, downloads it when the local copy
 * differs and unpacks it under AppDirs.rootDir/res. The tests cover a first download from the
 * welcome screen, a matching MD5 that skips the download, and a failed download that keeps the
 * unpacked files.
 */
package jobs.background

import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lanvifen.wisdomclassstu.act.WelcomeAct
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.constants.AppDirs
import com.lanvifen.wisdomclassstu.manager.StaticResManager
import com.lanvifen.wisdomclassstu.util.getVersionCode
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.SchoolServer
import testing.*
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.security.MessageDigest
import java.time.Duration

/** The static resource pack that the server names ({url, MD5}) is downloaded unless the local copy has its MD5, and unpacked. */
@RunWith(RobolectricTestRunner::class)
class StaticResPackTest {
    private var server: SchoolServer? = null
    private val files = Files.createTempDirectory("packs").toFile()
    private val pack = File(files, "res_v1.tar.gz")

    @Before fun makePack() {
        File(AppDirs.rootDir, "res").deleteRecursively(); File(AppDirs.packageDir, pack.name).delete()  // AppDirs outlives a test's app
        // The gzip stream wraps the file stream and the tar stream wraps the gzip stream, so
        // closing the tar stream through use finishes all three layers.
        TarArchiveOutputStream(GzipCompressorOutputStream(pack.outputStream())).use { tar ->
            for ((name, text) in listOf("res/index.html" to "<h1>res v1</h1>", "res/img/note.txt" to "note")) {
                val bytes = text.toByteArray()
                // A tar entry's size must be set before its bytes are written; the entry is then
                // closed before the next one starts.
                tar.putArchiveEntry(TarArchiveEntry(name).apply { size = bytes.size.toLong() })
                tar.write(bytes); tar.closeArchiveEntry()
            }
        }
    }
    @After fun stop() { server?.stop() }

    /** Starts the server with its staticRes entry naming the pack at its own /files/ address. */
    private fun serve(md5: String) {
        // Each call replaces any running server, so a test can switch the MD5 the server names.
        server?.stop()
        // A free port is taken first because the pack URL written into the data must already
        // contain the port the server will listen on.
        val port = ServerSocket(0).use { it.localPort }
        val data = JsonParser.parseString(File("stubs/server/school-data.json").readText()).asJsonObject
        data.add("staticRes", JsonObject().apply { addProperty("url", "http://127.0.0.1:$port/files/${pack.name}"); addProperty("MD5", md5) })
        // filesDir points the server at the temporary directory, so /files/res_v1.tar.gz serves
        // the pack built in makePack.
        data.addProperty("filesDir", files.path)
        val dataFile = File(files, "data.json").apply { writeText(data.toString()) }
        server = SchoolServer.start(port, dataFile)
        ApiUrls.setLanIp(server!!.address())
    }

    /**
     * Lower-case hex of the pack's MD5: each of the 16 digest bytes becomes two digits, giving 32
     * characters.
     */
    private val md5 get() = MessageDigest.getInstance("MD5").digest(pack.readBytes()).joinToString("") { "%02x".format(it) }
    private val index get() = File(AppDirs.rootDir, "res/index.html")
    /**
     * Counts the requests the current server received for the pack file, which is the number of
     * download attempts.
     */
    private fun downloads() = server!!.requests("/files/${pack.name}").size

    /** Serves the pack and lets a welcome screen's check unpack it; returns that screen for the next check. */
    private fun firstPackUnpacked(): WelcomeAct {
        serve(md5)
        val welcome = Robolectric.buildActivity(WelcomeAct::class.java).get()
        StaticResManager.checkStaticRes(welcome)
        waitUntil("first pack") { index.isFile }
        return welcome
    }

    @Test
    fun welcomeScreenFetchesAndUnpacksNewPack() {
        serve(md5)
        val app = RuntimeEnvironment.getApplication()
        // The app's version code is stored under the guide key before the welcome screen is set
        // up.
        app.getSharedPreferences("sp_show_guide_page", 0).edit().putInt("sp_show_guide_page", getVersionCode(app)).commit()
        Robolectric.buildActivity(WelcomeAct::class.java).setup()
        // Advancing the main looper by three seconds runs the welcome screen's delayed work, which
        // starts the static resource check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitUntil("pack unpacked") { index.isFile }
        assertEquals("<h1>res v1</h1>", index.readText())
        assertEquals("note", File(AppDirs.rootDir, "res/img/note.txt").readText())
        assertEquals(1, server!!.requests("package/checkpackage").size)
        assertEquals(1, downloads())
    }

    @Test
    fun sameMd5SkipsDownload() {
        val welcome = firstPackUnpacked()
        val stale = File(AppDirs.rootDir, "res/old/stale.txt").apply { parentFile!!.mkdirs(); writeText("old") }

        // The local pack's MD5 matches what the server names, so no second download occurs. The
        // stale file disappearing shows that res/ was cleared and unpacked again from the stored
        // pack.
        StaticResManager.checkStaticRes(welcome)           // same MD5: no download, res/ unpacked afresh
        waitUntil("second check") { server!!.requests("package/checkpackage").size == 2 && !stale.exists() }
        waitUntil("unpacked again") { index.isFile }
        assertEquals(1, downloads())
    }

    @Test
    fun aNewPackThatFailsToDownloadLeavesTheUnpackedOneInPlace() {
        val welcome = firstPackUnpacked()

        pack.delete()                                      // the server names a new pack that it cannot send
        // An MD5 of 32 zeros differs from the local pack's MD5, so the check tries to download a
        // pack the server no longer has.
        serve("0".repeat(32))
        StaticResManager.checkStaticRes(welcome)
        // The count comes from the newly started server, so 1 is this attempt alone.
        waitUntil("the download tried") { downloads() == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After the failed download, the files from the first pack are still in place with their
        // old content.
        assertEquals("<h1>res v1</h1>", index.readText())
    }
}
