/*
 * Empty final class declaring no fields, methods or constructors.
 */
package via;

public final class ViaNamespace {}
