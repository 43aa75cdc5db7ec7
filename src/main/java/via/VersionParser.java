/*
 * Parses version strings with regular expressions. The constructor accepts only digits and dots
 * and keeps the major number, and matchVersionPart returns one numbered group of a full match.
 */
package via;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VersionParser {
    public Integer major;

    public VersionParser(String versionString) {
        // a core version in major.minor.patch format; anything after the patch number is ignored
        if (!versionString.matches("[0-9.]+")) {
            throw new IllegalArgumentException(
                    "Version must be of the format major.minor.patch, given " + versionString
            );
        }

        this.major = VersionParser.matchVersionPart(
                versionString, "^(\\d+)(\\.(\\d+)(\\.(\\d+).*)?)?$", VersionComponent.MAJOR
        );
        VersionParser.matchVersionPart(
                versionString, "^(\\d+)(\\.(\\d+)(\\.(\\d+).*)?)?$", VersionComponent.MINOR
        );
        VersionParser.matchVersionPart(
                versionString, "^(\\d+)(\\.(\\d+)(\\.(\\d+).*)?)?$", VersionComponent.PATCH
        );
    }

    static Integer matchVersionPart(
            final String versionString,
            final String regex,
            final VersionComponent component
    ) {
        final Matcher matcher = Pattern.compile(regex).matcher(versionString);

        if (matcher.matches()) {
            // optional parts such as minor or patch may be absent
            final String group = matcher.group(component.groupIndex);
            // Returns null when the string does not fully match or the group is absent, as with
            // the minor of "7". A digit run too large for int makes parseInt throw
            // NumberFormatException.
            return group != null ? Integer.valueOf(Integer.parseInt(group)) : null;
        }
        return null;
    }

}
