/*
 * Read-only forecast day: it has no setters, so its fields are filled reflectively, and a missing
 * key leaves its field null.
 */
package model;

/**
 * One day of the weather forecast (Gson target; the names are the JSON keys).
 */
public class FutureWeather {
    private String date;
    private String week;
    private Info info;

    public String getDate() {
        return date;
    }

    public String getWeek() {
        return week;
    }

    public Info getInfo() {
        return info;
    }
}
