package org.lorlerix.utils.archive;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.slf4j.Logger;
import org.lorlerix.utils.logger.LoggerFactory;

/**
 * Extracts tar and gzip archives, such as saved Docker images and their layers.
 */
public class ArchiveExtractor {

    private static final Logger logger = LoggerFactory.getLogger(ArchiveExtractor.class);

    /**
     * The configuration's file and archive patterns choose what a folder scan takes; the tars of
     * an image are extracted whole, so they are not applied here.
     */
    public ArchiveExtractor(String[] archiveIncludes, String[] archiveExcludes, String[] includes) {
    }

    /**
     * Extracts the regular files and folders of a tar, gzip-compressed or not, into dest. Links
     * and entries that would land outside dest are skipped.
     *
     * @return false when the archive could not be read
     */
    public boolean unTar(String dest, String tarFile) {
        // Absolute and normalized, so the startsWith check below compares like with like.
        Path destDir = Paths.get(dest).toAbsolutePath().normalize();
        // open detects gzip by its first two bytes, so plain and gzipped tars take the same path.
        try (InputStream in = open(tarFile); TarArchiveInputStream tar = new TarArchiveInputStream(in)) {
            Files.createDirectories(destDir);
            TarArchiveEntry entry;
            while ((entry = tar.getNextTarEntry()) != null) {
                // Normalizing folds "..", so an entry named "../x" lands outside destDir and is
                // skipped. An absolute entry name such as "/x" is skipped too.
                Path target = destDir.resolve(entry.getName()).normalize();
                if (!target.startsWith(destDir)) {
                    logger.debug("unTar - skipping {} of {}", entry.getName(), tarFile);
                } else if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else if (entry.isFile()) {
                    // Parents are created because a file may come before its folder's entry, or
                    // have no folder entry at all.
                    Files.createDirectories(target.getParent());
                    // Only this entry's bytes are copied, since the tar stream ends each read at
                    // the entry's end.
                    Files.copy(tar, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            logger.debug("unTar - failed to extract {}: {}", tarFile, e.getMessage());
            return false;
        }
    }

    /**
     * Writes the uncompressed content of a gzip file to dest.
     *
     * @return false when the file is not gzip or could not be written
     */
    public boolean gunzipIt(String gzipFile, String dest) {
        // A file that is not gzip makes the GzipCompressorInputStream constructor throw
        // IOException, so the result is false.
        try (InputStream in = new GzipCompressorInputStream(new BufferedInputStream(new FileInputStream(gzipFile)))) {
            Files.copy(in, Paths.get(dest), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            logger.debug("gunzipIt - failed to extract {}: {}", gzipFile, e.getMessage());
            return false;
        }
    }

    private InputStream open(String file) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(new File(file)));
        // Two bytes are enough for the gzip magic check; anything else is read as a plain tar.
        return GzipCompressorInputStream.matches(peek(in), 2) ? new GzipCompressorInputStream(in) : in;
    }

    private byte[] peek(InputStream in) throws IOException {
        byte[] signature = new byte[2];
        // mark and reset work on the BufferedInputStream that open passes in, so the two bytes are
        // read again afterwards.
        in.mark(2);
        int read = in.read(signature);
        in.reset();
        // A file under two bytes is closed here, because the caller's try-with-resources never
        // gets the stream.
        if (read != 2) {
            in.close();
            throw new EOFException("too short for an archive");
        }
        return signature;
    }
}
