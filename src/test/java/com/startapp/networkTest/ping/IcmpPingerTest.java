/*
 * Tests IcmpPinger and IcmpPacketBuilder with ShadowIcmpOs in place of android.system.Os, so echo
 * requests get replies only from addresses of this machine. The ping helper records every rtt over
 * two ping() calls on one pinger, so a count of 3 gives six results unless stop intervenes.
 */
package com.startapp.networkTest.ping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ShadowIcmpOs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIcmpOs.class)
public class IcmpPingerTest {
    /** Pings twice with one pinger, as a caller may. */
    private static List<Long> ping(String address, int count, boolean stopOnFirst) throws Exception {
        final List<Long> roundTrips = new ArrayList<>();
        final IcmpPinger pinger = new IcmpPinger(InetAddress.getByName(address), count, 50, 200, 16);
        pinger.setListener(new PingListener() {
            @Override
            public void onPingResult(long elapsed, long rtt) {
                roundTrips.add(rtt);
                if (stopOnFirst) {
                    pinger.stop();
                }
            }
        });
        pinger.ping();
        pinger.ping();
        return roundTrips;
    }

    @Test
    public void repliesFromThisMachineAreReportedOnceEach() throws Exception {
        for (String address : new String[] {"127.0.0.1", "::1"}) {
            List<Long> roundTrips = ping(address, 3, false);
            // Three pings times two ping() calls gives six results, each with a non-negative rtt.
            assertEquals(address, 6, roundTrips.size());
            for (long rtt : roundTrips) {
                assertTrue(address, rtt >= 0);
            }
        }
    }

    @Test
    public void pingsWithNoReplyAreAllReportedLost() throws Exception {
        // This is not an address of this machine, so ShadowIcmpOs queues no reply and all six
        // pings report -1.
        List<Long> roundTrips = ping("192.0.2.1", 3, false);
        assertEquals(List.of(-1L, -1L, -1L, -1L, -1L, -1L), roundTrips);
    }

    @Test
    public void stopEndsSendingEarly() throws Exception {
        // There are ten pings a run and two runs, yet only two results: stop in the first result
        // of each run ends that run, and the second ping() starts again.
        assertEquals(2, ping("127.0.0.1", 10, true).size());
    }

    @Test
    public void packetsCarryTheHeaderPayloadAndAChecksumThatVerifies() {
        // 8 and 128 are the echo request types of ICMPv4 and ICMPv6.
        for (byte type : new byte[] {8, (byte) 128}) {
            byte[] payload = IcmpPacketBuilder.createPayload(5);
            ByteBuffer packet = new IcmpPacketBuilder(type).buildPacket((short) 7, (short) 30583, payload);
            // The packet is 8 header bytes plus 5 of payload; the odd length exercises the
            // checksum's zero padding.
            assertEquals(13, packet.remaining());
            assertEquals(type, packet.get(0));
            assertEquals(0, packet.get(1));
            assertEquals(30583, packet.getShort(4));
            assertEquals(7, packet.getShort(6));
            assertArrayEquals(payload, Arrays.copyOfRange(packet.array(), 8, 13));
            // Summing every word, checksum included, gives all ones.
            int sum = 0;
            for (int i = 0; i < 13; i += 2) {
                sum += (packet.get(i) & 0xff) << 8 | (i + 1 < 13 ? packet.get(i + 1) & 0xff : 0);
            }
            // One fold is enough here: 13 bytes sum to under 0x70000, and a verifying checksum
            // folds once to exactly 0xFFFF.
            assertEquals(0xffff, (sum & 0xffff) + (sum >> 16));
        }
        // Two random 16-byte payloads match only by negligible chance, so this checks that fresh
        // bytes are drawn on each call.
        assertFalse(Arrays.equals(IcmpPacketBuilder.createPayload(16), IcmpPacketBuilder.createPayload(16)));
    }
}
