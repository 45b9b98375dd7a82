/*
 * Checks that setting up EngineDebugActivity creates the debug_kaze folder under the app's
 * external files directory, and that TestActivity holds a ResourceFragment whose view sits
 * directly in its container.
 */
package jobs.main

import android.view.ViewGroup
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.TestActivity
import com.lanvifen.wisdomclassstu.act.debug.EngineDebugActivity
import dev.common.demo.ui.ResourceFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The engine debug screen and the test screen open and do what their code does. */
@RunWith(RobolectricTestRunner::class)
class DebugScreensTest {
    @Test
    fun theEngineDebugScreenMakesItsFolderAndTheTestScreenShowsTheResourcePage() {
        val folder = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "debug_kaze")
        // The folder is absent before setup, so its presence afterwards comes from the activity.
        assertFalse(folder.exists())
        Robolectric.buildActivity(EngineDebugActivity::class.java).setup()
        assertTrue("the folder its recordings go to", folder.isDirectory)

        val test = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        // The cast fails if the container holds any other fragment type.
        val page = test.supportFragmentManager.findFragmentById(R.id.fl_test_container) as ResourceFragment
        assertSame(test.findViewById<ViewGroup>(R.id.fl_test_container), page.requireView().parent)
    }
}
