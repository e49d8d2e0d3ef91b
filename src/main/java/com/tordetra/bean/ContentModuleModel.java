/*
 * Describes page content grouped into modules: a list of modules, each with display settings and
 * its own list of elements. Data flows from the top-level modules list to each ModulesEntity and
 * then to its ElementsEntity items; no method here does more than read or replace a field. Both
 * lists start empty and are returned as live references, so callers that add items change the bean
 * itself. Prices and times in the elements are Strings, so comparing or computing with them needs
 * parsing first.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 福利社内容模块
 */
public class ContentModuleModel implements Serializable {

    /**
     * Top-level module list; setModules(null) would leave getModules returning null instead of an
     * empty list.
     */
    private List<ModulesEntity> modules = new ArrayList<ModulesEntity>();

    public List<ModulesEntity> getModules() {
        return modules;
    }

    public void setModules(List<ModulesEntity> modules) {
        this.modules = modules;
    }

    /**
     * 模块
     */
    public static class ModulesEntity implements Serializable {

        /**
         * Channel identifier, kept as an int with 0 as the unset default.
         */
        private int channelId;

        /**
         * 显示方式
         */
        private int showMode;
        /**
         * Module name and subtitle are plain text with no length or null checks.
         */
        private String name;
        private String subtitle;

        /**
         * 显示样式
         */
        private String showStyle;

        /**
         * 是否显示更多
         */
        private boolean showMore;
        /**
         * Elements of this module; starts empty, so a module with no elements yields an empty
         * list, not null.
         */
        private List<ElementsEntity> elements = new ArrayList<ElementsEntity>();

        public int getChannelId() {
            return channelId;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        /**
         * Display mode is an int code and display style a String; this class ties neither to any
         * fixed set of values.
         */
        public int getShowMode() {
            return showMode;
        }

        public void setShowMode(int showMode) {
            this.showMode = showMode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getShowStyle() {
            return showStyle;
        }

        public void setShowStyle(String showStyle) {
            this.showStyle = showStyle;
        }

        public boolean isShowMore() {
            return showMore;
        }

        public void setShowMore(boolean showMore) {
            this.showMore = showMore;
        }

        public List<ElementsEntity> getElements() {
            return elements;
        }

        public void setElements(List<ElementsEntity> elements) {
            this.elements = elements;
        }

        /**
         * 模块中的一项
         */
        public static class ElementsEntity implements Serializable {

            /**
             * Content identifier; type and itemType are separate int codes that this class stores
             * without checking.
             */
            private int dataId;
            private int type;
            private int itemType;
            /**
             * Item status and buy status are raw int codes; no constants or checks for them exist
             * in this class.
             */
            private int itemStatus;
            private int itemBuyStatus;
            private String title;
            private String description;
            private String image;
            /**
             * Current and original price are Strings, so a price such as "19.90" must be parsed
             * before any comparison or discount math.
             */
            private String itemPrice;
            private String itemOriginalPrice;
            /**
             * Start, end and current time are Strings with no parsing here, so any check of the
             * current time against the start and end must convert all three to one time format
             * first.
             */
            private String itemStartTime;
            private String itemEndTime;
            private String itemCurrentTime;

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

            public int getItemType() {
                return itemType;
            }

            public void setItemType(int itemType) {
                this.itemType = itemType;
            }

            public int getItemStatus() {
                return itemStatus;
            }

            public void setItemStatus(int itemStatus) {
                this.itemStatus = itemStatus;
            }

            public int getItemBuyStatus() {
                return itemBuyStatus;
            }

            public void setItemBuyStatus(int itemBuyStatus) {
                this.itemBuyStatus = itemBuyStatus;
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

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public String getItemPrice() {
                return itemPrice;
            }

            public void setItemPrice(String itemPrice) {
                this.itemPrice = itemPrice;
            }

            public String getItemOriginalPrice() {
                return itemOriginalPrice;
            }

            public void setItemOriginalPrice(String itemOriginalPrice) {
                this.itemOriginalPrice = itemOriginalPrice;
            }

            public String getItemStartTime() {
                return itemStartTime;
            }

            public void setItemStartTime(String itemStartTime) {
                this.itemStartTime = itemStartTime;
            }

            public String getItemEndTime() {
                return itemEndTime;
            }

            public void setItemEndTime(String itemEndTime) {
                this.itemEndTime = itemEndTime;
            }

            public String getItemCurrentTime() {
                return itemCurrentTime;
            }

            public void setItemCurrentTime(String itemCurrentTime) {
                this.itemCurrentTime = itemCurrentTime;
            }
        }
    }
}
