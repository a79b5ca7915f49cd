/*
 * Builds ICMP echo packets and random payloads: buildPacket writes the header with a zero
 * checksum, sums the whole buffer, stores the result at offset 2 and flips the buffer so it is
 * ready to send.
 */
package com.startapp.networkTest.ping;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * Builds ICMP echo packets: an 8-byte header (type, code 0, checksum, identifier, sequence) and
 * the payload.
 */
public class IcmpPacketBuilder {
    private static final Random random = new Random();
    private final byte type;

    public IcmpPacketBuilder(byte type) {
        this.type = type;
    }

    public ByteBuffer buildPacket(short sequence, short identifier, byte[] payload) {
        ByteBuffer packet = ByteBuffer.allocate(8 + payload.length);
        packet.put(type).put((byte) 0).putShort((short) 0)
                .putShort(identifier).putShort(sequence).put(payload);
        // The checksum field is still zero when the sum is taken, and array() is exactly the
        // packet because allocate sized it to header plus payload.
        packet.putShort(2, checksum(packet.array()));
        packet.flip();
        return packet;
    }

    /** Random bytes, so that replies can be told apart by their payload. */
    public static byte[] createPayload(int size) {
        byte[] payload = new byte[size];
        random.nextBytes(payload);
        return payload;
    }

    /** The Internet checksum: the ones' complement of the ones' complement sum of 16-bit words. */
    private static short checksum(byte[] data) {
        int sum = 0;
        for (int i = 0; i < data.length; i += 2) {
            // An odd last byte is padded with a zero low byte: with 13 bytes, the final word is
            // data[12] followed by 0.
            sum += (data[i] & 0xff) << 8 | (i + 1 < data.length ? data[i + 1] & 0xff : 0);
        }
        // Carries above 16 bits are folded back in until none remain, e.g. 0x1FFFE becomes 0xFFFE
        // + 1 = 0xFFFF.
        while ((sum >> 16) != 0) {
            sum = (sum & 0xffff) + (sum >> 16);
        }
        return (short) ~sum;
    }
}
