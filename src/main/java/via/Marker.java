/*
 * Empty interface with no members, used as a type tag.
 */
package via;

public interface Marker {
}
