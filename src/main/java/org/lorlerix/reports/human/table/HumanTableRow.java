package org.lorlerix.reports.human.table;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a table, one column after the other.
 */
public class HumanTableRow {

    private final List<HumanTableRowCol> cols = new ArrayList<>();

    public HumanTableRow addRowCol(String value) {
        cols.add(new HumanTableRowCol(value));
        return this;
    }

    public HumanTableRow addRowCol(HumanTableRowCol col) {
        cols.add(col);
        return this;
    }

    /**
     * A column of the given cells.
     */
    public HumanTableRow addRowCol(List<List<String>> cells) {
        HumanTableRowCol col = new HumanTableRowCol();
        // Each inner list becomes one cell, and the cells stack in the given order.
        cells.forEach(col::addTableRowColCell);
        cols.add(col);
        return this;
    }

    /**
     * The live list is returned, so the table reads the columns without copying.
     */
    List<HumanTableRowCol> getCols() {
        return cols;
    }
}
