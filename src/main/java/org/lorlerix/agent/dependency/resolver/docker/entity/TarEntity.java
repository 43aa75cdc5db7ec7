package org.lorlerix.agent.dependency.resolver.docker.entity;

import java.io.File;
import java.util.List;

import lombok.Getter;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.docker.entity.project.TarProjectBuilder;
import org.lorlerix.agent.dependency.resolver.docker.entity.save.TarSaver;
import org.lorlerix.agent.dependency.resolver.docker.entity.scan.IEntityScanner;

/**
 * An image or container already saved as a tar file.
 */
@Getter
public class TarEntity extends AbstractEntity {

    /**
     * Release isn't overridden here, so this tar is never deleted after the scan.
     */
    private final File file;
    private final TarSaver saver;
    private final TarProjectBuilder projectBuilder;

    public TarEntity(File file, EntityType type, TarSaver saver, IEntityScanner scanner, TarProjectBuilder projectBuilder) {
        super(type, scanner);
        this.file = file;
        this.saver = saver;
        this.projectBuilder = projectBuilder;
    }

    @Override
    public String getName() {
        // The file name only, extension included, e.g. "app.tar"; includes and excludes match
        // against it.
        return file.getName();
    }

    @Override
    protected File save() {
        return saver.save();
    }

    @Override
    protected AgentProjectInfo buildProject(List<DependencyInfo> dependencies) {
        return projectBuilder.build(this, dependencies);
    }
}
