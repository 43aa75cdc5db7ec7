package org.lorlerix.reports.sarif.model.sarif;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of a SARIF 2.1.0 log, written as JSON.
 */
@Getter
@Setter
public class SarifFile {

    private String version;
    private String $schema;
    private List<SarifRun> runs = new ArrayList<>();

    /**
     * The name keeps the dollar sign, as in the SARIF key "$schema".
     */
    public void set$schema(String schema) {
        this.$schema = schema;
    }
}
