/*
 * Wraps the stream that MultipartEntity writes its body into with a counting filter, so each chunk
 * of the request body that passes through reports the running byte total to the listener given at
 * construction. Parts are added and the entity is sent through the inherited MultipartEntity API;
 * only writeTo is changed.
 */
package cn.com.lordelor.mlpg.toolbox;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart entity that tells its listener the running total of bytes written while the body
 * is sent.
 */
@SuppressWarnings("deprecation")
public class MultipartEntityEx extends MultipartEntity {

    public interface ProgressListener {
        /** num is the count of bytes written so far. */
        void transferred(long num);
    }

    /**
     * May be null; the counter then only adds up and reports nothing.
     */
    private final ProgressListener listener;

    public MultipartEntityEx(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A new counter per call, so each write of the body starts again from zero.
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    private static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long transferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        /**
         * Overridden because FilterOutputStream's own version writes one byte at a time; this
         * passes the whole block on and counts it once. The one-argument write(byte[]) also lands
         * here.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            count(len);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            count(1);
        }

        /**
         * Runs after the bytes reached the stream, so the total never includes a write that threw;
         * the listener is called on whatever thread sends the body.
         */
        private void count(int len) {
            transferred += len;
            if (listener != null) {
                listener.transferred(transferred);
            }
        }
    }
}
