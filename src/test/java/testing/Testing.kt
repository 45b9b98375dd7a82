package testing

import android.os.Looper
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import server.SchoolServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/** Starts the replacement server (stubs/server) on 127.0.0.1 and points the app's LAN setting at it. */
fun startSchoolServer(): SchoolServer {
    val server = SchoolServer.start(0, File("stubs/server/school-data.json"))
    ApiUrls.setLanIp(server.address())
    return server
}

/** Runs the main looper until [condition] holds (network answers arrive from OkHttp's threads). */
fun waitUntil(what: String = "condition", timeoutMs: Long = 8000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out waiting for $what")
}

fun md5(text: String): String =
    MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

/** Logs the user in at the server (as the student would) and stores uid and token in the app. */
fun logIn(server: SchoolServer, username: String = "student01", password: String = "123456"): String {
    val c = URL("http://${server.address()}/wisestu/user/login").openConnection() as HttpURLConnection
    c.doOutput = true
    c.outputStream.use { it.write("username=$username&password=${md5(password)}".toByteArray()) }
    val data = JSONObject(c.inputStream.bufferedReader().readText()).getJSONObject("data")
    EkwWisdomStuApp.getInstance().setUidAndToken(data.getString("uid"), data.getString("token"))
    return data.getString("uid")
}

/** The teacher's control request: sets the class status that the app polls. */
fun SchoolServer.teacher(vararg fields: Pair<String, String>) = setStatus(mapOf(*fields))

/** The requests the server received at a path ending with [api]. */
fun SchoolServer.requests(api: String) = synchronized(received) { received.filter { it["path"]!!.endsWith(api) } }
