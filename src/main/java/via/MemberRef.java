/*
 * Names a class member by owner, name and descriptor; two instances are equal only when all three
 * strings match.
 */
package via;

public final class MemberRef {

    private String owner;

    String name;

    String descriptor;

    private int hashValue;

    public MemberRef(String owner, String name, String descriptor) {
        this.hashValue = -1;
        this.owner = owner;
        this.name = name;
        this.descriptor = descriptor;
    }

    public final boolean equals(Object other) {
        if(!(other instanceof MemberRef)) {
            return false;
        } else {
            MemberRef mr = (MemberRef)other;
            return this.owner.equals(mr.owner)
                    && this.name.equals(mr.name)
                    && this.descriptor.equals(mr.descriptor);
        }
    }

    public final int hashCode() {
        // -1 marks the XOR of the three hashes as not yet computed; a real result of -1 is
        // recomputed on each call.
        if(this.hashValue == -1) {
            this.hashValue = this.owner.hashCode() ^ this.name.hashCode()
                ^ this.descriptor.hashCode();
        }

        return this.hashValue;
    }
}
