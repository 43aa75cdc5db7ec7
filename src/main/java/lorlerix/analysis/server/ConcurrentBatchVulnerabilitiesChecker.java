/*
 * Flattens a project's dependency tree into a pre-ordered list and cuts it into batches of
 * batchSize. Each batch goes to a fixed pool of four threads as a one-project request. Results are
 * awaited in submit order and merged into one SHA-1 to vulnerabilities map. The first failing
 * batch in that order aborts the whole check with an IllegalStateException, and the pool is always
 * shut down.
 */
package lorlerix.analysis.server;

import org.lorlerix.agent.api.dispatch.CheckVulnerabilitiesResult;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.VulnerabilityInfo;
import org.lorlerix.agent.client.LorlerixService;
import org.lorlerix.agent.client.WssServiceException;
import org.lorlerix.agent.utils.DependencyInfoUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Supplier;

/**
 * Checks a project's libraries for vulnerabilities in batches: the tree is flattened, each batch
 * of libraries goes in its own request on its own service, a few at a time, and the answers are
 * merged by SHA-1.
 */
public class ConcurrentBatchVulnerabilitiesChecker {

    /**
     * At most four batch requests run at once; further batches wait in the pool's queue.
     */
    private static final int THREADS = 4;

    /**
     * Queried once per batch, so each batch request gets its own service instance from this
     * supplier.
     */
    private final Supplier<LorlerixService> serviceSupplier;
    private final String apiKey;
    private final String userKey;

    public ConcurrentBatchVulnerabilitiesChecker(Supplier<LorlerixService> serviceSupplier, String apiKey, String userKey) {
        this.serviceSupplier = serviceSupplier;
        this.apiKey = apiKey;
        this.userKey = userKey;
    }

    /**
     * @throws IllegalStateException when a batch fails, with the server's message
     */
    public CheckVulnerabilitiesResult check(AgentProjectInfo project, int batchSize) {
        // An empty dependency tree submits no batch and returns an empty map.
        List<DependencyInfo> libraries = new ArrayList<>();
        // Each dependency is cloned with DependencyInfoUtils.shallowPartialClone before its
        // children are visited, so the list is in pre-order.
        flatten(project.getDependencies(), libraries);
        List<Future<CheckVulnerabilitiesResult>> answers = new ArrayList<>();
        ExecutorService executor = Executors.newFixedThreadPool(THREADS);
        try {
            // Batches are consecutive slices; for example, 10 libraries with batchSize 4 give
            // [0,4), [4,8) and [8,10). batchSize must be positive for start to advance.
            for (int start = 0; start < libraries.size(); start += batchSize) {
                // subList is a view of libraries, which is not modified after flattening;
                // checkBatch copies it into its own list.
                List<DependencyInfo> batch = libraries.subList(start, Math.min(start + batchSize, libraries.size()));
                answers.add(executor.submit(() -> checkBatch(project, batch)));
            }
            Map<String, Collection<VulnerabilityInfo>> merged = new LinkedHashMap<>();
            // Waits in submit order, so the first batch in that order that failed is the one
            // reported. A SHA-1 returned by several batches has its vulnerabilities unioned in a
            // HashSet, and LinkedHashMap keeps first-seen order.
            for (Future<CheckVulnerabilitiesResult> answer : answers) {
                answer.get().getSha1ToVulnerabilitiesMap().forEach((sha1, vulnerabilities) ->
                        merged.computeIfAbsent(sha1, key -> new HashSet<>()).addAll(vulnerabilities));
            }
            CheckVulnerabilitiesResult result = new CheckVulnerabilitiesResult();
            result.setSha1ToVulnerabilitiesMap(merged);
            return result;
        } catch (ExecutionException e) {
            // Unwraps the batch's own exception so the caller sees the service's message, for
            // example from a WssServiceException.
            throw new IllegalStateException(e.getCause().getMessage(), e.getCause());
        } catch (InterruptedException e) {
            // Restores the interrupt status that the throwing get cleared.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Vulnerabilities check interrupted", e);
        } finally {
            // Interrupts batches still running after an earlier failure; after a success every
            // future is already done.
            executor.shutdownNow();
        }
    }

    /**
     * Sends a one-project request that carries the original project's coordinates and only this
     * batch's libraries; it runs on pool threads, up to four at a time.
     */
    private CheckVulnerabilitiesResult checkBatch(AgentProjectInfo project, List<DependencyInfo> batch) throws WssServiceException {
        FSAgentServer.printCheckVulRequestBatchToFile(batch);
        AgentProjectInfo batchProject = new AgentProjectInfo();
        batchProject.setCoordinates(project.getCoordinates());
        batchProject.setDependencies(new ArrayList<>(batch));
        List<AgentProjectInfo> projects = new ArrayList<>();
        projects.add(batchProject);
        return serviceSupplier.get().checkVulnerabilities(apiKey, userKey, projects);
    }

    /**
     * Recursion depth equals the depth of the dependency tree.
     */
    private static void flatten(Collection<DependencyInfo> dependencies, List<DependencyInfo> libraries) {
        for (DependencyInfo dependency : dependencies) {
            libraries.add(DependencyInfoUtils.shallowPartialClone(dependency));
            flatten(dependency.getChildren(), libraries);
        }
    }
}
