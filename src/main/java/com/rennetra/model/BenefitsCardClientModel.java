package com.rennetra.model;

/** One line of the benefits card's client header: a label and its value (group number, member id…). */
public class BenefitsCardClientModel {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
