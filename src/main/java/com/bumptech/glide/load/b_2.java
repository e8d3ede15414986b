package com.bumptech.glide.load;

import filesource.ParcelFileSource;

import java.io.FileInputStream;
import java.io.IOException;

import streamio.RecyclableStream;

public final class b_2 implements c_2.a_2 {
    public final ParcelFileSource a;
    public final bufferpool.ArrayPool b;

    public b_2(ParcelFileSource parcelFileSource, bufferpool.ArrayPool arrayPool) {
        this.a = parcelFileSource;
        this.b = arrayPool;
    }

    /**
     * Rewinds the file source before opening it and again afterwards, on success or failure, so
     * the next parser or reader starts at offset zero.
     */
    public final int a(ImageHeaderParser imageHeaderParser) throws IOException {
        RecyclableStream stream = null;
        int orientation;
        try {
            stream = new RecyclableStream(new FileInputStream(this.a.rewindAndGet().getFileDescriptor()), this.b);
            orientation = imageHeaderParser.getOrientation(stream, this.b);
        } catch (Throwable e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            // Rewind even on failure, then rethrow the original error.
            this.a.rewindAndGet();
            throw e;
        }
        try {
            stream.close();
        } catch (IOException ignored) {
        }
        this.a.rewindAndGet();
        return orientation;
    }
}
