/*
 * Models the paged list answer deserialised from JSON: the inherited statusCode and msg, a Data
 * holding lastPage and the rows, and one ClassifyList type shared by every kind of row. Callers
 * read the values through getters. Only likes and the three yes/no flags have setters, so a screen
 * can change a row in place after a like or favourite toggle. The flags are boxed so that a
 * missing key can be told apart from an explicit 0.
 */
package com.nornezo.quyue.network.rsp;

import com.nornezo.quyue.network.bean.BaseResponse;

import java.util.List;

/**
 * The paged answer of the list calls (news, videos, activities, discovery, ads, questions,
 * favourites, search): {"statusCode":200, "msg":"", "data":{"lastPage":false, "list":[ClassifyList,
 * ...]}}. JSON keys are the field names.
 */
public class NewsClassifyRsp extends BaseResponse {

    /**
     * Stays null if the answer has no data object, so callers must check it before calling
     * getList().
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * A missing key reads as false.
         */
        private boolean lastPage;
        /**
         * May be null when the key is missing, or empty on a page with no rows.
         */
        private List<ClassifyList> list;

        public boolean getLastPage() {
            return lastPage;
        }

        public List<ClassifyList> getList() {
            return list;
        }
    }

    /**
     * One row of any of these lists; each kind of list fills the fields it shows. The flags
     * isfavorite, islike and status read 0 for yes and 1 for no, and a missing one reads as 1.
     */
    public static class ClassifyList {
        /**
         * Read as a number, so it is 0 when the key is missing.
         */
        private int id;
        private String channelId;
        private String title;
        private String category_name;
        private String pubdate;
        private String pic;
        private String mpic;
        private String spic;
        private String des;
        private String description;
        /** 0 = advert, 6 = one large picture, 7 = several pictures, else a small picture. */
        private int haspic;
        private String link;
        private String activity_id;
        private String plan_id;
        private String topics;
        private int count;
        private String nick_name;
        private String avatar;
        private String user_id;
        /**
         * A separate key from user_id and read as a number, so it is 0 when absent.
         */
        private int userid;
        private String name;
        private String url;
        private String poster;
        private int source_type;
        private String length;
        /**
         * The only counter with a setter, so the shown count can be changed locally without
         * reloading the list.
         */
        private int likes;
        /**
         * Boxed so that a missing key stays null instead of 0, which would otherwise read as yes.
         * The getters below map null to 1.
         */
        private Integer isfavorite;
        private Integer islike;
        private Integer status;

        public int getId() {
            return id;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getTitle() {
            return title;
        }

        public String getCategory_name() {
            return category_name;
        }

        public String getPubdate() {
            return pubdate;
        }

        public String getPic() {
            return pic;
        }

        public String getMpic() {
            return mpic;
        }

        public String getSpic() {
            return spic;
        }

        public String getDes() {
            return des;
        }

        public String getDescription() {
            return description;
        }

        public int getHaspic() {
            return haspic;
        }

        public String getLink() {
            return link;
        }

        public String get_activity_id() {
            return activity_id;
        }

        public String getPlan_id() {
            return plan_id;
        }

        public String getTopics() {
            return topics;
        }

        public int getCount() {
            return count;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUser_id() {
            return user_id;
        }

        public int getUserid() {
            return userid;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getPoster() {
            return poster;
        }

        public int getSource_type() {
            return source_type;
        }

        public String getLength() {
            return length;
        }

        public int getLikes() {
            return likes;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }

        /**
         * For example, a row whose JSON has no isfavorite gives 1 (not favourite), and a row with
         * 0 gives 0.
         */
        public int get_isfavorite() {
            return isfavorite == null ? 1 : isfavorite;
        }

        /**
         * After a set, the value holds even though the key was missing. A toggle from the default
         * 1 to 0 therefore reads back as 0.
         */
        public void set_isfavorite(int isfavorite) {
            this.isfavorite = isfavorite;
        }

        /**
         * Same null-to-1 rule as get_isfavorite, so an unknown like state shows as not liked.
         */
        public int get_islike() {
            return islike == null ? 1 : islike;
        }

        public void set_islike(int islike) {
            this.islike = islike;
        }

        /**
         * Same null-to-1 rule as the other two flags.
         */
        public int get_status() {
            return status == null ? 1 : status;
        }

        public void set_status(int status) {
            this.status = status;
        }
    }
}
