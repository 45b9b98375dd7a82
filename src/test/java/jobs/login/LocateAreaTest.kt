/*
 * Runs LocateAreaActivity against the school server with fine location granted, once from each
 * entry point. The "area" entry cannot locate, so the user picks a county by hand. The "school"
 * entry already carries a county and lists its schools straight away. schools finds the added
 * LocateSchoolFragment2 and page turns its ViewPager, so the assertions can read each tab's list.
 * A picked school leaves as an intent to LoginMainAct carrying the area, school and county.
 */
package jobs.login

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.login.LocateAreaActivity
import com.lanvifen.wisdomclassstu.act.login.LocateSchoolFragment2
import com.lanvifen.wisdomclassstu.act.login.LoginMainAct
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.SchoolServer
import testing.*

/** Locate the area (fallback picker or the located county list), pick a school in the tabs, send it back to login. */
@RunWith(RobolectricTestRunner::class)
class LocateAreaTest {
    private lateinit var server: SchoolServer

    @Before fun start() {
        server = startSchoolServer()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }
    @After fun stop() = server.stop()

    /** The intent RealNameLoginFragment builds when no school is chosen yet. */
    private fun openPicker() = Robolectric.buildActivity(LocateAreaActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), LocateAreaActivity::class.java).putExtra("type", "area")).setup().get()

    // More than one LocateSchoolFragment2 may sit in the manager, so the single one that is added
    // is taken. Zero or two matches fail the test.
    private fun LocateAreaActivity.schools() =
        supportFragmentManager.fragments.filterIsInstance<LocateSchoolFragment2>().single { it.isAdded }.requireView()

    /** Turns the school tabs (all, middle, high, primary) to [page] and returns the page shown. */
    private fun View.page(page: Int): View {
        // Jumps without a smooth scroll, then waits for the pager to be laid out and for one
        // child's left edge to equal scrollX, which is the page in view. Pages are found by
        // position because the pager's children are not ordered by page index.
        val pager = findViewById<ViewPager>(R.id.locate_school_vp)
        pager.setCurrentItem(page, false)
        waitUntil("page $page") { pager.width > 0 && (0 until pager.childCount).any { pager.getChildAt(it).left == pager.scrollX } }
        return (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }
    }

    @Test
    fun withoutALocationTheAreaPickerLeadsToTheSchoolTabsAndTheChoiceGoesBackToLogin() {
        val locate = openPicker()
        // The location line changes to the prompt to choose an area once locating has failed, and
        // the empty view then offers the manual picker.
        waitUntil("locate failed") { locate.findViewById<TextView>(R.id.locate_tv_location).text.toString() == "点击选择区域" }
        assertEquals("地区定位失败，选择你的地区", locate.findViewById<TextView>(R.id.common_view_default_tv).text.toString())
        val choose = locate.findViewById<TextView>(R.id.common_view_default_btn)
        assertEquals("点击选择", choose.text.toString())

        choose.performClick()
        waitUntil("area picker") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val picker: Dialog = ShadowDialog.getLatestDialog()
        // The picker has three levels: province, city and district. Rows are picked by index, so
        // the comments name the entries that the stub data puts there.
        picker.findViewById<RecyclerView>(R.id.option_selector_rv_root).row(0).findViewById<View>(R.id.option_selector_item_title).performClick() // 北京市
        picker.findViewById<RecyclerView>(R.id.option_selector_rv_sub1).row(0).findViewById<View>(R.id.option_selector_item_title).performClick() // 北京市
        picker.findViewById<RecyclerView>(R.id.option_selector_rv_sub2).row(1).findViewById<View>(R.id.option_selector_item_title).performClick() // 海淀区
        picker.findViewById<View>(R.id.option_selector_tv_confirm).performClick()
        waitUntil("area shown") { locate.findViewById<TextView>(R.id.locate_tv_location).text.toString() == "北京市-北京市-海淀区" }

        // Waits both for the school request to reach the server and for the first tab's adapter,
        // since the list can be drawn only after the reply arrives.
        waitUntil("schools") { server.requests("area/scgetschool").isNotEmpty() && locate.schools().page(0).findViewById<RecyclerView>(R.id.locate_school_rv_list).adapter != null }
        // The district picked in the third list is sent as countyId 110108.
        assertEquals("110108", server.requests("area/scgetschool").last()["countyId"])
        val tabs = locate.schools()
        // The tabs split the same county's schools: two in all, one middle school, none for high
        // school (which shows the empty text instead of a list), and a primary school in the
        // fourth tab.
        assertEquals(2, tabs.page(0).findViewById<RecyclerView>(R.id.locate_school_rv_list).adapter!!.itemCount)
        assertEquals(1, tabs.page(1).findViewById<RecyclerView>(R.id.locate_school_rv_list).adapter!!.itemCount) // middle
        assertEquals("在当前区域没有发现学校哦", tabs.page(2).findViewById<TextView>(R.id.login_default_tv).text.toString()) // no high school
        val primary = tabs.page(3).findViewById<RecyclerView>(R.id.locate_school_rv_list).row(0)
        assertEquals("第一实验小学", primary.findViewById<TextView>(R.id.locate_school_item_tv_title).text.toString())

        // Tapping the school's title hands the choice to LoginMainAct instead of returning a
        // result.
        primary.findViewById<View>(R.id.locate_school_item_tv_title).performClick()
        val back = shadowOf(locate).nextStartedActivity
        assertEquals(LoginMainAct::class.java.name, back.component!!.className)
        assertEquals("北京市-北京市-海淀区", back.getStringExtra("areaName"))
        assertEquals("501", back.getStringExtra("schoolId"))
        assertEquals("第一实验小学", back.getStringExtra("schoolName"))
        assertEquals("110108", back.getStringExtra("countyId"))
    }

    @Test
    fun aChosenSchoolReopensTheSchoolsOfItsCounty() {
        // RealNameLoginFragment's intent once a school is chosen
        val again = Intent(RuntimeEnvironment.getApplication(), LocateAreaActivity::class.java).putExtra("type", "school")
            .putExtra("areaName", "北京市-北京市-海淀区").putExtra("schoolName", "第一实验小学").putExtra("countyId", "110108")
        val locate = Robolectric.buildActivity(LocateAreaActivity::class.java, again).setup().get()
        // The fragment may not exist yet, so the check on the fragment list comes before schools()
        // is called.
        waitUntil("schools") { locate.supportFragmentManager.fragments.any { it is LocateSchoolFragment2 } &&
            locate.schools().page(0).findViewById<RecyclerView>(R.id.locate_school_rv_list).adapter?.itemCount == 2 }
        assertEquals("北京市-北京市-海淀区", locate.findViewById<TextView>(R.id.locate_tv_location).text.toString())
        // Exactly one school request is made, for the county passed in, and no locating request is
        // made at all.
        assertEquals("110108", server.requests("area/scgetschool").single()["countyId"])
        assertTrue(server.requests("area/getlocalborough").isEmpty()) // no locating this time
    }
}
