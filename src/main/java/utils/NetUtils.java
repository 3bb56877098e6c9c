/*
 * Network helpers: checking connectivity, reading a URL as a string, asking for a response code or
 * content length, downloading to a file with progress, and tidying URLs. Most requests go through
 * the shared client in HttpClientHolder and disconnect in a finally block, so the connection is
 * released even when reading fails. getSize alone uses a plain URLConnection.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.dialogs.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import utils.net.HttpClientHolder;
import utils.net.IHttpConnection;

public class NetUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or one that is not connected, counts as unavailable.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static boolean ensureNetworkIsAvailable(Context context) {
        if (!isNetworkAvailable(context)) {
            // The alert has no click listener; callers learn the outcome only from the returned
            // false.
            DialogUtils.alert(context, R.string.no_network_alert_title,
                    R.string.no_network_alert_desc, null);
            return false;
        }
        return true;
    }

    public static String get(String url) throws IOException {
        return get(new URL(url));
    }

    /**
     * Opens a connection only to read the Content-Length header; -1 when the server sends none.
     */
    public static long getSize(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        try {
            connection.connect();
            return connection.getContentLengthLong();
        } finally {
            // Only HTTP connections have a disconnect; other URL schemes are left as they are.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    public static String get(URL url) throws IOException {
        IHttpConnection connection = HttpClientHolder.getHttpClient().openConnection(url);
        try {
            return connection.readResponse();
        } finally {
            connection.disconnect();
        }
    }

    public static int getLastResponseCode(URL url) throws IOException {
        IHttpConnection connection = HttpClientHolder.getHttpClient().openConnection(url);
        try {
            return connection.getLastResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    public static interface IDownloadProgressListener {
        /**
         * Receives the running total of bytes written, not a per-chunk size or a percentage.
         */
        void onProgress(long progress);
    }

    public static void download(String url, File file) throws IOException {
        download(new URL(url), file);
    }

    public static void download(URL url, File file) throws IOException {
        download(url, file, null);
    }

    public static void download(String url, File file, IDownloadProgressListener listener) throws IOException {
        download(new URL(url), file, listener);
    }

    public static void download(URL url, File file, IDownloadProgressListener listener) throws IOException {
        IHttpConnection connection = HttpClientHolder.getHttpClient().openConnection(url);
        try {
            // The file is opened, and so created or truncated, before any data is read. A failure
            // midway leaves a partial file.
            OutputStream out = new FileOutputStream(file);
            try {
                InputStream in = connection.getResponseStream();
                try {
                    // Closing runs in reverse order of opening: input stream, file, then
                    // connection. Each sits in its own finally, so a failed close still reaches
                    // the others.
                    copy(in, out, listener);
                } finally {
                    in.close();
                }
            } finally {
                out.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out, IDownloadProgressListener listener) throws IOException {
        // Copies in 4096-byte chunks until read returns -1. For example, if each read fills what
        // it can, 10000 bytes arrive as 4096, 4096 and 1808, reporting 4096, 8192 and 10000.
        byte[] buf = new byte[4096];
        long downloaded = 0;
        while (true) {
            int readLen = in.read(buf);
            if (readLen != -1) {
                out.write(buf, 0, readLen);
                downloaded += readLen;

                if (listener != null) {
                    listener.onProgress(downloaded);
                }
            } else {
                break;
            }
        }
    }

    public static String cleanUrl(String url) {
        int index = url.indexOf("?");
        // Keeps everything before the first '?'. For example, a/b.pdf?x=1 becomes a/b.pdf, and a
        // URL with no '?' is returned whole.
        return url.substring(0, index >= 0 ? index : url.length());
    }

    // Escapes stray '%' signs in the last path segment, then re-encodes that segment
    public static String fixURL(String url) {
        // Only the text after the last '/' is changed; with no '/' the whole string is. A '%' not
        // followed by two hex digits becomes %25, so decoding keeps it literal. For example,
        // a%zz.png comes back as a%25zz.png, and my%20file.pdf round-trips unchanged.
        int index = url.lastIndexOf("/") + 1;
        // Decoding turns valid escapes back into characters, and Uri.encode then re-escapes
        // characters such as spaces, so my file.pdf becomes my%20file.pdf.
        return url.substring(0, index) + Uri.encode(Uri.decode(url.substring(index).replaceAll("%(?![0-9A-Fa-f]{2})", "%25")));
    }
}
