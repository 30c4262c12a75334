package model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主题留言信息的实体类
 */
public class Topic {
    public Long mId;
    public Long oId;
    public String kind;
    public String sTim;
    public String reDa;
    public int isPr;
    public int isS;
    public String nick;
    public String cont;
    public int pNum;
    public int cNum;
    public PotoMsg pic;
    public List<PotoMsg> pList;
    public List<Comment> cList;
    public Map<String,String> typeMap;

    /**
     * Kind codes "1" to "5" map to the labels below; the default kind "0" has no entry, so
     * typeMap.get returns null for it.
     */
    public Topic(){
        typeMap = new HashMap<>();
        typeMap.put("1","社区分享");
        typeMap.put("2","投诉建议");
        typeMap.put("3","跳骚市场");
        typeMap.put("4","帮忙求助");
        typeMap.put("5","通知公告");
        mId = 0L;
        oId = 0L;
        kind = "0";
        pNum = 0;
        cNum = 0;
        // pic starts non-null, while pList and cList stay null until assigned.
        pic = new PotoMsg();
    }
}
