package com.rennetra.model;

import java.util.List;

/**
 * The benefits card reply: the client (employer) header with its logo and client list, then the
 * plans by type. The status comes both as a number and as a string.
 */
public class BenefitsCardResponseModel {

    private int status;
    private String status_code;
    private String message;
    private String client_display_name;
    private String client_key;
    private String logo;
    private List<BenefitsCardClientModel> clients;
    private List<BenefitsCardPlanModel> plan_list;

    public int getStatus() {
        return status;
    }

    public String getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }

    public String getClient_display_name() {
        return client_display_name;
    }

    public String getClient_key() {
        return client_key;
    }

    public String getLogo() {
        return logo;
    }

    public List<BenefitsCardClientModel> getClients() {
        return clients;
    }

    public List<BenefitsCardPlanModel> getPlan_list() {
        return plan_list;
    }
}
