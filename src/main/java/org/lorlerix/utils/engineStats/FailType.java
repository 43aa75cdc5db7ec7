/*
 * The kind of an engine failure; ResolverFail is the only one.
 */
package org.lorlerix.utils.engineStats;

public enum FailType {
    ResolverFail
}
