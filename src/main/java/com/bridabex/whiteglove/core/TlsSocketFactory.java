/*
 * Wraps another SSLSocketFactory so that each socket it returns is narrowed to TLSv1.1 and TLSv1.2
 * when the platform supports either. Each createSocket overload forwards its arguments unchanged
 * to the delegate and passes the result through enableModernTls. The cipher-suite queries go
 * straight to the delegate. The wrapper holds no state besides the delegate, so the delegate
 * decides host resolution, timeouts and trust.
 */
package com.bridabex.whiteglove.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory  {
    /**
     * Supplies every socket and cipher-suite list; it is set once in the constructor and never
     * replaced here.
     */
    private SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites()     {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()   {
        return delegate.getSupportedCipherSuites();
    }


    /**
     * Layers TLS over the already connected socket s; autoClose is passed through, so closing the
     * returned socket also closes s when it is true.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        Socket sck = delegate.createSocket(s, host, port, autoClose);
        return enableModernTls(sck);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        Socket sck = delegate.createSocket( host,  port);
        return enableModernTls(sck);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
        Socket sck = delegate.createSocket( host, port,  localHost,  localPort);
        return enableModernTls(sck);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        Socket sck = delegate.createSocket( host, port);
        return enableModernTls(sck);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        Socket sck = delegate.createSocket( address,  port,  localAddress,  localPort);
        return enableModernTls(sck);
    }


    /**
     * Returns the same socket it was given, after narrowing its enabled protocols if it is an
     * SSLSocket; a null or plain socket comes back untouched. For example, supported {TLSv1,
     * TLSv1.1, TLSv1.2} leaves only TLSv1.1 and TLSv1.2 enabled, while supported {SSLv3, TLSv1}
     * keeps whatever the delegate enabled.
     */
    private static Socket enableModernTls(Socket socket)
    {
        if(socket != null && socket instanceof SSLSocket)
        {
            SSLSocket sslSocket = (SSLSocket) socket;
            System.out.println("__prova__ :: " + sslSocket.getSupportedProtocols().toString());

            String[] ps = sslSocket.getSupportedProtocols();
            // Stays false when neither version is supported, and the enabled list is then left
            // alone so the socket is never given an empty protocol list.
            boolean needEnable = false;
            List<String> toEnable = new ArrayList<String>();
            for(String p : ps)
            {
                // Exact string comparison, so names such as TLSv1 or TLSv1.3 are not picked.
                if("TLSv1.1".equals(p) || "TLSv1.2".equals(p))
                {
                    needEnable = true;
                    toEnable.add(p);
                }
            }
            // Only the versions found supported are set.
            if(needEnable)
                sslSocket.setEnabledProtocols(toEnable.toArray(new String[0]));
        }
        return socket;
    }

}
