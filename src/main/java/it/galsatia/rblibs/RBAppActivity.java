package it.galsatia.rblibs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base activity of the Cocos2d-x game: creates the native bridge and hands it activity results.
 */
public class RBAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RBNativeUtils.getInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!RBNativeUtils.getInstance(this).onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
