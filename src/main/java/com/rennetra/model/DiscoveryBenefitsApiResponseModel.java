package com.rennetra.model;

/** The single-sign-on reply of the discovery benefits site. */
public class DiscoveryBenefitsApiResponseModel extends BSwiftModel {
}
