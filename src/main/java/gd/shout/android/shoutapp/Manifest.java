package gd.shout.android.shoutapp;

/**
 * Adds permission that should be firstly defined in android manifest in order to be used
 */
public final class Manifest {
    public static final class permission {
        /**
         * Same form as the generated Manifest.permission class, so code can refer to this
         * permission by constant.
         */
        public static final String C2D_MESSAGE = "gd.shout.android.shoutapp.permission.C2D_MESSAGE";
    }
}
