/*
 * Serializable model of one album page, with each group of data in a nested class. It holds header
 * fields, counters, favourite state, share data, the album's items, recommendations and comments.
 * The lists start empty and the nested objects start null, so a detail built without them returns
 * empty lists but null share, recommendation and comment data. Counters such as commentNum are
 * plain fields, not derived from the comment list.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 专辑详情
 */
public class AlbumDetail implements Serializable {

    /**
     * Numeric codes are kept as read; this class gives no meaning to type values.
     */
    private int id;
    private int type;

    /**
     * 标题
     */
    private String title;

    /**
     * 描述
     */
    private String description;

    /**
     * 主图
     */
    private String mainImage;

    /**
     * 评论数
     */
    private int commentNum;

    /**
     * 收藏数
     */
    private int favoriteNum;

    /**
     * 分享数
     */
    private int shareNum;

    /**
     * 是否已收藏
     */
    private boolean hasFavorite;

    /**
     * 分享信息
     */
    private ShareInfo shareInfo;

    /**
     * 专辑内容列表
     */
    private List<SubAlbumsEntity> subAlbums = new ArrayList<SubAlbumsEntity>();

    /**
     * 推荐
     */
    private RecommendModel recommendModel;

    /**
     * 评论
     */
    private CommentModelEntity commentModel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    /**
     * Getter for the boolean field hasFavorite. That flag is the only favourite state kept here,
     * and nothing ties it to favoriteNum.
     */
    public boolean isHasFavorite() {
        return hasFavorite;
    }

    public void setHasFavorite(boolean hasFavorite) {
        this.hasFavorite = hasFavorite;
    }

    /**
     * Null until set.
     */
    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * Returns the live list rather than a copy; it starts empty, and only setSubAlbums can make it
     * null.
     */
    public List<SubAlbumsEntity> getSubAlbums() {
        return subAlbums;
    }

    public void setSubAlbums(List<SubAlbumsEntity> subAlbums) {
        this.subAlbums = subAlbums;
    }

    public RecommendModel getRecommendModel() {
        return recommendModel;
    }

    /**
     * Null until set, in which case there are no recommended items to read.
     */
    public void setRecommendModel(RecommendModel recommendModel) {
        this.recommendModel = recommendModel;
    }

    public CommentModelEntity getCommentModel() {
        return commentModel;
    }

    /**
     * Null until set; the comment count in commentNum is stored apart from it.
     */
    public void setCommentModel(CommentModelEntity commentModel) {
        this.commentModel = commentModel;
    }

    /**
     * 专辑中的一项
     */
    public static class SubAlbumsEntity implements Serializable {

        /**
         * An id separate from the album's own id field; nothing here links the two.
         */
        private int dataId;
        private int type;
        /**
         * Status code kept as read; this class interprets no values.
         */
        private int status;
        private String title;
        private String mainImage;

        /**
         * 价格
         */
        private String price;

        /**
         * 销量
         */
        private int salesVolume;

        /**
         * 作者
         */
        private UserInfoEntity userInfo;

        public int getDataId() {
            return dataId;
        }

        public void setDataId(int dataId) {
            this.dataId = dataId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMainImage() {
            return mainImage;
        }

        public void setMainImage(String mainImage) {
            this.mainImage = mainImage;
        }

        /**
         * Price is kept as text, so any sum or comparison needs the caller to parse it.
         */
        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getSalesVolume() {
            return salesVolume;
        }

        public void setSalesVolume(int salesVolume) {
            this.salesVolume = salesVolume;
        }

        /**
         * Null until set.
         */
        public UserInfoEntity getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfoEntity userInfo) {
            this.userInfo = userInfo;
        }

        /**
         * 作者信息
         */
        public static class UserInfoEntity implements Serializable {

            /**
             * Display strings for the item's author; none of them is checked or formatted here.
             */
            private String userName;
            private String userAvatar;
            private String userTagValue;

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public String getUserAvatar() {
                return userAvatar;
            }

            public void setUserAvatar(String userAvatar) {
                this.userAvatar = userAvatar;
            }

            public String getUserTagValue() {
                return userTagValue;
            }

            public void setUserTagValue(String userTagValue) {
                this.userTagValue = userTagValue;
            }
        }
    }

    /**
     * 推荐列表
     */
    public static class RecommendModel implements Serializable {

        /**
         * Starts empty, so getItems returns null only if setItems is given null.
         */
        private List<ItemsEntity> items = new ArrayList<ItemsEntity>();

        public List<ItemsEntity> getItems() {
            return items;
        }

        public void setItems(List<ItemsEntity> items) {
            this.items = items;
        }

        /**
         * 推荐项
         */
        public static class ItemsEntity implements Serializable {

            /**
             * Each recommended entry carries its own id and type code, kept as read.
             */
            private int id;
            private int type;
            private String title;
            private String image;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }
        }
    }

    /**
     * 评论列表
     */
    public static class CommentModelEntity implements Serializable {

        /**
         * 评论总数
         */
        private int totalCount;
        /**
         * The comments actually held. totalCount is set separately, and nothing here keeps it
         * equal to the list size.
         */
        private List<CommentItem> comments = new ArrayList<CommentItem>();

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        /**
         * Returns the live list, which starts empty.
         */
        public List<CommentItem> getComments() {
            return comments;
        }

        public void setComments(List<CommentItem> comments) {
            this.comments = comments;
        }
    }
}
