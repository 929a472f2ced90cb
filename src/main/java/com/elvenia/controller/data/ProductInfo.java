/*
 * Plain mutable bean with ten string fields. Each field has a getter, and all but country have a
 * setter, so a record changes only one field at a time through those setters. With no constructor
 * beyond the default, each field stays null until its setter runs.
 */
package com.elvenia.controller.data;

/**
 * Product registration record filled row by row in RegisterActivity and sent to the server as
 * JSON (registerInfo). All fields are null until set; country is never set by the app.
 */
public class ProductInfo {
    private String name;
    /**
     * Kept as a string, so a leading plus sign or leading zeros survive as typed.
     */
    private String phoneNumber;
    private String email;
    private String city;
    private String address;
    /**
     * A free-form string; this class enforces no date format on it or on date.
     */
    private String installationDate;
    /**
     * Held as a string, so leading zeros and letters in the serial are kept exactly.
     */
    private String serialNumber;
    /**
     * Also a string, keeping the item number's characters as entered.
     */
    private String itemNumber;
    private String date;
    private String country;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getInstallationDate() {
        return installationDate;
    }

    public void setInstallationDate(String installationDate) {
        this.installationDate = installationDate;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(String itemNumber) {
        this.itemNumber = itemNumber;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * With no setter and no constructor assignment, this returns null for every instance.
     */
    public String getCountry() {
        return country;
    }
}
