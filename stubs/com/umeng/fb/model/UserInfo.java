// Stands in for the Umeng feedback SDK's user info (com.umeng.fb.model, not served by Maven Central): the contact entries the user typed.
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {
    private Map<String, String> contact;

    public Map<String, String> getContact() {
        return contact;
    }

    public void setContact(Map<String, String> contact) {
        this.contact = contact;
    }
}
