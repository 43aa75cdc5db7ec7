/*
 * Builds image archives in memory for the scanner tests. Layer tars carry an OS release file and a
 * package database, and dockerSave or ociLayout packs them into an image tar. Both go through
 * tar(Map), which writes entries in insertion order, so layers keep the order they are passed in.
 */
package org.lorlerix.agent.dependency.resolver.docker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Builds small images: layers holding a Linux distribution's files, saved as `docker save` writes
 * them or in OCI layout.
 */
public final class ImageTars {

    /**
     * Three dpkg stanzas are separated by blank lines. old-tool is deinstalled, and the line
     * starting with a space continues libc6's Description, so only libc6 and bash are installed.
     */
    public static final String DPKG_STATUS = "Package: libc6\nStatus: install ok installed\nVersion: 2.36-9\nArchitecture: amd64\n"
            + "Description: GNU C Library\n shared libraries\n\nPackage: old-tool\nStatus: deinstall ok config-files\nVersion: 1.0\n\n"
            + "Package: bash\nStatus: install ok installed\nVersion: 5.2.15-2\nArchitecture: amd64\n";

    private ImageTars() {
    }

    public static byte[] debianLayer() throws IOException {
        return tar("etc/os-release", "ID=debian\nVERSION_ID=\"12\"\nPRETTY_NAME=\"Debian GNU/Linux 12 (bookworm)\"\n",
                "var/lib/dpkg/status", DPKG_STATUS);
    }

    public static byte[] alpineBaseLayer() throws IOException {
        // apk records are P, V and A lines ended by a blank line; this layer installs musl only.
        return tar("etc/alpine-release", "3.18.4\n", "lib/apk/db/installed", "P:musl\nV:1.2.4-r2\nA:x86_64\n\n");
    }

    /**
     * Replaces the base layer's package database: curl is added.
     */
    public static byte[] alpineCurlLayer() throws IOException {
        // musl is repeated here, so this top copy alone still holds both packages the tests
        // expect.
        return tar("lib/apk/db/installed", "P:musl\nV:1.2.4-r2\nA:x86_64\n\nP:curl\nV:8.4.0-r0\nA:x86_64\n\n");
    }

    public static byte[] dockerSave(String repoTag, byte[]... layers) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        // The config's file name is its SHA-256 hex plus .json, so different tags give different
        // config names.
        byte[] config = ("{\"os\":\"linux\",\"tag\":\"" + repoTag + "\"}").getBytes(StandardCharsets.UTF_8);
        String configName = DigestUtils.sha256Hex(config) + ".json";
        entries.put(configName, config);
        StringBuilder layerNames = new StringBuilder();
        // Layer i is stored uncompressed at layeri/layer.tar; with two layers, Layers lists
        // layer0/layer.tar then layer1/layer.tar.
        for (int i = 0; i < layers.length; i++) {
            entries.put("layer" + i + "/layer.tar", layers[i]);
            layerNames.append(i == 0 ? "" : ",").append("\"layer").append(i).append("/layer.tar\"");
        }
        entries.put("manifest.json", ("[{\"Config\":\"" + configName + "\",\"RepoTags\":[\"" + repoTag + "\"],\"Layers\":[" + layerNames + "]}]")
                .getBytes(StandardCharsets.UTF_8));
        return tar(entries);
    }

    public static byte[] ociLayout(byte[]... layers) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("oci-layout", "{\"imageLayoutVersion\":\"1.0.0\"}".getBytes(StandardCharsets.UTF_8));
        StringBuilder layerDigests = new StringBuilder();
        for (byte[] layer : layers) {
            // Each layer is gzipped and stored under blobs/sha256 by the digest of the gzipped
            // bytes, matching the tar+gzip media type in the manifest.
            byte[] blob = gzip(layer);
            String digest = DigestUtils.sha256Hex(blob);
            entries.put("blobs/sha256/" + digest, blob);
            layerDigests.append(layerDigests.length() == 0 ? "" : ",")
                    .append("{\"mediaType\":\"application/vnd.oci.image.layer.v1.tar+gzip\",\"digest\":\"sha256:").append(digest).append("\"}");
        }
        byte[] manifest = ("{\"schemaVersion\":2,\"mediaType\":\"application/vnd.oci.image.manifest.v1+json\",\"layers\":[" + layerDigests + "]}")
                .getBytes(StandardCharsets.UTF_8);
        // The manifest is itself a blob named by its digest, and index.json points at it with that
        // same digest.
        entries.put("blobs/sha256/" + DigestUtils.sha256Hex(manifest), manifest);
        entries.put("index.json", ("{\"schemaVersion\":2,\"manifests\":[{\"mediaType\":\"application/vnd.oci.image.manifest.v1+json\","
                + "\"digest\":\"sha256:" + DigestUtils.sha256Hex(manifest) + "\"}]}").getBytes(StandardCharsets.UTF_8));
        return tar(entries);
    }

    public static byte[] tar(String... namesAndContents) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        // Arguments alternate name and content. An odd count fails on the last name with
        // ArrayIndexOutOfBoundsException, and a repeated name keeps its first position but takes
        // the last content.
        for (int i = 0; i < namesAndContents.length; i += 2) {
            entries.put(namesAndContents[i], namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return tar(entries);
    }

    private static byte[] tar(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(out)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                TarArchiveEntry tarEntry = new TarArchiveEntry(entry.getKey());
                // The size must be set before putArchiveEntry because the header is written with
                // it, and closeArchiveEntry fails if the bytes written differ.
                tarEntry.setSize(entry.getValue().length);
                tar.putArchiveEntry(tarEntry);
                tar.write(entry.getValue());
                tar.closeArchiveEntry();
            }
        }
        // Read only after the try has closed the stream, which writes the end-of-archive blocks.
        return out.toByteArray();
    }

    private static byte[] gzip(byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(content);
        }
        // Likewise taken after close, which finishes the gzip trailer.
        return out.toByteArray();
    }
}
