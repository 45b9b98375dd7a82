/*
 * Immutable holder pairing a Sentence list with two plain string fields.
 */
package com.lanvifen.wisdomclassstu.migrate.entity

data class ReadPartResultBean (
        val sentence: List<Sentence>,
        val biz: String,
        val audio: String)
