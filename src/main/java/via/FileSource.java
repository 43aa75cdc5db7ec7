package via;

import java.io.File;
import java.util.List;

/**
 * Supplies a list of files; ResourceExtractor2 implements it.
 */
public interface FileSource {

    List<File> getFiles();
}
