package org.lorlerix.utils;

import java.util.List;
import java.util.stream.Collectors;

public class WssStringUtils {

    private WssStringUtils() {
    }

    /**
     * Index of the first letter of the line, or -1 when it has none.
     */
    public static int firstLetterPositionOf(String line) {
        // A null line throws NullPointerException. Example: "  -- abc" gives 5.
        for (int i = 0; i < line.length(); i++) {
            if (Character.isLetter(line.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The values that match one of the include expressions and none of the exclude expressions.
     */
    public static List<String> getMatchingList(List<String> values, List<String> includesRegex, List<String> excludesRegex) {
        // String.matches must match the whole value. An empty include list keeps nothing, and
        // input order is kept.
        return values.stream()
                .filter(value -> includesRegex.stream().anyMatch(value::matches))
                .filter(value -> excludesRegex.stream().noneMatch(value::matches))
                .collect(Collectors.toList());
    }
}
