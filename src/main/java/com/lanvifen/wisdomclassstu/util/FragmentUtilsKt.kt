/*
 * Both helpers open a transaction on the calling fragment's fragmentManager, which !! asserts is
 * non-null, so calling them from a detached fragment throws. Each inserts the new fragment,
 * records the transaction on the back stack under the new fragment's tag and commits it.
 */
package com.lanvifen.wisdomclassstu.util

import androidx.fragment.app.Fragment
import com.lanvifen.wisdomclassstu.R

fun Fragment.pushFragment(newFragment: Fragment, backStackEntryCount: Int) {
    this.fragmentManager!!.beginTransaction().apply {
        // 放入 user_fl_container 并加入返回栈
        this.add(R.id.user_fl_container, newFragment)
        this.addToBackStack(newFragment.tag)
        this.commit()
    }
}

/** 将 fragment 放入指定容器并加入返回栈 */
fun Fragment.addFragmentToContainer(newFragment: Fragment, containerId: Int) {
    this.fragmentManager!!.beginTransaction().apply {
        // replace removes the container's current fragments first; popping the back stack restores
        // them.
        this.replace(containerId, newFragment)
        this.addToBackStack(newFragment.tag)
        this.commit()
    }
}
