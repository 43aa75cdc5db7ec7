/*
 * A singleton for the whole run that collects engine failures and stat records in the order they
 * are added. Each add is synchronized on the instance.
 */
package org.lorlerix.utils.engineStats;

import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

/**
 * The failures and values the engine collects during a run.
 */
@Getter
public class Stats {

    /**
     * Created when the class loads, so getInstance always returns this same object.
     */
    private static final Stats instance = new Stats();

    private final List<failures> failures = new ArrayList<>();
    private final List<stat> stats = new ArrayList<>();

    private Stats() {
    }

    public static Stats getInstance() {
        return instance;
    }

    public synchronized void addFailure(failures failure) {
        failures.add(failure);
    }

    public synchronized void addStat(stat stat) {
        stats.add(stat);
    }
}
