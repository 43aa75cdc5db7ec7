/*
 * Records timing, memory and per-CVE counts for one analysis run. Each start method stores the
 * current epoch second in a map under a phase name. The matching end method turns that into whole
 * elapsed seconds and stores it in its own field. Per-CVE rough and precise timings keep start
 * times keyed by the CVE's vulnerability string, but store results keyed by the CVE object. A
 * start must come before its end, because an end with no stored start fails on unboxing. Heap use
 * is sampled in startScan and endScan, and each counter rises at most once per distinct CVE.
 */
package lorlerix.analysis.utils;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lorlerix.via.api.vulnerability.mapping.CVE;

public class AnalysisMetadata {


    public static final String ROUGH_ANALYSIS = "rough";
    public static final String ELEMENTS_QUERY = "elementsQuery";
    public static final String FULL_SCAN = "full_scan";
    public static final String PRECISE_ANALYSIS = "precise";
    public static final String ROUGH_PREPROCESS = "roughPreprocess";
    /**
     * 1,048,576 bytes; the divisions below truncate, so 1,572,864 bytes in use becomes 1 MB.
     */
    private static final long BYTES_PER_MB = 1024 * 1024;
    private String appPath;
    private String projectDir;
    private PreciseAlgorithm preciseAlgorithm;
    private long elementsQuerySeconds;
    private long totalScanSeconds;
    private long totalRoughAnalysisSeconds;
    private long totalRoughPreprocessSeconds;
    private long totalPreciseAnalysisSeconds;
    /**
     * Start times for these maps are keyed by the vulnerability string, so two CVE objects with
     * the same string share one start entry while getting separate result entries.
     */
    private Map<CVE, Long> cveToRoughAnalysisSeconds = new HashMap<>();
    private Map<CVE, Long> cveToPreciseAnalysisSeconds = new HashMap<>();
    /**
     * Each of these counts stays equal to the size of the matching set below, because it only
     * rises when the CVE is added to that set.
     */
    private int cveWL = 0;
    private int cve280 = 0;
    private int cveWithGreenShield = 0;
    private int cveWithRoughTrace = 0;
    private int cveWithPreciseTrace = 0;

    /**
     * Phase name to the epoch second at which it started; starting a phase again overwrites the
     * earlier value.
     */
    private Map<String, Long> phaseStart = new HashMap<>();
    private Map<String, Long> cveToRoughStart = new HashMap<>();
    private Map<String, Long> cveToPreciseStart = new HashMap<>();

    private Set<CVE> cve280Counter = new HashSet<>();
    private Set<CVE> cveWLCounter= new HashSet<>();
    private Set<CVE> cveGreenCounter = new HashSet<>();
    private Set<CVE> cveRoughTraceCounter = new HashSet<>();
    private Set<CVE> cvePreciseTraceCounter = new HashSet<>();
    private long memoryAtStartMb;
    private long memoryAtEndMb;
    private long totalMemoryMb;
    private long memoryPeakMb;

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public void setProjectDir(String projectDir) {
        this.projectDir = projectDir;
    }

    public void setPreciseAlgorithm(PreciseAlgorithm preciseAlgorithm) {
        this.preciseAlgorithm = preciseAlgorithm;
    }

    public void startElementsQuery(){
        startPhase(ELEMENTS_QUERY);
    }

    private void startPhase(String phase) {
        startPhase(phaseStart, phase);
    }

    /**
     * Only whole seconds are kept. A phase started at 10.9 s is stored as 10, so ending at 11.1 s
     * reports 1 second, and 10.1 s to 10.9 s reports 0.
     */
    private void startPhase(Map<String, Long> map, String phase) {
        map.put(phase, Instant.now().getEpochSecond());

    }

    public void startScan(){
        // Used heap is total minus free at this moment, so a garbage collection just before either
        // sample shifts the result.
        this.memoryAtStartMb = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / BYTES_PER_MB;
        startPhase(FULL_SCAN);
    }
    public void endScan(){
        this.memoryAtEndMb = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / BYTES_PER_MB;
        memoryPeakMb = getPeakMemory() / BYTES_PER_MB;
        // This can be negative: 500 MB at start and 300 MB at end after a collection gives -200.
        totalMemoryMb = memoryAtEndMb - memoryAtStartMb;
        totalScanSeconds = endPhase(FULL_SCAN);
    }
    /**
     * Adds the peak used bytes of every heap pool. Each pool's peak is tracked on its own and
     * covers the JVM's lifetime or its last reset, not just this scan, so the sum can exceed the
     * heap used at any one moment.
     */
    private  long getPeakMemory() {
        List<MemoryPoolMXBean> memoryPoolMXBeans = ManagementFactory.getMemoryPoolMXBeans();
        long peak = 0;
        for (MemoryPoolMXBean memoryPoolMXBean: memoryPoolMXBeans) {
            MemoryPoolMXBean src;
            if ((src = memoryPoolMXBean).getType() == MemoryType.HEAP) {
                peak += src.getPeakUsage().getUsed();
            }
        }
        return peak;
    }

    public long getMemoryPeakMb(){
       return memoryPeakMb;
    }

    public long getTotalMemoryMb() {
        return totalMemoryMb;
    }

    private long endPhase(String phase) {
        return endPhase(phaseStart, phase);
    }

    private long endPhase(Map<String, Long> map, String phase) {
        Instant end = Instant.now();
        // If no start was recorded for this phase, map.get returns null and unboxing it throws a
        // NullPointerException.
        return Duration.between(Instant.ofEpochSecond(map.get(phase)), end).getSeconds();
    }

    public long getTotalScanSeconds() {
        return totalScanSeconds;
    }

    public void endElementsQuery(){
        elementsQuerySeconds = endPhase(ELEMENTS_QUERY);
    }

    public void startRoughAnalysis() {
        startPhase(ROUGH_ANALYSIS);
    }

    public void endRoughAnalysis() {
        totalRoughAnalysisSeconds = endPhase(ROUGH_ANALYSIS);
    }

    public void startPreciseAnalysis() {
        startPhase(PRECISE_ANALYSIS);
    }
    public void endPreciseAnalysis() {
        totalPreciseAnalysisSeconds = endPhase(PRECISE_ANALYSIS);
    }

    public void startCveRough(CVE cve) {
        startPhase(cveToRoughStart, cve.getVulnerability());
    }

    public void endCveRough(CVE cve) {
        cveToRoughAnalysisSeconds.put(cve, endPhase(cveToRoughStart, cve.getVulnerability()));
    }

    public void startCvePrecise(CVE cve) {
        startPhase(cveToPreciseStart, cve.getVulnerability());
    }

    public void endCvePrecise(CVE cve) {
        cveToPreciseAnalysisSeconds.put(cve, endPhase(cveToPreciseStart, cve.getVulnerability()));
    }

    public void startRoughPreprocess() {
        startPhase(ROUGH_PREPROCESS);
    }

    public void endRoughPreprocess() {
        totalRoughPreprocessSeconds = endPhase(ROUGH_PREPROCESS);
    }

    public void incrementRoughTraces(CVE cve) {
        // The set check makes repeated calls for the same CVE count once; with no CVE there is no
        // trace count change beyond the first call.
        if (!cveRoughTraceCounter.contains(cve)) {
            cveWithRoughTrace++;
            cveRoughTraceCounter.add(cve);
        }
    }

    public void incrementPreciseTraces(CVE cve) {
        if (!cvePreciseTraceCounter.contains(cve)) {
         cveWithPreciseTrace++;
            cvePreciseTraceCounter.add(cve);
        }
    }


    public void incrementGreenShield(CVE cve) {
        if (!cveGreenCounter.contains(cve)) {
            cveWithGreenShield++;
            cveGreenCounter.add(cve);
        }
    }

    public void incrementWL(CVE cve) {
        if (!cveWLCounter.contains(cve)) {
            cveWL++;
            cveWLCounter.add(cve);
        }
    }

    public void increment280(CVE cve) {
        if (!cve280Counter.contains(cve)) {
            cve280++;
            cve280Counter.add(cve);
        }
    }

}
