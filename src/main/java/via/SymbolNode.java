/*
 * A call site carrying a name and a raw string whose normalized form is computed on first request
 * and then cached.
 */
package via;

import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

/**
 * A named symbol whose value is normalized lazily from its raw text.
 */
public class SymbolNode extends CallSite {
    String name;
    private String rawValue;
    /**
     * The memoized supplier reads rawValue when it is first called, not when the field initializer
     * runs, so it sees the value set in the constructor. Null or empty raw text is returned
     * unchanged; only non-empty text goes through DependencyHashes.normalize, and only once.
     */
    private Supplier<String> lazyValue = Suppliers.memoize(() -> {
        if (!Strings.isNullOrEmpty(rawValue))
            return DependencyHashes.normalize(rawValue);
        else
            return rawValue;
    });

    /**
     * Package-private; it leaves name and rawValue null, so getValue returns null.
     */
    SymbolNode() {
    }

    public SymbolNode(String name, String rawValue) {
        this();
        this.name = name;
        this.rawValue = rawValue;
    }

    @Override
    public <T, R> T accept(TypeVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public Collection<Expression> getChildren() {
        return Collections.emptySet();
    }

    public final String getValue() {
        return lazyValue.get();
    }
}
