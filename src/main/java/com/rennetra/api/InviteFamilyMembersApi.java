package com.rennetra.api;

import android.content.Context;

/**
 * Invites a new family member (the add form's request): the same details and reply as the edit,
 * sent to the member list instead of to one member.
 */
public class InviteFamilyMembersApi extends EditInviteFamilyMembersApi {

    public InviteFamilyMembersApi(Context context, String firstName, String lastName, String email,
                                  String gender, String dob, String relation, String authToken) {
        super(context, 0, firstName, lastName, email, gender, dob, relation, authToken);
    }

    @Override
    protected String getPath() {
        return "api/family-members";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }
}
