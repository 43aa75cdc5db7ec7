/*
 * Approximate text matching by Levenshtein distance divided by text length. matchesChunked
 * compares the source with consecutive target-sized windows. matchesMultiline matches the shorter
 * text's lines, in order, against the longer text's lines, ignoring whitespace.
 */
package via;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.similarity.LevenshteinDistance;

public final class FuzzyMatcher {
    // Edit distance relative to the length of the given text
    public static double hitRatio(String text, Integer result) {
        // A distance of 1 on a 10-character text gives 0.1.
        return new Double(result.intValue()) / new Double(text.length());
    }

    /**
     * The windows do not overlap. For src "abcd" and target "xxabcdyy", the windows are "xxab" and
     * "cdyy", so no match is found even though the target contains src. Both ratios must be at
     * most 0.10: a 10-character src allows a distance of 1, and any src shorter than 10 characters
     * needs an exact window. An empty src, or one longer than target, gives false.
     */
    public static boolean matchesChunked(String src, String target, LevenshteinDistance distance) {
        boolean matches = false;
        if (!src.isEmpty() && src.length() <= target.length()) {
            int chunkSize = src.length();
            int from = 0;
            // The loop runs while from < target.length(), so the final window ending exactly at
            // target's end is compared too, including when src and target have equal length.
            for(int to = chunkSize; from < target.length(); to = Math.min(to + chunkSize, target.length())) {
                String chunk = target.substring(from, to);
                Integer result = distance.apply(src, chunk);
                matches = hitRatio(src, result) <= 0.10 &&
                        hitRatio(chunk, result) <= 0.10;
                if (matches) {
                    break;
                }
                from = to;
            }
        }
        return matches;
    }

    public static boolean matchesMultiline(String overriddenCode, String overridingCode, LevenshteinDistance distance) {
        boolean result = false;
        // Fails when overridingCode is under 80% of overriddenCode's length: 100 against 79 gives
        // false. After this check, the shorter text becomes toFind.
        if((0.8 * overriddenCode.length())>overridingCode.length()) return result;
        String target = overriddenCode, toFind = overridingCode;
        if(overriddenCode.length()<overridingCode.length()){
            target = overridingCode;
            toFind = overriddenCode;
        }
        int in = 0;
        String[] toFindLines = toFind.split("\n");
        String[] targetLines;
        int targetLinePos = 0;
        int providedLinesCount = 0;
        for(String aToFindLine: toFindLines) {
            // Removes CR, LF, tab and space characters before comparing.
            aToFindLine = aToFindLine.replaceAll("\r|\n|\t| ", "");
            targetLines = target.split("\n");
            // Only lines longer than 5 characters after stripping count toward the total or can
            // match.
            if (StringUtils.isNotBlank(aToFindLine) && aToFindLine.length()>5) {
                providedLinesCount++;
                // The search resumes after the last matched target line, so matches must appear in
                // the same order. A line with no match leaves the position unchanged.
                for (int i = targetLinePos; i < targetLines.length; i++) {
                    String aLine = targetLines[i];
                    if (StringUtils.isNotBlank(aLine)) {
                        aLine = aLine.replaceAll("\r|\n|\t| ", "");
                        Integer resultOut = distance.apply(aToFindLine, aLine);
                        if ((hitRatio(aToFindLine, resultOut) <= 0.5 &&
                                hitRatio(aLine, resultOut) <= 0.5)) {
                            in++;
                            targetLinePos = i + 1;
                            break;
                        }
                    }
                }
            }
        }
        // Needs strictly more than half: 4 counted lines need 3 matches. With no counted lines the
        // result is false.
        if(in>((double)providedLinesCount*0.5)){
            result=true;
        }
        return result;
    }
}
