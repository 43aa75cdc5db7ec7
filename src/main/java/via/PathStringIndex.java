/*
 * Maps each path to a set of distinct strings via a multimap.
 */
package via;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.nio.file.Path;

public final class PathStringIndex {
    public Multimap<Path, String> pathStrings = HashMultimap.create();

}
