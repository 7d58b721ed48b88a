// Stand-in for FirebaseUI Auth (com.firebase.ui.auth.AuthUI).
// Not the real library: the sign-in intent opens the stand-in PhoneSignInActivity.
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.List;

public class AuthUI {
    static final String EXTRA_DEFAULT_COUNTRY_ISO = "com.firebase.ui.auth.DEFAULT_COUNTRY_ISO";

    private static AuthUI instance;

    public static synchronized AuthUI getInstance() {
        if (instance == null)
            instance = new AuthUI();
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {
        final String defaultCountryIso;

        IdpConfig(String defaultCountryIso) {
            this.defaultCountryIso = defaultCountryIso;
        }

        public static class PhoneBuilder {
            private String defaultCountryIso;

            public PhoneBuilder setDefaultCountryIso(String iso) {
                defaultCountryIso = iso;
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig(defaultCountryIso);
            }
        }
    }

    public static class SignInIntentBuilder {
        private List<IdpConfig> providers;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            this.providers = providers;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent();
            intent.setClassName("com.norrovik.almaali", PhoneSignInActivity.class.getName());
            // Only the first provider's default country is passed on; the real builder offers
            // every configured provider and runs its own sign-in flow.
            if (providers != null && !providers.isEmpty())
                intent.putExtra(EXTRA_DEFAULT_COUNTRY_ISO, providers.get(0).defaultCountryIso);
            return intent;
        }
    }
}
