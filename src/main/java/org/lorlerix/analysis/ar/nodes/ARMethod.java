/*
 * Method or function node of the abstract representation, holding parameter names, varargs and
 * kwargs names, a return type and static and constructor flags, with a factory and visitor
 * dispatch.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.Collections;
import java.util.List;

public class ARMethod extends ARType {

    private List<String> parameters = Collections.emptyList();

    private boolean isConstructor = false;
    private boolean isStatic = false;

    private String varargs;
    private String kwargs;

    TypeIdentifier returnType;

    public ARMethod() {
    }

    /**
     * Sets only the name, parameters and control-flow list; both flags stay false.
     */
    public static ARMethod create(final String name, final List<String> parameters, final List<AbstractRepresentationNode> cfg) {
        final ARMethod method = new ARMethod();
        method.name = name;
        method.parameters = parameters;
        method.cfg = cfg;
        return method;
    }

    public TypeIdentifier getReturnType() {
        return returnType;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public List<String> getParameters() {
        return parameters;
    }

    public boolean isConstructor() {
        return isConstructor;
    }

    public void setConstructor(final boolean constructor) {
        isConstructor = constructor;
    }

    public boolean isClassMethod() {
        return getParent() instanceof ARClass;
    }

    public String getVarargs() {
        return varargs;
    }

    public String getKwargs() {
        return kwargs;
    }

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    /**
     * True only for a non-static method whose parent is a class, so free functions and static
     * methods give false.
     */
    @Override
    public boolean isInstanceMethod() {
        return !isStatic && isClassMethod();
    }
}
