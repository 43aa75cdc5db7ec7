package org.lorlerix.utils.command;

import org.lorlerix.utils.logger.LoggerFactory;
import org.slf4j.Logger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CommandUtils {

    private static final Logger logger = LoggerFactory.getLogger(CommandUtils.class);

    private CommandUtils() {
    }

    /**
     * Writes the command as the one line of an executable shell script and returns the script's
     * path, or null when it can't be written. The arguments are joined as given, so they carry their
     * own shell quoting.
     */
    public static String createScriptFileSingleLine(String... args) {
        try {
            File script = File.createTempFile("command", ".sh");
            // Removed when the JVM exits, so the path is good only for this run.
            script.deleteOnExit();
            String line = String.join(" ", args);
            // Written as UTF-8 with a trailing newline. Example: ("ls", "-l") gives the line "ls
            // -l".
            Files.write(script.toPath(), ("#!/bin/sh\n" + line + "\n").getBytes(StandardCharsets.UTF_8));
            script.setExecutable(true);
            return script.getAbsolutePath();
        } catch (Exception e) {
            logger.warn("Failed to create a script file: {}", e.getMessage());
            return null;
        }
    }
}
