/*
 * Unlike the reply models around it, every field here has a setter, so code can build a section
 * field by field. The setters store the references they are given, including both lists, so a
 * section's contents are whatever those lists hold when it is read.
 */
package com.rennetra.model;

import java.util.ArrayList;

/**
 * One section of the benefits card list: the client header (name, key, logo and client lines) or
 * a plan type with its providers.
 */
public class ListHeaderModel {

    private String headerName;
    private String headerKey;
    private String jBrokerLogo;
    private ArrayList<BenefitsCardClientModel> mClientList;
    private ArrayList<BenefitsCardPlanModel.Provider> mProviderList;

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public String getHeaderKey() {
        return headerKey;
    }

    public void setHeaderKey(String headerKey) {
        this.headerKey = headerKey;
    }

    public String getJBrokerLogo() {
        return jBrokerLogo;
    }

    public void setJBrokerLogo(String jBrokerLogo) {
        this.jBrokerLogo = jBrokerLogo;
    }

    /**
     * The getter hands back the stored list itself, so a caller that adds to or removes from it
     * changes this section too.
     */
    public ArrayList<BenefitsCardClientModel> getmClientList() {
        return mClientList;
    }

    public void setmClientList(ArrayList<BenefitsCardClientModel> mClientList) {
        this.mClientList = mClientList;
    }

    public ArrayList<BenefitsCardPlanModel.Provider> getmProviderList() {
        return mProviderList;
    }

    public void setmProviderList(ArrayList<BenefitsCardPlanModel.Provider> mProviderList) {
        this.mProviderList = mProviderList;
    }
}
