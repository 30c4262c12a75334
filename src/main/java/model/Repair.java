/*
 * One row of the repair price list: five strings with getters and setters. price is text, so a
 * caller that sorts or sums prices must parse it first, and unset fields stay null.
 */
package model;

/**
 * One line of the repair price list.
 */
public class Repair {
    private String name;
    private String price;
    private String proUnit;
    private String type;
    private String remarks;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProUnit() {
        return proUnit;
    }

    public void setProUnit(String proUnit) {
        this.proUnit = proUnit;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
