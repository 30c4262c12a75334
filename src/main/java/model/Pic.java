package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品的图片类
 */
public class Pic implements Parcelable {
    /**
     * pId, pUrl, ps, pt and ct make up the parcel form, read and written in that order.
     */
    private Long pId; //商品图片id
    private String pUrl; //url
    private Long mId; //商品编号
    private double ps; //商品图片大小
    private String pt;
    private String ct; //起始时间

    public Pic() {

    }

    /**
     * Must read in the same order writeToParcel writes: pId, pUrl, ps, pt, ct.
     */
    protected Pic(Parcel in) {
        pId = in.readLong();
        pUrl = in.readString();
        ps = in.readDouble();
        pt = in.readString();
        ct = in.readString();
    }

    public static final Creator<Pic> CREATOR = new Creator<Pic>() {
        @Override
        public Pic createFromParcel(Parcel in) {
            return new Pic(in);
        }

        @Override
        public Pic[] newArray(int size) {
            return new Pic[size];
        }
    };

    public void setPId(Long pId) {
        this.pId = pId;
    }

    public Long getPId() {
        return pId;
    }

    public void setPUrl(String pUrl) {
        this.pUrl = pUrl;
    }

    public String getPUrl() {
        return pUrl;
    }

    public void setMId(Long mId) {
        this.mId = mId;
    }

    public Long getMId() {
        return mId;
    }

    public void setPs(double ps) {
        this.ps = ps;
    }

    public double getPs() {
        return ps;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public String getPt() {
        return pt;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getCt() {
        return ct;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // pId is unboxed to a long here, so it must hold a value when the object is parcelled.
        dest.writeLong(pId);
        dest.writeString(pUrl);
        dest.writeDouble(ps);
        dest.writeString(pt);
        dest.writeString(ct);
    }
}
