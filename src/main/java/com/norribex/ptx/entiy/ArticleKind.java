/*
 * Pairs an int article-kind code with its name in public, mutable fields.
 */
package com.norribex.ptx.entiy;

/**
 * 文化建设 文章类别
 */

public class ArticleKind {
    public int kindType;
    public String kindName;

    public ArticleKind(int kindType, String kindName) {
        this.kindType = kindType;
        this.kindName = kindName;
    }
}
