/*
 * Loads the native library when the class is first initialised. Unless Android is restoring a
 * saved fragment, it adds a new scan fragment to the container.
 */
package com.zenmevex.ordoscan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts OrdoScanDisplayFragment, which takes the picture (or the "pickedImage" file of the
 * intent), lets the user choose contrast and rotation and returns ORDOSCAN_PATH.
 */
public class OrdoScanActivity extends FragmentActivity {

    // The image library behind the fragment's native methods.
    static {
        // Running this in a static block binds the native methods before any instance exists. If
        // the library is absent, the class fails to initialise.
        System.loadLibrary("ordoscan");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordoscan_container);

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ordoscan_fragment, new OrdoScanDisplayFragment())
                    .commit();
        }
    }
}
