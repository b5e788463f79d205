/*
 * Rows of the local search history, stored through xUtils in the history table, one row per saved
 * search content.
 */
package com.selverix.Bean.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 本地搜索历史（xUtils DbManager）
 */
@Table(name = "history")
public class History {

    /**
     * autoGen lets the database assign the id on insert, so new rows need no id before saving.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "content")
    private String content;

    public History() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
