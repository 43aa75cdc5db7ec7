/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package via;

public class BaseMarker {}
