package com.lanvifen.wisdomclassstu.act.usercenter

// Ignores the response of the logout request.
object DefaultStringHandler : (String) -> Unit {
    /**
     * SettingFragment.logout finishes the local sign-out whether or not this is ever called.
     */
    override fun invoke(response: String) {
    }

}
