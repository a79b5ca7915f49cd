// The ping example: IcmpPinger pings this machine (IPv4 and IPv6 loopback) under Robolectric, on
// the network stack stand-in ShadowIcmpOs, and prints each result.
// Run: mvn -q test -Dtest=PingExample
package stubs;

import com.startapp.networkTest.ping.IcmpPinger;
import com.startapp.networkTest.ping.PingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIcmpOs.class)
public class PingExample {
    @Test
    public void ping() throws Exception {
        for (final String address : new String[] {"127.0.0.1", "::1"}) {
            IcmpPinger pinger = new IcmpPinger(InetAddress.getByName(address), 4, 200, 1000, 56);
            pinger.setListener(new PingListener() {
                @Override
                public void onPingResult(long elapsed, long rtt) {
                    System.out.println(address + ": elapsed " + elapsed + " ms, round trip " + rtt + " ms");
                }
            });
            pinger.ping();
        }
    }
}
