/*
 * Empty public class with no fields or methods.
 */
package via;

public class Placeholder {
}
