/*
 * Lists CourseNowBean courses, one card per bean, showing the title, class, teacher and a coloured
 * subject label. Taps on each card's enter button, not on the whole row, reach the listener
 * inherited from ItemClickAdapter. onCreateViewHolder inflates the card, and onBindViewHolder both
 * fills it and registers the button handler again on every bind.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.wisdom_tv_result_class_name
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.wisdom_tv_result_enter_class
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.wisdom_tv_result_label
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.wisdom_tv_result_tea_name
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.wisdom_tv_result_title
import com.lanvifen.wisdomclassstu.models.beans.CourseNowBean
import com.lanvifen.wisdomclassstu.widgets.EkButton

class CourseNowAdapter(private val mList: ArrayList<CourseNowBean>) : ItemClickAdapter<CourseNowAdapter.CourseNowHolder>(){

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: CourseNowHolder, position: Int) {
        val bean = mList[position]
        holder.bindCourse(bean)
        holder.setClickListener {
            // The value passed to the callback comes from holder.adapterPosition when the click happens, not
            // from the position captured at bind.
            itemClickListener?.invoke(holder.adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseNowHolder {
        return CourseNowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_wisdom_course_now,parent,false))
    }


    /**
     * Each holder builds its own subject map and looks its views up with findViewById on every
     * bind.
     */
    class CourseNowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // 课程的学科标签背景
        private val subjectBackgrounds = hashMapOf(
                "语文" to R.drawable.bg_label_chinese,
                "数学" to R.drawable.bg_label_math,
                "英语" to R.drawable.bg_label_english
        )

        fun setClickListener(l:(View) -> Unit) {
            itemView.findViewById<EkButton>(wisdom_tv_result_enter_class).setOnClickListener(CourseClickListener(l))
        }

        fun bindCourse(bean:CourseNowBean) {
            itemView.findViewById<TextView>(wisdom_tv_result_title).text = bean.name
            // The class and teacher lines put fixed Chinese labels before the bean values.
            itemView.findViewById<TextView>(wisdom_tv_result_class_name).text = "授课班级: ${bean.classname}"
            itemView.findViewById<TextView>(wisdom_tv_result_tea_name).text = "授课教师: ${bean.teachername}"
            // A subject found in subjectBackgrounds takes its own drawable. Any other non-null
            // subject keeps its own text but falls back to the English background, so a subject
            // missing from the map is shown as written on that background.
            if(bean.subject  != null) {
                itemView.findViewById<TextView>(wisdom_tv_result_label).text = bean.subject
                itemView.findViewById<TextView>(wisdom_tv_result_label).setBackgroundResource(subjectBackgrounds[bean.subject] ?: R.drawable.bg_label_english)
            }else{
                // With no subject, the label shows the English subject text and background, the
                // same as a real English course.
                itemView.findViewById<TextView>(wisdom_tv_result_label).text = "英语"
                itemView.findViewById<TextView>(wisdom_tv_result_label).setBackgroundResource(R.drawable.bg_label_english)
            }
        }
    }
}
