/*
 * Runs the Poetry resolver through StartSupport.resolve on a pyproject.toml with its poetry.lock
 * and checks the tree, the hashes, and the failure recorded when the lock is absent. One test
 * builds a wheel in memory and serves it from a localhost package index named in the lock, so the
 * library's SHA-1 can be compared with the served bytes.
 */
package org.lorlerix.agent.dependency.resolver.python;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;
import org.apache.commons.codec.digest.DigestUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.utils.scaResults.ScaRes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lorlerix.agent.dependency.resolver.StartSupport.resolve;
import static org.lorlerix.agent.dependency.resolver.StartSupport.tree;
import static org.lorlerix.agent.dependency.resolver.StartSupport.write;

/**
 * Needs `poetry` (Debian's python3-poetry) and `python3 -m venv`; PyPI is not reached, so the
 * libraries carry the SHA-1 computed from their name and version, unless a package source on
 * localhost serves them.
 */
class PoetryDependencyResolverTest {

    /**
     * The only direct dependency is lorlerix-web 1.2.0; lorlerix-util reaches the tree through the
     * lock alone.
     */
    private static final String PYPROJECT = "[tool.poetry]\nname = \"demo\"\nversion = \"0.1.0\"\ndescription = \"\"\nauthors = [\"A <a@b.c>\"]\n\n"
            + "[tool.poetry.dependencies]\npython = \"^3.8\"\nlorlerix-web = \"1.2.0\"\n\n"
            + "[build-system]\nrequires = [\"poetry-core\"]\nbuild-backend = \"poetry.core.masonry.api\"\n";

    /**
     * Two packages with empty files lists; lorlerix-web depends on lorlerix-util, which gives the
     * two-level tree checked below.
     */
    private static final String LOCK = "[[package]]\nname = \"lorlerix-util\"\nversion = \"0.4.1\"\ndescription = \"\"\noptional = false\n"
            + "python-versions = \">=3.6\"\nfiles = []\n\n"
            + "[[package]]\nname = \"lorlerix-web\"\nversion = \"1.2.0\"\ndescription = \"\"\noptional = false\n"
            + "python-versions = \">=3.6\"\nfiles = []\n\n[package.dependencies]\nlorlerix-util = \">=0.4\"\n\n"
            + "[metadata]\nlock-version = \"2.0\"\npython-versions = \"^3.8\"\n"
            + "content-hash = \"0000000000000000000000000000000000000000000000000000000000000000\"\n";

    /**
     * Core metadata with the underscored name; it goes both into the wheel and into the virtual
     * environment.
     */
    private static final String METADATA = "Metadata-Version: 2.1\nName: lorlerix_web\nVersion: 1.2.0\n";

    @Test
    void resolvesThePoetryTreeFromTheLockFile(@TempDir Path dir) throws Exception {
        write(dir.resolve("app/pyproject.toml"), PYPROJECT);
        write(dir.resolve("app/poetry.lock"), LOCK);

        List<AgentProjectInfo> projects = resolve(dir);

        assertEquals(1, projects.size());
        List<DependencyInfo> dependencies = projects.get(0).getDependencies();
        assertEquals("lorlerix-web@1.2.0\n  lorlerix-util@0.4.1\n", tree(dependencies));
        // The expected additional sha1 comes from the same utility, fed name, version and the
        // PYTHON type.
        assertEquals(DependencyInfoUtils.calculateAdditionalSha1("lorlerix-web", "1.2.0", DependencyType.PYTHON),
                dependencies.get(0).getAdditionalSha1());
    }

    @Test
    void aPackageOfALockSourceIsDownloadedFromThatSource(@TempDir Path dir) throws Exception {
        // the lock names it lorlerix-web, pip freeze lorlerix_web
        ByteArrayOutputStream wheel = new ByteArrayOutputStream();
        // The wheel holds only the dist-info METADATA and WHEEL entries, and its bytes stay in
        // memory so the expected SHA-1 can be computed from them.
        try (ZipOutputStream zip = new ZipOutputStream(wheel)) {
            zip.putNextEntry(new ZipEntry("lorlerix_web-1.2.0.dist-info/METADATA"));
            zip.write(METADATA.getBytes());
            zip.putNextEntry(new ZipEntry("lorlerix_web-1.2.0.dist-info/WHEEL"));
            zip.write("Wheel-Version: 1.0\nRoot-Is-Purelib: true\nTag: py3-none-any\n".getBytes());
        }
        HttpServer index = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        index.createContext("/", exchange -> {
            // Requests ending in .whl get the wheel; every other path gets a simple-index page
            // linking the wheel by a relative href.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".whl") ? wheel.toByteArray()
                    : "<a href=\"lorlerix_web-1.2.0-py3-none-any.whl\">w</a>".getBytes();
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        index.start();
        write(dir.resolve("app/pyproject.toml"), PYPROJECT);
        // A legacy [package.source] pointing at the local index is inserted into lorlerix-web's
        // entry just before its dependencies table.
        write(dir.resolve("app/poetry.lock"), LOCK.replace("[package.dependencies]", "[package.source]\ntype = \"legacy\"\nurl = \"http://localhost:"
                + index.getAddress().getPort() + "/simple\"\nreference = \"local\"\n\n[package.dependencies]"));
        // the project's environment, where lorlerix_web is installed
        new ProcessBuilder("python3", "-m", "venv", dir.resolve("app/.venv").toString()).inheritIO().start().waitFor();
        // Writing METADATA into site-packages of the first folder under .venv/lib makes
        // lorlerix_web look installed in the project's environment.
        write(Files.list(dir.resolve("app/.venv/lib")).findFirst().get().resolve("site-packages/lorlerix_web-1.2.0.dist-info/METADATA"), METADATA);

        // The configured index is a localhost port the test's server does not listen on, so a
        // matching SHA-1 can only come from the lock's own source.
        List<AgentProjectInfo> projects = resolve(dir, "python.indexUrl=http://localhost:9/simple");
        index.stop(0);

        // The direct dependency's sha1 must equal the SHA-1 of the served wheel bytes.
        assertEquals(DigestUtils.sha1Hex(wheel.toByteArray()), projects.get(0).getDependencies().get(0).getSha1());
    }

    @Test
    void aMissingLockFileIsAManifestFailure(@TempDir Path dir) throws Exception {
        Path pyproject = write(dir.resolve("app/pyproject.toml"), PYPROJECT);

        // With only pyproject.toml present, no project is produced and a FILE_PARSING result is
        // recorded against the pyproject path.
        assertTrue(resolve(dir).isEmpty());
        assertTrue(ScaRes.getInstance().resOfPath(pyproject.toString()).stream().anyMatch(res -> res.getResType().equals("FILE_PARSING")));
    }
}
