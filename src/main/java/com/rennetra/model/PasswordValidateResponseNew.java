/*
 * Holds the PIN login reply as read-only fields and turns parts of it back into JSON strings with
 * Gson. The dashboard is wrapped in a DashboardModel so its JSON has a top-level dashboard key,
 * while the side menu and bottom bar are written as bare arrays. The universal ID card keeps the
 * reply's own JSON and is handed back as text. Each helper builds a new Gson on every call.
 */
package com.rennetra.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.util.ArrayList;

/** The PIN login reply: the profile, the session token, the links, the licence and the dashboard, side menu and bottom bar features. */
public class PasswordValidateResponseNew {

    private int status_code;
    private String message;
    private String auth_token;
    private String terms_url;
    private String privacy_url;
    private String user_id;
    private String broker_id;
    private String employer_id;
    private String first_name;
    private String last_name;
    private String dob;
    private String gender;
    private String employee_id;
    private String address_line1;
    private String address_line2;
    private String city;
    private String state;
    private String zipcode;
    private String profile_url;
    private String mobile;
    private String talk_to_doctor_playstore_url;
    private String talk_to_doctor_webview_url;
    /**
     * A String, not a boolean, even though its getter name reads like a flag; callers get back the
     * text the reply carried.
     */
    private String talk_to_doctor_has_webview_url;
    private String help_number;
    private String helpLogo;
    private String rx_shop_locally_url;
    private String rx_90days_trial_url;
    /**
     * A date kept as text; nothing here parses it.
     */
    private String wellness_start_date;
    private String license;
    private String play_store_target;
    private int is_demo_account;
    private int show_all_employee_data;
    private int unread_count;
    private int feedback_version;
    private int is_family_user;
    private int help;
    /**
     * These three are Java booleans, so any that are never set read false.
     */
    private boolean is_feedback;
    private boolean show_feedback;
    private boolean wellnessConsent;
    private BrandingPage branding_page;
    private DashboardHeader dashboard_header;
    /**
     * The getters return these three lists themselves, not copies.
     */
    private ArrayList<FeatureModel> dashboard;
    private ArrayList<FeatureModel> side_menu;
    private ArrayList<FeatureModel> bottomBar;
    /**
     * An untyped JsonElement, so the card's JSON is held whatever its shape, and
     * getUniversalIdCardString hands it on as text.
     */
    private JsonElement universal_id_card;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public String getTerms_url() {
        return terms_url;
    }

    public String getPrivacy_url() {
        return privacy_url;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getBroker_id() {
        return broker_id;
    }

    public String getEmployer_id() {
        return employer_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public String getAddress_line1() {
        return address_line1;
    }

    public String getAddress_line2() {
        return address_line2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getProfile_url() {
        return profile_url;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTalk_to_doctor_playstore_url() {
        return talk_to_doctor_playstore_url;
    }

    public String getTalk_to_doctor_webview_url() {
        return talk_to_doctor_webview_url;
    }

    public String getTalk_to_doctor_has_webview_url() {
        return talk_to_doctor_has_webview_url;
    }

    public String getHelp_number() {
        return help_number;
    }

    public String getHelpLogo() {
        return helpLogo;
    }

    public String getRx_shop_locally_url() {
        return rx_shop_locally_url;
    }

    public String getRx_90days_trial_url() {
        return rx_90days_trial_url;
    }

    public String getWellness_start_date() {
        return wellness_start_date;
    }

    public String getLicense() {
        return license;
    }

    public String getPlay_store_target() {
        return play_store_target;
    }

    public int getIs_demo_account() {
        return is_demo_account;
    }

    public int getShow_all_employee_data() {
        return show_all_employee_data;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public int getFeedback_version() {
        return feedback_version;
    }

    public int getIs_family_user() {
        return is_family_user;
    }

    public int getHelp() {
        return help;
    }

    public boolean isIs_feedback() {
        return is_feedback;
    }

    public boolean isShow_feedback() {
        return show_feedback;
    }

    public boolean isWellnessConsent() {
        return wellnessConsent;
    }

    public BrandingPage getBranding_page() {
        return branding_page;
    }

    public DashboardHeader getDashboard_header() {
        return dashboard_header;
    }

    public ArrayList<FeatureModel> getDashboard() {
        return dashboard;
    }

    public ArrayList<FeatureModel> getSide_menu() {
        return side_menu;
    }

    public ArrayList<FeatureModel> getBottomBar() {
        return bottomBar;
    }

    public JsonElement getUniversal_id_card() {
        return universal_id_card;
    }

    /** The dashboard features as {"dashboard": […]}, the form DashboardModel reads back. */
    public String getDashboardString() {
        DashboardModel model = new DashboardModel();
        // The list is set into the wrapper as is, not copied; a null dashboard gives {} because
        // Gson leaves null fields out by default.
        model.setDashboard(dashboard);
        return new Gson().toJson(model);
    }

    public String getSideMenuString() {
        // Written as a bare JSON array; a null side_menu gives the four-letter text null, because
        // Gson writes a null value that way.
        return new Gson().toJson(side_menu);
    }

    public String getBottomBarString() {
        // Same form as the side menu: a bare array, or the text null when the list is null.
        return new Gson().toJson(bottomBar);
    }

    public String getUniversalIdCardString() {
        // Unlike the three helpers above, a missing card gives a real null, not the string null;
        // JsonElement.toString writes the element back as compact JSON.
        return universal_id_card == null ? null : universal_id_card.toString();
    }

    /**
     * page_status is a boolean, but its getter is named getPage_status rather than isPage_status.
     */
    public static class BrandingPage {
        private boolean page_status;
        private String broker_logo;
        private String employer_logo;
        private String branding_text;

        public boolean getPage_status() {
            return page_status;
        }

        public String getBroker_logo() {
            return broker_logo;
        }

        public String getEmployer_logo() {
            return employer_logo;
        }

        public String getBranding_text() {
            return branding_text;
        }
    }

    /**
     * Colour and logo are both held as text; nothing here parses bgColor into a colour value.
     */
    public static class DashboardHeader {
        private String bgColor;
        private String logoImageUrl;

        public String getBgColor() {
            return bgColor;
        }

        public String getLogoImageUrl() {
            return logoImageUrl;
        }
    }
}
