package org.lorlerix.reports.human.table;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of a table row: cells of one or more lines, printed one under the other.
 */
public class HumanTableRowCol {

    private final List<List<String>> cells = new ArrayList<>();

    public HumanTableRowCol() {
    }

    public HumanTableRowCol(String value) {
        List<String> cell = new ArrayList<>();
        // A null value is stored as an empty string, so the cell still gives one line.
        cell.add(value == null ? "" : value);
        cells.add(cell);
    }

    public void addTableRowColCell(List<String> lines) {
        // The lines are copied, so later changes by the caller do not alter the cell.
        cells.add(new ArrayList<>(lines));
    }

    /**
     * The column's lines, cell after cell.
     */
    List<String> getLines() {
        List<String> lines = new ArrayList<>();
        // A new list is built on each call, and cell boundaries are lost in it.
        cells.forEach(lines::addAll);
        return lines;
    }
}
