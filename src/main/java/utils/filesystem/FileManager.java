/*
 * Resolves the app's internal and external file directories from the Context it holds, and reports
 * on shared storage by reading the current Environment mount state on every call. Free space is
 * measured on the volume that holds the app's external files directory.
 */
package utils.filesystem;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileManager implements IFileManager
{
    private final Context m_context;

    public FileManager(Context context)
    {
        m_context = context;
    }

    @Override
    public boolean isExternalDirWritable()
    {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    @Override
    public boolean isExternalDirReadable()
    {
        String state = Environment.getExternalStorageState();
        // Read-only media also counts as readable, so a true result here does not mean writes will
        // work.
        return Environment.MEDIA_MOUNTED.equals(state) ||
               Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    @Override
    public File getInternalDir()
    {
        return m_context.getFilesDir();
    }

    @Override
    public File getExternalDir()
    {
        return getExternalDir(null);
    }

    @Override
    public File getExternalDir(String type)
    {
        return m_context.getExternalFilesDir(type);
    }

    @Override
    public long getExternalStorageFreeSpace()
    {
        File externalDir = getExternalDir();
        // No external dir (storage unavailable) has no free space.
        return externalDir != null ? externalDir.getFreeSpace() : 0;
    }
}
