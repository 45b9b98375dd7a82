package com.lanvifen.wisdomclassstu.lan

import android.content.Context
import com.lanvifen.wisdomclassstu.util.StringListStore

/** The LAN server addresses that have worked, kept in a preference list. */
object LanIpRepository {
    private const val KEY = "sp_path_lan_ips"

    fun saveIps(context: Context, ips: List<String>) {
        StringListStore.putStringList(context, ArrayList(ips), KEY)
    }
}
