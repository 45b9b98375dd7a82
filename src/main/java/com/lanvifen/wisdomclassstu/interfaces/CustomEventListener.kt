/*
 * Callback given a local event name and string data, returning a Boolean.
 */
package com.lanvifen.wisdomclassstu.interfaces

interface CustomEventListener {
    fun customizedLocalEvent(event:String,data:String):Boolean
}
