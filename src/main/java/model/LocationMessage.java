package model;

/**
 * 逆地理编码生成的实体
 */
public class LocationMessage {
    /**
     * Inner class; addressComponent is created up front, so it is never null on a new instance.
     */
    public class AddressComponent{
        public String city;
        public String direction;
        public String distance;
        public String district;
        public String province;
        public String street;
    }
    public AddressComponent addressComponent = new AddressComponent();
    public String business;
    public int cityCode;
    public String formatted_address;
    public class Location{
        double lat;
        double lng;
    }
    /**
     * Unlike addressComponent, location starts as null.
     */
    public Location location;
}
