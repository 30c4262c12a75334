/*
 * Plain data holder for one house bound to the owner: eleven string fields, each with a getter and
 * setter and no checks, so any field that is never set stays null. The location runs from province
 * through city, neighborhood, building and unit down to the house number, and most names are
 * paired with their own id field.
 */
package model;

/**
 * A house certified for the owner.
 */
public class Address {
    /**
     * houseId and hid are separate fields; no setter copies one into the other, so each must be
     * filled on its own.
     */
    private String houseId;
    private String proId;
    private String province;
    private String cityid;
    private String city;
    private String neiId;
    private String neighborhoods;
    private String building;
    private String unit;
    private String houseNum;
    private String hid;

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNeiId() {
        return neiId;
    }

    public void setNeiId(String neiId) {
        this.neiId = neiId;
    }

    public String getNeighborhoods() {
        return neighborhoods;
    }

    public void setNeighborhoods(String neighborhoods) {
        this.neighborhoods = neighborhoods;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getHouseNum() {
        return houseNum;
    }

    public void setHouseNum(String houseNum) {
        this.houseNum = houseNum;
    }

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }
}
