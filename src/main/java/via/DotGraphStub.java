/*
 * Declares an empty public class with no members or behaviour.
 */
package via;

public class DotGraphStub {}
