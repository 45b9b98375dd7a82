/*
 * Logs in through the two pager tabs of LoginMainAct against the school server. The fast tab takes
 * an account and password; the real-name tab takes a school, a name and a password; a name shared
 * by two students hands off to ChooseAccountAct. Each test checks the toasts for empty and wrong
 * input, the form the server received, and what a second LoginMainAct restores. chooseSchool
 * serves both real-name tests: it confirms the tab refuses to log in without a school, then
 * delivers a school through newIntent, as the picker would.
 */
package jobs.login

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.login.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.SchoolServer
import testing.*

/** Fast login, real-name login, choosing among same-name accounts. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var server: SchoolServer

    @Before fun start() { server = startSchoolServer() }
    @After fun stop() = server.stop()

    private val app get() = EkwWisdomStuApp.getInstance()

    // Takes the first fragment of type T among LoginMainAct's fragments; requireView fails if its
    // view has not been created.
    private inline fun <reified T : Fragment> LoginMainAct.tab(): View =
        supportFragmentManager.fragments.first { it is T }.requireView()

    // Sets the EditText directly, which is the same as the user typing the whole value.
    private fun View.text(id: Int, value: String) = findViewById<EditText>(id).setText(value)


    @Test
    fun fastLoginRefusesEmptyAndWrongThenLogsInAndRestoresTheAccount() {
        val login = Robolectric.buildActivity(LoginMainAct::class.java).setup().get()
        val pager = login.findViewById<ViewPager>(R.id.vp_login_container)
        // The real-name tab is at index 0 and the fast tab at index 1, so the fast tab is opened
        // by hand.
        assertEquals(0, pager.currentItem) // real-name tab first
        pager.currentItem = 1
        val fast = login.tab<LoginFastFragment>()
        val button = fast.findViewById<View>(R.id.login_btn_login)

        // The account is checked before the password, so each click here shows only the first
        // missing field.
        assertEquals("账号不能为空", toastAfter { button.performClick() })
        fast.text(R.id.login_et_account, "student01")
        assertEquals("密码不能为空", toastAfter { button.performClick() })
        fast.text(R.id.login_et_password, "654321")
        button.performClick()
        waitUntil("wrong password refused") { latestToast() == "账号或密码错误" }
        assertEquals("null", app.token)
        // A refused login starts no activity and leaves the token as "null".
        assertNull(shadowOf(login).nextStartedActivity)

        fast.text(R.id.login_et_password, "123456")
        button.performClick()
        waitUntil("logged in") { app.token != "null" }
        val sent = server.requests("user/login").last()
        assertEquals("student01", sent["username"])
        // The password is sent as the md5 of what was typed, never as the plain text.
        assertEquals(md5("123456"), sent["password"])
        assertEquals("1001", app.uid)
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)

        // next time: the fast tab is selected and the account is filled in
        val again = Robolectric.buildActivity(LoginMainAct::class.java).setup().get()
        // A fresh LoginMainAct opens on the fast tab with the last account filled in.
        assertEquals(1, again.findViewById<ViewPager>(R.id.vp_login_container).currentItem)
        assertEquals("student01", again.tab<LoginFastFragment>().findViewById<EditText>(R.id.login_et_account).text.toString())
    }

    /** The real-name tab opens the area picker; the chosen school arrives as LocateSchoolFragment2 sends it. */
    private fun chooseSchool(controller: ActivityController<LoginMainAct>): View {
        val login = controller.get()
        val real = login.tab<RealNameLoginFragment>()
        // Without a school, login stops at this toast before the name or password are checked.
        assertEquals("请先选择学校", toastAfter { real.findViewById<View>(R.id.login_real_fg_login).performClick() })
        real.findViewById<View>(R.id.login_real_fg_school).performClick()
        val locate = shadowOf(login).nextStartedActivity
        assertEquals(LocateAreaActivity::class.java.name, locate.component!!.className)
        assertEquals("area", locate.getStringExtra("type"))

        // LoginMainAct is singleTask: the school comes back into this instance through onNewIntent
        val info = app.packageManager.getActivityInfo(login.componentName, 0)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode)
        controller.newIntent(Intent(app, LoginMainAct::class.java)
            .putExtra("areaName", "北京市-北京市-海淀区").putExtra("schoolId", "501")
            .putExtra("schoolName", "第一实验小学").putExtra("countyId", "110108"))
        assertEquals("第一实验小学", real.findViewById<TextView>(R.id.login_real_fg_school).text.toString())
        return real
    }

    @Test
    fun realNameLoginWithTheChosenSchoolRefusesEmptyAndWrongThenLogsIn() {
        val controller = Robolectric.buildActivity(LoginMainAct::class.java).setup()
        val real = chooseSchool(controller)
        val button = real.findViewById<View>(R.id.login_real_fg_login)
        // The name is checked before the password, the same order as the fast tab.
        assertEquals("姓名不能为空", toastAfter { button.performClick() })
        real.text(R.id.login_real_fg_name, "李明")
        assertEquals("密码不能为空", toastAfter { button.performClick() })
        real.text(R.id.login_real_fg_password, "000000")
        button.performClick()
        waitUntil("wrong password refused") { latestToast() == "姓名或密码错误" }
        assertEquals("null", app.token)

        real.text(R.id.login_real_fg_password, "123456")
        button.performClick()
        waitUntil("logged in") { app.token != "null" }
        val sent = server.requests("user/loginschool").last()
        // Only these four keys are compared, so any other fields sent to user/loginschool do not
        // affect the check.
        assertEquals(mapOf("realName" to "李明", "password" to md5("123456"), "schoolId" to "501", "schoolName" to "第一实验小学"),
            sent.filterKeys { it in setOf("realName", "password", "schoolId", "schoolName") })
        assertEquals("1001", app.uid)
        assertEquals(MainActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)

        // next time the school and the name are restored
        val again = Robolectric.buildActivity(LoginMainAct::class.java).setup().get()
        // The chosen school and the typed name come back on the next LoginMainAct.
        val restored = again.tab<RealNameLoginFragment>()
        assertEquals("第一实验小学", restored.findViewById<TextView>(R.id.login_real_fg_school).text.toString())
        assertEquals("李明", restored.findViewById<TextView>(R.id.login_real_fg_name).text.toString())
    }

    @Test
    fun sameNameStudentsChooseTheirAccount() {
        val controller = Robolectric.buildActivity(LoginMainAct::class.java).setup()
        val real = chooseSchool(controller)
        real.text(R.id.login_real_fg_name, "王芳")
        real.text(R.id.login_real_fg_password, "123456")
        real.findViewById<View>(R.id.login_real_fg_login).performClick()
        // Two students with this name in the school turn the login into a notice and a hand-off to
        // ChooseAccountAct, with no token set.
        waitUntil("same-name notice") { latestToast() == "存在同名学生，请选择账号" }
        assertEquals("null", app.token)
        val choose = shadowOf(controller.get()).nextStartedActivity
        assertEquals(ChooseAccountAct::class.java.name, choose.component!!.className)

        val act = Robolectric.buildActivity(ChooseAccountAct::class.java, choose).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.choose_account_rv)
        // Laying the list out at a fixed 1000 by 2000 makes it bind its rows; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.adapter!!.itemCount)
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("五年级三班", second.findViewById<TextView>(R.id.choose_account_item_tv_name).text.toString())
        assertEquals("student03", second.findViewById<TextView>(R.id.choose_account_item_tv_phone).text.toString())
        // Picking the second account logs in as student03 through user/login, so the app's uid
        // becomes 1003.
        second.performClick()
        waitUntil("logged in") { app.token != "null" }
        assertEquals("1003", app.uid)
        val sent = server.requests("user/login").last()
        assertEquals("student03", sent["username"])
        assertEquals(md5("123456"), sent["password"])
        assertEquals(MainActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // Although it finished through user/login, the login method is recorded as "real".
        assertEquals("real", act.getSharedPreferences("sp_last_login_method", 0).getString("sp_last_login_method", null))
    }
}
