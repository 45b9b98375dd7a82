package app.resource

/**
 * 句子类型
 */
enum class SentenceType {

    /**
     * 句子读写
     */
    READ_SENTENCE,

    /**
     * 造句
     */
    MAKE_SENTENCE;
}
