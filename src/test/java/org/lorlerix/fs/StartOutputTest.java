/*
 * Gives each start test a fresh temporary folder and a readable copy of everything it prints, by
 * swapping System.out for an in-memory buffer around each test.
 */
package org.lorlerix.fs;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

/**
 * Tests of the start that read what it prints; no npm registry is reachable.
 */
abstract class StartOutputTest {

    @TempDir
    Path tmp;

    private final PrintStream stdout = System.out;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void captureOutput() {
        System.setOut(new PrintStream(out, true));
        // Cleared again in restore, together with putting the saved stdout back, so neither change
        // carries over to other test classes.
        System.setProperty("npm.registry", "http://localhost:9/");
    }

    @AfterEach
    void restore() {
        System.setOut(stdout);
        System.clearProperty("npm.registry");
    }
}
