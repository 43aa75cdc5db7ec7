package via;

/**
 * Extensions of the JavaScript module files a package can hold.
 */
public final class ModuleExtensions {
    /**
     * Listed without a leading dot.
     */
    public static final String[] extensions = {"js", "mjs", "cjs", "jsx", "ts", "tsx"};

    private ModuleExtensions() {
    }
}
