/*
 * Pairs an EventType with an untyped payload; toString labels it Event.
 */
package work.event

/**
 * @Description: 内部模块事件
 */
data class WorkEvent(val type: EventType, val data: Any) {
    override fun toString(): String {
        return "Event(type=$type, data=$data)"
    }
}
