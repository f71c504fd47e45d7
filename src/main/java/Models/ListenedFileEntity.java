/*
 * Streams a file as a chunked binary HTTP body. After each block is written, it records the
 * percentage sent on the PhotoInfo and passes that PhotoInfo to the listener.
 */
package Models;

import Models.Objects.PhotoInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

public class ListenedFileEntity extends FileEntity {

    private PhotoInfoListener listener;
    private long length;
    private PhotoInfo photoInfo;

    public ListenedFileEntity(File file, PhotoInfo photoInfo, PhotoInfoListener listener) {
        super(file, "binary/octet-stream");
        this.setChunked(true);
        this.photoInfo = photoInfo;
        this.listener = listener;
        // The size is read once at construction, so if the file grows afterwards the percentage
        // can exceed 100.
        this.length = file.length();
    }

    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        try (InputStream inStream = super.getContent()) {
            byte[] buffer = new byte[1024 * 25];
            int readed = 0;
            long totalReaded = 0;
            while((readed = inStream.read(buffer)) > 0){
                outStream.write(buffer, 0, readed);
                totalReaded += readed;
                // Example: for a 100,000-byte file, the first 25,600-byte block gives 25 (25.6
                // truncated). An empty file never enters the loop, so the zero length is never
                // divided by.
                int percent = (int)(
                        ((double)totalReaded / (double)this.length) * 100
                );
                this.photoInfo.setSendingInfo(true, percent);
                listener.onStateChanged(this.photoInfo);
            }
        }
    }
}
