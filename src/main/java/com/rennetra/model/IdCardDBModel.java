package com.rennetra.model;

import java.util.ArrayList;

/** The reply of the ID card list: its status and the user's cards, as the local database keeps them. */
public class IdCardDBModel {

    private int status_code;
    private String message;
    private ArrayList<IdCards> id_cards;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<IdCards> getIdCards() {
        return id_cards == null ? new ArrayList<>() : id_cards;
    }

    /** One card: its id, name, plan type and the addresses of its front and back images. */
    public static class IdCards {

        private String id;
        private String name;
        private String plan_type;
        private String front_url;
        private String back_url;

        public IdCards() {
        }

        public IdCards(String id, String name, String planType, String frontUrl, String backUrl) {
            this.id = id;
            this.name = name;
            this.plan_type = planType;
            this.front_url = frontUrl;
            this.back_url = backUrl;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPlan_type() {
            return plan_type;
        }

        public String getFront_url() {
            return front_url;
        }

        public String getBack_url() {
            return back_url;
        }
    }
}
