/*
 * The version reply has two levels: status_code at the top, and a nested Result holding the build
 * details and three Link values, each a title and a URL.
 */
package com.rennetra.model;

/** The version call's reply: the newest build and the about, contact and terms links. */
public class VersionControlResultModel {

    private int status_code;
    private Result result;

    public int getStatus_code() {
        return status_code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String android_version_number;
        /**
         * These are boxed Integer and Boolean rather than int and boolean, so an unset build
         * number, mandatory flag or interval stays null. Unboxing one directly, as in an if on
         * getAndroid_build_mandatory(), throws a NullPointerException.
         */
        private Integer android_build_number;
        private Boolean android_build_mandatory;
        private Integer timeInterval;
        private Link aboutus;
        private Link contact;
        private Link terms;

        public String getAndroid_version_number() {
            return android_version_number;
        }

        public Integer getAndroid_build_number() {
            return android_build_number;
        }

        public Boolean getAndroid_build_mandatory() {
            return android_build_mandatory;
        }

        public Integer getTimeInterval() {
            return timeInterval;
        }

        public Link getAboutus() {
            return aboutus;
        }

        public Link getContact() {
            return contact;
        }

        public Link getTerms() {
            return terms;
        }
    }

    /**
     * One type serves the about, contact and terms entries.
     */
    public static class Link {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
