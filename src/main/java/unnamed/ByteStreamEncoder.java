/*
 * Wraps a byte array; each call to encode Base64-encodes the whole array with the standard encoder
 * and returns a new stream holding that text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * Turns bytes into Base64 text.
 */
public class ByteStreamEncoder {
    private byte[] bytes;

    public ByteStreamEncoder(byte[] bytes) {
        this.bytes = bytes;
    }

    public final ByteArrayOutputStream encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] text = Base64.getEncoder().encode(bytes);
        out.write(text, 0, text.length);
        return out;
    }
}
