/*
 * Picks the fragment to show from the launching URI's "type" query parameter. "main" opens the
 * class container, "history" opens the course history with an empty argument, and any other value
 * shows a toast.
 */
package com.lanvifen.wisdomclassstu.act.common

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.history.CourseHistoryFragment
import com.lanvifen.wisdomclassstu.act.wisdom.search.WisdomClassContainerFragment
import com.lanvifen.wisdomclassstu.util.showToast

/**
 * 该界面作为多组件App的启动台，通过[Uri]中的参数加载不同的Fragment
 */
class LauncherComponentAct : AppCompatActivity() {

    /**
     * replace swaps out any fragment already in the container. The transaction is not added to the
     * back stack.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.container_launcher_component, fragment)
        }.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher_component)
        val uri = intent.data
        // Without a URI nothing is loaded, and the container stays empty.
        if (uri != null) {
            when (uri.getQueryParameter("type")) {
                "main" -> showFragment(WisdomClassContainerFragment.newInstance())
                "history" -> showFragment(CourseHistoryFragment.newInstance(""))
                else -> showToast("暂不支持的参数，请升级示例课堂学生端")
            }
        }
    }
}
