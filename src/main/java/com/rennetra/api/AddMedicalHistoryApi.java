package com.rennetra.api;

import android.content.Context;

/** Saves the user's first medical history (request 17): the edit's details and reply, created. */
public class AddMedicalHistoryApi extends EditMedicalHistoryApi {

    public AddMedicalHistoryApi(Context context, String userId, String name, String age, String weight,
                                String bloodGroup, String allergies, String medication, String authToken) {
        super(context, userId, name, age, weight, bloodGroup, allergies, medication, authToken);
    }

    @Override
    protected String getMethod() {
        return "POST";
    }
}
