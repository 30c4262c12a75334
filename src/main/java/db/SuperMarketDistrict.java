/*
 * Plain holder of one row: its own id, the ids of the province, city and district it belongs to,
 * and its name. Build it with the no-argument constructor and setters, or with the full
 * constructor, which takes the values in the order id, provinceId, cityId, districtId, name.
 */
package db;

/**
 * A row of the supermarket's district table: a province, a city or a district.
 */
public class SuperMarketDistrict {
    private int id;
    private int provinceId;
    private int cityId;
    private int districtId;
    private String name;

    public SuperMarketDistrict() {
    }

    /**
     * All five values are stored as given; nothing checks that the ids agree with each other.
     */
    public SuperMarketDistrict(int id, int provinceId, int cityId, int districtId, String name) {
        this.id = id;
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.districtId = districtId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
