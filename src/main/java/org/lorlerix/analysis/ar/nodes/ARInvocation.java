package org.lorlerix.analysis.ar.nodes;

/**
 * A node that transfers control to other types: a call or an import.
 */
public abstract class ARInvocation extends AbstractRepresentationNode {
}
