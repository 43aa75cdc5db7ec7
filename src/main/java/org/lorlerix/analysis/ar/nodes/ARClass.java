/*
 * Class node of the abstract representation, read with Gson, that adds superclass expressions and
 * a set of resolved superclasses to the base type. expandSuperclasses fills that set and refuses
 * any class that would form a cycle. Name lookup, the hierarchy walk and the cycle check all walk
 * that set upward, so they see inherited classes only after expandSuperclasses has run.
 */
package org.lorlerix.analysis.ar.nodes;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ARClass extends ARType {

    @SerializedName("superclass_expressions")
    private List<AbstractRepresentationNode> superclassExpressions;

    @SerializedName("is_interface")
    private boolean isInterface;

    /**
     * Resolved direct superclasses, filled only by expandSuperclasses; at the time of adding it
     * never takes this class or a class that already has this one above it.
     */
    private Set<ARClass> processedSuperclasses = new HashSet<>();

    /**
     * Goes one level up: returns the union of the direct resolved superclasses of every class in
     * the given set.
     */
    private static Set<ARClass> getProcessedSuperclasses(final Set<ARClass> collection) {
        return collection.stream().map(ARClass::getProcessedSuperclasses).flatMap(Collection::stream).collect(Collectors.toSet());
    }

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R r) {
        return visitor.visit(this, r);
    }

    /**
     * @return the constructors among the direct subtypes of this class
     */
    public Set<ARMethod> getConstructors() {
        // Keeps only direct subtypes that are ARMethod nodes flagged as constructors.
        return super.getDirectSubtypes().stream()
                .filter(type -> {
                    if (type instanceof ARMethod) {
                        final ARMethod ARMethod = (ARMethod) type;
                        if (ARMethod.isConstructor()) {
                            return true;
                        }
                    }
                    return false;
                })
                .map(type -> (ARMethod) type)
                .collect(Collectors.toSet());
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        final ArrayList<AbstractRepresentationNode> allChildren = Lists.newArrayList(super.getChildren());
        if (superclassExpressions != null) {
            allChildren.addAll(superclassExpressions);
        }
        return allChildren;
    }

    @Override
    public Set<ARType> getAccessibleTypes(String name) {
        Set<ARType> directSubtypes;
        // Own members shadow inherited ones. A name found among the direct subtypes returns those
        // alone; otherwise each resolved superclass is searched recursively and the results are
        // merged, giving an empty set when none has the name.
        if (!(directSubtypes = getDirectSubtypes(name)).isEmpty()) {
            return directSubtypes;
        }
        else {
            return getProcessedSuperclasses().stream().map(arc -> arc.getAccessibleTypes(name)).flatMap(Collection::stream).collect(Collectors.toSet());
        }
    }

    public Set<ARClass> getProcessedSuperclasses() {
        return new HashSet<>(this.processedSuperclasses);
    }

    public Set<ARClass> getProcessedSuperclassHierarchy() {
        final HashSet<ARClass> allSuperclasses = new HashSet<>(this.processedSuperclasses);
        Set<ARClass> superclassesToExpand = getProcessedSuperclasses(this.processedSuperclasses);

        // Expands level by level and stops once a level adds nothing new. For C extending B
        // extending A, it starts with {B}, adds {A}, then gets an empty level and returns {B, A}.
        boolean newClassesDetected = allSuperclasses.addAll(superclassesToExpand);
        while (newClassesDetected) {
            superclassesToExpand = getProcessedSuperclasses(superclassesToExpand);
            newClassesDetected = allSuperclasses.addAll(superclassesToExpand);
        }

        return allSuperclasses;
    }

    public List<AbstractRepresentationNode> getSuperClassExpressions() {
        final List<AbstractRepresentationNode> representationNodes = new LinkedList<>();
        if(this.superclassExpressions != null){
            representationNodes.addAll(this.superclassExpressions);
        }
        return representationNodes;
    }

    public void expandSuperclasses(final Set<ARClass> classes){
        for (ARClass aClass : classes) {
            // Skipping this class, and any class that already has this one as a superclass, keeps
            // the graph acyclic, which getAllSuperclasses relies on to end its recursion.
            if (!isSubclass(aClass) && !aClass.equals(this)) {
                this.processedSuperclasses.add(aClass);
            }
        }
    }

    private boolean isSubclass(final ARClass aClass) {
        return aClass.getAllSuperclasses().contains(this);
    }

    /**
     * Builds the recursive transitive closure of resolved superclasses, used here only by the
     * cycle check in isSubclass.
     */
    private Set<ARClass> getAllSuperclasses(){
        final HashSet<ARClass> allSuperclasses = new HashSet<>();
        for (ARClass processedSuperclass : getProcessedSuperclasses()) {
            allSuperclasses.add(processedSuperclass);
            allSuperclasses.addAll(processedSuperclass.getAllSuperclasses());
        }
        return allSuperclasses;
    }

    public boolean isInterface() {
        return isInterface;
    }
}
