package org.lorlerix.agent.dependency.resolver.docker.entity.save;

import java.io.File;

/**
 * An entity found as a tar file is saved already.
 */
public class TarSaver {

    private final File tarFile;

    public TarSaver(File tarFile) {
        this.tarFile = tarFile;
    }

    public File save() {
        // Null for a missing path or a directory, the same contract as ImageSaver.save().
        return tarFile.isFile() ? tarFile : null;
    }
}
