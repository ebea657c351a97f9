package com.rennetra.model;

/** The single-sign-on reply of the Pokitdok site. */
public class PokitdokApiResponseModel extends BSwiftModel {
}
