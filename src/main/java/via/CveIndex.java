/*
 * Holds a mutable map from a name to the set of CVE records for it; create returns an empty index.
 */
package via;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lorlerix.via.api.vulnerability.mapping.CVE;

public class CveIndex {
    public Map<String, Set<CVE>> cvesByName = new HashMap<>();

    public static CveIndex create() {
        return new CveIndex();
    }
}
