package org.lorlerix.agent.dependency.resolver.r;

import java.util.HashSet;
import java.util.Set;

import lombok.Data;

/**
 * A row of R's installed.packages() matrix; subDependencies gets the names of Depends, Imports and
 * Suggests.
 */
@Data
public class RPackageInfo {

    private String packageId;
    private String libPath;
    private String version;
    private String depends;
    private String imports;
    private String suggests;
    private String built;
    /**
     * Starts empty so names can be added without a null check. setValueByHeader never fills it,
     * and the generated setter can replace it.
     */
    private Set<String> subDependencies = new HashSet<>();

    /**
     * Sets the field of the given installed.packages() column; other columns are ignored.
     */
    public void setValueByHeader(String header, String value) {
        // Headers match case-sensitively, exactly as installed.packages() names its columns. A
        // null header throws NullPointerException.
        switch (header) {
            case "Package":
                packageId = value;
                break;
            case "LibPath":
                libPath = value;
                break;
            case "Version":
                version = value;
                break;
            case "Depends":
                depends = value;
                break;
            case "Imports":
                imports = value;
                break;
            case "Suggests":
                suggests = value;
                break;
            case "Built":
                built = value;
                break;
            default:
                break;
        }
    }
}
