package org.lorlerix.agent.dependency.resolver.nuget.model.csproj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

/**
 * A PackageReference or ProjectReference item, by its Include or Update attribute.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PackageReference {

    /**
     * Include adds an item and Update changes one added elsewhere, so a reference may carry only
     * update.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "Include")
    private String include;

    @JacksonXmlProperty(isAttribute = true, localName = "Update")
    private String update;
}
