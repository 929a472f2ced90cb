/*
 * Plain data holder for activation information: a company name, a timestamp and a list of
 * LocationData entries, each pairing an onlyCode with an address. Two further nested holders also
 * carry an onlyCode but are not fields of the outer class: LocationData2, with activation time,
 * adcode and address, and ApplicantInfo, with a user's name, phone and store. None of the
 * accessors validate or copy values.
 */
package com.elvenia.controller.data;

import java.util.List;

public class ActivationInfoBean {
    private String company;
    /**
     * Null until setData is called; setData keeps the caller's list itself, so later changes to
     * that list show through getData.
     */
    private List<LocationData> data;
    /**
     * Stored exactly as given; no unit or conversion is applied here.
     */
    private long timestamp;

    public String getCompany() {
        return company;
    }

    public List<LocationData> getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setData(List<LocationData> data) {
        this.data = data;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Activation record whose time is held as a String and is not parsed here.
     */
    public static class LocationData2{
        private String onlyCode;
        private String activateTime;
        private String adcode;
        private String activateAddress;

        public String getActivateAddress() {
            return activateAddress;
        }

        public String getActivateTime() {
            return activateTime;
        }

        public String getAdcode() {
            return adcode;
        }

        public String getOnlyCode() {
            return onlyCode;
        }

        public void setActivateAddress(String activateAddress) {
            this.activateAddress = activateAddress;
        }

        public void setActivateTime(String activateTime) {
            this.activateTime = activateTime;
        }

        public void setAdcode(String adcode) {
            this.adcode = adcode;
        }

        public void setOnlyCode(String onlyCode) {
            this.onlyCode = onlyCode;
        }
    }

    public static class LocationData{
        private String onlyCode;
        private String address;

        public String getAddress() {
            return address;
        }

        public String getOnlyCode() {
            return onlyCode;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setOnlyCode(String onlyCode) {
            this.onlyCode = onlyCode;
        }
    }

    /**
     * Applicant details, all Strings with no format checks.
     */
    public static class ApplicantInfo{
        private String onlyCode;
        private String userName;
        private String userPhone;
        private String userStore;

        public String getOnlyCode() {
            return onlyCode;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public String getUserStore() {
            return userStore;
        }

        public void setOnlyCode(String onlyCode) {
            this.onlyCode = onlyCode;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

        public void setUserStore(String userStore) {
            this.userStore = userStore;
        }
    }
}
