package jobs.login

import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import org.robolectric.shadows.ShadowToast

/** The text of the latest toast: the app's CustomToast shows it in its own view. */
fun latestToast(): String? {
    val toast = ShadowToast.getLatestToast() ?: return null
    return toast.view?.findViewById<TextView>(R.id.toast_tv_content)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
}

fun toastAfter(action: () -> Unit): String? { ShadowToast.reset(); action(); return latestToast() }

/** Lays a list out at phone size (it may sit in a pager page or a dialog) and returns row [i]. */
fun androidx.recyclerview.widget.RecyclerView.row(i: Int): android.view.View {
    val spec = { px: Int -> android.view.View.MeasureSpec.makeMeasureSpec(px, android.view.View.MeasureSpec.EXACTLY) }
    measure(spec(1080), spec(1920)); layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(i)!!.itemView
}
