/*
 * Three recording flags that all start false and can only be changed inside this class.
 */
package app.reading

/** Represents recording related phases. */
class RecordingState{
    var recording: Boolean = false
        private set
    var paused: Boolean = false
        private set
    var finished: Boolean = false
        private set
}
