package via;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARType;

/**
 * Where a vulnerable element is, and whether a type of the analysis is it. While an element is
 * located in its library it collects the file, member and module found; for the precise analysis
 * it is built from the located element (file, function and the "###"-joined member path, innermost
 * first) and matches the function of that name in that file and enclosing types.
 */
public final class MatchCriteria {
    private static final String MEMBER_DELIMITER = "###";

    public String filePath;
    public boolean hasFilePath;
    public String memberName;
    public boolean hasMemberName;
    public String tag;
    public String comment;
    public boolean suppressed;
    public boolean reviewed;

    public boolean hasFile;
    public boolean hasType;
    public String typeName;
    public String functionName;
    private DefaultTargetMatcher matcher;

    public MatchCriteria() {
    }

    /**
     * Example: function "f" and differentiator "Inner###Outer" give the path [f, Inner, Outer].
     * That makes functionName "f" and typeName "Outer.Inner", because the member path lists
     * innermost first.
     */
    public MatchCriteria(String resource, String function, String differentiator, DefaultTargetMatcher matcher) {
        this.filePath = resource;
        this.hasFile = StringUtils.isNotBlank(resource);
        this.matcher = matcher;
        List<String> path = new ArrayList<>();
        if (StringUtils.isNotBlank(differentiator)) {
            for (String segment : differentiator.split(MEMBER_DELIMITER)) {
                // Blank segments are dropped, such as those from a leading or doubled delimiter.
                if (StringUtils.isNotBlank(segment)) {
                    path.add(segment);
                }
            }
        }
        if (StringUtils.isNotBlank(function)) {
            // The function goes ahead of the member path. Without a function, the first member
            // segment becomes the function name.
            path.add(0, function);
        }
        if (!path.isEmpty()) {
            this.functionName = path.get(0);
            List<String> types = new ArrayList<>(path.subList(1, path.size()));
            Collections.reverse(types);
            this.hasType = !types.isEmpty();
            this.typeName = hasType ? String.join(".", types) : null;
        }
    }

    /**
     * True when the type is the function named here, inside the named enclosing types, in the
     * named file.
     */
    public boolean matches(ARType type) {
        // A file node never matches, even when it has the function's name.
        if (functionName == null || type == null || type instanceof ARFile || !functionName.equals(type.getName())) {
            return false;
        }
        if (hasType) {
            List<String> enclosing = new ArrayList<>();
            ARType parent = type.getParent();
            // Enclosing names are gathered outermost first, up to the file, so they read like
            // typeName.
            while (parent != null && !(parent instanceof ARFile)) {
                enclosing.add(0, parent.getName());
                parent = parent.getParent();
            }
            if (!typeName.equals(String.join(".", enclosing))) {
                return false;
            }
        }
        if (hasFile) {
            String file;
            try {
                file = type.getFilepath();
            } catch (RuntimeException e) {
                // A type whose path cannot be read does not match.
                return false;
            }
            return matcher.matchesFile(filePath, file);
        }
        return true;
    }
}
