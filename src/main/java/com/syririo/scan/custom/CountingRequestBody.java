package com.syririo.scan.custom;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports the bytes written so far while OkHttp sends it. The body's
 * type, length and bytes are those of the wrapped body.
 */
public class CountingRequestBody extends RequestBody {
    private final RequestBody delegate;
    private final Listener listener;

    public CountingRequestBody(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    /**
     * Each call counts from 0 again, so a body written twice, for example on a retry, reports
     * from the start both times.
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink countingSink = Okio.buffer(new CountingSink(sink, contentLength()));
        delegate.writeTo(countingSink);
        countingSink.flush();
    }

    /**
     * Called on the thread that sends the request, after each chunk is passed on. contentLength
     * is -1 when the wrapped body's length is unknown.
     */
    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }

    private final class CountingSink extends ForwardingSink {
        private final long contentLength;
        private long bytesWritten = 0;

        CountingSink(Sink delegate, long contentLength) {
            super(delegate);
            this.contentLength = contentLength;
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            listener.onRequestProgress(bytesWritten, contentLength);
        }
    }
}
