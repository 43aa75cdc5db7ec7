/*
 * Turns Ant-style patterns into JDK "regex:" syntax, which getPathMatcher compiles on the default
 * file system into a matcher of whole path strings.
 */
package org.lorlerix.utils.files.patterns;

import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;

/**
 * Ant-style patterns ("**" for any folders, "*" within a name, "?" one character) as path
 * matchers.
 */
public class PathMatcherUtils {

    private PathMatcherUtils() {
    }

    /**
     * The pattern as a "regex:" matcher syntax, e.g. "**&#47;manifest.json" matches
     * "manifest.json" and "a/b/manifest.json".
     */
    public static String convertAntToPattern(String antPattern, boolean caseSensitive) {
        // Case-insensitive patterns get the inline (?i) flag, so "*.JSON" also matches "a.json".
        StringBuilder regex = new StringBuilder(caseSensitive ? "" : "(?i)");
        String pattern = antPattern.replace('\\', '/');
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*' && pattern.startsWith("**/", i)) {
                regex.append("(?:.*/)?");
                i += 2;
            } else if (c == '*' && pattern.startsWith("**", i)) {
                // A "**" that is not followed by a slash, for example at the end of a pattern,
                // crosses folders.
                regex.append(".*");
                i++;
            } else if (c == '*') {
                regex.append("[^/]*");
            } else if (c == '?') {
                regex.append("[^/]");
            } else if ("\\.[]{}()+-^$|".indexOf(c) >= 0) {
                // Escaping keeps the "." in "pom.xml" literal.
                regex.append('\\').append(c);
            } else {
                regex.append(c);
            }
        }
        return "regex:" + regex;
    }

    public static PathMatcher getPathMatcher(String pattern) {
        return FileSystems.getDefault().getPathMatcher(pattern);
    }
}
