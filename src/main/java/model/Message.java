/*
 * One property message: a numeric id, its text and its time, with the time kept as a string that
 * is never parsed or checked.
 */
package model;

/**
 * A property message.
 */
public class Message {
    private long mid;
    private String content;
    private String time;

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
