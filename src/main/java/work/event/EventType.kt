package work.event

/**
 * @Description: 内部模块事件类型
 *
 */
enum class EventType {

    /**
     * 交卷，结束答题
     */
    SUBMIT,

    /**
     * 临时保存
     */
    SAVE,

    /**
     * 异常报错
     */
    EXCEPTION,

    /**
     * 返回
     */
    BACK,


}
