/*
 * Checks how the agent scans container images. It covers images the docker command lists, image
 * tars in docker save and OCI layout form (plain or gzipped), Kubernetes mode, and tars that are
 * not images. Test images come from ImageTars. Each scan runs either through the whole start via
 * runStart, which compares printed text, or through TarDiscoverer directly, which compares the
 * projects.
 */
package org.lorlerix.agent.dependency.resolver.docker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.docker.entity.AbstractEntity;
import org.lorlerix.agent.dependency.resolver.docker.entity.discover.TarDiscoverer;
import org.lorlerix.utils.os.linux.OSDistribution;
import org.lorlerix.utils.os.linux.OSDistributionType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lorlerix.agent.dependency.resolver.StartSupport.configuration;
import static org.lorlerix.agent.dependency.resolver.StartSupport.runStart;
import static org.lorlerix.agent.dependency.resolver.docker.ImageTars.alpineBaseLayer;
import static org.lorlerix.agent.dependency.resolver.docker.ImageTars.alpineCurlLayer;
import static org.lorlerix.agent.dependency.resolver.docker.ImageTars.debianLayer;
import static org.lorlerix.agent.dependency.resolver.docker.ImageTars.dockerSave;
import static org.lorlerix.agent.dependency.resolver.docker.ImageTars.ociLayout;
import static org.lorlerix.agent.dependency.resolver.docker.ImageTars.tar;

/**
 * `docker` is the stand-in of stubs/bin, listing the image tars of DOCKER_STUB_IMAGES (set by the
 * build).
 */
class DockerScanTest {

    @Test
    void theImagesDockerListsAreSavedAndScannedFromTheStart(@TempDir Path dir) throws Exception {
        // The folder may not exist before the first test, so it is created here.
        Path images = Paths.get(System.getenv("DOCKER_STUB_IMAGES"));
        Files.createDirectories(images);
        Path debian = Files.write(images.resolve("debian.tar"), dockerSave("lorlerix-test/debian:12", debianLayer()));
        Path alpine = Files.write(images.resolve("alpine.tar"), dockerSave("lorlerix-test/alpine:3.18", alpineBaseLayer(), alpineCurlLayer()));
        try {
            String printed = runStart(dir, "docker.scanImages=true", "docker.includes=lorlerix-test/");

            // Packages print in name order, not in file order. old-tool is missing because its
            // dpkg status is deinstall, and alpine shows the top layer's package list.
            assertTrue(printed.contains("Project lorlerix-test/debian:12 (docker): 2 dependencies\n  - bash@5.2.15-2\n  - libc6@2.36-9\n"), printed);
            assertTrue(printed.contains("Project lorlerix-test/alpine:3.18 (docker): 2 dependencies\n  - curl@8.4.0-r0\n  - musl@1.2.4-r2\n"), printed);
        } finally {
            // Deleted even on failure, because this folder outlives the test's temp folder and its
            // tars would otherwise appear in later runs.
            Files.delete(debian);
            Files.delete(alpine);
        }
    }

    @Test
    void imageTarsInDockerAndOciLayoutGiveTheirPackagesAndDistribution(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("debian.tar"), dockerSave("debian:12", debianLayer()));
        Files.createDirectories(dir.resolve("oci"));
        // The OCI tar sits in a subfolder, yet its project is keyed by the bare file name
        // alpine.tar.
        Files.write(dir.resolve("oci/alpine.tar"), ociLayout(alpineBaseLayer(), alpineCurlLayer()));

        Map<String, AgentProjectInfo> projects = scanTars(dir);

        Map<String, DependencyInfo> debian = packages(projects.get("debian.tar"));
        // Two packages remain because old-tool's deinstall status keeps it out; the OS data comes
        // from etc/os-release, with VERSION_ID's quotes removed.
        assertEquals("2.36-9", debian.get("libc6").getVersion());
        assertEquals("amd64", debian.get("libc6").getArchitecture());
        assertEquals(2, debian.size());
        OSDistribution debianOs = (OSDistribution) debian.get("bash").getOsInfo();
        assertEquals(OSDistributionType.DEBIAN, debianOs.getType());
        assertEquals("12", debianOs.getVersionId());

        Map<String, DependencyInfo> alpine = packages(projects.get("alpine.tar"));
        assertEquals("8.4.0-r0", alpine.get("curl").getVersion());
        assertEquals(2, alpine.size());
        OSDistribution alpineOs = (OSDistribution) alpine.get("musl").getOsInfo();
        assertEquals(OSDistributionType.ALPINE, alpineOs.getType());
        // The version comes from etc/alpine-release, and the branch is v plus its first two parts,
        // so 3.18.4 gives v3.18.
        assertEquals("3.18.4", alpineOs.getVersionId());
        assertEquals("v3.18", alpineOs.getBranch());
    }

    @Test
    void aGzippedOciLayoutTarGivesItsPackages(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
            gzip.write(ociLayout(alpineBaseLayer(), alpineCurlLayer()));
        }
        Files.write(dir.resolve("alpine.tar.gz"), gzipped.toByteArray());

        // A .tar.gz name is discovered too, and get(0) is the only entity in the folder.
        AgentProjectInfo project = new TarDiscoverer(configuration(dir, "docker.scanImages=true")).discoverEntities().get(0).scan();

        assertNotNull(project);
        Map<String, DependencyInfo> alpine = packages(project);
        assertEquals("8.4.0-r0", alpine.get("curl").getVersion());
        assertEquals("1.2.4-r2", alpine.get("musl").getVersion());
        assertEquals(2, alpine.size());
    }

    @Test
    void inKubernetesModeTheStartScansTheTarsRightInTheScannedFolder(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("debian.tar"), dockerSave("debian:12", debianLayer()));
        Files.createDirectories(dir.resolve("nested"));
        Files.write(dir.resolve("nested/alpine.tar"), dockerSave("alpine:3.18", alpineBaseLayer()));

        // Only tars directly in the scanned folder are scanned, so nested/alpine.tar never appears
        // in the output.
        String printed = runStart(dir, "docker.scanTarFiles=true", "docker.kubernetes=true", "docker.scanImages=true");

        assertTrue(printed.contains("Project debian.tar (docker): 2 dependencies\n  - bash@5.2.15-2\n  - libc6@2.36-9\n"), printed);
        assertFalse(printed.contains("alpine.tar"), printed);
    }

    @Test
    void aTarThatIsNotAnImageGivesNoProject(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("notes.tar"), tar("notes.txt", "not an image"));
        Files.write(dir.resolve("empty.tar"), new byte[0]);

        List<AbstractEntity> entities = new TarDiscoverer(configuration(dir, "docker.scanImages=true")).discoverEntities();

        // Both files are still discovered as entities; only scanning shows they hold no image.
        assertEquals(2, entities.size());
        entities.forEach(entity -> assertNull(entity.scan()));
        // a file too short for a tar is no container tar either
        assertNull(new TarDiscoverer(configuration(dir, "docker.scanImages=false")).discoverEntities().stream()
                .filter(entity -> entity.getName().equals("empty.tar")).findFirst().get().scan());
    }

    /**
     * toMap rejects a null value, so every tar in the folder must scan to a project; two entities
     * with the same name would also throw.
     */
    private static Map<String, AgentProjectInfo> scanTars(Path dir) throws Exception {
        return new TarDiscoverer(configuration(dir, "docker.scanImages=true")).discoverEntities().stream()
                .collect(Collectors.toMap(AbstractEntity::getName, AbstractEntity::scan));
    }

    /**
     * Keyed by artifactId; a package listed twice would make toMap throw, so the size checks also
     * prove each package appears once.
     */
    private static Map<String, DependencyInfo> packages(AgentProjectInfo project) {
        return project.getDependencies().stream().collect(Collectors.toMap(DependencyInfo::getArtifactId, Function.identity()));
    }
}
