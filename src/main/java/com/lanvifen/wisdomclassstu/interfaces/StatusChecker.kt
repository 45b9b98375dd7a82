package com.lanvifen.wisdomclassstu.interfaces

interface StatusChecker {
    /**
     * Answers true or false for the given format, package path and class code.
     */
    fun getStatus(format: Int, capturePackagePath: String, classCode: String): Boolean
}
