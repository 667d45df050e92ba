// Stand-in for the HTTP cache proxy library (stubs/): a small local proxy on 127.0.0.1 that
// streams an origin URL to its client while it caches the file under the app's cache dir.
package com.ornoma.httpcache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";

    private final File cacheDir;
    private final ServerSocket serverSocket;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "http-cache");
        cacheDir.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the cache proxy", e);
        }
        Thread thread = new Thread(this::acceptLoop, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * A file:// URI of the cached file when the whole file is cached, else the proxy's URL.
     */
    public String getProxyUrl(String url) {
        File file = getCacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(url, list);
            }
            list.add(listener);
        }
    }

    public void unregisterCacheListener(CacheListener listener) {
        synchronized (listeners) {
            for (List<CacheListener> list : listeners.values()) {
                list.remove(listener);
            }
        }
    }

    private File getCacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> serve(socket), TAG + " client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                Log.w(TAG, "Proxy stopped", e);
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket client = socket) {
            InputStream in = client.getInputStream();
            String[] request = readLine(in).split(" ");
            while (!readLine(in).isEmpty()) {
                // Request headers are not needed: the whole file is always sent.
            }
            String url = URLDecoder.decode(request[1].substring(1), "UTF-8");
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            File file = getCacheFile(url);
            if (file.exists()) {
                writeHeaders(out, 200, file.length(), null);
                Files.copy(file.toPath(), out);
                notifyListeners(file, url, 100);
            } else {
                fetch(url, file, out);
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Proxy request failed", e);
        }
    }

    /**
     * Streams the origin to the client while writing a temp file, which becomes the cache file
     * only when the whole body has arrived.
     */
    private void fetch(String url, File file, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        File temp = File.createTempFile(file.getName(), ".tmp", cacheDir);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                writeHeaders(out, code, 0, null);
                return;
            }
            long length = connection.getContentLengthLong();
            writeHeaders(out, code, length, connection.getContentType());
            long done;
            try (InputStream origin = connection.getInputStream();
                 OutputStream cache = new FileOutputStream(temp)) {
                done = copy(origin, out, cache, file, url, length);
            }
            if ((length < 0 || done == length) && temp.renameTo(file)) {
                notifyListeners(file, url, 100);
            }
        } finally {
            temp.delete();
            connection.disconnect();
        }
    }

    /**
     * Copies in to out and to cache, reporting each new whole percent below 100.
     */
    private long copy(InputStream in, OutputStream out, OutputStream cache, File file, String url, long length)
            throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        long lastPercent = -1;
        int read;
        while ((read = in.read(buffer)) != -1) {
            cache.write(buffer, 0, read);
            out.write(buffer, 0, read);
            done += read;
            long percent = length > 0 ? done * 100 / length : -1;
            if (percent >= 0 && percent < 100 && percent != lastPercent) {
                lastPercent = percent;
                notifyListeners(file, url, done * 100.0 / length);
            }
        }
        return done;
    }

    private void notifyListeners(File file, String url, double percents) {
        mainHandler.post(() -> {
            List<CacheListener> copy;
            synchronized (listeners) {
                List<CacheListener> list = listeners.get(url);
                copy = list == null ? new ArrayList<>() : new ArrayList<>(list);
            }
            for (CacheListener listener : copy) {
                listener.onCacheAvailable(file, url, percents);
            }
        });
    }

    private static void writeHeaders(OutputStream out, int code, long length, String contentType)
            throws IOException {
        StringBuilder headers = new StringBuilder("HTTP/1.1 ").append(code).append(code == 200 ? " OK" : " Error")
                .append("\r\nConnection: close\r\n");
        if (length >= 0) {
            headers.append("Content-Length: ").append(length).append("\r\n");
        }
        if (contentType != null) {
            headers.append("Content-Type: ").append(contentType).append("\r\n");
        }
        out.write(headers.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }
}
