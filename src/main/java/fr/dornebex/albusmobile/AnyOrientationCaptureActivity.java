package fr.dornebex.albusmobile;

/**
 * Barcode capture screen declared as its own activity, without a fixed orientation.
 */
public class AnyOrientationCaptureActivity extends com.journeyapps.barcodescanner.CaptureActivity {
}
