package com.lanvifen.wisdomclassstu.interfaces

interface StatusChecker {
    /**
     * Answers true when this page handles the class event with the given status, extra info and
     * class id.
     */
    fun getStatus(status: Int, extraInfo: String, classId: String): Boolean
}
