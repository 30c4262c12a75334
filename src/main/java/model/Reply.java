package model;

/**
 * 留言的回复
 */
public class Reply {
    /**
     * Like Comment but with an extra rId; all ids are boxed and may be null.
     */
    public Long oId;
    public Long cId;
    public Long rId;
    public Long mId;
    public String cont;
    public String ct;
}
