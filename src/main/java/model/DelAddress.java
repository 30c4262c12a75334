package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户收获地址类
 */
public class DelAddress implements Parcelable {
    /**
     * Parcel fields are read in exactly the order writeToParcel writes them; adding a field means
     * changing both in step.
     */
    private int aaid;
    private int pid;
    private int cid;
    private int aid;
    private int oid;
    private String xxdz;
    private int def;
    private String rec;
    private String pho;
    private String type;

    /**
     * Field order here must match writeToParcel one for one, or every later value is read from the
     * wrong slot.
     */
    protected DelAddress(Parcel in) {
        aaid = in.readInt();
        pid = in.readInt();
        cid = in.readInt();
        aid = in.readInt();
        oid = in.readInt();
        xxdz = in.readString();
        def = in.readInt();
        rec = in.readString();
        pho = in.readString();
        type = in.readString();
    }

    public static final Creator<DelAddress> CREATOR = new Creator<DelAddress>() {
        @Override
        public DelAddress createFromParcel(Parcel in) {
            return new DelAddress(in);
        }

        @Override
        public DelAddress[] newArray(int size) {
            return new DelAddress[size];
        }
    };

    public void setAaid(int aaid) {
        this.aaid = aaid;
    }

    public int getAaid() {
        return aaid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getCid() {
        return cid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public int getAid() {
        return aid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public int getOid() {
        return oid;
    }

    public void setXxdz(String xxdz) {
        this.xxdz = xxdz;
    }

    public String getXxdz() {
        return xxdz;
    }

    public void setDef(int def) {
        this.def = def;
    }

    public int getDef() {
        return def;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order identical to the Parcel constructor: five ints, xxdz, def, then rec, pho
        // and type.
        dest.writeInt(aaid);
        dest.writeInt(pid);
        dest.writeInt(cid);
        dest.writeInt(aid);
        dest.writeInt(oid);
        dest.writeString(xxdz);
        dest.writeInt(def);
        dest.writeString(rec);
        dest.writeString(pho);
        dest.writeString(type);
    }
}
