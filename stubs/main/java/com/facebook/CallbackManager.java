// Stand-in for the Facebook SDK's CallbackManager: here every flow finishes at once, without another activity.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    // No flow here waits for an activity result, so none is ever consumed.
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
