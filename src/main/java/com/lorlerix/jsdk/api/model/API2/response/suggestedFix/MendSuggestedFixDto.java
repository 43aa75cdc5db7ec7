/*
 * Suggested-fix response comparing a library's current, suggested and latest versions, each as a
 * version-vulnerabilities record, plus a failure flag.
 */
package com.lorlerix.jsdk.api.model.API2.response.suggestedFix;

import com.lorlerix.jsdk.api.model.API2.response.common.Api2BaseResponseDto;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class MendSuggestedFixDto extends Api2BaseResponseDto {

    /**
     * Lombok's all-args constructor takes only these five fields in declaration order, not the
     * inherited ones.
     */
    private String libraryName;
    private MendRmdVersionVulnerabilitiesDto currentVersionVulnerabilities;
    private MendRmdVersionVulnerabilitiesDto suggestedVersionVulnerabilities;
    private MendRmdVersionVulnerabilitiesDto latestVersionVulnerabilities;
    private Boolean isFailed;

}
