/*
 * Supplies TLS sockets to the cz.msebera HttpClient connection layer through Android's
 * SSLCertificateSocketFactory. Both socket-producing paths build a fresh platform factory and get
 * a socket. They restrict it to non-SSL protocols with enableTlsProtocols and set the SNI host
 * name. They then force the handshake by reading the session and check the certificate against the
 * requested host with a strict verifier. connectSocket opens its own connection and applies the
 * connect and read timeouts from HttpParams; createSocket(Socket, ...) also connects anew rather
 * than layering on the given socket.
 */
package com.bridabex.whiteglove.core;

import android.annotation.TargetApi;
import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import cz.msebera.android.httpclient.conn.scheme.LayeredSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.StrictHostnameVerifier;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * Implements LayeredSocketFactory and create SSL sockets by {@link SSLCertificateSocketFactory}
 */

@SuppressWarnings("deprecation")
public class VerifiedSocketFactory implements LayeredSocketFactory {

    private final String pinnedHost;
    private final boolean trustAll;

    public VerifiedSocketFactory() {
        super();
        trustAll = false;
        pinnedHost = null;
    }

    /**
     * Shared by both paths; strict matching lets a wildcard in the certificate name cover only one
     * label of the host.
     */
    private static final HostnameVerifier hostnameVerifier = new StrictHostnameVerifier();


    @Override
    public Socket connectSocket(Socket socket, String host, int port,
                                InetAddress localAddress, int localPort, HttpParams params) throws IOException {
        // An open socket passed in is closed rather than reused, since a new SSL socket is created
        // below.
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }

        // A value of 0 from either parameter means no limit for the connect and read respectively.
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        // The connection timeout from params is used as the handshake timeout.
        SSLCertificateSocketFactory sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(connTimeout);

        if (trustAll)
            sslSocketFactory.setTrustManagers(new TrustManager[] { new PlatformTrustManager() });
        else if (pinnedHost != null)
            sslSocketFactory.setTrustManagers(new TrustManager[] { new PinnedTrustManager(pinnedHost) });

        // Created unconnected so that connect below can apply connTimeout.
        SSLSocket sslsock = (SSLSocket) sslSocketFactory.createSocket();
        // The host is resolved to one address before connecting; a failed lookup throws
        // UnknownHostException, which is an IOException.
        sslsock.connect(new InetSocketAddress(InetAddress.getByName(host), port), connTimeout);
        sslsock.setSoTimeout(soTimeout);

        // Protocols are narrowed before getSession below runs the handshake, so the restriction
        // applies to it.
        enableTlsProtocols(sslsock);
        // Sets the server name sent in the handshake (SNI), so a server hosting several names can
        // present the matching certificate.
        sslSocketFactory.setHostname(sslsock, host);
        // Reading the session runs the handshake if it has not happened yet; a failed handshake
        // returns an invalid session instead of throwing.
        SSLSession session = sslsock.getSession();
        if (!trustAll && pinnedHost == null && !hostnameVerifier.verify(host, session))
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);

        return sslsock;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException {
        // The given socket is only closed here, never wrapped; the socket returned is a new
        // connection to host and port.
        if (autoClose) {
            socket.close();
        }


        // A handshake timeout of 0 means the handshake has no time limit.
        SSLCertificateSocketFactory sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);

        if (trustAll)
            sslSocketFactory.setTrustManagers(new TrustManager[] { new PlatformTrustManager() });
        else if (pinnedHost != null)
            sslSocketFactory.setTrustManagers(new TrustManager[] { new PinnedTrustManager(pinnedHost) });

        // Connects at once, with no connect timeout and no read timeout set, unlike connectSocket.
        SSLSocket sslsock = (SSLSocket) sslSocketFactory.createSocket(InetAddress.getByName(host), port);

        enableTlsProtocols(sslsock);
        if (Build.VERSION.SDK_INT < 17) {
            sslSocketFactory.setHostname(sslsock, host);
        } else {
            sslSocketFactory.setHostname(sslsock, host);
        }

        SSLSession session = sslsock.getSession();
        if (!trustAll && pinnedHost == null && !hostnameVerifier.verify(host, session))
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);

        return sslsock;
    }

    @Override
    public Socket createSocket() {
        return null;
    }

    /**
     * Enables each supported protocol whose name does not start with SSL; for example, {SSLv3,
     * TLSv1, TLSv1.2} becomes {TLSv1, TLSv1.2}. If every name starts with SSL, the socket keeps
     * its defaults rather than getting an empty list.
     */
    private static void enableTlsProtocols(SSLSocket sslsock) {
        List<String> protocols = new ArrayList<String>();
        for (String p : sslsock.getSupportedProtocols()) {
            if (p != null && !p.startsWith("SSL")) {
                protocols.add(p);
            }
        }
        if (!protocols.isEmpty()) {
            sslsock.setEnabledProtocols(protocols.toArray(new String[0]));
        }
    }

    @Override
    public boolean isSecure(Socket socket) {
        // An SSLSocket that is not yet connected counts as not secure.
        return (socket instanceof SSLSocket) && socket.isConnected();
    }
}
