package ispring.playerapp.analytics;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the real Firebase SDK keeps on disk: Crashlytics' open sessions hold the analytics events
 * it heard through the analytics connector (file userlog) and the recorded exceptions (files
 * event*). FirebaseApp outlives a test's application, so its own files folder is read.
 */
public final class FirebaseRecords {
    private FirebaseRecords() {
    }

    /** How often an analytics event with this name and parameter value was heard. */
    public static int events(String name, String parameter, Object value) {
        return count("userlog", Pattern.compile("\\{\"name\":\"" + name + "\",\"parameters\":\\{[^}]*\"" + parameter + "\":" + value + "[,}]"));
    }

    /** How often an exception of this class and message was recorded. */
    public static int exceptions(Class<?> type, String message) {
        return count("event", Pattern.compile(Pattern.quote("\"type\":\"" + type.getName() + "\",\"reason\":\"" + message + "\"")));
    }

    private static int count(String prefix, Pattern pattern) {
        return count(new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), ".crashlytics.v3"), prefix, pattern);
    }

    private static int count(File file, String prefix, Pattern pattern) {
        int found = 0;
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                found += count(child, prefix, pattern);
            }
        } else if (file.getName().startsWith(prefix)) {
            try {
                String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                for (Matcher matcher = pattern.matcher(content); matcher.find(); ) {
                    found++;
                }
            } catch (IOException ignored) {
            }
        }
        return found;
    }
}
