/*
 * A license reference: its type, liability reference, assigning user, text address, custom
 * disclaimer and information. Unlike its sibling DTOs, it defines value equality over exactly
 * these six fields. equals, hashCode and toString each read the fields through the getters in the
 * same order. equals never calls super.equals, so any state inherited from MendEntityDto is
 * ignored. Two references that differ only in inherited fields are therefore equal and collapse to
 * one entry in a HashSet or HashMap.
 */
package com.lorlerix.jsdk.api.model.API2.response.library;

import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityDto;
import com.lorlerix.jsdk.api.model.API2.response.user.MendUserInfoDto;

import java.io.Serializable;

public class MendLicenseReferenceDto extends MendEntityDto implements Serializable {
    private static final long serialVersionUID = -3140937527324445041L;
    private String type;
    private String liabilityReference;
    private MendUserInfoDto assignedBy;
    private String textUrl;
    private String customDisclaimer;
    private String information;

    public String getType() {
        return this.type;
    }

    public String getLiabilityReference() {
        return this.liabilityReference;
    }

    public MendUserInfoDto getAssignedBy() {
        return this.assignedBy;
    }

    public String getTextUrl() {
        return this.textUrl;
    }

    public String getCustomDisclaimer() {
        return this.customDisclaimer;
    }

    public String getInformation() {
        return this.information;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setLiabilityReference(final String liabilityReference) {
        this.liabilityReference = liabilityReference;
    }

    public void setAssignedBy(final MendUserInfoDto assignedBy) {
        this.assignedBy = assignedBy;
    }

    public void setTextUrl(final String textUrl) {
        this.textUrl = textUrl;
    }

    public void setCustomDisclaimer(final String customDisclaimer) {
        this.customDisclaimer = customDisclaimer;
    }

    public void setInformation(final String information) {
        this.information = information;
    }

    /**
     * Each field is checked in a labeled block. When both values are null, or this value equals
     * the other, the code breaks out of the block; otherwise it falls through to return false. The
     * last field returns its result directly.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here without further checks.
        if (!(o instanceof MendLicenseReferenceDto)) {
            return false;
        }
        final MendLicenseReferenceDto other = (MendLicenseReferenceDto) o;
        // The check asks the other object whether it accepts this one. A subclass that overrides
        // canEqual to accept only its own type then compares unequal in both directions with a
        // plain instance, which keeps equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object type = this.getType(), other$type = other.getType();
        typeMatches:
        {
            if (type == null) {
                if (other$type == null) {
                    break typeMatches;
                }
            } else if (type.equals(other$type)) {
                break typeMatches;
            }
            return false;
        }
        final Object liabilityReference = this.getLiabilityReference(), other$liabilityReference = other.getLiabilityReference();
        liabilityReferenceMatches:
        {
            if (liabilityReference == null) {
                if (other$liabilityReference == null) {
                    break liabilityReferenceMatches;
                }
            } else if (liabilityReference.equals(other$liabilityReference)) {
                break liabilityReferenceMatches;
            }
            return false;
        }
        // This comparison relies on MendUserInfoDto's own equals, so this result is only as strict
        // as that method.
        final Object assignedBy = this.getAssignedBy(), other$assignedBy = other.getAssignedBy();
        assignedByMatches:
        {
            if (assignedBy == null) {
                if (other$assignedBy == null) {
                    break assignedByMatches;
                }
            } else if (assignedBy.equals(other$assignedBy)) {
                break assignedByMatches;
            }
            return false;
        }
        final Object textUrl = this.getTextUrl(), other$textUrl = other.getTextUrl();
        textUrlMatches:
        {
            if (textUrl == null) {
                if (other$textUrl == null) {
                    break textUrlMatches;
                }
            } else if (textUrl.equals(other$textUrl)) {
                break textUrlMatches;
            }
            return false;
        }
        final Object customDisclaimer = this.getCustomDisclaimer(), other$customDisclaimer = other.getCustomDisclaimer();
        customDisclaimerMatches:
        {
            if (customDisclaimer == null) {
                if (other$customDisclaimer == null) {
                    break customDisclaimerMatches;
                }
            } else if (customDisclaimer.equals(other$customDisclaimer)) {
                break customDisclaimerMatches;
            }
            return false;
        }
        final Object information = this.getInformation(), other$information = other.getInformation();
        if (information == null) {
            if (other$information == null) {
                return true;
            }
        } else if (information.equals(other$information)) {
            return true;
        }
        return false;
    }

    /**
     * Subclasses that add fields to equals should override this to test for their own type;
     * otherwise they can compare equal to a base instance.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof MendLicenseReferenceDto;
    }

    /**
     * The hash folds each field as result * 59 + the field's hash, using 43 for null, starting
     * from 1. With all six fields null it runs 102, 6061, 357642, 21100921, 1244954382, and the
     * sixth step overflows int, wrapping to 437864549. The fields match those in equals, so equal
     * objects always get the same hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object type = this.getType();
        // Integer overflow in these steps wraps silently, which is expected; only agreement with
        // equals matters.
        result = result * 59 + ((type == null) ? 43 : type.hashCode());
        final Object liabilityReference = this.getLiabilityReference();
        result = result * 59 + ((liabilityReference == null) ? 43 : liabilityReference.hashCode());
        final Object assignedBy = this.getAssignedBy();
        result = result * 59 + ((assignedBy == null) ? 43 : assignedBy.hashCode());
        final Object textUrl = this.getTextUrl();
        result = result * 59 + ((textUrl == null) ? 43 : textUrl.hashCode());
        final Object customDisclaimer = this.getCustomDisclaimer();
        result = result * 59 + ((customDisclaimer == null) ? 43 : customDisclaimer.hashCode());
        final Object information = this.getInformation();
        result = result * 59 + ((information == null) ? 43 : information.hashCode());
        return result;
    }

    /**
     * String concatenation prints null fields as "null", and assignedBy appears through its own
     * toString.
     */
    @Override
    public String toString() {
        return "MendLicenseReferenceDto(type=" + this.getType() + ", liabilityReference=" + this.getLiabilityReference() + ", assignedBy=" +
                this.getAssignedBy()
                + ", textUrl=" + this.getTextUrl() + ", customDisclaimer=" + this.getCustomDisclaimer() + ", information=" + this.getInformation() + ")";
    }
}
