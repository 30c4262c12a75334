/*
 * Public string arrays, one per key of the info object; only the keys present in a given JSON
 * object are filled, and the rest stay null.
 */
package model;

/**
 * The "info" object of the weather data (Gson target): a forecast day's dawn, day and night
 * arrays, or the life indexes of Life.
 */
public class Info {
    public String[] dawn;
    public String[] day;
    public String[] night;
    public String[] kongtiao;
    public String[] yundong;
    public String[] ziwaixian;
    public String[] ganmao;
    public String[] xiche;
    public String[] wuran;
    public String[] chuanyi;
}
