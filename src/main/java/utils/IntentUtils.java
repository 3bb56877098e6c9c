package utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class IntentUtils {
    public static boolean openUrl(Context context, String url) {
        return view(context, Uri.parse(url), null);
    }

    public static boolean openFileWith(Context context, String path, String mimeType) {
        return openFileWith(context, new File(path), mimeType);
    }

    /**
     * Hands the file to another app. Returns false when no app takes it.
     */
    public static boolean openFileWith(Context context, File file, String mimeType) {
        return view(context, Uri.fromFile(file), mimeType);
    }

    private static boolean view(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
