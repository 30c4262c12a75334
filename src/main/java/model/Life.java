package model;

/**
 * 生活指数类
 */
public class Life {
    /**
     * Both fields are public and start as null until assigned.
     */
    public String date;
    public Info info;
}
