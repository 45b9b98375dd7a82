/*
 * Tests ImageBrowserAct's pager, rotate buttons and close button, and LauncherComponentAct's
 * deep-link entry, with a local SchoolServer serving the images. degrees() reads PhotoView's
 * private rotationDegrees field through reflection, so the rotation can be checked on whichever
 * page view was turned. launch() opens the launcher entry from outside the app with the given type
 * and returns the activity.
 */
package jobs.main

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.github.chrisbanes.photoview.PhotoView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.common.ImageBrowserAct
import com.lanvifen.wisdomclassstu.act.common.LauncherComponentAct
import com.lanvifen.wisdomclassstu.act.history.CourseHistoryFragment
import com.lanvifen.wisdomclassstu.act.wisdom.search.WisdomClassContainerFragment
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.SchoolServer
import testing.*

/** The image viewer and the launcher component entry. */
@RunWith(RobolectricTestRunner::class)
class ViewerAndLauncherTest {
    private lateinit var server: SchoolServer

    @Before fun start() { server = startSchoolServer(); logIn(server) }
    @After fun stop() = server.stop()

    private fun PhotoView.degrees(): Float =
        PhotoView::class.java.getDeclaredField("rotationDegrees").apply { isAccessible = true }.getFloat(this)

    @Test
    fun viewerShowsTheGivenImageRotatesItAndCloses() {
        // Builds three image URLs, p1 to p3. Position 2 selects the third image.
        val urls = arrayListOf(1, 2, 3).mapTo(ArrayList()) { "http://${server.address()}/files/p$it.png" }
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageBrowserAct::class.java)
            .putStringArrayListExtra("imageUrls", urls).putExtra("position", 2)
        val act = Robolectric.buildActivity(ImageBrowserAct::class.java, intent).setup().get()
        val pager = act.findViewById<ViewPager>(R.id.image_browser_vp)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(2, pager.currentItem)

        // Two clockwise turns and one counter-clockwise turn. If each click turns the image 90
        // degrees, that gives 90 + 90 - 90 = 90.
        act.findViewById<View>(R.id.image_browser_cw).performClick()
        act.findViewById<View>(R.id.image_browser_cw).performClick()
        act.findViewById<View>(R.id.image_browser_ucw).performClick()
        // single() requires exactly one page view to be rotated, which shows that only the current
        // image turns.
        val shown = (0 until pager.childCount).map { pager.getChildAt(it) as PhotoView }.single { it.degrees() != 0f }
        assertEquals(90f, shown.degrees())

        act.findViewById<View>(R.id.image_browser_close).performClick()
        assertTrue(act.isFinishing)
    }

    private fun launch(type: String): LauncherComponentAct = fromAnotherApp(LauncherComponentAct::class.java, "ekwwise_stu://launcher?type=$type")

    @Test
    fun launcherEntryOpensMainOrHistoryAndRefusesOtherTypes() {
        assertTrue(launch("main").supportFragmentManager.findFragmentById(R.id.container_launcher_component) is WisdomClassContainerFragment)
        assertTrue(launch("history").supportFragmentManager.findFragmentById(R.id.container_launcher_component) is CourseHistoryFragment)
        val other = launch("rewards")
        // For an unsupported type, no fragment is added and a toast says the parameter is not
        // supported.
        assertNull(other.supportFragmentManager.findFragmentById(R.id.container_launcher_component))
        assertEquals("暂不支持的参数，请升级示例课堂学生端", latestToast())
    }
}
