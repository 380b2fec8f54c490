package com.bridabex.whiteglove.photos;

import android.app.Application;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProbeTest {
    @Test
    public void one() throws Exception { probe(); }
    @Test
    public void two() throws Exception { probe(); }

    void probe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
            System.out.println("PROBE set ok");
        } catch (Throwable t) {
            System.out.println("PROBE set error=" + t);
        }
        com.sun.net.httpserver.HttpServer s = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        final byte[] jpeg = bos.toByteArray();
        s.createContext("/", ex -> { ex.sendResponseHeaders(200, jpeg.length); ex.getResponseBody().write(jpeg); ex.close(); });
        s.start();
        try {
            Bitmap bmp = Picasso.with(app).load("http://127.0.0.1:" + s.getAddress().getPort() + "/x.jpg").get();
            System.out.println("PROBE bitmap=" + bmp.getWidth() + "x" + bmp.getHeight());
        } catch (Throwable t) {
            System.out.println("PROBE load error=" + t);
        }
        okhttp3.OkHttpClient tls = new okhttp3.OkHttpClient.Builder().connectionSpecs(java.util.Collections.singletonList(okhttp3.ConnectionSpec.MODERN_TLS)).build();
        try {
            Bitmap bmp = new Picasso.Builder(app).downloader(new com.jakewharton.picasso.OkHttp3Downloader(tls)).build().load("http://127.0.0.1:" + s.getAddress().getPort() + "/x.jpg").get();
            System.out.println("PROBE tls-only bitmap=" + bmp.getWidth());
        } catch (Throwable t) {
            System.out.println("PROBE tls-only load error=" + t);
        }
        s.stop(0);
    }
}
