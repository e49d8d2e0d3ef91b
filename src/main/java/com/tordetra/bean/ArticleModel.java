/*
 * Wraps a single list of Article entries; it starts as an empty ArrayList, and the getter and
 * setter share the same list reference.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页文章列表
 */
public class ArticleModel implements Serializable {

    private List<Article> articles = new ArrayList<Article>();

    public List<Article> getArticles() {
        return articles;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }
}
