// Stand-in for the debug demo library's ResourceFragment (not served): a debug page that lists the
// files the app has stored (its files and external files folders), one path and size per line.
package dev.common.demo.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.io.File

class ResourceFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val text = StringBuilder()
        listOfNotNull(context.filesDir, context.getExternalFilesDir(null)).forEach { dir ->
            dir.walkTopDown().filter(File::isFile).forEach { text.append(it.path).append("  ").append(it.length()).append("B\n") }
        }
        return ScrollView(context).apply {
            addView(TextView(context).apply { setText(if (text.isEmpty()) "no files" else text) })
        }
    }
}
