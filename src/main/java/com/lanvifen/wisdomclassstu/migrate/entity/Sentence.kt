/*
 * Immutable per-sentence record; every field, timings included, is a String, so start and duration
 * values must be parsed before arithmetic.
 */
package com.lanvifen.wisdomclassstu.migrate.entity

data class Sentence(
        val article_id: String,
        val audio: String,
        val duration: String,
        val id: String,
        val p_duration: String,
        val p_record_duration: String,
        val p_start: String,
        val realTxt: String,
        val record_duration: String,
        val start: String,
        val text: String,
        val translation: String
)
