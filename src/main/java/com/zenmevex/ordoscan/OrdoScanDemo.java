/*
 * Launches the activity described by OrdoScanUtilities.getOrdoScanIntent as soon as this one is
 * created. When that activity returns successfully, this one reads the image file path from the
 * result extras, logs it, decodes it and finishes.
 */
package com.zenmevex.ordoscan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

public class OrdoScanDemo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Launch OrdoScan
        Intent intent = OrdoScanUtilities.getOrdoScanIntent(OrdoScanDemo.this);
        // onActivityResult checks for this same request code to recognise the result of this
        // launch.
        startActivityForResult(intent, OrdoScanUtilities.ORDOSCAN_LAUNCH_INTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        OrdoScanUtilities.log("requestCode=" + requestCode);
        OrdoScanUtilities.log("resultCode=" + resultCode);

        // Results with any other request code, or without RESULT_OK, are only logged, and the
        // activity stays open.
        if (requestCode == OrdoScanUtilities.ORDOSCAN_LAUNCH_INTENT) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                // The path is read under the ORDOSCAN_PATH key and then decoded into a Bitmap by
                // BitmapFactory.
                String imagePath = extras.getString(OrdoScanUtilities.ORDOSCAN_PATH);
                OrdoScanUtilities.log("imagePath=" + imagePath);

                // Use the resulting image on your code
                Bitmap bmp = BitmapFactory.decodeFile(imagePath);

                // Finish the activity
                finish();
            }
        }
    }

}
