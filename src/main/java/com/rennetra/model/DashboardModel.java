/*
 * Wraps the dashboard feature list; its setter lets code replace the list after parsing or build
 * one itself.
 */
package com.rennetra.model;

import java.util.ArrayList;

/** The stored dashboard features, {"dashboard": […]}. */
public class DashboardModel {

    private ArrayList<FeatureModel> dashboard;

    public ArrayList<FeatureModel> getDashboard() {
        return dashboard;
    }

    public void setDashboard(ArrayList<FeatureModel> dashboard) {
        this.dashboard = dashboard;
    }
}
