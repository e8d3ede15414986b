/*
 * Detects an image's type with one header parser from a rewindable file descriptor, read through a
 * buffered stream whose buffers come from the array pool. ImageHeaderLookup casts its reader to
 * this class and calls getType once per parser; rewinding before opening and after every attempt,
 * even a failed one, lets the next parser start at the first byte.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class FileDescriptorTypeReader implements ImageHeaderLookup.TypeReader {
    public final ParcelFileDescriptorRewinder a;
    public final com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool b;

    public FileDescriptorTypeReader(ParcelFileDescriptorRewinder parcelFileSource, com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool arrayPool) {
        this.a = parcelFileSource;
        this.b = arrayPool;
    }

    public final ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
        RecyclableBufferedInputStream stream = null;
        ImageHeaderParser.ImageType type;
        try {
            stream = new RecyclableBufferedInputStream(new FileInputStream(this.a.rewindAndGet().getFileDescriptor()), this.b);
            type = imageHeaderParser.getType(stream);
        } catch (Throwable e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            // A close failure is ignored so that the original exception is what the caller sees.
            this.a.rewindAndGet();
            throw e;
        }
        try {
            stream.close();
        } catch (IOException ignored) {
        }
        this.a.rewindAndGet();
        return type;
    }
}
