/*
 * Maps the root of a .csproj file to its ItemGroup elements and skips every other element.
 */
package org.lorlerix.agent.dependency.resolver.nuget.model.csproj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

import lombok.Data;

/**
 * The ItemGroup elements of a .csproj file.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Csproj {

    /**
     * Unwrapped, so each ItemGroup repeated directly under the root adds one list entry. No
     * wrapper element is expected.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "ItemGroup")
    private List<ItemGroup> itemGroups;
}
