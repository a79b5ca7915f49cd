// Stand-in for the device's network stack: a Robolectric shadow of android.system.Os with just the
// calls IcmpPinger makes. An echo request sent to an address of this machine is answered with its
// echo reply; nothing is sent anywhere, and any other address gets no reply, as with no network.
package stubs;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructPollfd;

import com.startapp.networkTest.ping.IcmpPacketBuilder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

@Implements(Os.class)
public class ShadowIcmpOs {
    /** The replies waiting on each open socket. */
    private static final Map<FileDescriptor, Queue<byte[]>> replies = new ConcurrentHashMap<>();

    /**
     * Ignores domain, type and protocol and opens /dev/null instead of a network socket, unlike
     * Os.socket.
     */
    @Implementation
    protected static FileDescriptor socket(int domain, int type, int protocol) throws ErrnoException {
        try {
            // An open file gives the socket a valid descriptor of its own.
            FileDescriptor fd = new FileInputStream("/dev/null").getFD();
            replies.put(fd, new ConcurrentLinkedQueue<>());
            return fd;
        } catch (IOException e) {
            throw new ErrnoException("socket", OsConstants.EMFILE, e);
        }
    }

    /**
     * The body is empty, so no option is ever set, unlike Os.setsockoptInt.
     */
    @Implementation
    protected static void setsockoptInt(FileDescriptor fd, int level, int option, int value) {
    }

    /**
     * Ignores flags and port and transmits nothing, unlike Os.sendto; it only queues the local
     * echo reply.
     */
    @Implementation
    protected static int sendto(FileDescriptor fd, ByteBuffer buffer, int flags, InetAddress address, int port)
            throws SocketException {
        ByteBuffer request = buffer.slice();
        buffer.position(buffer.limit());
        boolean v6 = address instanceof Inet6Address;
        boolean local = address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
        if (local && request.get(0) == (v6 ? (byte) 128 : 8)) {
            byte[] payload = new byte[request.remaining() - 8];
            request.position(8);
            request.get(payload);
            ByteBuffer reply = new IcmpPacketBuilder(v6 ? (byte) 129 : 0)
                    .buildPacket(request.getShort(6), request.getShort(4), payload);
            replies.get(fd).add(reply.array());
        }
        return request.limit();
    }

    @Implementation
    protected static int poll(StructPollfd[] fds, int timeoutMs) throws ErrnoException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            int ready = 0;
            for (StructPollfd pollFd : fds) {
                pollFd.revents = replies.get(pollFd.fd).isEmpty() ? 0 : (short) OsConstants.POLLIN;
                ready += pollFd.revents == 0 ? 0 : 1;
            }
            if (ready > 0 || System.currentTimeMillis() >= end) {
                return ready;
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new ErrnoException("poll", OsConstants.EINTR);
            }
        }
    }

    /**
     * Leaves srcAddress unfilled and ignores flags, unlike Os.recvfrom, which reports the sender.
     */
    @Implementation
    protected static int recvfrom(FileDescriptor fd, byte[] bytes, int byteOffset, int byteCount, int flags,
                                  InetSocketAddress srcAddress) throws ErrnoException {
        byte[] reply = replies.get(fd).poll();
        if (reply == null) {
            throw new ErrnoException("recvfrom", OsConstants.EAGAIN);
        }
        int length = Math.min(byteCount, reply.length);
        System.arraycopy(reply, 0, bytes, byteOffset, length);
        return length;
    }

    @Implementation
    protected static void close(FileDescriptor fd) throws ErrnoException {
        replies.remove(fd);
        try {
            new FileInputStream(fd).close();
        } catch (IOException e) {
            throw new ErrnoException("close", OsConstants.EIO, e);
        }
    }
}
