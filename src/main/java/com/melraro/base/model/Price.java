/*
 * A priced item as three plain text fields, id, price and title, with a getter and setter each.
 */
package com.melraro.base.model;

public class Price {

    private String id;
    private String price;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
