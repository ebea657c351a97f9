/*
 * A read-only tree of plans: the reply holds a list of Provider, each Provider names its plan type
 * and holds a list of Plan, and each Plan has only an id and a name.
 */
package com.rennetra.model;

import java.util.List;

/** The user's plan information: each carrier with its plan type and its plans. */
public class UserInfoModel {

    private int status_code;
    private String message;
    private List<Provider> providers;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }

    public List<Provider> getProviders() {
        return providers;
    }

    /** A carrier of one plan type. */
    public static class Provider {

        private String plan_provider_id;
        private String plan_provider_name;
        private String plan_type;
        /**
         * The getters return the lists themselves. An unset list reads null, so callers must check
         * it before looping.
         */
        private List<Plan> plans;

        public String getPlan_provider_id() {
            return plan_provider_id;
        }

        public String getPlan_provider_name() {
            return plan_provider_name;
        }

        public String getPlan_type() {
            return plan_type;
        }

        public List<Plan> getPlans() {
            return plans;
        }
    }

    /** A plan of a carrier. */
    public static class Plan {

        private String plan_id;
        private String plan_name;

        public String getPlan_id() {
            return plan_id;
        }

        public String getPlan_name() {
            return plan_name;
        }
    }
}
