package protocol;

import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * One UDP message: a header of four big-endian ints (command, value, extra, payload length),
 * then the payload.
 */
public final class Packet {
    public static final int HEADER_SIZE = 16;

    public int command;
    public int value;
    public int extra;
    public InetAddress address;
    public int port;
    public byte[] payload;
    public int payloadLength;

    public static Packet obtain() {
        return new Packet();
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
        this.payloadLength = payload == null ? 0 : payload.length;
    }

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE + payloadLength);
        buffer.putInt(command).putInt(value).putInt(extra).putInt(payloadLength);
        if (payloadLength > 0) {
            buffer.put(payload, 0, payloadLength);
        }
        return buffer.array();
    }

    /**
     * Reads a packet from the start of a receive buffer; null when the buffer holds no whole
     * header, or the payload length does not fit in it.
     */
    public static Packet parse(InetAddress address, int port, byte[] data) {
        if (data == null || data.length < HEADER_SIZE) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        Packet packet = obtain();
        packet.command = buffer.getInt();
        packet.value = buffer.getInt();
        packet.extra = buffer.getInt();
        int length = buffer.getInt();
        if (length < 0 || length > buffer.remaining()) {
            return null;
        }
        byte[] payload = new byte[length];
        buffer.get(payload);
        packet.setPayload(payload);
        packet.address = address;
        packet.port = port;
        return packet;
    }

    @Override
    public String toString() {
        return "Packet{command=" + command + ", value=" + value + ", extra=" + extra
                + ", from=" + address + ":" + port + ", payloadLength=" + payloadLength + "}";
    }
}
