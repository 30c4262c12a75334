package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 商店订单的实体类
 */
public class MarketOrder implements Parcelable {
    /**
     * Only the fields written in writeToParcel travel through a parcel; keep that list and the
     * constructor below in the same order.
     */
    private long orid; //订单编号
    private String sta; //订单状态
    private int aaid; //收货地址id
    private int sid; //小区编号
    private int cid;
    private int aid;
    private String xxdz; //收货地址
    private String rec; //收货人
    private String pho; //收货电话
    private String type;
    private String pno;
    private int zffs; //支付方式
    private int psfs;
    private double allp; //总金额
    private List<Pjson> pjson; //商品列表

    /**
     * Empty constructor for building an order field by field through the setters.
     */
    public MarketOrder(){

    }

    /**
     * Reads in the same order writeToParcel writes: orid as a long, then sta, four ints, five
     * strings, zffs, psfs, and allp as a double.
     */
    protected MarketOrder(Parcel in) {
        orid = in.readLong();
        sta = in.readString();
        aaid = in.readInt();
        sid = in.readInt();
        cid = in.readInt();
        aid = in.readInt();
        xxdz = in.readString();
        rec = in.readString();
        pho = in.readString();
        type = in.readString();
        pno = in.readString();
        zffs = in.readInt();
        psfs = in.readInt();
        allp = in.readDouble();
    }

    public static final Creator<MarketOrder> CREATOR = new Creator<MarketOrder>() {
        @Override
        public MarketOrder createFromParcel(Parcel in) {
            return new MarketOrder(in);
        }

        @Override
        public MarketOrder[] newArray(int size) {
            return new MarketOrder[size];
        }
    };

    public int getZffs() {
        return zffs;
    }

    public void setZffs(int zffs) {
        this.zffs = zffs;
    }

    public int getPsfs() {
        return psfs;
    }

    public void setPsfs(int psfs) {
        this.psfs = psfs;
    }

    public String getPno() {
        return pno;
    }

    public void setPno(String pno) {
        this.pno = pno;
    }

    public void setAaid(int aaid) {
        this.aaid = aaid;
    }

    public int getAaid() {
        return aaid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public void setXxdz(String xxdz) {
        this.xxdz = xxdz;
    }

    /**
     * Returns an empty string instead of null, so callers can display or concatenate it directly.
     */
    public String getXxdz() {
        return xxdz == null?"":xxdz;
    }

    public String getSta() {
        return sta;
    }

    public void setSta(String sta) {
        this.sta = sta;
    }

    public long getOrid() {
        return orid;
    }

    public void setOrid(long orid) {
        this.orid = orid;
    }

    public void setRec(String rec) {
        this.rec = rec;
    }

    public String getRec() {
        return rec;
    }

    public void setPho(String pho) {
        this.pho = pho;
    }

    public String getPho() {
        return pho;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public List<Pjson> getPjson() {
        return pjson;
    }

    public void setPjson(List<Pjson> pjson) {
        this.pjson = pjson;
    }

    public double getAllp() {
        return allp;
    }

    public void setAllp(double allp) {
        this.allp = allp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence identical to the Parcel constructor; a mismatch shifts every later
        // field.
        dest.writeLong(orid);
        dest.writeString(sta);
        dest.writeInt(aaid);
        dest.writeInt(sid);
        dest.writeInt(cid);
        dest.writeInt(aid);
        dest.writeString(xxdz);
        dest.writeString(rec);
        dest.writeString(pho);
        dest.writeString(type);
        dest.writeString(pno);
        dest.writeInt(zffs);
        dest.writeInt(psfs);
        dest.writeDouble(allp);
    }
}
