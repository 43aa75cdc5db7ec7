package org.lorlerix.reports.sarif.model.sarif;

import lombok.Getter;

/**
 * A SARIF message: its text.
 */
@Getter
public class SarifText {

    private final String text;

    /**
     * The text is fixed at construction, and a null text is kept as given.
     */
    public SarifText(String text) {
        this.text = text;
    }
}
