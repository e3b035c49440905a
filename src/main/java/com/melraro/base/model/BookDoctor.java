/*
 * Holds one bookable doctor's listing as plain fields, each with a getter and setter that store or
 * return the value unchanged. No method checks, parses or converts anything, so prices, times and
 * the verified and rank values stay exactly the text they were given.
 */
package com.melraro.base.model;

public class BookDoctor {

    private String doctorId;
    private String userId;
    private String userName;
    private String head;
    private String hospital;
    /**
     * Price and talkPrice are held as text, so any arithmetic or formatting on them is up to the
     * caller.
     */
    private String price;
    private String talkPrice;
    private String startTime;
    private String endTime;
    private boolean buy;
    private boolean tel;
    /**
     * Named tryFlag because try is a Java keyword and cannot be a field name; isTry and setTry
     * expose it under the shorter name.
     */
    private boolean tryFlag;
    private String description;
    /**
     * A String rather than a boolean like buy and tel, so a caller compares its text rather than
     * testing it.
     */
    private String isVerified;
    private String rank;

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTalkPrice() {
        return talkPrice;
    }

    public void setTalkPrice(String talkPrice) {
        this.talkPrice = talkPrice;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isBuy() {
        return buy;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }

    public boolean isTel() {
        return tel;
    }

    public void setTel(boolean tel) {
        this.tel = tel;
    }

    public boolean isTry() {
        return tryFlag;
    }

    public void setTry(boolean tryFlag) {
        this.tryFlag = tryFlag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(String isVerified) {
        this.isVerified = isVerified;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }
}
