/*
 * Top-level wrapper whose article list holds WisdomArticleBean entries; null when the JSON has no
 * article key.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

/** Question JSON of the 114/116 works: {article: [...]}. */
public class WisdomQuestionSentenceBean {
    private java.util.ArrayList<WisdomArticleBean> article;

    public java.util.ArrayList<WisdomArticleBean> getArticle() { return article; }
    public void setArticle(java.util.ArrayList<WisdomArticleBean> article) { this.article = article; }
}
