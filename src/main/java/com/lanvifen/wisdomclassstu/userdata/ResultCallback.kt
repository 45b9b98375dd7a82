/*
 * A success-or-error callback for the user data classes; errors carry a numeric code and a
 * message.
 */
package com.lanvifen.wisdomclassstu.userdata

interface ResultCallback<T> {
    fun onSuccess(result: T)

    fun onError(code: Int, message: String)
}
