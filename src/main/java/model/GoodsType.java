package model;

import java.util.List;

/**
 * 商品类型类
 */
public class GoodsType {
    /**
     * Groups a list of Thr entries under one pn value; both stay null until set.
     */
    private String pn;
    private List<Thr> thr;

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getPn() {
        return pn;
    }

    public void setThr(List<Thr> thr) {
        this.thr = thr;
    }

    public List<Thr> getThr() {
        return thr;
    }
}
