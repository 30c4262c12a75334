package model;

/**
 * Weather and Wind are inner classes; dataUptime is a boxed Long and may be null.
 */
public class Realtime {
    public Weather weather;
    public class Weather{
        public String info;
        public String img;
        public String humidity;
        public String temperature;
    }
    public Wind wind;
    public class Wind{
        public String direct;
        public String power;
        public String offset;
        public String windspeed;
    }
    public Long dataUptime;
    public String date;
    public String time;
    public int week;
    public String city_code;
    public String city_name;
    public String moon;
}
