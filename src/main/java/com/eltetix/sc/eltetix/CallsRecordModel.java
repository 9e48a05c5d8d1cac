package com.eltetix.sc.eltetix;

/**
 * One contact to remind about: its name, phone number and the whole days since the last call.
 */
public class CallsRecordModel {
    private final String contactName;
    private final String phoneNumber;
    private final int numberOfDayDifference;

    public CallsRecordModel(String contactName, String phoneNumber, int numberOfDayDifference) {
        this.contactName = contactName;
        this.phoneNumber = phoneNumber;
        this.numberOfDayDifference = numberOfDayDifference;
    }

    public String getContactName() {
        return contactName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getNumberOfDayDifference() {
        return numberOfDayDifference;
    }
}
