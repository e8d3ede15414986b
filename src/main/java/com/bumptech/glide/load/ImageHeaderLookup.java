/*
 * Asks a list of image header parsers, in order, for an image's orientation or type and returns
 * the first definite answer, or -1 or UNKNOWN when none gives one. The stream overloads mark the
 * stream once and reset it after each parser, so every parser reads from the same start; a null
 * stream returns the not-found result at once. The reader overloads instead hand each attempt to a
 * file-descriptor reader, which rewinds the descriptor itself between parsers. An empty parser
 * list yields the not-found result in every overload.
 */
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class ImageHeaderLookup {

    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool arrayPool) throws IOException {
        int orientation = -1;
        if (inputStream == null) {
            return -1;
        }
        // Every parser must see the stream from the same start, which needs mark/reset;
        // RecyclableBufferedInputStream supplies it.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // Each parser may read up to 5 MB before the stream is reset
        inputStream.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            int parsed;
            try {
                // The reset sits in finally, so even when a parser throws, the stream goes back to
                // the mark before the exception propagates.
                parsed = imageHeaderParser.getOrientation(inputStream, arrayPool);
            } finally {
                inputStream.reset();
            }
            // -1 means this parser could not decide; the first other value wins. For example,
            // parsers answering -1 and then 6 give 6, and any later parsers are never asked.
            if (parsed != -1) {
                orientation = parsed;
                break;
            }
        }
        return orientation;
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // Each parser may read up to 5 MB before the stream is reset
        inputStream.mark(5242880);
        int size = list.size();
        ImageHeaderParser.ImageType imageType;
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                // The same finally-reset as in getOrientation, so a throwing parser still leaves
                // the stream at the mark.
                imageType = imageHeaderParser.getType(inputStream);
            } finally {
                inputStream.reset();
            }
            if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                return imageType;
            }
        }
        imageType = ImageHeaderParser.ImageType.UNKNOWN;
        return imageType;
    }

    /**
     * reader must be a FileDescriptorOrientationReader, or the cast throws ClassCastException.
     */
    public static int getOrientation(List<ImageHeaderParser> list, OrientationReader reader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            // Each call reopens and rewinds the descriptor, so no stream position carries over
            // from one parser to the next.
            int orientation = ((FileDescriptorOrientationReader) reader).getOrientation(imageHeaderParser);
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * reader must be a FileDescriptorTypeReader, or the cast throws ClassCastException.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, TypeReader reader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            ImageHeaderParser.ImageType imageType = ((FileDescriptorTypeReader) reader).getType(imageHeaderParser);
            if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                return imageType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public interface OrientationReader {
    }

    public interface TypeReader {
    }
}
