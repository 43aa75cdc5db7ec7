package via;

import com.ibm.wala.core.util.strings.Atom;
import com.ibm.wala.types.ClassLoaderReference;

/**
 * The loaders of a class hierarchy that loads scripts.
 */
public enum ReferenceKind {

    /**
     * The loader of the script files, whose functions are its classes.
     */
    FILE(new ClassLoaderReference(Atom.findOrCreateUnicodeAtom("JavaScriptLoader"),
            Atom.findOrCreateUnicodeAtom("JavaScript"), null));

    /**
     * The FILE loader is named JavaScriptLoader, for the JavaScript language, with no parent
     * loader.
     */
    public final ClassLoaderReference reference;

    ReferenceKind(ClassLoaderReference reference) {
        this.reference = reference;
    }
}
