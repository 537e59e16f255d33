package it.galsatia.rblibs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Replaces a file only once its new content is safely on disk: writes go to a temporary file
 * beside it, renamed over the target when finished. Until then the old file stays whole.
 */
public class AtomicFileConservative {
    private final File baseFile;
    private final File newFile;

    public AtomicFileConservative(File file) {
        baseFile = file;
        newFile = new File(file.getPath() + ".new");
    }

    /**
     * Throws if the temporary file cannot be created, e.g. when the folder is missing.
     */
    public FileOutputStream startWrite() throws IOException {
        return new FileOutputStream(newFile);
    }

    public void finishWrite(FileOutputStream stream) throws IOException {
        stream.flush();
        stream.getFD().sync();
        stream.close();
        if (!newFile.renameTo(baseFile)) {
            throw new IOException("rename failed: " + newFile + " -> " + baseFile);
        }
    }

    public void failWrite(FileOutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        newFile.delete();
    }
}
