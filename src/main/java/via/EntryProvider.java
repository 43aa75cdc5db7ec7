package via;

import java.util.Map;
import java.util.Set;

import org.lorlerix.agent.via.api.InvocationType;

/**
 * Finds which entry points reach vulnerable code and describes what it finds: each entry's callees
 * and its invocation type.
 */
public interface EntryProvider {

    /**
     * Return a mapping of all the application entries to their invocation type.
     */
    Map<String, InvocationType> getInvocationTypes();

    /**
     * Return a map from application/library entries to the callees recorded for them.
     */
    Map<String, Set<String>> getEntries();

    /**
     * Determine the application entry points that invoke vulnerable APIs directly or transitively. Each entry
     * point can be mapped to its callees by performing a lookup in the result of
     * {@link #getEntries()}.
     *
     * @param appName              The name of the application being scanned
     * @param vulnerableClasses    The list of vulnerable classes found in this application dependency
     * @param filePath             The root directory containing the dot-graphs
     * @param dotFileEntryGetter   The {@link DotGraphCache} object providing the graphs
     * @param fileOrganizer        Finds the dot-files that contain a given name
     * @return The names of the entry points found.
     */
    Set<String> getVulnerableEntries(String appName, Set<String> vulnerableClasses, String filePath,
                                     DotGraphCache dotFileEntryGetter, DependencyGraph fileOrganizer);
}
