package org.lorlerix.utils.scaResults.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Getter;
import lombok.Setter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The results file: per manifest path its results, per package manager its tags, and the counts
 * of successes and failures per stage.
 */
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScaResultsDTO {

    /**
     * Each map starts empty, so a results file lacking a key still reads as an empty map.
     */
    private Map<String, List<ScaResObjDTO>> results = new HashMap<>();
    private Map<String, List<String>> tags = new HashMap<>();
    private Map<String, Integer> totalSuccess = new HashMap<>();
    private Map<String, Integer> totalFail = new HashMap<>();
}
