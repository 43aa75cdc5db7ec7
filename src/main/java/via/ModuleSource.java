package via;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The code of a module as the engine parses it: wrapped as Node.js loads a CommonJS module.
 */
public final class ModuleSource {
    public final String name;
    private final String code;

    ModuleSource(String name, String code) {
        this.name = name;
        this.code = code;
    }

    /**
     * Each call returns a new stream over the UTF-8 bytes of the code, so the module can be read
     * more than once.
     */
    public InputStream openStream() {
        return new ByteArrayInputStream(code.getBytes(StandardCharsets.UTF_8));
    }
}
