/*
 * Finds a class by name in a repository, resolved under the application loader.
 */
package via;

public final class ArtifactLookup {

    public static SourceNode findArtifact(ClassRepository repository, String className) {
        SourceNode cls = repository.findClass(TypeReferences.of(LoaderRef.APPLICATION, TypeNames.fromString(className)));
        return cls;
    }

}
