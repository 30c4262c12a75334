package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 创建市场订单的商品列表类
 */
public class Pjson implements Parcelable {
    /**
     * The parcel order is not the declaration order: spec, des, num, pri, tpri, name, pid, vipp,
     * pic.
     */
    private Long pid; //商品id
    private int num;
    private double pri;
    private double vipp;
    private double tpri;
    private String spec;
    private String des;
    private String name;
    private Pic pic;

    /**
     * Mirrors writeToParcel field by field; pic is read with Pic's class loader so its CREATOR can
     * be found.
     */
    protected Pjson(Parcel in) {
        spec = in.readString();
        des = in.readString();
        num = in.readInt();
        pri = in.readDouble();
        tpri = in.readDouble();
        name = in.readString();
        pid = in.readLong();
        vipp = in.readDouble();
        pic = in.readParcelable(Pic.class.getClassLoader());
    }

    public static final Creator<Pjson> CREATOR = new Creator<Pjson>() {
        @Override
        public Pjson createFromParcel(Parcel in) {
            return new Pjson(in);
        }

        @Override
        public Pjson[] newArray(int size) {
            return new Pjson[size];
        }
    };

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getSpec() {
        return spec;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDes() {
        return des;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public void setPri(double pri) {
        this.pri = pri;
    }

    public double getPri() {
        return pri;
    }

    public void setTpri(double tpri) {
        this.tpri = tpri;
    }

    public double getTpri() {
        return tpri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public Long getPid() {
        return pid;
    }

    public void setVipp(double vipp) {
        this.vipp = vipp;
    }

    public double getVipp() {
        return vipp;
    }

    public void setPic(Pic pic) {
        this.pic = pic;
    }

    public Pic getPic() {
        return pic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(spec);
        dest.writeString(des);
        dest.writeInt(num);
        dest.writeDouble(pri);
        dest.writeDouble(tpri);
        dest.writeString(name);
        // pid is unboxed to a long here, so it must be set before parcelling.
        dest.writeLong(pid);
        dest.writeDouble(vipp);
        // pic is nested through its own writeToParcel and read back with Pic.CREATOR.
        dest.writeParcelable(pic, flags);
    }
}
