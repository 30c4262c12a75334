/*
 * Read-only holder of an id and the province, city and district names; its fields are public and
 * have getters but no setters.
 */
package db;

/**
 * A row of the weather city table.
 */
public class District {
    public String id;
    public String province;
    public String city;
    public String district;

    public String getId() {
        return id;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
