package model;

/**
 * 图片数据
 */
public class PotoMsg {
    /**
     * Here ps is a String, while Pic holds the same name as a double.
     */
    public long mId;
    public long pId;
    public String pUrl;
    public String ps;
    public String pt;
    public String ct;
}
