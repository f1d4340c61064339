/*
 * Serializable share request: title, link, text and image for the share, plus task code, recipient
 * and wish text, with channel, share type, position, music URL and share id. The nested DataType
 * constants number chat share sources from 0 to 6.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

public class ShareParam implements Serializable {

    /** 分享标题 */
    private String title;
    /** 标题链接 */
    private String titleUrl;
    /** 分享目标的文字介绍 */
    private String titleContent;
    /** 分享目标的头像 */
    private String imageUrl;
    /**
     * articleID, shareChannel, shareType, dataType, musicUrl, sharePosition and shareID are public
     * with no accessors, so they are set by direct assignment rather than through any constructor.
     */
    public String articleID;
    private String taskCode;
    private String accepter;
    private String wishContent;
    /**
     * 要分享的渠道
     */
    public int shareChannel;
    /**
     * 分享的类型
     */
    public String shareType;
    /**
     * 聊天形式分享类型
     */
    public static class DataType {
        /** 善缘大厅 */
        public static int SHANYUAN_HALL = 0;
        /** 关注文章列表页 */
        public static int ATTENTION = 1;
        /** 我的文章列表页 */
        public static int MY_ARTICLE = 2;
        /** 还愿详情页 */
        public static int ARTICLE_DETAIL = 3;
        /** 他人的独立列表 */
        public static int HER_ARTICLE = 4;
        /** 群分享 */
        public static int GROUP_ARTICLE = 5;
        public static int GROUP_ARTICLE_DETAIL = 6;


    }

    /**
     * Starts at -1, outside DataType's 0 to 6, until a caller assigns one of those values.
     */
    public int dataType = -1;

    public ShareParam() {

    }

    /**
     * 简单的设置
     */
    public ShareParam(String pTitle, String pTitleUrl, String pTitleContent,
                      String pImageUrl) {
        // Sets only the four display fields; taskCode, accepter and wishContent stay null.
        super();
        title = pTitle;
        titleUrl = pTitleUrl;
        titleContent = pTitleContent;
        imageUrl = pImageUrl;
    }

    /**
     * Same as the four-argument form except that titleUrl stays null.
     */
    public ShareParam(String pTitle, String pTitleContent, String pImageUrl) {
        super();
        title = pTitle;
        titleContent = pTitleContent;
        imageUrl = pImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String pTitle) {
        title = pTitle;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String pTitleUrl) {
        titleUrl = pTitleUrl;
    }

    public String getTitleContent() {
        return titleContent;
    }

    public void setTitleContent(String pTitleContent) {
        titleContent = pTitleContent;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String pImageUrl) {
        imageUrl = pImageUrl;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public void setTaskCode(String pTaskCode) {
        taskCode = pTaskCode;
    }

    public String getAccepter() {
        return accepter;
    }

    public void setAccepter(String pAccepter) {
        accepter = pAccepter;
    }

    public String getWishContent() {
        return wishContent;
    }

    public void setWishContent(String pWishContent) {
        wishContent = pWishContent;
    }

    /**
     * 课程语音的分享
     */
    public String musicUrl;
    /**
     * 分享的位置
     */
    public int sharePosition;

    /**
     * 还愿的ID
     */
    public String shareID;

}
