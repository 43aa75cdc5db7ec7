package via;

/**
 * A field (a property of a JavaScript object) that code names, with the place it is named at.
 */
public final class FieldReference {
    public final String name;
    public final SourceLocation location;

    /**
     * Both values are stored as given, and neither is checked for null.
     */
    public FieldReference(String name, SourceLocation location) {
        this.name = name;
        this.location = location;
    }
}
