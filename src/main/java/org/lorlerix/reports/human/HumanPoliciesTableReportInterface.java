/*
 * Contract for a report that builds one HumanTable per project, prints them, and exposes them by
 * key.
 */
package org.lorlerix.reports.human;

import java.util.Map;

import org.lorlerix.reports.human.table.HumanTable;

public interface HumanPoliciesTableReportInterface {

    boolean buildHumanTable();

    void printTable();

    Map<String, HumanTable> getHumanTables();

    HumanTable getHumanTableById(String projectId);

}
