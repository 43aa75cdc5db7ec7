package via;

import java.io.Serializable;
import java.io.UTFDataFormatException;

/**
 * Raw implementation of an interned type.
 */
public final class TypeKeyData implements Serializable {

    public final TypeName outer;
    public final TypeName simple;
    final int flags;

    private TypeKeyData(TypeName outer, TypeName simple, int flags) {
        this.outer =outer;
        this.simple =simple;
        this.flags = flags;
    }

    /**
     * Tests whether this key is the same as the specified object.
     * @param o the object to test.
     * @return true iff the specified object has the identical names and the same flags.
     */
    @Override
    public final boolean equals(Object o) {
        if (o instanceof TypeKeyData) {
            TypeKeyData that = (TypeKeyData) o;
            // Names are compared by reference, which assumes TypeName instances are canonical.
            return this.simple == that.simple && this.outer == that.outer && this.flags == that.flags;
        } else return false;
    }

    @Override
    public final int hashCode() {
        // outer may be null and only adds to the hash when present; simple must be non-null.
        int hc = simple.hashCode() * 5009 + flags * 5011;
        if (null != outer) hc += outer.hashCode();
        return hc;
    }

    /**
     * Convert a type key to its string representation: the type markers, then the outer name
     * followed by a forward slash if there is one, then the simple name.
     *
     * @return the string representation of the type key.
     */
    @Override
    public final String toString() {

        StringBuffer sb = new StringBuffer();
        appendTypeMarkers(sb);

        if (null != outer) {
            sb.append(outer.toString());
            sb.append("/");
        }

        sb.append(simple.toString());

        return sb.toString();
    }

    private void appendTypeMarkers(StringBuffer sb) {
        // The sentinel and tag-4 forms are top level; only they get the "P" prefix, and only when
        // there is an outer name.
        boolean topLevel = this.flags==-1 || ((this.flags & 0x7)==4);

        if (this.flags != -1) {
            // For the tag-4 form the tag bits are skipped; markers are then read three bits at a
            // time, lowest first.
            int markers = (((this.flags & 0x7)==4) ? (this.flags>>3) : this.flags);
            while (markers != 0) {
                switch (0x7 & markers) {
                    case 0x1:
                        sb.append("[");
                        break;
                    case 0x2:
                        sb.append("*");
                        break;
                    case 0x3:
                        sb.append("&");
                        break;
                    default:
                        // Any 3-bit group other than 1, 2 or 3 throws, including a zero group
                        // between non-zero ones.
                        throw new UnsupportedOperationException("unexpected masked type-name component "+(0x7 & markers));
                }
                markers = markers >> 3;
            }
        }

        // Non-top-level keys are prefixed with "L".
        if (!topLevel) { sb.append("L");
        } else {
            if (outer != null) {
                if (topLevel) sb.append("P");
            }
        }
    }

    /**
     * Output a type name, with the names decoded from their utf8 form.
     * @return the string representation of this type key.
     */
    public final String toInternalString() {
        try {
            // makes the UTFDataFormatException catch clause legal
            if (false) {
                // This line never runs; it only makes the checked exception reachable from the
                // compiler's point of view.
                throw (UTFDataFormatException) null;
            }
            StringBuffer sb = new StringBuffer();
            appendTypeMarkers(sb);

            if (null != outer) {
                sb.append(TypeNameFormat.format(outer.utf8));
                sb.append("/");
            }

            sb.append(TypeNameFormat.format(simple.utf8));
            return sb.toString();
        } catch (UTFDataFormatException e) {
            e.printStackTrace();
            // The cause is printed and not chained into the thrown exception.
            throw new TypeKeyException();
        }
    }

    /**
     * The extra byte parameter only separates this package-visible constructor from the private
     * one.
     */
    TypeKeyData(TypeName outer, TypeName simple, int flags, byte __dummy){
        this(outer,simple,flags);
    }

    public static int getFlags(TypeKeyData key){return key.flags;}
    public static TypeName getOuter(TypeKeyData key){ return key.outer; }

}
