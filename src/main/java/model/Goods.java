package model;

import java.util.List;

/**
 * 商品类
 */
public class Goods {
    /**
     * Ids and tid are boxed Longs, so they stay null until set; cid is a primitive long and starts
     * at 0.
     */
    private Long pid; //商品编号
    private String name; //商品名称
    private int sid; //小区编号
    private String sn; //小区title
    private Long tid; //商品类型编号
    private String tn; //商品标题
    private String des; //商品描述
    private double pri; //商品价格
    private double vipp; //商品会员价格
    private double weig; //商品重量
    private String spec; //商品规格
    private int num; //商品数量
    private int mid;
    private Pic pic;
    private List<Pic> pics;
    private String cdes; /// 购物车商品说明
    private int spid;
    private long cid;
    private String orig;
    private int surp;
    /**
     * New goods start selected; callers clear the flag to leave an item unselected.
     */
    private boolean selection = true;

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public Long getPid() {
        return pid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getSid() {
        return sid;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    public Long getTid() {
        return tid;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public String getTn() {
        return tn;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDes() {
        return des;
    }

    public void setPri(double pri) {
        this.pri = pri;
    }

    public double getPri() {
        return pri;
    }

    public void setVipp(double vipp) {
        this.vipp = vipp;
    }

    public double getVipp() {
        return vipp;
    }

    public void setWeig(double weig) {
        this.weig = weig;
    }

    public double getWeig() {
        return weig;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getSpec() {
        return spec;
    }

    public int getSurp() {
        return surp;
    }

    public void setSurp(int surp) {
        this.surp = surp;
    }

    public String getCdes() {
        return cdes;
    }

    public void setCdes(String cdes) {
        this.cdes = cdes;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public Pic getPic() {
        return pic;
    }

    public void setPic(Pic pic) {
        this.pic = pic;
    }

    public void setPics(List<Pic> pics) {
        this.pics = pics;
    }

    public List<Pic> getPics() {
        return pics;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getSpid() {
        return spid;
    }

    public void setSpid(int spid) {
        this.spid = spid;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public String getOrig() {
        return orig;
    }

    public void setOrig(String orig) {
        this.orig = orig;
    }

    /**
     * Returns true unless setSelection(false) has been called.
     */
    public boolean isSelection() {
        return selection;
    }

    public void setSelection(boolean selection) {
        this.selection = selection;
    }
}
