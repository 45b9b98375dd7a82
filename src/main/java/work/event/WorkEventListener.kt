package work.event

/**
 * @Description: 事件监听
 *
 */
interface WorkEventListener {

    /**
     * 处理一个事件
     * @param event 事件对象
     */
    fun handleEvent(event: WorkEvent): Boolean
}
