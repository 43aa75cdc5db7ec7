/*
 * Adapts one ZipEntry to the PlexusIoResource view that file selectors test. Its contents are read
 * from the owning ZipFile, which must stay open while they are read.
 */
package via;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.Nonnull;

import org.codehaus.plexus.components.io.resources.PlexusIoResource;

final class ZipEntryResource implements PlexusIoResource {

    private final ZipFile zipFile;
    private final ZipEntry entry;

    ZipEntryResource(ZipFile zipFile, ZipEntry entry) {
        this.zipFile = zipFile;
        this.entry = entry;
    }

    public String getName() {
        return this.entry.getName();
    }

    public boolean isDirectory() {
        return this.entry.isDirectory();
    }

    public boolean isFile() {
        return !this.entry.isDirectory();
    }

    /**
     * Zip entries are never reported as links, and isExisting is always true.
     */
    public boolean isSymbolicLink() {
        return false;
    }

    @Nonnull
    public InputStream getContents() throws IOException {
        return this.zipFile.getInputStream(this.entry);
    }

    public long getLastModified() {
        long entryTime = this.entry.getTime();
        // Time and size pass through unchanged, so -1 still means an unknown size.
        return entryTime == 0L ? 0L : entryTime;
    }

    public long getSize() {
        long sz = this.entry.getSize();
        return sz == -1L ? -1L : sz;
    }

    public URL getURL() throws IOException {
        // No URL is offered; callers get null.
        return null;
    }

    public boolean isExisting() {
        return true;
    }
}
