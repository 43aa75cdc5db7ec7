/*
 * Holds the PackageReference and ProjectReference children of one ItemGroup, both read into the
 * same PackageReference type.
 */
package org.lorlerix.agent.dependency.resolver.nuget.model.csproj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

import lombok.Data;

/**
 * The PackageReference and ProjectReference items of one ItemGroup.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemGroup {

    /**
     * Unwrapped, so each matching child element adds one entry. The list stays null when the group
     * has none.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "PackageReference")
    private List<PackageReference> packagesReference;

    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "ProjectReference")
    private List<PackageReference> projectReference;
}
