/*
 * The operations each sign-in provider offers: start, auto sign-in, status, activity results and
 * sign-out.
 */
package gd.shout.android.shoutapp.signin;

import android.content.Intent;

public interface LoginInterface {

    void login();

    void autoLogin();

    boolean isLoggedIn();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void logout();

}
