package via;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import lorlerix.analysis.vulnerabilities.JavaScript.roughDotGraphGenerator.JSRoughFileGraphBuilder;

/**
 * Gson type of the missing imports file the JS dot generator writes.
 */
public final class MissingImportTypeToken extends TypeToken<List<JSRoughFileGraphBuilder.MissingImport>> {
}
