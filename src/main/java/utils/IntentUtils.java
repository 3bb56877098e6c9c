package utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class IntentUtils {
    public static boolean openUrl(Context context, String url) {
        return view(context, Uri.parse(url), null, 0);
    }

    public static boolean openFileWith(Context context, String path, String mimeType) {
        return openFileWith(context, new File(path), mimeType);
    }

    /**
     * Hands the file to another app as a content URI of the app's FileProvider, with the right to
     * read it. Returns false when no app takes it.
     */
    public static boolean openFileWith(Context context, File file, String mimeType) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        return view(context, uri, mimeType, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private static boolean view(Context context, Uri uri, String mimeType, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(flags);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
