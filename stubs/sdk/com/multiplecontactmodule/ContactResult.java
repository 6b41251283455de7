// Stand-in for the contact picker library's result: a contact's name and phone numbers.
package com.multiplecontactmodule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactResult implements Serializable {
    public static class PhoneNumber implements Serializable {
        private final String number;

        public PhoneNumber(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }

    private final String displayName;
    private final List<PhoneNumber> phoneNumbers = new ArrayList<>();

    public ContactResult(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }
}
