package org.lorlerix.analysis.ar.nodes;

import java.util.ArrayList;

/**
 * The call a file makes, after its own statements, to the functions bound to its identifier; the
 * analysis binds that identifier to the functions it takes as entry points.
 */
public class FileFunctionsInvocation extends MethodInvocation {

    private FileFunctionsInvocation(Identifier identifier) {
        // The call has no arguments.
        super(identifier, new ArrayList<>());
    }

    public static FileFunctionsInvocation createFileFunctionsInvocationWithIdentifier(ARFile file) {
        // A fresh name from the file, so the identifier cannot clash with the file's own names.
        Identifier identifier = new Identifier(file.createNewVarWithUniqueName().getName());
        identifier.setParent(file);
        FileFunctionsInvocation invocation = new FileFunctionsInvocation(identifier);
        invocation.setParent(file);
        return invocation;
    }

    public Identifier getIdentifier() {
        // The cast holds while target is the Identifier passed to super.
        return (Identifier) target;
    }
}
