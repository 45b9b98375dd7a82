/*
 * Keeps a list of strings in a SharedPreferences file, with the count under "size" and each item
 * under its index as text, plus one helper that saves a user id and token.
 */
package com.lanvifen.wisdomclassstu.util

import android.content.Context

/**
 * description : 以SharedPreferences存取字符串列表
 */
class StringListStore {
    
    companion object {
        fun getStringList(context: Context, path: String) = 
                context.getSharedPreferences(path, Context.MODE_PRIVATE).run {
            val size = getInt("size", 0)
            // An empty or never-written file gives a new empty list.
            when(size){
                0 -> arrayListOf()
                else -> ArrayList<String>(size).apply {
                    for (i in 0 until size)
                        add(getString(i.toString(),""))
                }
            }
        }

        fun putStringList(context: Context, list: ArrayList<String>, path: String) = 
                context.getSharedPreferences(path, Context.MODE_PRIVATE).run {
            val size = getInt("size", 0)
            val editor = edit()
            for (i in list.indices)
                editor.putString(i.toString(),list[i])
            // Shrinking removes stale entries: saving two items over four writes "0" and "1" and
            // removes "2" and "3".
            if (list.size < size){
                for (i in list.size until size)
                    editor.remove(i.toString())
            }
            editor.putInt("size", list.size)
            editor.apply()
        }

        fun saveUserCredentials(context: Context, uid: String?, token: String?) {
            // A null uid or token leaves the stored value unchanged; each value is written with
            // its own apply().
            uid?.let {
                context.spWriteString(uid, "sp_user_uid", "sp_path_provider_info")
            }
            token?.let {
                context.spWriteString(token, "sp_user_token", "sp_path_provider_info")
            }
        }
    }
}
