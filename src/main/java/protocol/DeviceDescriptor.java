package protocol;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * What the TV tells a phone about itself: each field as a big-endian int byte count, then its UTF-8 bytes.
 */
public final class DeviceDescriptor {
    public String name;
    public String host;
    public String model;
    public String json;

    public byte[] toBytes() {
        byte[][] fields = {bytes(name), bytes(host), bytes(model), bytes(json)};
        int size = 0;
        for (byte[] field : fields) {
            size += 4 + field.length;
        }
        ByteBuffer buffer = ByteBuffer.allocate(size);
        for (byte[] field : fields) {
            buffer.putInt(field.length).put(field);
        }
        return buffer.array();
    }

    private static byte[] bytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "DeviceDescriptor{name=" + name + ", host=" + host + ", model=" + model + ", json=" + json + "}";
    }
}
