/*
 * Serializable character source over a copied input string, with position, limit and a mark that
 * starts at -1.
 */
package via;

import java.io.Serializable;

final class Source2 implements Serializable {

    final char[] chars;
    int position;
    int limit;
    byte[] buffer;
    Token2[] tokens;
    int mark;

    Source2(String input) {

        this.mark = -1;
        this.chars = input.toCharArray();
    }
}
