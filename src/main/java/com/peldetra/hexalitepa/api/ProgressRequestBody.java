/*
 * Streams a file into an OkHttp request body and reports progress as it goes. writeTo copies the
 * file in 2048-byte chunks and, after each chunk, posts the running percentage to the listener on
 * the main looper. contentLength gives the file size, so the body is sent with a known length.
 */
package com.peldetra.hexalitepa.api;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file as a request body that reports, on the main thread, the percentage written so far.
 */
public class ProgressRequestBody extends RequestBody {
    private static final int BUFFER_SIZE = 2048;

    private final File file;
    private final String contentType;
    private final ProgressListener listener;

    /**
     * @param listener may be null when nobody follows the progress
     */
    public ProgressRequestBody(File file, String contentType, ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long length = file.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        long uploaded = 0;
        Handler handler = new Handler(Looper.getMainLooper());
        try (InputStream in = new FileInputStream(file)) {
            int read;
            // Each post carries the running total, so the listener sees the percentages rise in
            // chunk order.
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // An empty file reports no progress at all, and skipping it here also keeps the
                // division below from dividing by zero.
                if (listener != null && length > 0) {
                    // The long multiplication happens before the division, so the result
                    // truncates. For example, 2048 of 5000 bytes gives 204800 / 5000 = 40.
                    int percentage = (int) (100 * uploaded / length);
                    handler.post(() -> listener.onProgress(percentage));
                }
            }
        }
    }

    public interface ProgressListener {
        void onProgress(int percentage);
    }
}
