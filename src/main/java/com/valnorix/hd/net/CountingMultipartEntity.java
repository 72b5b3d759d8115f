/*
 * Wraps a multipart HTTP body so that, while it is written to the connection, every byte passes
 * through a counting stream that reports the fraction sent to a listener. writeTo builds a
 * CountingOutputStream from the entity's content length and listener, then lets the superclass
 * write the parts through it. The listener comes from a constructor or the setter and must be set
 * before writeTo, because each report calls it directly.
 */
package com.valnorix.hd.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CountingMultipartEntity extends MultipartEntity {

    private ProgressListener listener;

    public CountingMultipartEntity() {
        super();
    }
    
    public void setPropressListener(ProgressListener listener) {
    	this.listener =listener;
    }

    public CountingMultipartEntity(HttpMultipartMode mode, ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public CountingMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset,
                                   ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {

        // The total is read when writing starts, so the fraction is measured against the whole
        // multipart body, boundaries included.
        super.writeTo(new CountingOutputStream(outstream, this.getContentLength(), this.listener));
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;
        private long preTransferred;
        private long total;

        public CountingOutputStream(final OutputStream out, final long total,
                                    final ProgressListener listener) {
            super(out);
            this.total = total;
            this.listener = listener;
            this.transferred = 0;
            this.preTransferred = 0;
        }
        
        @Override
        public void write(int oneByte) throws IOException {
            // FilterOutputStream sends array writes through this method one byte at a time, so
            // every byte of the body is counted here.
            super.write(oneByte);
            // With a total of 1,000,000 the step is 10,000, giving reports at 10,000, 20,000 and
            // so on; a total under 100 makes the step 0, so every byte reports.
            this.transferred++;
            // Report roughly every 1% of the total, and once more at the end
            if((this.transferred-this.preTransferred>=this.total/100) || (this.transferred==this.total)){
                this.preTransferred = this.transferred;
                this.listener.transferred(((float)this.transferred/(float)this.total));
            }
        }

    }

    public interface ProgressListener {
        void transferred(float num);
    }

}
