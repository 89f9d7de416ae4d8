/*
 * Shared state for sign-in providers: the ShoutLogin coordinator, a logged-in flag and a context.
 */
package gd.shout.android.shoutapp.signin;

import android.content.Context;

public abstract class AbstractLogin implements LoginInterface {

    protected ShoutLogin shoutLogin;
    protected boolean loggedIn;
    protected Context context;

}
