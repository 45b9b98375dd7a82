/*
 * Holds a question, its answer, choice strings, and integer audio start, audio duration and record
 * duration.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class ObsaRioCntItemBean(
        val id: String,
        val questionText: String,
        val answerText: String,
        val choiceList: List<String>,
        val audioStart: Int,
        val audioDuration: Int,
        val recordDuration: Int)
