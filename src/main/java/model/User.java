/*
 * Owner profile that can be passed between screens as a Parcelable. writeToParcel writes its eight
 * string fields, and the Parcel constructor, reached through CREATOR, reads them back in the same
 * order. Every field is a string, birthday included, so no date parsing or validation happens
 * here.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The owner's profile.
 */
public class User implements Parcelable {
    /**
     * oiId and oid are distinct fields, and each is written and read on its own.
     */
    private String oiId;
    private String phone;
    private String sex;
    private String oid;
    private String birthday;
    private String email;
    private String interest;
    private String nickname;

    public User() {
    }

    /**
     * The order must mirror writeToParcel field by field; a Parcel carries no field names, so a
     * swap silently puts values into the wrong fields.
     */
    protected User(Parcel in) {
        oiId = in.readString();
        phone = in.readString();
        sex = in.readString();
        oid = in.readString();
        birthday = in.readString();
        email = in.readString();
        interest = in.readString();
        nickname = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oiId);
        dest.writeString(phone);
        dest.writeString(sex);
        dest.writeString(oid);
        dest.writeString(birthday);
        dest.writeString(email);
        dest.writeString(interest);
        dest.writeString(nickname);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Public static creator that the Parcelable machinery needs to rebuild User objects and
     * arrays.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getOiId() {
        return oiId;
    }

    public void setOiId(String oiId) {
        this.oiId = oiId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
