package model;

/**
 * PM25 is an inner class, so each instance belongs to an Air object.
 */
public class Air {

    int show_desc;
    String key;
    String dateTime;
    String cityName;

    PM25 pm25;

    class PM25 {
        String pm25;
        String pm10;
        String des;
        int level;
        String quality;
        String curPm;
    }

}
