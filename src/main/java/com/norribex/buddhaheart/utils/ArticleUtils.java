/*
 * Turns server JSON arrays of circle posts into Article objects, each with a CommentReply list and
 * an image list. It also removes a comment and its replies from a post's list, and schedules the
 * delete of a locally stored post or comment. All three parsers follow one pattern: read every key
 * with strict getters, turn "Y" style flags into booleans, count the merit flags set to "Y", and
 * replace empty nicknames with IDs. They then split the comma-separated attachments into images
 * and mark a post as mine when its creator matches the user held by UserManager. They differ only
 * in which keys they read and which extra fields they set. deleteArticleEntiy is the only method
 * that reaches ArticleDBHelper; the rest work on the objects passed in or built.
 */
package com.norribex.buddhaheart.utils;

import android.content.Context;
import android.os.Handler;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.db.ArticleDBHelper;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.ArticleEntiy;
import com.norribex.buddhaheart.entiy.ArticleImage;
import com.norribex.buddhaheart.entiy.CommentReply;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.ptx.utils.MyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 善友圈帖子的相关工具类
 */
public class ArticleUtils {
    /**
     * 删除帖子或评论\回复
     * @param context
     * @param object 可能是Article 也可能是CommentReply
     */
    public static void deleteArticleEntiy(Context context, Object object) {
        // Builds a lookup key from the current user's Norribex ID plus the post or comment ID and
        // type. It then deletes the matching local row one second later, on the calling thread's
        // Looper, so this must be called from a thread that has one, such as the main thread. The
        // method returns before the delete runs. An object that is neither Article nor
        // CommentReply leaves only the user ID in the key.
        final ArticleEntiy newArticle = new ArticleEntiy();
        // Fetched before the delay and captured by the Runnable together with newArticle, which is
        // why both are final.
        final ArticleDBHelper dbHelper = ArticleDBHelper.getInstance_2(context);

        // Falls back to the stored user when UserManager holds none; with neither, the key carries
        // no Norribex ID.
        User user = UserManager.getUserManager().getUser();
        if (user == null) {
            user = Utils.getUser(context);
        }
        if (user != null) {
            newArticle.setNorribexID(user.getNorribexID());
        }

        if (object instanceof Article) {
            Article article = (Article) object;
            String userArticleID = article.getUserArticleID();
            // A post always goes into the lookup key with type 2; a comment or reply below keeps
            // the articleType it carries.
            int articleType = 2;

            newArticle.setArticleID(userArticleID);
            newArticle.setArticleType(articleType);

        } else if (object instanceof CommentReply){
            CommentReply commentReply = (CommentReply) object;
            String userArticleID = commentReply.getUserArticleID();
            int articleType = commentReply.getArticleType();

            newArticle.setArticleID(userArticleID);
            newArticle.setArticleType(articleType);
        }

        //由于从activity中传递过来的ArticleEntiy对象 是没有主键id的 新添加的没有主键id
        // 所以 要先在数据库中再查一遍获得准确的 在执行删除
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The lookup uses the key fields set above; when no stored row matches them,
                // nothing is deleted.
                ArticleEntiy oldArticle = dbHelper.getArticle(newArticle);
                if (oldArticle != null) {
                    dbHelper.deleteArticle(oldArticle);
                }
            }
        }, 1000);
    }

    /**
     * 删除评论\回复（同时删除该评论下面的回复）
     * @param currentComm
     * @param currentArticle
     */
    public static void deleteCommentReply(CommentReply currentComm, Article currentArticle){
        //回复的数组中的要删除
        ArrayList<CommentReply> delList = new ArrayList<>();
        // Matches are collected first and removed after the loop, so no removal shifts the indices
        // the loop walks. Example: deleting "c1" from [type 1 with ID "c1", type 0 with parent
        // "c1", type 0 with parent "c2"] removes the first two and keeps the third.
        ArrayList<CommentReply> commList = currentArticle.getCommList();
        // Must not be null, because equals is called on it for every entry.
        String currentUserArticleID = currentComm.getUserArticleID();
        for (int i = 0 ;i<commList.size();i++){
            CommentReply item = commList.get(i);
            int articleType = item.getArticleType();
            String parentID = item.getParentID();
            String userArticleID = item.getUserArticleID();
            // A type 1 entry matches by its own ID.
            if(articleType == 1 && currentUserArticleID.equals(userArticleID) ){
                delList.add(item);
            }
            // A type 0 entry matches when its parent ID is the target's ID.
            if(articleType == 0 && currentUserArticleID.equals(parentID) ){
                delList.add(item);
            }
        }
        // removeAll drops every list element that CommentReply.equals finds equal to one of the
        // collected entries.
        commList.removeAll(delList);
    }

    /**
     * 获取圈组帖子——所有
     * @param jarray
     * @return
     */
    public static ArrayList<Article> getGroupArticleAll(JSONArray jarray) {
        // Every field is read with getString, getInt or getJSONArray, which throw on a missing
        // key. The catch then ends the whole parse and returns only the articles built before that
        // item, so one malformed item drops itself and everything after it. If UserManager holds
        // no user, no post is marked as mine.
        User user = UserManager.getUserManager().getUser();

        // Returned even when parsing stops early, so callers get a possibly shorter list rather
        // than null.
        ArrayList<Article> articlesList = new ArrayList<Article>();
        try {
            // A null jarray throws inside the try and is caught, so the result is then an empty
            // list.
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jobj = jarray.getJSONObject(i);
                String title = jobj.getString("title");
                String content = jobj.getString("content");
                String creatorNickName = jobj.getString("creatorNickName");
                String headImg = jobj.getString("headImg");
                String ifPraise = jobj.getString("ifPraise");
                String articleAtt = jobj.getString("articleAtt");
                String userArticleID = jobj.getString("userArticleID");//帖子或评论的id
                String levelAndDesignation = jobj.getString("levelAndDesignation");//等级
                String createDate = jobj.getString("createDate");
                String creator = jobj.getString("creator");
                int commentQty = jobj.getInt("commentQty");
                int praiseQty = jobj.getInt("praiseQty");
                int shareQty = jobj.getInt("shareQty");
                int meritMemberCount = 0;
                String isMalicious = jobj.getString("isMalicious");
                String isCollected = jobj.getString("isCollected");
                String meritFlag = jobj.getString("meritFlag");
                String goodWorkMeritFlag = jobj.getString("goodWorkMeritFlag");
                String lampMeritFlag = jobj.getString("lampMeritFlag");
                String isAnnouncement = jobj.getString("isAnnouncement");
                String isEssence = jobj.getString("isEssence");
                String groupID = jobj.getString("groupID");
                String groupName = jobj.getString("groupName");



                // Each Y/N style flag becomes a boolean through StringUtils.YToTrue, while the
                // merit count below compares the raw strings with "Y" directly.
                boolean malicious = StringUtils.YToTrue(isMalicious);
                boolean collect = StringUtils.YToTrue(isCollected);
                boolean merit = StringUtils.YToTrue(meritFlag);
                boolean goodWorkMerit = StringUtils.YToTrue(goodWorkMeritFlag);
                boolean lampMerit = StringUtils.YToTrue(lampMeritFlag);
                boolean announce = StringUtils.YToTrue(isAnnouncement);
                boolean essence = StringUtils.YToTrue(isEssence);

                // Counts how many of the three merit flags are exactly "Y", giving 0 to 3:
                // meritFlag "Y", goodWorkMeritFlag "N" and lampMeritFlag "Y" give 2.
                if ("Y".equals(meritFlag)) {
                    meritMemberCount++;
                }
                if ("Y".equals(goodWorkMeritFlag)) {
                    meritMemberCount++;
                }
                if ("Y".equals(lampMeritFlag)) {
                    meritMemberCount++;
                }
                // An empty nickname, as judged by StringUtils.isNull, is replaced by the creator
                // ID.
                if (StringUtils.isNull(creatorNickName)) {
                    creatorNickName = creator;
                }
                // Comments become CommentReply objects in array order; an empty array gives an
                // empty list, never null.
                JSONArray comments = jobj.getJSONArray("comments");

                ArrayList<CommentReply> commentList = new ArrayList<>();
                for (int j = 0; j < comments.length(); j++) {
                    JSONObject cjson = comments.getJSONObject(j);
                    String commentContent = cjson.getString("content");
                    String commentCreator = cjson.getString("creator");
                    String commentCreatorNickName = cjson
                            .getString("creatorNickName");
                    String commentParentId = cjson.getString("parentID");
                    String commentUserArticleID = cjson
                            .getString("userArticleID");

                    // The "nickname" key, not "creatorNickName", feeds commentedNickName, and its
                    // fallback below is commentedNorribexID.
                    String commentedNickName =  cjson.getString("nickname");
                    String commentedNorribexID =  cjson.getString("commentedNorribexID");
                    String commentDate = cjson.getString("createDate");

                    // Kept per comment; deleteCommentReply later matches type 1 entries by ID and
                    // type 0 entries by parent ID.
                    int articleType = cjson.getInt("articleType");

                    if (StringUtils.isNull(commentCreatorNickName)) {
                        commentCreatorNickName = commentCreator;
                    }

                    //如果昵称为空 那就赋值 华恩id 保证不为空
                    if(StringUtils.isNull(commentedNickName)){
                        commentedNickName = commentedNorribexID;
                    }

                    // Arguments are positional: ID, type, creator, creator nickname, content,
                    // parent ID, commented ID, commented nickname, date; swapping two String
                    // arguments would still compile.
                    CommentReply cr = new CommentReply(commentUserArticleID,articleType, commentCreator,
                            commentCreatorNickName,commentContent,commentParentId,commentedNorribexID,commentedNickName,commentDate );

                    commentList.add(cr);
                }



                // Stays null, not empty, when articleAtt is empty, so code reading
                // getArticleImageAll must handle null.
                ArrayList<ArticleImage> articleImageAll = null;
                if (!StringUtils.isNull(articleAtt)) {
                    articleImageAll = new ArrayList<ArticleImage>();
                    // Example: "a.jpg,b.jpg" gives two images; String.split drops trailing empty
                    // parts, so "a.jpg," gives one, but "a.jpg,,b.jpg" gives an empty middle
                    // entry.
                    String[] artImages = articleAtt.split(",");
                    for (int j = 0; j < artImages.length; j++) {
                        ArticleImage articleImage = new ArticleImage(
                                artImages[j]);
                        articleImageAll.add(articleImage);
                    }
                }
                // Level and designation both come from the single levelAndDesignation string
                // through MyUtils.
                int level = MyUtils.getLevel(levelAndDesignation);
                String designation = MyUtils.getDesignation(levelAndDesignation);
                boolean isPraise = StringUtils.YToTrue(ifPraise);
                // True only when the logged-in user created the post; false when no user is
                // present.
                boolean isMine = false;
                if (user != null && user.getNorribexID().equals(creator)) {
                    isMine = true;
                } else {
                    isMine = false;
                }
                // The constructor takes the core fields; the remaining fields are set afterwards
                // through setters.
                Article article = new Article(
                        userArticleID, creator, creatorNickName, level, designation,
                        headImg, content, createDate, praiseQty, commentQty,
                        isPraise);
                article.setTitle(title);
                article.setCommList(commentList);
                article.setArticleImageAll(articleImageAll);
                // Added before the remaining setters run; they still reach the listed object
                // because the list holds the same reference.
                articlesList.add(article);
                article.setMine(isMine);
                article.setShareQty(shareQty);
                article.setMalicious(malicious);
                article.setCollect(collect);
                article.setMeritMemberCount(meritMemberCount);
                article.setMeritFlag(merit);
                article.setGoodWorkMeritFlag(goodWorkMerit);
                article.setLampMeritFlag(lampMerit);
                article.setAnnounce(announce);
                article.setEssence(essence);
                // Group ID and name are required keys here, so an item without them ends the
                // parse.
                article.setGroupID(groupID);
                article.setGroupName(groupName);

            }
        } catch (Exception e) {
            // The error is only printed to standard output, so callers cannot tell a shortened
            // list from a complete one.
            System.out.println("解析善友圈帖子出错：" + e.getMessage());
        }
        return articlesList;
    }

    /**
     * 获取收藏的帖子
     *
     * @param jarray
     * @return
     */
    public static ArrayList<Article> getCollectArticleAll(JSONArray jarray) {
        // Same parse as getGroupArticleAll with these differences: the poster nickname comes from
        // "nickName", "parentID" is kept as themeActID, integralTotal and lampQty are required
        // ints, every post is marked collected, and no group, announcement or essence keys are
        // read. A missing key still ends the parse and returns the posts built so far.
        User user = UserManager.getUserManager().getUser();

        ArrayList<Article> articlesList = new ArrayList<Article>();
        try {
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jobj = jarray.getJSONObject(i);
                String title = jobj.getString("title");
                // Stored as the article's themeActID below.
                String themeActID = jobj.getString("parentID");
                String content = jobj.getString("content");
                // Uses the key "nickName" where getGroupArticleAll uses "creatorNickName"; the
                // fallback to creator still applies.
                String creatorNickName = jobj.getString("nickName");
                String headImg = jobj.getString("headImg");
                String ifPraise = jobj.getString("ifPraise");
                String articleAtt = jobj.getString("articleAtt");
                String userArticleID = jobj.getString("userArticleID");
                String levelAndDesignation = jobj.getString("levelAndDesignation");
                int integralTotal = jobj.getInt("integralTotal");

                String createDate = jobj.getString("createDate");
                String creator = jobj.getString("creator");
                int commentQty = jobj.getInt("commentQty");
                int praiseQty = jobj.getInt("praiseQty");
                int shareQty = jobj.getInt("shareQty");
                // Required like integralTotal; an item without it throws and ends the parse.
                int lampQty = jobj.getInt("lampQty");

                int meritMemberCount = 0;
                String isMalicious = jobj.getString("isMalicious");
                String meritFlag = jobj.getString("meritFlag");
                String goodWorkMeritFlag = jobj.getString("goodWorkMeritFlag");
                String lampMeritFlag = jobj.getString("lampMeritFlag");

                boolean malicious = StringUtils.YToTrue(isMalicious);
                boolean merit = StringUtils.YToTrue(meritFlag);
                boolean goodWorkMerit = StringUtils.YToTrue(goodWorkMeritFlag);
                boolean lampMerit = StringUtils.YToTrue(lampMeritFlag);

                // Same 0 to 3 merit count as in getGroupArticleAll.
                if ("Y".equals(meritFlag)) {
                    meritMemberCount++;
                }
                if ("Y".equals(goodWorkMeritFlag)) {
                    meritMemberCount++;
                }
                if ("Y".equals(lampMeritFlag)) {
                    meritMemberCount++;
                }
                if (StringUtils.isNull(creatorNickName)) {
                    creatorNickName = creator;
                }
                JSONArray comments = jobj.getJSONArray("comments");

                ArrayList<CommentReply> commentList = new ArrayList<>();
                // Comment parsing matches getGroupArticleAll, including both nickname fallbacks.
                for (int j = 0; j < comments.length(); j++) {
                    JSONObject cjson = comments.getJSONObject(j);
                    String commentContent = cjson.getString("content");
                    String commentCreator = cjson.getString("creator");
                    String commentCreatorNickName = cjson
                            .getString("creatorNickName");
                    String commentParentId = cjson.getString("parentID");
                    String commentUserArticleID = cjson
                            .getString("userArticleID");

                    String commentedNickName =  cjson.getString("nickname");
                    String commentedNorribexID =  cjson.getString("commentedNorribexID");
                    String commentDate = cjson.getString("createDate");

                    int articleType = cjson.getInt("articleType");

                    if (StringUtils.isNull(commentCreatorNickName)) {
                        commentCreatorNickName = commentCreator;
                    }

                    //如果昵称为空 那就赋值 华恩id 保证不为空
                    if(StringUtils.isNull(commentedNickName)){
                        commentedNickName = commentedNorribexID;
                    }

                    CommentReply cr = new CommentReply(commentUserArticleID,articleType, commentCreator,
                            commentCreatorNickName,commentContent,commentParentId,commentedNorribexID,commentedNickName,commentDate );

                    commentList.add(cr);
                }

                ArrayList<ArticleImage> articleImageAll = null;
                // With no attachments the image list stays null here as well.
                if (!StringUtils.isNull(articleAtt)) {
                    articleImageAll = new ArrayList<ArticleImage>();
                    String[] artImages = articleAtt.split(",");
                    for (int j = 0; j < artImages.length; j++) {
                        ArticleImage articleImage = new ArticleImage(
                                artImages[j]);
                        articleImageAll.add(articleImage);
                    }
                }
                int level = MyUtils.getLevel(levelAndDesignation);
                String designation = MyUtils.getDesignation(levelAndDesignation);
                boolean isPraise = StringUtils.YToTrue(ifPraise);
                boolean isMine = false;
                // When UserManager has no user, every post here stays not mine.
                if (user != null && user.getNorribexID().equals(creator)) {
                    isMine = true;
                } else {
                    isMine = false;
                }
                Article article = new Article(
                        userArticleID, creator, creatorNickName, level, designation,
                        headImg, content, createDate, praiseQty, commentQty,
                        isPraise);
                article.setTitle(title);
                // integralTotal, themeActID and lampQty are written to the fields directly, with
                // no setters.
                article.integralTotal = integralTotal;
                article.themeActID = themeActID;
                article.lampQty = lampQty;
                article.setCommList(commentList);
                article.setArticleImageAll(articleImageAll);
                articlesList.add(article);
                article.setMine(isMine);
                article.setShareQty(shareQty);
                article.setMalicious(malicious);
                // Forced to true; the JSON for these items is not read for a collected flag.
                article.setCollect(true);
                article.setMeritMemberCount(meritMemberCount);
                article.setMeritFlag(merit);
                article.setGoodWorkMeritFlag(goodWorkMerit);
                article.setLampMeritFlag(lampMerit);

            }
        } catch (Exception e) {
            // The returned list holds every post parsed before the failure.
            System.out.println("解析善友圈帖子出错：" + e.getMessage());
        }
        return articlesList;
    }

    /**
     * 获取收藏的圈组帖子
     *
     * @param jarray
     * @return
     */
    public static ArrayList<Article> getCollectGroupArtAl(JSONArray jarray) {
        // Combines the other two parsers: it reads the collected-post keys ("nickName",
        // "parentID", integralTotal, lampQty) and also the group keys (isAnnouncement, isEssence,
        // groupID, groupName). Every post is marked collected and set to show its group name. As
        // before, a missing key returns only the posts built before it.
        User user = UserManager.getUserManager().getUser();

        ArrayList<Article> articlesList = new ArrayList<Article>();
        try {
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jobj = jarray.getJSONObject(i);
                String title = jobj.getString("title");
                String themeActID = jobj.getString("parentID");
                String content = jobj.getString("content");
                String creatorNickName = jobj.getString("nickName");
                String headImg = jobj.getString("headImg");
                String ifPraise = jobj.getString("ifPraise");
                String articleAtt = jobj.getString("articleAtt");
                String userArticleID = jobj.getString("userArticleID");
                String levelAndDesignation = jobj.getString("levelAndDesignation");

                String createDate = jobj.getString("createDate");
                String creator = jobj.getString("creator");
                int commentQty = jobj.getInt("commentQty");
                int praiseQty = jobj.getInt("praiseQty");
                int shareQty = jobj.getInt("shareQty");
                int integralTotal = jobj.getInt("integralTotal");
                int lampQty = jobj.getInt("lampQty");

                int meritMemberCount = 0;
                String isMalicious = jobj.getString("isMalicious");
                String meritFlag = jobj.getString("meritFlag");
                String goodWorkMeritFlag = jobj.getString("goodWorkMeritFlag");
                String lampMeritFlag = jobj.getString("lampMeritFlag");

                String isAnnouncement = jobj.getString("isAnnouncement");
                String isEssence = jobj.getString("isEssence");
                String groupID = jobj.getString("groupID");
                // Both group keys are required here, as in getGroupArticleAll.
                String groupName = jobj.getString("groupName");


                boolean malicious = StringUtils.YToTrue(isMalicious);
                boolean merit = StringUtils.YToTrue(meritFlag);
                boolean goodWorkMerit = StringUtils.YToTrue(goodWorkMeritFlag);
                boolean lampMerit = StringUtils.YToTrue(lampMeritFlag);

                boolean announce = StringUtils.YToTrue(isAnnouncement);
                boolean essence = StringUtils.YToTrue(isEssence);

                // Same 0 to 3 merit count as in the other parsers.
                if ("Y".equals(meritFlag)) {
                    meritMemberCount++;
                }
                if ("Y".equals(goodWorkMeritFlag)) {
                    meritMemberCount++;
                }
                if ("Y".equals(lampMeritFlag)) {
                    meritMemberCount++;
                }
                if (StringUtils.isNull(creatorNickName)) {
                    creatorNickName = creator;
                }
                JSONArray comments = jobj.getJSONArray("comments");

                ArrayList<CommentReply> commentList = new ArrayList<>();
                // Comment parsing matches the other two parsers.
                for (int j = 0; j < comments.length(); j++) {
                    JSONObject cjson = comments.getJSONObject(j);
                    String commentContent = cjson.getString("content");
                    String commentCreator = cjson.getString("creator");
                    String commentCreatorNickName = cjson
                            .getString("creatorNickName");
                    String commentParentId = cjson.getString("parentID");
                    String commentUserArticleID = cjson
                            .getString("userArticleID");

                    String commentedNickName =  cjson.getString("nickname");
                    String commentedNorribexID =  cjson.getString("commentedNorribexID");
                    String commentDate = cjson.getString("createDate");

                    int articleType = cjson.getInt("articleType");

                    if (StringUtils.isNull(commentCreatorNickName)) {
                        commentCreatorNickName = commentCreator;
                    }

                    //如果昵称为空 那就赋值 华恩id 保证不为空
                    if(StringUtils.isNull(commentedNickName)){
                        commentedNickName = commentedNorribexID;
                    }

                    CommentReply cr = new CommentReply(commentUserArticleID,articleType, commentCreator,
                            commentCreatorNickName,commentContent,commentParentId,commentedNorribexID,commentedNickName,commentDate );

                    commentList.add(cr);
                }

                ArrayList<ArticleImage> articleImageAll = null;
                // Attachments are split on commas as in the other parsers, with null when empty.
                if (!StringUtils.isNull(articleAtt)) {
                    articleImageAll = new ArrayList<ArticleImage>();
                    String[] artImages = articleAtt.split(",");
                    for (int j = 0; j < artImages.length; j++) {
                        ArticleImage articleImage = new ArticleImage(
                                artImages[j]);
                        articleImageAll.add(articleImage);
                    }
                }
                int level = MyUtils.getLevel(levelAndDesignation);
                String designation = MyUtils.getDesignation(levelAndDesignation);
                boolean isPraise = StringUtils.YToTrue(ifPraise);
                boolean isMine = false;
                // When UserManager has no user, no post is mine.
                if (user != null && user.getNorribexID().equals(creator)) {
                    isMine = true;
                } else {
                    isMine = false;
                }
                Article article = new Article(
                        userArticleID, creator, creatorNickName, level, designation,
                        headImg, content, createDate, praiseQty, commentQty,
                        isPraise);
                article.setTitle(title);
                article.themeActID = themeActID;
                article.integralTotal = integralTotal;
                article.lampQty = lampQty;
                article.setCommList(commentList);
                article.setArticleImageAll(articleImageAll);
                articlesList.add(article);
                article.setMine(isMine);
                article.setShareQty(shareQty);
                article.setMalicious(malicious);
                // Forced to true, as in getCollectArticleAll.
                article.setCollect(true);
                article.setMeritMemberCount(meritMemberCount);
                article.setMeritFlag(merit);
                article.setGoodWorkMeritFlag(goodWorkMerit);
                article.setLampMeritFlag(lampMerit);

                article.setAnnounce(announce);
                article.setEssence(essence);
                article.setGroupID(groupID);
                article.setGroupName(groupName);
                // Only this parser turns on showing the group name; getGroupArticleAll leaves it
                // unset.
                article.setShowGroupName(true);

            }
        } catch (Exception e) {
            // Print-only handling; the list holds every post parsed before the failure.
            System.out.println("解析善友圈帖子出错：" + e.getMessage());
        }
        return articlesList;
    }
}
