package via;

import com.ibm.wala.ipa.callgraph.AnalysisOptions.ReflectionOptions;

/**
 * How far reflective calls are followed when a call graph is built.
 */
public enum Sensitivity {
    /**
     * Each constant carries the WALA reflection option used when building.
     */
    NONE(ReflectionOptions.NONE), FULL(ReflectionOptions.FULL);

    final ReflectionOptions reflection;

    Sensitivity(ReflectionOptions reflection) {
        this.reflection = reflection;
    }
}
