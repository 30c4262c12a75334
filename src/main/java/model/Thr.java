package model;

/**
 * 商品各类型数据
 */
public class Thr {
    /**
     * Pairs a ptId and pn with an optional Pic; all fields are null until set.
     */
    private Long ptId;
    private String pn;
    private Pic pic;

    public void setPtId(Long ptId) {
        this.ptId = ptId;
    }

    public Long getPtId() {
        return ptId;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getPn() {
        return pn;
    }

    public void setPic(Pic pic) {
        this.pic = pic;
    }

    public Pic getPic() {
        return pic;
    }
}
