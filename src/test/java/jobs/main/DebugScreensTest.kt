package jobs.main

import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.TestActivity
import com.lanvifen.wisdomclassstu.act.debug.EngineDebugActivity
import dev.common.demo.ui.ResourceFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J21: the engine debug screen and the test screen open and do what their code does. */
@RunWith(RobolectricTestRunner::class)
class DebugScreensTest {
    @Test
    fun engineDebugAndTestScreensOpen() {
        val debug = Robolectric.buildActivity(EngineDebugActivity::class.java).setup().get()
        assertFalse(debug.isFinishing)
        assertNotNull(debug.findViewById(android.R.id.content))

        val test = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        assertTrue(test.supportFragmentManager.findFragmentById(R.id.fl_test_container) is ResourceFragment)
    }
}
