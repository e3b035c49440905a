/*
 * A smaller doctor record than BookDoctor: hospital, name, image and id, each a String with a
 * plain getter and setter and no checks or defaults, so an unset field reads as null.
 */
package com.melraro.base.model;

public class Doctor {

    private String hospital;
    private String userName;
    private String image;
    private String doctorId;

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }
}
