/*
 * Shows the engine debug screen and logs a "record" path built under the app's external files
 * folder named "debug_kaze". The recorder is read from the sound engine manager's singleton when
 * the activity object is constructed, before onCreate runs.
 */
package com.lanvifen.wisdomclassstu.act.debug

import android.os.Bundle
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.engine.SoundEngineManager as RecordEngineManager
import com.lanvifen.wisdomclassstu.util.DebugLog

class EngineDebugActivity : BaseActivity() {

    private val tag2 = "EngineDebugActivity"
    private lateinit var debugPath: String
    init {
        val recorder = RecordEngineManager.getInstance().recorder
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_engine_debug)
        // getExternalFilesDir returns null when external storage is unavailable, and toString() on
        // that null gives "null", so the logged path would read "null/record".
        debugPath = getExternalFilesDir("debug_kaze").toString() + "/record"
        DebugLog.logError("debug path is $debugPath", tag2)

    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
