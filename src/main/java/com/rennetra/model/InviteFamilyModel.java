/*
 * A read-only record of one invited family member: nine private fields, each with a getter and
 * none with a setter, so the values come only from whatever fills the object;
 * ViewInviteFamilyContactsModel holds a list of these.
 */
package com.rennetra.model;

/** One invited family member as the member list returns it. */
public class InviteFamilyModel {

    /**
     * An id that is never set reads 0, and unset text fields read null.
     */
    private int id;
    private String first_name;
    private String last_name;
    private String email;
    private String dob;
    private String mobile;
    private String phone;
    private String gender;
    private String relation;

    public int getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getDob() {
        return dob;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getGender() {
        return gender;
    }

    public String getRelation() {
        return relation;
    }
}
