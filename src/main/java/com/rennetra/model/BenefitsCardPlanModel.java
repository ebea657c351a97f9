package com.rennetra.model;

import java.util.ArrayList;

/** One plan type of the benefits card (Medical, Dental, Vision…) with its providers. */
public class BenefitsCardPlanModel {

    private String planType;
    private ArrayList<Provider> providers;

    public String getPlanType() {
        return planType;
    }

    public ArrayList<Provider> getProviders() {
        return providers;
    }

    /** A provider (carrier) of a plan type and how to reach it. */
    public static class Provider {

        private String name;
        private String plan_name;
        private String phone;
        private String website;

        public String getName() {
            return name;
        }

        public String getPlan_name() {
            return plan_name;
        }

        public String getPhone() {
            return phone;
        }

        public String getWebsite() {
            return website;
        }
    }
}
