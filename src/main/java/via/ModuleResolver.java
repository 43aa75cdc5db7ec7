/*
 * Resolves module requests through the module loader of a Closure compilation over every regular
 * file under the root, passing the filter along. The loader is built once in the constructor; a
 * null root leaves it null, and every resolve then returns null.
 */
package via;

import com.google.javascript.jscomp.deps.ModuleLoader;

import lombok.SneakyThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Resolves a module request to a file present under the root directory.
 */
public final class ModuleResolver extends PathResolver {

    private final ModuleLoader loader;

    public ModuleResolver(PathResolverConfig config) {
        super(config);
        this.loader = createLoader();
    }

    /**
     * SneakyThrows lets the IOException from walking the tree escape the constructor unchecked.
     */
    @SneakyThrows
    private ModuleLoader createLoader() {
        if (root == null) return null;
        ClosureCompiler config = new ClosureCompiler();
        try (Stream<Path> stream = Files.walk(root)) {
            config.compileFiles(stream
                    .filter(Files::isRegularFile)
                    .collect(Collectors.toList())
                    , root, filter);
            return config.compiler.getModuleLoader();
        }
    }

    @Override
    public final Path resolve(String request, Path source) {
        if (loader == null) return null;
        // A bare '.' or '..' gains a trailing slash before lookup, so both are resolved as
        // relative directory requests.
        if (request.equals(".")) {
            request = "./";
        } else if (request.equals("..")) {
            request = "../";
        }
        ModuleLoader.ModulePath path = loader.resolve(source.toString()).resolveJsModule(request, request, -1, -1);
        if (path == null) return null;
        return Paths.get(path.toString());
    }

}
