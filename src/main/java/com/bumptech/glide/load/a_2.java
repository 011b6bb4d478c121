/*
 * Asks an ordered list of ImageHeaderParser instances for an image's orientation or type and
 * returns the first definite answer. Stream inputs get mark/reset support, by wrapping them in a
 * RecyclableBufferedInputStream backed by the shared ArrayPool when needed, and are marked once so
 * that every parser reads from the same start. ByteBuffer inputs are rewound after each parser
 * instead. A null input returns the "unknown" result at once, and an empty parser list falls
 * through to it.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class a_2 {
    public static int getOrientation(ArrayPool byteArrayPool, InputStream inputStream, List<ImageHeaderParser> list) throws IOException {
        int parsed;
        // Stays -1 ("no orientation") when no parser gives a value other than -1.
        int orientation = -1;
        if (inputStream == null) {
            return -1;
        }
        if (!inputStream.markSupported()) {
            // The wrapper is used only inside this call; the caller's stream reference is
            // unchanged.
            inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        // Every parser starts from the marked position; the stream is reset after each attempt.
        inputStream.mark(5242880);
        int parserCount = list.size();
        for (int index = 0; index < parserCount; index++) {
            ImageHeaderParser imageHeaderParser = list.get(index);
            try {
                parsed = imageHeaderParser.getOrientation(inputStream, byteArrayPool);
            } finally {
                // Runs even when a parser throws, so the stream is back at the mark before the
                // exception leaves this method.
                inputStream.reset();
            }
            // First hit wins: with parsers [A, B], where A returns -1 and B returns 6, the result
            // is 6 and any later parser is never asked.
            if (parsed != -1) {
                orientation = parsed;
                break;
            }
        }
        return orientation;
    }

    public static ImageHeaderParser.ImageType getType(ArrayPool byteArrayPool, InputStream inputStream, List<ImageHeaderParser> list) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        inputStream.mark(5242880);
        int size = list.size();
        for (int index = 0; index < size; index++) {
            ImageHeaderParser imageHeaderParser = list.get(index);
            try {
                ImageHeaderParser.ImageType type = imageHeaderParser.getType(inputStream);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    // Returning from inside the try still runs the finally, so the stream is reset
                    // before the caller reads it.
                    return type;
                }
            } finally {
                inputStream.reset();
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        int size = list.size();
        for (int index = 0; index < size; index++) {
            ImageHeaderParser imageHeaderParser = list.get(index);
            try {
                ImageHeaderParser.ImageType type = imageHeaderParser.getType(byteBuffer);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                // Runs after each parser, including on early return or exception, so the next
                // parser or the caller sees the buffer from its start.
                ByteBufferUtil.rewind(byteBuffer);
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
