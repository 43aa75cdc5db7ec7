/*
 * Extracts selected entries of a zip archive within the plexus unarchiver framework;
 * ArchiveExtractor uses it for every name not ending in tar or tar.gz. execute walks all entries
 * and wraps each in a ZipEntryResource so the archiver's file selectors can judge it. It then
 * writes the entries that pass and start with the given path prefix into the output directory.
 */
package via;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.input.CountingInputStream;
import org.codehaus.plexus.archiver.ArchiverException;
import org.codehaus.plexus.archiver.zip.AbstractZipUnArchiver;

public final class FilteredZipUnArchiver extends AbstractZipUnArchiver {

    @Override
    protected void execute(String path, File outputDirectory) {
        try (ZipFile zFile = new ZipFile(this.getSourceFile())) {
            Enumeration<? extends ZipEntry> e = zFile.entries();

            while (e.hasMoreElements()) {
                ZipEntry ze = e.nextElement();
                ZipEntryResource zer = new ZipEntryResource(zFile, ze);
                // An entry is written only if both the configured selectors and the path prefix
                // accept it; an empty prefix keeps every selected entry.
                if (this.isSelected(ze.getName(), zer) && ze.getName().startsWith(path)) {
                    try (InputStream in = zFile.getInputStream(ze)) {
                        CountingInputStream cis = new CountingInputStream(in);
                        this.extractFile(this.getSourceFile(), outputDirectory, cis, ze.getName(), new Date(ze.getTime()), ze.isDirectory(), null, null, this.getFileMappers());
                    }
                }
            }

        } catch (IOException ioe) {
            // Any read failure aborts the whole extraction as an ArchiverException naming the
            // source file.
            throw new ArchiverException("Error while expanding " + this.getSourceFile().getAbsolutePath(), ioe);
        }
    }

}
