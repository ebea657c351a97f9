/*
 * Stand-in for Google Fit (not served): the data types an app asks to read, as a sign-in
 * extension whose implied scopes are Fit's OAuth scopes, so GoogleSignIn.hasPermissions holds
 * only for an account that was granted them.
 */
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

public final class FitnessOptions implements GoogleSignInOptionsExtension {

    public static final int ACCESS_READ = 0;

    private final List<Scope> scopes;

    private FitnessOptions(List<Scope> scopes) {
        this.scopes = scopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getExtensionType() {
        return FITNESS;
    }

    @Override
    public Bundle toBundle() {
        return new Bundle();
    }

    @Override
    public List<Scope> getImpliedScopes() {
        return new ArrayList<>(scopes);
    }

    public static final class Builder {

        private final List<Scope> scopes = new ArrayList<>();

        Builder() {
        }

        /** Location data types (distance) need Fit's location scope, the others its activity scope. */
        public Builder addDataType(DataType dataType, int access) {
            String area = dataType.getName().startsWith("com.google.distance") ? "location" : "activity";
            Scope scope = new Scope("https://www.googleapis.com/auth/fitness." + area
                    + (access == ACCESS_READ ? ".read" : ".write"));
            if (!scopes.contains(scope)) {
                scopes.add(scope);
            }
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(scopes);
        }
    }
}
