package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in's options (the sign-in service is not rebuilt). */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        /**
         * Every builder call is ignored; built options request nothing.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
