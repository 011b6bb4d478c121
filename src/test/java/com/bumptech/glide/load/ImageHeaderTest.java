/*
 * Feeds lists of header parsers to a_2 over a PNG and a JPEG header and asserts the type or
 * orientation that comes back. glide is the real parser. blind reads its whole stream yet finds
 * nothing, so a right answer from a later parser in the same list needs that parser to still see
 * the bytes blind read. unmarkable hides mark and reset, and the buffer test expects the position
 * to be restored. Null inputs are expected to give the not-found values.
 */
package com.bumptech.glide.load;

import static com.bumptech.glide.load.ImageHeaderParser.ImageType.*;
import static org.junit.Assert.*;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import java.io.*;
import java.nio.ByteBuffer;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageHeaderTest {
    // PNG signature and IHDR up to colour type 6 (RGBA)
    static final byte[] PNG = bytes(0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R',
            0, 0, 0, 1, 0, 0, 0, 1, 8, 6);
    // SOI, APP1 "Exif", big-endian TIFF, one IFD entry: orientation (0x0112), SHORT, 1, value 6
    static final byte[] JPEG = bytes(0xFF, 0xD8, 0xFF, 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42,
            0, 0, 0, 8, 0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0);

    final ArrayPool pool = new LruArrayPool();
    final ImageHeaderParser glide = new DefaultImageHeaderParser();
    final ImageHeaderParser blind = consuming(-1);

    // consumes all its input, knows no type and gives this orientation
    static ImageHeaderParser consuming(int orientation) {
        return new ImageHeaderParser() {
            public ImageType getType(InputStream in) throws IOException { in.readAllBytes(); return UNKNOWN; }
            public ImageType getType(ByteBuffer b) { b.position(b.limit()); return UNKNOWN; }
            // The ByteBuffer forms differ: getType moves the position to the limit, while
            // getOrientation leaves it where it is.
            public int getOrientation(InputStream in, ArrayPool p) throws IOException { in.readAllBytes(); return orientation; }
            public int getOrientation(ByteBuffer b, ArrayPool p) { return orientation; }
        };
    }

    static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        // The cast keeps the low eight bits, so 0x89 and 0xFF become negative bytes.
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    static InputStream unmarkable(byte[] b) {
        ByteArrayInputStream in = new ByteArrayInputStream(b);
        // Only read is overridden, so markSupported keeps the InputStream default of false.
        return new InputStream() {
            public int read() { return in.read(); }
        };
    }

    @Test
    public void orientationComesFromFirstParserFindingOne() throws IOException {
        // consuming(3) is never consulted: the 6 from glide, found after blind drained the stream,
        // is expected to end the search.
        assertEquals(6, a_2.getOrientation(pool, unmarkable(JPEG), List.of(blind, glide, consuming(3))));
        assertEquals(-1, a_2.getOrientation(pool, new ByteArrayInputStream(PNG), List.of(glide)));
        assertEquals(-1, a_2.getOrientation(pool, null, List.of(glide)));
    }

    @Test
    public void streamTypeComesFromFirstParserKnowingIt() throws IOException {
        assertEquals(PNG_A, a_2.getType(pool, unmarkable(PNG), List.of(blind, glide)));
        assertEquals(UNKNOWN, a_2.getType(pool, new ByteArrayInputStream(JPEG), List.of(blind)));
        assertEquals(UNKNOWN, a_2.getType(pool, null, List.of(glide)));
    }

    @Test
    public void bufferTypeRewindsBuffer() throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(PNG);
        assertEquals(PNG_A, a_2.getType(List.of(blind, glide), buffer));
        // blind left the position at the limit, and the assertion expects it back at 0, which also
        // readies the buffer for the next call.
        assertEquals(0, buffer.position());
        assertEquals(UNKNOWN, a_2.getType(List.of(blind), buffer));
        assertEquals(UNKNOWN, a_2.getType(List.of(glide), null));
    }
}
