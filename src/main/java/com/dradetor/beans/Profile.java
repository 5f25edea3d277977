/*
 * Models a profile reply as a status, a message and a nested Data object that holds mobile, name,
 * email, address, city, pincode, bank, IFSC, account number and points, all as strings.
 * CommonController.getProfileDetails passes Profile.class as the type its GET reply is turned
 * into, so these field names are the shape that reply maps onto. Nothing here validates or
 * converts the values.
 */
package com.dradetor.beans;

public class Profile {
    private String status;
    private String message;
    private Data data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Data is an inner class, not a static one, so building it by hand needs an enclosing Profile,
     * as in profile.new Data().
     */
    public class Data {
        /**
         * These fields have package-private access and capitalized names; callers outside this
         * package reach them only through the accessors below.
         */
        String Mobile_number;
        String Full_name;
        String Email_id;
        String Address;
        String City;
        String Pincode;
        String Bank;
        String IFSC;
        String Account_number;
        /**
         * Points is stored as a string, so a caller doing arithmetic on the balance must parse it
         * first and handle text that is not a number.
         */
        String points;

        public String getMobile_number() {
            return Mobile_number;
        }

        public void setMobile_number(String mobile_number) {
            Mobile_number = mobile_number;
        }

        public String getEmail_id() {
            return Email_id;
        }

        public void setEmail_id(String email_id) {
            Email_id = email_id;
        }

        public String getFull_name() {
            return Full_name;
        }

        public void setFull_name(String full_name) {
            Full_name = full_name;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String address) {
            Address = address;
        }

        public String getCity() {
            return City;
        }

        public void setCity(String city) {
            City = city;
        }

        public String getPincode() {
            return Pincode;
        }

        public void setPincode(String pincode) {
            Pincode = pincode;
        }

        public String getBank() {
            return Bank;
        }

        public void setBank(String bank) {
            Bank = bank;
        }

        public String getIFSC() {
            return IFSC;
        }

        public void setIFSC(String ifsc) {
            IFSC = ifsc;
        }

        public String getAccount_number() {
            return Account_number;
        }

        public void setAccount_number(String account_number) {
            Account_number = account_number;
        }

        public String getPoints() {
            return points;
        }

        public void setPoints(String points) {
            this.points = points;
        }
    }
}
