/*
 * Checks the Swift resolver on a Package.swift folder: the dependency tree comes from the swift
 * tool on PATH, while versions, commits and repository locations come from Package.resolved.
 * RESOLVED_V2 and RESOLVED_V1 are the two Package.resolved layouts, with pins at the top or under
 * object, so both are parsed. When the tool rejects the manifest the resolver falls back to the
 * top Package.resolved alone, and when that file is absent it resolves nothing. The fallback and
 * the failure are each checked through the ScaRes entry recorded for the manifest path.
 */
package org.lorlerix.agent.dependency.resolver.swift;

import java.nio.file.Path;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.utils.scaResults.ScaRes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lorlerix.agent.dependency.resolver.StartSupport.resolve;
import static org.lorlerix.agent.dependency.resolver.StartSupport.tree;
import static org.lorlerix.agent.dependency.resolver.StartSupport.write;

/**
 * Runs the stand-in `swift` of stubs/bin (on the tests' PATH), which reads Package.resolved.
 */
class SwiftDependencyResolverTest {

    private static final String MANIFEST = "// swift-tools-version:5.7\nimport PackageDescription\nlet package = Package(name: \"Demo\")\n";
    private static final String RESOLVED_V2 = "{\"pins\": [{\"identity\": \"swift-log\", \"kind\": \"remoteSourceControl\","
            + " \"location\": \"https://github.com/apple/swift-log.git\", \"state\": {\"revision\": \"ABC123\", \"version\": \"1.5.3\"}}],"
            + " \"version\": 2}";
    private static final String RESOLVED_V1 = "{\"object\": {\"pins\": [{\"package\": \"Alamofire\", \"repositoryURL\":"
            + " \"https://github.com/Alamofire/Alamofire.git\", \"state\": {\"branch\": null, \"revision\": \"f00d\", \"version\": \"5.6.1\"}}]},"
            + " \"version\": 1}";

    @Test
    void resolvesShowDependenciesWithTheCommitsOfPackageResolved(@TempDir Path dir) throws Exception {
        write(dir.resolve("Demo/Package.swift"), MANIFEST);
        write(dir.resolve("Demo/Package.resolved"), RESOLVED_V2);
        // A Package.resolved inside swift-log's checkout lists Alamofire, which the expected tree
        // shows as swift-log's child.
        write(dir.resolve("Demo/.build/checkouts/swift-log/Package.resolved"), RESOLVED_V1);

        List<AgentProjectInfo> projects = resolve(dir);

        assertEquals(1, projects.size());
        List<DependencyInfo> dependencies = projects.get(0).getDependencies();
        assertEquals("swift-log@1.5.3\n  Alamofire@5.6.1\n", tree(dependencies));
        DependencyInfo log = dependencies.get(0);
        assertEquals("github.com/apple/swift-log", log.getGroupId());
        assertEquals("ABC123", log.getCommit());
        // The SHA-1 is of a built string, not of a file: groupId, the revision lowercased (ABC123
        // becomes abc123) and SWIFT, joined by underscores.
        assertEquals(DigestUtils.sha1Hex("github.com/apple/swift-log_abc123_SWIFT"), log.getSha1());
    }

    @Test
    void aManifestTheToolRejectsFallsBackToTheFlatPackageResolved(@TempDir Path dir) throws Exception {
        // This text is not a Swift manifest, so the tool fails and Package.resolved is read flat,
        // with no child levels; FALLBACK_USED is recorded on the manifest.
        Path manifest = write(dir.resolve("Demo/Package.swift"), "broken manifest\n");
        write(dir.resolve("Demo/Package.resolved"), RESOLVED_V1);

        List<AgentProjectInfo> projects = resolve(dir);

        DependencyInfo alamofire = projects.get(0).getDependencies().get(0);
        assertEquals("Alamofire@5.6.1\n", tree(projects.get(0).getDependencies()));
        assertEquals("github.com/Alamofire/Alamofire", alamofire.getGroupId());
        assertEquals("f00d", alamofire.getCommit());
        assertTrue(ScaRes.getInstance().resOfPath(manifest.toString()).stream().anyMatch(res -> res.getResType().equals("FALLBACK_USED")));
    }

    @Test
    void withoutPackageResolvedNothingIsResolved(@TempDir Path dir) throws Exception {
        // With the tool failing and no Package.resolved there is nothing to fall back to, so
        // FILE_NOT_FOUND is recorded on the manifest.
        Path manifest = write(dir.resolve("Demo/Package.swift"), "broken manifest\n");

        assertTrue(resolve(dir).isEmpty());
        assertTrue(ScaRes.getInstance().resOfPath(manifest.toString()).stream().anyMatch(res -> res.getResType().equals("FILE_NOT_FOUND")));
    }
}
