/*
 * Renders a titled text table to a print stream. Rows are added as plain strings or as prebuilt
 * rows, and print then measures every column and writes bordered lines. Each column's width is its
 * longest header or cell line. A row whose columns hold several lines prints as that many physical
 * lines, with shorter columns padded with blanks. printTable sends the output to standard out.
 */
package org.lorlerix.reports.human.table;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A table for people to read on the console: a title, headers, and rows whose columns may hold
 * several lines.
 */
public class HumanTable {

    private final String title;
    private List<String> headers = new ArrayList<>();
    private final List<HumanTableRow> rows = new ArrayList<>();

    public HumanTable(String title) {
        this.title = title;
    }

    public void setHeaders(String... headers) {
        this.headers = Arrays.asList(headers);
    }

    public void addRow(String... values) {
        HumanTableRow row = new HumanTableRow();
        for (String value : values) {
            row.addRowCol(value);
        }
        rows.add(row);
    }

    public void addRow(HumanTableRow row) {
        rows.add(row);
    }

    public String getTitle() {
        return title;
    }

    public void printTable() {
        print(System.out);
    }

    void print(PrintStream out) {
        // The column count is the larger of the header count and the longest row, so a row longer
        // than the headers still gets its own column, and shorter rows leave their trailing cells
        // blank.
        int columns = headers.size();
        for (HumanTableRow row : rows) {
            columns = Math.max(columns, row.getCols().size());
        }
        int[] widths = new int[columns];
        for (int i = 0; i < headers.size(); i++) {
            widths[i] = headers.get(i).length();
        }
        for (HumanTableRow row : rows) {
            for (int i = 0; i < row.getCols().size(); i++) {
                // Width takes every line of a multi-line column into account: lines "ab" and
                // "abcd" under header "x" give width 4.
                for (String line : row.getCols().get(i).getLines()) {
                    widths[i] = Math.max(widths[i], line.length());
                }
            }
        }
        String border = border(widths);
        out.println(title);
        out.println(border);
        out.println(line(widths, headers));
        out.println(border);
        for (HumanTableRow row : rows) {
            // Height starts at 1, so a row with no columns, or with only empty columns, still
            // prints one blank line.
            int height = 1;
            for (HumanTableRowCol col : row.getCols()) {
                height = Math.max(height, col.getLines().size());
            }
            for (int lineIndex = 0; lineIndex < height; lineIndex++) {
                List<String> values = new ArrayList<>();
                for (HumanTableRowCol col : row.getCols()) {
                    List<String> lines = col.getLines();
                    // A column with fewer lines than the row's height gets an empty string here,
                    // which line then pads to the column width.
                    values.add(lineIndex < lines.size() ? lines.get(lineIndex) : "");
                }
                out.println(line(widths, values));
            }
            out.println(border);
        }
    }

    private static String border(int[] widths) {
        StringBuilder border = new StringBuilder("+");
        for (int width : widths) {
            border.append(repeat('-', width + 2)).append('+');
        }
        return border.toString();
    }

    private static String line(int[] widths, List<String> values) {
        StringBuilder line = new StringBuilder("|");
        for (int i = 0; i < widths.length; i++) {
            String value = i < values.size() && values.get(i) != null ? values.get(i) : "";
            // Each cell is a space, the value, then (width minus value length plus one) spaces,
            // matching the border's width plus two dashes: width 4 and "ab" give "| ab   |" under
            // "+------+".
            line.append(' ').append(value).append(repeat(' ', widths[i] - value.length() + 1)).append('|');
        }
        return line.toString();
    }

    private static String repeat(char c, int count) {
        StringBuilder repeated = new StringBuilder();
        for (int i = 0; i < count; i++) {
            repeated.append(c);
        }
        return repeated.toString();
    }
}
