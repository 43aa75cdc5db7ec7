/*
 * Immutable pair of a node signature and its owning dll name.
 */
package via;

final class DllReference {
    final String name;
    final String dll;

    public DllReference(String name, String dll) {
        this.name = name;
        this.dll = dll;
    }
}
