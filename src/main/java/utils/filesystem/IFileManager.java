package utils.filesystem;

import java.io.File;

public interface IFileManager
{
    boolean isExternalDirWritable();

    boolean isExternalDirReadable();

    File getInternalDir();

    File getExternalDir();

    /**
     * The app's external files directory of the given type (null for its root).
     */
    File getExternalDir(String type);

    long getExternalStorageFreeSpace();
}
