/*
 * Fills a Point with the display size through Display.getSize, a call that needs API level 13.
 */
package com.zenmevex.ordoscan;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.view.Display;

@TargetApi(13)
public class OrdoScanApiHC13 {

    public static void getPoint(Display display, Point p) {
        display.getSize(p);
    }

}
