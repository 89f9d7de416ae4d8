/*
 * Stand-in for com.facebook.CallbackManager of the Facebook Android SDK 4.x.
 * The stand-in's sign-in answers the registered callback directly (see
 * com.facebook.login.LoginManager), so no activity result is ever its own.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
