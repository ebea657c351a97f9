/*
 * Holds one feature entry with read-only string fields: a key, a display name, a status, active
 * and inactive messages, a reference with its url type, an ID card template id and an order
 * number.
 */
package com.rennetra.model;

/** One feature of the dashboard, the side menu or the bottom bar, as the login reply gives it. */
public class FeatureModel {

    private String feature_key;
    private String display_name;
    private String status;
    private String inactive_msg;
    private String active_msg;
    private String reference;
    private String url_type;
    private String idCardTemplateId;
    /**
     * A string, so sorting it as text puts 10 before 2 unless it is parsed to a number first.
     */
    private String order_number;

    public String getFeature_key() {
        return feature_key;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getStatus() {
        return status;
    }

    public String getInactive_msg() {
        return inactive_msg;
    }

    public String getActive_msg() {
        return active_msg;
    }

    public String getReference() {
        return reference;
    }

    public String getUrl_type() {
        return url_type;
    }

    public String getIdCardTemplateId() {
        return idCardTemplateId;
    }

    public String getOrder_number() {
        return order_number;
    }
}
