package org.lorlerix.agent.dependency.resolver.docker.entity;

import java.io.File;
import java.util.List;

import lombok.Getter;
import org.apache.commons.io.FileUtils;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.docker.entity.project.ImageProjectBuilder;
import org.lorlerix.agent.dependency.resolver.docker.entity.save.ImageSaver;
import org.lorlerix.agent.dependency.resolver.docker.entity.scan.DockerImageScanner;

/**
 * A Docker image by name, tag and id: a local one that the engine saves, or one downloaded from a
 * repository and scanned by its caller.
 */
@Getter
public class ImageEntity extends AbstractEntity {

    private final String imageName;
    private final String tag;
    private final String id;
    private final ImageSaver saver;
    private final ImageProjectBuilder projectBuilder;

    public ImageEntity(String imageName, String tag, String id) {
        // Has no saver, scanner or builder, so scan() on this entity throws NullPointerException.
        // It suits images scanned by their caller.
        this(imageName, tag, id, null, null, null);
    }

    public ImageEntity(String imageName, String tag, String id, ImageSaver saver, DockerImageScanner scanner,
                       ImageProjectBuilder projectBuilder) {
        super(EntityType.IMAGE, scanner);
        this.imageName = imageName;
        this.tag = tag;
        this.id = id;
        this.saver = saver;
        this.projectBuilder = projectBuilder;
    }

    @Override
    public String getName() {
        // The id is not part of the name, e.g. "app:1.0".
        return imageName + ":" + tag;
    }

    @Override
    protected File save() {
        return saver.save();
    }

    @Override
    protected AgentProjectInfo buildProject(List<DependencyInfo> dependencies) {
        return projectBuilder.build(this, dependencies);
    }

    @Override
    protected void release(File tar) {
        // Deletes the whole folder that holds the tar, so the saver must write into a folder of
        // its own. A tar without a parent deletes nothing.
        FileUtils.deleteQuietly(tar.getParentFile());
    }
}
