/*
 * Decides inclusion and exclusion of class names by looking each one up in the class repository
 * under the application loader. A found class is only used when the loader predicate accepts its
 * name or the framework-class test passes; otherwise it is treated as not found and a message is
 * logged. A class is pure when it is found, has no dependents and every route target is
 * primordial, and a pure class is neither included nor excluded. Other classes are included when
 * missing or when the class or a superclass is an interface, and excluded when missing or
 * concrete.
 */
package via;

import java.util.function.Predicate;

import lorlerix.analysis.utils.ViaLogger;

public final class ApplicationClassFilter implements StringPredicates {

    private final ClassRepository hierarchy;
    private final Predicate<String> loaderPredicate;

    public ApplicationClassFilter(ClassRepository hierarchy, Predicate<String> predicate) {
        this.hierarchy = hierarchy;
        this.loaderPredicate = predicate;
    }

    private static boolean allPrimordial(SourceNode node) {
        return node.getRouteTargets().stream().allMatch(CallGraphExporter::isPrimordialClass);
    }

    private static boolean hasDependents(SourceNode node) {
        return !node.getDependents().isEmpty();
    }

    // A class counts as a framework class when the framework loader's name contains it.
    private static boolean isFrameworkClass(SourceNode node) {
        String className = node.getClassName().toString();
        return LoaderRef.APPLICATION.toString().contains(className);
    }

    /**
     * True when the node or any class up its superclass chain is an interface; the recursion stops
     * at the first null superclass.
     */
    private boolean hasFrameworkAncestor(SourceNode node) {
        if (node.isInterface()) {
            return true;
        }
        return node.getSuperclass() != null && hasFrameworkAncestor(node.getSuperclass());
    }

    @Override
    public final boolean isIncluded(String className) {
        if (!isPureApplicationClass(className)) {
            // A non-pure name is looked up a second time here, so a rejected name is logged once
            // more.
            SourceNode node = loadClass(className);
            return node == null || hasFrameworkAncestor(node);
        }
        return false;
    }

    /**
     * Returns null both when the repository has no such class and when isAcceptedClass rejects it,
     * so callers cannot tell the two cases apart.
     */
    private SourceNode loadClass(String className) {
        SourceNode node = hierarchy.lookupClass(TypeReferences.of(LoaderRef.APPLICATION, TypeNames.of(className)));
        if (node != null && isAcceptedClass(className, node)) {
            return node;
        }
        return null;
    }

    private boolean isAcceptedClass(String className, SourceNode node) {
        boolean accepted = loaderPredicate.test(className) || isFrameworkClass(node);
        logNonLoaderClass(className, accepted);
        return accepted;
    }

    private static void logNonLoaderClass(String className, boolean accepted) {
        if (!accepted) {
            ViaLogger.getInstance().log("Application class" + className + " is not loaded by application loader and is not a framework class.");
        }
    }

    private boolean isPureApplicationClass(String className) {
        SourceNode node = loadClass(className);
        return node != null && !hasDependents(node) && allPrimordial(node);
    }

    // Excludes classes that are not pure application classes and are either concrete or cannot be loaded.
    @Override
    public final boolean isExcluded(String className) {
        if (!isPureApplicationClass(className)) {
            SourceNode klass = loadClass(className);
            if (klass == null) {
                ViaLogger.getInstance().log("Failed to load application class " + className + " from class hierarchy. Treating as concrete class.");
            }
            // A missing class counts as concrete and is excluded; a found interface or abstract
            // class is kept.
            return klass == null || !klass.isInterface() && !klass.isAbstract();
        }
        return false;
    }
}
