package via;

import java.net.URL;

/**
 * Stand-in: loads a script file into the script loader of a class hierarchy, which needs a
 * JavaScript front end for the build's WALA (not served); it always fails (README, "Files left out").
 */
public final class FileLinker {

    private FileLinker() {
    }

    /**
     * The class hierarchies of the build hold Java classes, and no script front end turns a file
     * into classes of their loaders, so this fails; the caller keeps the target it had.
     */
    public static void link(ClassRepository runtime, FileHandle handle, URL url) {
        // This throws on every call, so the runtime and handle are never read. Only the URL
        // appears in the message.
        throw new UnsupportedOperationException("no script loader to load " + url + " into");
    }
}
