package com.rennetra.model;

/** The call-for-help card: the concierge card's fields. */
public class CallForHelpDataApiReponseModel extends CallAConciergeDataApiResponseModel {
}
