package model;

import java.util.List;

/**
 * 留言的评论
 */
public class Comment {
    /**
     * Replies to this comment are held in rList; every field starts as null.
     */
    public Long oId;
    public Long cId;
    public Long mId;
    public String cont;
    public String nick;
    public String ct;
    public List<Reply> rList;
}
