/*
 * Fills in missing SHA-1 values of npm dependencies by asking the registry. Collectors share one
 * instance and queue lookups through addToSha1ThreadsCollection or enrichSha1.
 * runSha1ThreadCollection then runs everything queued on a fresh pool and waits for it, so values
 * are set only once that call returns. The queue is the state shared between threads, and the
 * instance's lock guards it.
 */
package org.lorlerix.agent.dependency.resolver.js;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.js.dto.NpmApi;
import org.lorlerix.agent.dependency.resolver.js.dto.NpmApiDist;
import org.lorlerix.agent.dependency.resolver.js.dto.NpmApiVersion;
import org.lorlerix.agent.dependency.resolver.js.npm.dto.NpmPackageJson;
import org.lorlerix.utils.logger.LoggerFactory;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads the SHA-1 of npm packages from the registry's dist data ("shasum"). Lookups are queued and
 * run together, a few at a time. The registry is the npm one unless the npm setting
 * npm_config_registry (environment) or the system property npm.registry names another.
 */
public class JsDownloader {

    private static final Logger logger = LoggerFactory.getLogger(JsDownloader.class);
    private static final String DEFAULT_REGISTRY = "https://registry.npmjs.org/";
    /**
     * Size of the pool made for each run, so at most 8 lookups run at once.
     */
    private static final int THREADS = 8;
    /**
     * Applies separately to connecting and to reading.
     */
    private static final int TIMEOUT_MS = 10000;
    private static JsDownloader instance;

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<Callable<Void>> sha1Threads = new ArrayList<>();

    private JsDownloader() {}

    /**
     * Synchronized so that concurrent first calls still make a single instance.
     */
    public static synchronized JsDownloader getInstance() {
        if (instance == null) {
            instance = new JsDownloader();
        }
        return instance;
    }

    /**
     * Looks up the sha1 of every dependency in the trees that has none, then runs all queued lookups.
     */
    public void enrichSha1(Collection<DependencyInfo> dependencies) {
        queueMissing(dependencies);
        runSha1ThreadCollection();
    }

    private void queueMissing(Collection<DependencyInfo> dependencies) {
        for (DependencyInfo dep : dependencies) {
            // Only nodes without a sha1 but with a name (taken from groupId) and a version are
            // queued. Children are walked in every case.
            if (StringUtils.isBlank(dep.getSha1()) && StringUtils.isNotBlank(dep.getGroupId()) && StringUtils.isNotBlank(dep.getVersion())) {
                NpmPackageJson pkg = new NpmPackageJson();
                pkg.setName(dep.getGroupId());
                pkg.setVersion(dep.getVersion());
                addToSha1ThreadsCollection(dep, pkg);
            }
            queueMissing(dep.getChildren());
        }
    }

    /**
     * Queues the lookup of pkg's sha1 into dep. pkg's resolved URL (a tarball or a registry
     * document) names the registry; without one the configured registry is asked.
     */
    public synchronized void addToSha1ThreadsCollection(DependencyInfo dep, NpmPackageJson pkg) {
        sha1Threads.add(() -> {
            String sha1 = fetchSha1(pkg);
            // Checked again when the job runs, so a value set after queueing, or by an earlier job
            // for the same dependency, is kept.
            if (StringUtils.isNotBlank(sha1) && StringUtils.isBlank(dep.getSha1())) {
                dep.setSha1(sha1);
            }
            return null;
        });
    }

    public void runSha1ThreadCollection() {
        List<Callable<Void>> jobs;
        synchronized (this) {
            // Copying and clearing under the lock lets other threads keep queueing. What they add
            // during this run waits for the next call.
            jobs = new ArrayList<>(sha1Threads);
            sha1Threads.clear();
        }
        if (jobs.isEmpty()) {
            return;
        }
        logger.debug("JsDownloader - fetching {} sha1 values", jobs.size());
        ExecutorService executor = Executors.newFixedThreadPool(THREADS);
        try {
            // invokeAll returns only once every job has finished. Each job turns its own lookup
            // errors into a missing value.
            executor.invokeAll(jobs);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. shutdownNow then interrupts the lookups still running,
            // leaving their dependencies without a sha1.
            Thread.currentThread().interrupt();
        } finally {
            executor.shutdownNow();
        }
    }

    private String fetchSha1(NpmPackageJson pkg) {
        String url = registryDocument(pkg);
        try {
            NpmApi api = read(url);
            NpmApiDist dist = api.getDist();
            // A version document carries dist at its top, but a full package document does not.
            // For the latter, the version is looked up in its versions map instead.
            if (dist == null || dist.getShasum() == null) {
                NpmApiVersion version = api.getVersions().get(pkg.getVersion());
                dist = version == null ? null : version.getDist();
            }
            return dist == null ? null : dist.getShasum();
        } catch (Exception e) {
            logger.debug("JsDownloader - failed to get the sha1 of {}@{} from {}: {}", pkg.getName(), pkg.getVersion(), url, e.getMessage());
            return null;
        }
    }

    /**
     * "https://r/a/-/a-1.0.0.tgz" gives "https://r/a/1.0.0"; no resolved URL gives "registry/a/1.0.0".
     */
    private String registryDocument(NpmPackageJson pkg) {
        String resolved = pkg.getResolved();
        if (StringUtils.isBlank(resolved)) {
            return StringUtils.appendIfMissing(registry(), "/") + pkg.getName() + "/" + pkg.getVersion();
        }
        if (resolved.contains("/-/")) {
            return StringUtils.substringBefore(resolved, "/-/") + "/" + pkg.getVersion();
        }
        // A resolved URL without "/-/" is taken as the document itself.
        return resolved;
    }

    private static String registry() {
        // The system property wins over the environment variable. A blank value falls back to the
        // default registry.
        String registry = System.getProperty("npm.registry", System.getenv("npm_config_registry"));
        return StringUtils.isBlank(registry) ? DEFAULT_REGISTRY : registry;
    }

    private NpmApi read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("Accept", "application/json");
        try (InputStream in = connection.getInputStream()) {
            return mapper.readValue(in, NpmApi.class);
        } finally {
            connection.disconnect();
        }
    }
}
