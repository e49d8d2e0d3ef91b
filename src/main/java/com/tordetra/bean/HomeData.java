/*
 * Holds the pieces of one home screen payload as five independent references: an album banner, a
 * banner, a category, an evaluation and an article model, each set and read through its own
 * accessor pair.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * data
 */

public class HomeData implements Serializable {

    private AlbumBannerModel albumBannerModel;

    private BannerModel bannerModel;
    private CategoryModel categoryModel;
    private EvaluationModel evaluationModel;
    private ArticleModel articleModel;

    /**
     * The no-argument constructor leaves all five models null until their setters run, so readers
     * must expect null for any section that was never filled.
     */
    public HomeData() {
    }

    public AlbumBannerModel getAlbumBannerModel() {
        return albumBannerModel;
    }

    public void setAlbumBannerModel(AlbumBannerModel albumBannerModel) {
        this.albumBannerModel = albumBannerModel;
    }

    public BannerModel getBannerModel() {
        return bannerModel;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public EvaluationModel getEvaluationModel() {
        return evaluationModel;
    }

    public void setBannerModel(BannerModel bannerModel) {
        this.bannerModel = bannerModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public void setEvaluationModel(EvaluationModel evaluationModel) {
        this.evaluationModel = evaluationModel;
    }

    public ArticleModel getArticleModel() {
        return articleModel;
    }

    public void setArticleModel(ArticleModel articleModel) {
        this.articleModel = articleModel;
    }

}
