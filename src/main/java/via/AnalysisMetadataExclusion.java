/*
 * Gson exclusion strategy that omits fields declared on AnalysisMetadata whose names end in Start
 * or Counter; no class is ever skipped.
 */
package via;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import lorlerix.analysis.utils.AnalysisMetadata;

public final class AnalysisMetadataExclusion implements ExclusionStrategy {
    @Override
    public final boolean shouldSkipField(FieldAttributes f) {
        // Identity match, so fields declared in subclasses are still serialized.
        if (f.getDeclaringClass() == AnalysisMetadata.class) {
            if (f.getName().endsWith("Start")) return true;
            if (f.getName().endsWith("Counter")) return true;
        }
        return false;
    }

    @Override
    public final boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
