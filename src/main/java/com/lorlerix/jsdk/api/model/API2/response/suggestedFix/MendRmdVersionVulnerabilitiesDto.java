/*
 * Serializable holder of one library version, its total score and that version's vulnerabilities;
 * Java serialization also writes the list and its elements.
 */
package com.lorlerix.jsdk.api.model.API2.response.suggestedFix;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.io.Serializable;
import java.util.List;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class MendRmdVersionVulnerabilitiesDto implements Serializable {

    private String version;
    private Float totalScore;
    private List<MendRmdVulnerabilityDto> vulnerabilities;
}
