package org.lorlerix.statistics;

import lombok.Getter;
import lombok.Setter;

/**
 * The kinds of step statistics.
 */
public class StatisticsTypes {

    private StatisticsTypes() {
    }

    /**
     * This class only groups the Docker statistics classes nested in it.
     */
    public static class Docker {

        private Docker() {
        }

        /**
         * A docker image or container scanned, by its coordinates.
         */
        @Getter
        @Setter
        public static class DockerEntityStatistics extends Statistics {

            /**
             * Null until set; the constructor takes only the step name.
             */
            private String coordinates;

            public DockerEntityStatistics(String stepName) {
                super(stepName);
            }
        }

        /**
         * A docker scan, with whether it is a step of another scan and whether it scans a
         * repository.
         */
        @Getter
        public static class DockerResolverStatistics extends Statistics {

            /**
             * These are fixed at construction, unlike the Statistics fields, which have setters.
             */
            private final boolean subStep;
            private final boolean repositoryScan;

            public DockerResolverStatistics(String stepName, boolean subStep, boolean repositoryScan) {
                super(stepName);
                this.subStep = subStep;
                this.repositoryScan = repositoryScan;
            }
        }
    }
}
