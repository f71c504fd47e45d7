/*
 * Callbacks that DownloadFileTask uses to report a failed download, a saved file with its photo,
 * and progress percentages.
 */
package Models;

import Models.Objects.PhotoInfo;

public interface DownloadFileDelegate {
    public void didErrorOnDownloadFile(Exception ex);
    public void didDownloadFile(PhotoInfo photoInfo, String fileName);
    public void didDownloadProgress(int percent);
}
