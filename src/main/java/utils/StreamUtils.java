/*
 * Reads a whole stream into a String, or writes a String to a stream, with Commons IO, closing the
 * stream afterwards in both cases.
 */
package utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;

public class StreamUtils {
    public static String readString(InputStream stream) throws IOException {
        StringWriter out = new StringWriter();
        try {
            // The byte-to-char conversion uses the platform default charset, as does the write
            // below.
            IOUtils.copy(stream, out);
        } finally {
            // Closed even when copying fails, so callers must not reuse the stream.
            stream.close();
        }
        return out.toString();
    }

    public static void writeString(OutputStream stream, String string) throws IOException {
        try {
            IOUtils.write(string, stream);
        } finally {
            stream.close();
        }
    }
}
