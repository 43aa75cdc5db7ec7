/*
 * Static helpers that compute SHA-1 digests as hex text with Commons Codec, either of a file's
 * bytes or of a string's UTF-8 bytes.
 */
package org.lorlerix.agent;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * SHA-1 checksums of files and strings, as lower-case hex.
 */
public class DependencyCalculator {

    private DependencyCalculator() {
    }

    public static String calculateSHA1(File file) throws IOException {
        // The stream is read to the end and is closed by try-with-resources, even when reading
        // throws.
        try (InputStream in = Files.newInputStream(file.toPath())) {
            return DigestUtils.sha1Hex(in);
        }
    }

    public static String calculateSHA1(String value) {
        return DigestUtils.sha1Hex(value.getBytes(StandardCharsets.UTF_8));
    }
}
