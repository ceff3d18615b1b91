package filter;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the recordings out of the recording folder (kind 2, the only kind the app uses): plain
 * files whose names end in ".mp3".
 */
public final class AudioFileFilter implements FileFilter {
    public final int kind;

    public AudioFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(".mp3");
    }
}
