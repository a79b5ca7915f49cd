/*
 * Sends a series of ICMP echo requests to one address over a datagram socket and reports each
 * outcome to a PingListener. Each report gives the time since the run began and a round trip, or
 * -1 for a lost ping. ping blocks its caller while it sends count packets at fixed intervals.
 * Meanwhile a ReplyReceiver thread polls the same socket and matches each reply to its send time
 * through a hash of the payload kept in sentTimes. Both threads raise completed under the pinger's
 * monitor, and stop only sets a flag that both loops check.
 */
package com.startapp.networkTest.ping;

import android.os.Build;
import android.os.SystemClock;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructPollfd;

import java.io.FileDescriptor;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class IcmpPinger {
    private PingListener listener;
    private short sequence;
    private short identifier;
    private InetAddress address;
    private volatile boolean stopped;
    private int interval;
    private long startTime;
    private IcmpPacketBuilder packetBuilder;
    private int count;
    private int timeout;
    private int bufferSize;
    private volatile int completed;
    private int payloadSize;
    private ConcurrentHashMap<Integer, Long> sentTimes;
    private volatile boolean running;
    /**
     * Falls back to 1 when the platform constant reads as 0, since a zero events mask would make
     * poll report nothing readable.
     */
    private static final short pollInEvent = (short) (OsConstants.POLLIN == 0 ? 1 : OsConstants.POLLIN);

    public IcmpPinger(InetAddress addr, int count, int interval, int timeout, int payloadSize) {
        this.sequence = 1;
        this.identifier = 30583;
        this.stopped = false;
        this.running = false;
        this.address = addr;
        this.timeout = timeout;
        this.count = count;
        this.interval = interval;
        // The builder gets 8 for IPv4, or -128 for IPv6, which is 128 as an unsigned byte; these
        // are the echo request type numbers of ICMP and ICMPv6.
        packetBuilder = new IcmpPacketBuilder((byte) (addr instanceof Inet6Address ? -128 : 8));
        this.payloadSize = payloadSize;
        // Leaves room for the 8-byte ICMP header in front of the payload, so a reply carrying
        // payloadSize bytes fits in the receive buffer.
        this.bufferSize = payloadSize + 8;
        this.sentTimes = new ConcurrentHashMap<>();
    }

    public final void setListener(PingListener l) {
        this.listener = l;
    }

    public final void ping() {
        this.stopped = false;
        this.completed = 0;
        int domain;
        int protocol;
        if (address instanceof Inet6Address) {
            domain = OsConstants.AF_INET6;
            protocol = OsConstants.IPPROTO_ICMPV6;
        } else {
            domain = OsConstants.AF_INET;
            protocol = OsConstants.IPPROTO_ICMP;
        }

        this.startTime = SystemClock.elapsedRealtime();

        try {
            FileDescriptor fd = Os.socket(domain, OsConstants.SOCK_DGRAM, protocol);
            if (fd.valid()) {
                try {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Os.setsockoptInt(fd, OsConstants.IPPROTO_IP, OsConstants.IP_TOS, 0x10);
                    } else {
                        // Below API 26 the call is made reflectively
                        try {
                            Method method = Os.class.getMethod("setsockoptInt", FileDescriptor.class, Integer.TYPE, Integer.TYPE, Integer.TYPE);
                            method.invoke(null, fd, OsConstants.IPPROTO_IP, OsConstants.IP_TOS, 0x10);
                        } catch (Throwable ignored) {
                        }
                    }
                    StructPollfd pollFd = new StructPollfd();
                    pollFd.fd = fd;
                    pollFd.events = pollInEvent;

                    StructPollfd[] pollFds = new StructPollfd[]{pollFd};


                    ReplyReceiver thread = new ReplyReceiver(pollFds);
                    running = true;
                    // Taken again after socket setup, so reported elapsed times start just before
                    // the receiver thread and the first send.
                    startTime = SystemClock.elapsedRealtime();
                    thread.start();
                    for (int i = 0; (i < count) && !stopped; i++) {
                        byte[] payload = IcmpPacketBuilder.createPayload(payloadSize);
                        ByteBuffer packet = packetBuilder.buildPacket(this.sequence++, this.identifier, payload);
                        try {
                            int hash = Arrays.hashCode(payload);
                            // The send time is stored before sendto so that a reply arriving at
                            // once still finds its entry.
                            long sentTime = SystemClock.elapsedRealtime();
                            sentTimes.put(hash, sentTime);

                            int bytesSent = Os.sendto(fd, packet, 0, address, 7);
                            if (bytesSent < 0) {
                                break;
                            }
                        } catch (Throwable throwable) {
                            // A send that throws counts as a completed ping with round trip -1, so
                            // the loss report at the end does not count it again.
                            long elapsed = SystemClock.elapsedRealtime() - startTime;
                            listener.onPingResult(elapsed, -1);
                            synchronized (this) {
                                completed++;
                            }
                        }
                        // There is no sleep after the last packet, so with count 4 and interval
                        // 1000 the loop sleeps three times, about 3000 ms.
                        if (i < count - 1) {
                            try {
                                Thread.sleep(this.interval);
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                    // Clearing running makes the receiver leave its loop once its current poll
                    // returns. join then waits for that, about one timeout at most.
                    running = false;
                    if (thread.isAlive()) {
                        thread.join();
                    }


                } finally {
                    Os.close(fd);
                    running = false;
                }
            }
        } catch (Throwable ignored) {
        }
        // Report every ping that got no reply as lost, as when no socket could be made
        if (!stopped) {
            // For example, count 5 with 3 matched replies leaves completed at 3, so two results
            // with round trip -1 are reported here.
            for (int i = completed; i < count; i++) {
                long elapsed = SystemClock.elapsedRealtime() - startTime;
                listener.onPingResult(elapsed, -1);
            }
        }
    }

    /**
     * Does not interrupt a sleep or a poll already in progress. The send loop stops before its
     * next packet, the receiver stops after its current poll, and the lost-ping report at the end
     * of ping is skipped.
     */
    public final void stop() {
        this.stopped = true;
    }

    final class ReplyReceiver extends Thread {
        private StructPollfd[] pollfds;

        ReplyReceiver(StructPollfd[] pollfds) {
            this.pollfds = pollfds;
        }

        @Override
        public final void run() {
            StructPollfd pollFd = pollfds[0];
            FileDescriptor fd = pollFd.fd;

            int size = bufferSize;
            byte[] buffer = new byte[size];
            while (running && (!stopped) && (completed < count)) {
                try {
                    int ready = Os.poll(pollfds, timeout);

                    if (stopped) {
                        break;
                    }

                    // poll returns 0 on timeout. A read takes input or clears a pending error.
                    if (ready < 0 || (pollFd.revents & (pollInEvent | OsConstants.POLLERR)) == 0) {
                        continue;
                    }
                    pollFd.revents = 0;

                    Os.recvfrom(fd, buffer, 0, size, 64, null);
                    // Skip the 8-byte ICMP header to match the sent payload
                    byte[] payload = Arrays.copyOfRange(buffer, 8, buffer.length);
                    int hash = Arrays.hashCode(payload);

                    // A reply whose payload hash matches no pending send, such as a duplicate of
                    // one already matched, is dropped without being counted.
                    Long sentTime = sentTimes.get(hash);
                    if (sentTime != null) {
                        sentTimes.remove(hash);
                        long rt = SystemClock.elapsedRealtime() - sentTime;
                        long elapsed = SystemClock.elapsedRealtime() - startTime;
                        listener.onPingResult(elapsed, rt);
                        synchronized (IcmpPinger.this) {
                            completed++;
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
