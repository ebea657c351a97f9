/*
 * Holds one emergency contact: an id, a name, home, mobile and work numbers, a relation and a
 * default contact number, all strings. Every field has a getter and a setter, so the object can be
 * parsed or built field by field. Nothing checks that the default number matches one of the three
 * phones.
 */
package com.rennetra.model;

/** One emergency contact: the server's fields, also filled from the stored contact slots. */
public class EmergencyDetailModel {

    /**
     * A string here, while the add-contact reply returns the new id as an int.
     */
    private String id;
    private String name;
    private String home;
    private String mobile;
    private String work;
    private String relation;
    private String default_contact_number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getDefault_contact_number() {
        return default_contact_number;
    }

    public void setDefault_contact_number(String default_contact_number) {
        this.default_contact_number = default_contact_number;
    }
}
