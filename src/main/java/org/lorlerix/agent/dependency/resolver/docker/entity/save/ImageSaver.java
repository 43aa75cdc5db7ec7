package org.lorlerix.agent.dependency.resolver.docker.entity.save;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.lorlerix.utils.command.Command;
import org.lorlerix.utils.logger.LoggerFactory;

/**
 * Saves a local image into a tar with `docker save`, in a temporary folder of its own.
 */
public class ImageSaver {

    private static final Logger logger = LoggerFactory.getLogger(ImageSaver.class);

    private final String imageName;
    private final String imageId;

    public ImageSaver(String imageName, String imageId) {
        this.imageName = imageName;
        this.imageId = imageId;
    }

    /**
     * @return the tar, or null when docker failed
     */
    public File save() {
        try {
            // A fresh folder per save, so tars named by the same id never meet.
            File tar = new File(Files.createTempDirectory("docker-image-").toFile(), imageId + ".tar");
            // Saved by id, so the tar holds that exact image whatever its name points to now.
            Command cmd = new Command(".", "docker", "save", "-o", tar.getAbsolutePath(), imageId);
            // Docker's exit status alone is not taken: the tar must exist too.
            if (cmd.execute() && tar.isFile()) {
                return tar;
            }
            logger.warn("Failed to save docker image '{}' ({}): {}", imageName, imageId, cmd.getErrorOutputLines());
        } catch (IOException e) {
            logger.warn("Failed to save docker image '{}': {}", imageName, e.getMessage());
        }
        // Null on every failure, as callers of save() expect.
        return null;
    }
}
