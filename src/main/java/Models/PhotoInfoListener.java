/*
 * Callback for being told that a PhotoInfo changed state; the single method receives the affected
 * PhotoInfo.
 */
package Models;

import Models.Objects.PhotoInfo;

public interface PhotoInfoListener {

    public void onStateChanged(PhotoInfo imageInfo);
}
