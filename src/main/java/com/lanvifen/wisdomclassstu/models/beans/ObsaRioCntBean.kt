/*
 * Pairs one audio string with its ordered list of content items.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class ObsaRioCntBean(
        val audio: String,
        val content: List<ObsaRioCntItemBean>)
