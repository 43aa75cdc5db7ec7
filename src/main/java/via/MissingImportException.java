/*
 * Carries the imports a file graph build could not resolve as an unchecked exception; the message
 * gives only their count, for example "Missing imports: 3", and the static getter returns the very
 * list the constructor was given.
 */
package via;

import java.util.List;

import lorlerix.analysis.vulnerabilities.JavaScript.roughDotGraphGenerator.JSRoughFileGraphBuilder;

/**
 * Imports the file graph generator could not resolve to a file.
 */
public final class MissingImportException extends RuntimeException {

    private final transient List<JSRoughFileGraphBuilder.MissingImport> missingImports;

    public MissingImportException(List<JSRoughFileGraphBuilder.MissingImport> missingImports) {
        super("Missing imports: " + missingImports.size());
        this.missingImports = missingImports;
    }

    public static List<JSRoughFileGraphBuilder.MissingImport> getMissingImports(MissingImportException e) {
        return e.missingImports;
    }
}
