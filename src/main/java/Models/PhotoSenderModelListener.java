/*
 * Declares the events PhotoSenderModel forwards, plus the state changes inherited from
 * PhotoInfoListener.
 */
package Models;

import Models.Objects.PhotoInfo;

public interface PhotoSenderModelListener extends  PhotoInfoListener {
    void onFileSent(PhotoInfo _info);
    void onReconnectRequired();
    void onServerError(String errorMessage);
    void onError(Exception _ex);
    void onAllSent();
}
