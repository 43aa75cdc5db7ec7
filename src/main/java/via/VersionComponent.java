/*
 * Maps each version part to its capture group in the version patterns: 1, 3 and 5.
 */
package via;

public enum VersionComponent {
    MAJOR(1), MINOR(3), PATCH(5);

    final int groupIndex;

    VersionComponent(int groupIndex) {
        this.groupIndex = groupIndex;
    }
}
