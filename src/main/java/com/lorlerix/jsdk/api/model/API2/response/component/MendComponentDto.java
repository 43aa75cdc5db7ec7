/*
 * Describes one component as a serializable bean extending MendEntityDto, adding package
 * coordinates, reference links, locations and root-library names; Lombok generates only getters
 * and setters here, not equals or hashCode.
 */
package com.lorlerix.jsdk.api.model.API2.response.component;

import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityDto;
import com.lorlerix.jsdk.api.model.API2.response.library.MendLibraryLocationDto;
import lombok.Getter;
import lombok.Setter;

import java.util.List;
import java.util.Set;

@Getter
@Setter
public class MendComponentDto extends MendEntityDto {

    private static final long serialVersionUID = 7801151899631327575L;

    private String description;
    private String componentType;
    private String type;
    private String libraryType;
    private String sourceFile;
    /**
     * Boxed, so it may be null as well as true or false.
     */
    private Boolean directDependency;
    private MendComponentReferencesDto references;
    private String groupId;
    private String artifactId;
    private String version;
    private List<MendLibraryLocationDto> libraryLocations;
    /**
     * A Set, so duplicate root-library names collapse to one entry.
     */
    private Set<String> rootLibraries;

}
