/*
 * Produces random alphanumeric strings of a requested length through commons-lang.
 */
package org.lorlerix.utils.files;

import org.apache.commons.lang3.RandomStringUtils;

public class UniqueNamesGenerator {

    private UniqueNamesGenerator() {
    }

    public static String createUniqueString(int length) {
        return RandomStringUtils.randomAlphanumeric(length);
    }
}
