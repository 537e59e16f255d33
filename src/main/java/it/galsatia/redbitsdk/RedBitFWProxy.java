/*
 * Holds one instance, created by the first getInstance call with that call's activity.
 */
package it.galsatia.redbitsdk;

/**
 * Singleton keeping the host activity for the framework's services.
 */
public class RedBitFWProxy {
    private static RedBitFWProxy mInstance = null;
    private IRedBitActivity redBitActivity;

    private RedBitFWProxy(IRedBitActivity activity) {
        redBitActivity = activity;
    }

    /**
     * Later calls return the first instance and ignore their argument.
     */
    public static RedBitFWProxy getInstance(IRedBitActivity activity) {
        if (mInstance == null) {
            mInstance = new RedBitFWProxy(activity);
        }
        return mInstance;
    }
}
