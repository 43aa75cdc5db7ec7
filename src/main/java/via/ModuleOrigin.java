/*
 * Turns a WALA module into a CodeSource whose location is the module's file URL and which has no
 * certificates.
 */
package via;

import java.io.File;
import java.net.MalformedURLException;
import java.security.CodeSource;
import java.security.cert.Certificate;

import com.ibm.wala.classLoader.DirectoryTreeModule;
import com.ibm.wala.classLoader.FileModule;
import com.ibm.wala.classLoader.JarFileModule;
import com.ibm.wala.classLoader.Module;

/**
 * The jar or directory a class was read from; its location is a file URL.
 */
public final class ModuleOrigin {

    public final CodeSource module;

    ModuleOrigin(Module container) {
        // Jar and file modules give their absolute path and a directory tree gives its path; any
        // other module falls back to its string form.
        String path = container instanceof JarFileModule ? ((JarFileModule) container).getAbsolutePath()
                : container instanceof FileModule ? ((FileModule) container).getAbsolutePath()
                : container instanceof DirectoryTreeModule ? ((DirectoryTreeModule) container).getPath()
                : String.valueOf(container);
        try {
            this.module = new CodeSource(new File(path).toURI().toURL(), (Certificate[]) null);
        } catch (MalformedURLException e) {
            // A path that can't form a URL surfaces as an IllegalArgumentException with the
            // original cause attached.
            throw new IllegalArgumentException("Bad module location " + path, e);
        }
    }
}
