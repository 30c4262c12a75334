/*
 * Fee bill or order that can travel between screens inside an Intent or Bundle. writeToParcel
 * flattens the ten fields, and the Parcel constructor, reached through CREATOR, reads them back.
 * Both must keep the same order, nine strings and then the int state, because a Parcel holds
 * values by position, not by name.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A property bill, or the fee order made from it (then address is null and state is set).
 */
public class Payorder implements Parcelable {
    private String payId;
    private String title;
    private String userName;
    private String address;
    private String btime;
    private String etime;
    /**
     * Amounts and times are kept as text, so no arithmetic or date parsing happens here.
     */
    private String amount;
    private String type;
    private String orderNo;
    private int state;

    public Payorder() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go in at the same place in
     * both methods, or every later field is read shifted.
     */
    protected Payorder(Parcel in) {
        payId = in.readString();
        title = in.readString();
        userName = in.readString();
        address = in.readString();
        btime = in.readString();
        etime = in.readString();
        amount = in.readString();
        type = in.readString();
        orderNo = in.readString();
        // state is the only primitive field, so an object that never had it set carries 0 rather
        // than null.
        state = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payId);
        dest.writeString(title);
        dest.writeString(userName);
        dest.writeString(address);
        dest.writeString(btime);
        dest.writeString(etime);
        dest.writeString(amount);
        dest.writeString(type);
        dest.writeString(orderNo);
        dest.writeInt(state);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Required public static field that the Parcelable machinery uses to rebuild Payorder objects
     * and arrays from a Parcel.
     */
    public static final Creator<Payorder> CREATOR = new Creator<Payorder>() {
        @Override
        public Payorder createFromParcel(Parcel in) {
            return new Payorder(in);
        }

        @Override
        public Payorder[] newArray(int size) {
            return new Payorder[size];
        }
    };

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBtime() {
        return btime;
    }

    public void setBtime(String btime) {
        this.btime = btime;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
