/*
 * Checks both ways the factory makes a socket: layering over a connected plain socket and
 * connecting anew. Each must give an SSL socket whose enabled protocols are TLS 1.2 plus at most
 * TLS 1.1.
 */
package com.bridabex.whiteglove.sync;

import com.bridabex.whiteglove.core.TlsSocketFactory;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import static org.junit.Assert.assertTrue;

/** The socket factory WhiteGloveApp wraps around its TLS context on old devices: TLS 1.1 and 1.2 only. */
public class TlsSocketFactoryTest {

    @Test
    public void socketsItHandsOutSpeakTls11And12Only() throws Exception {
        TlsSocketFactory factory = new TlsSocketFactory(SSLContext.getDefault().getSocketFactory());
        // A loopback server on a free port with backlog 1 gives both sockets somewhere to connect.
        // No handshake is started, since only the enabled protocol list is read.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket plain = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             SSLSocket layered = (SSLSocket) factory.createSocket(plain, "localhost", server.getLocalPort(), true);
             SSLSocket direct = (SSLSocket) factory.createSocket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            assertTls11And12Only(layered);
            assertTls11And12Only(direct);
        }
    }

    /** TLS 1.2 and, where the JVM still allows it, 1.1; nothing newer or older (the JVM's own default has 1.3). */
    static void assertTls11And12Only(SSLSocket socket) {
        List<String> enabled = Arrays.asList(socket.getEnabledProtocols());
        assertTrue(enabled.toString(), enabled.contains("TLSv1.2"));
        // containsAll keeps everything else out, so TLSv1.3 or TLSv1 in the list fails even when
        // TLSv1.2 is present.
        assertTrue(enabled.toString(), Arrays.asList("TLSv1.1", "TLSv1.2").containsAll(enabled));
    }
}
