/*
 * Collects scan result records per path, tags and success/failure counts in one shared instance,
 * and writes them out as JSON. The first getInstance call reads any existing results file named by
 * MEND_SCA_RESULTS_FILE and keeps its contents. The add methods build ScaResObjDTO records and
 * pass them through addResObject, which stamps time and tool and drops duplicates per path.
 * storeResults then writes everything back with Gson, and handleMetricsResults sends failed
 * package-manager records to MetricsUtils.
 */
package org.lorlerix.utils.scaResults;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.utils.files.FilesUtils;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.metrics.MetricsUtils;
import org.lorlerix.utils.metrics.enums.Metric;
import org.lorlerix.utils.scaResults.dto.CmdRes;
import org.lorlerix.utils.scaResults.dto.ScaResObjDTO;
import org.lorlerix.utils.scaResults.dto.ScaResultsDTO;
import org.lorlerix.utils.scaResults.enums.LevelEnum;
import org.lorlerix.utils.scaResults.enums.ResTypeEnum;
import org.lorlerix.utils.scaResults.enums.StageEnum;
import org.lorlerix.utils.scaResults.enums.ToolEnum;
import org.lorlerix.utils.scaResults.enums.TypeEnum;

public class ScaRes {

    /**
     * initResults replaces it, which rereads the file and drops anything added in memory since.
     */
    private static ScaRes scaResInstance = null;

    /**
     * Empty string, never null, when unset; storeResults then does nothing.
     */
    private String resFile;
    protected ScaResultsDTO resObjects;
    /**
     * Cap on resMsg length, counting the three-dot marker.
     */
    private static final int resMsgLimit = 400;
    /**
     * True only after storeResults has finished writing without an exception.
     */
    private boolean stored = false;
    private static final Logger logger = LoggerFactory.getLogger(ScaRes.class);

    /**
     * A missing file, or a load that returns null, leaves an empty ScaResultsDTO.
     */
    private ScaRes() {
        ScaResultsDTO resObjs = new ScaResultsDTO();
        setResFile();
        if (StringUtils.isNotBlank(resFile) && Files.exists(Paths.get(resFile))) {
            logger.debug("Trying to load the results file: {}", resFile);
            resObjs = FilesUtils.mapFileToClass(new File(resFile), ScaResultsDTO.class);
            if (resObjs == null) {
                logger.error("Failed to load the results file {}", resFile);
                resObjs = new ScaResultsDTO();
            }
        }
        resObjects = resObjs;
    }

    public static ScaRes getInstance() {
        if (scaResInstance == null) {
            initResults();
        }

        return scaResInstance;
    }

    public static void initResults() {
        scaResInstance = new ScaRes();
    }

    /**
     * The environment variable wins over the system property; blank values fall through to the
     * empty string.
     */
    private void setResFile() {
        resFile = System.getenv("MEND_SCA_RESULTS_FILE");
        if (StringUtils.isBlank(resFile)) {
            resFile = System.getProperty("MEND_SCA_RESULTS_FILE");
        }
        if (StringUtils.isBlank(resFile)) {
            resFile = "";
        }
    }

    /**
     * Null when nothing was added for that path.
     */
    public List<ScaResObjDTO> resOfPath(String path) {
        return resObjects.getResults().get(path);
    }

    /**
     * Time and tool are set before the duplicate check, and equals ignores time, so adding the
     * same result again later keeps only the first entry and its timestamp.
     */
    public void addResObject(String path, ScaResObjDTO resObject) {
        // UTC timestamp with nine fraction-of-second digits and a literal Z.
        resObject.setTime(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS'Z'").withZone(ZoneId.from(ZoneOffset.UTC)).format(Instant.now()));
        resObject.setTool(ToolEnum.UA.toString());
        if (resObjects.getResults().get(path) == null) {
            resObjects.getResults().put(path, new ArrayList<ScaResObjDTO>() {{
                add(resObject);
            }});
        } else {
            if (resObjects.getResults().get(path).stream().noneMatch(obj -> obj.equals(resObject))) {
                resObjects.getResults().get(path).add(resObject);
            }
        }
    }

    public void addProjRes(String bom, String pm, LevelEnum level, ResTypeEnum resType, String resMsg) {
        addProjRes(bom, pm, level, resType, resMsg, false);
    }

    public void addProjRes(String bom, String pm, LevelEnum level, ResTypeEnum resType, String resMsg, boolean merge) {
        ScaResObjDTO resObj = new ScaResObjDTO();
        resObj.setType(TypeEnum.PM.toString());
        resObj.setPm(pm);
        resObj.setStage(StageEnum.RESOLUTION.toString());
        // Success only for an empty, non-null message; null or any text counts as failure.
        resObj.setSuccess(resMsg != null && resMsg.isEmpty());
        resObj.setLevel(level.toString());
        resObj.setResType(resType.toString());
        resObj.setResMsg(limitResMsg(resMsg));
        resObj.setMerge(merge);
        addResObject(bom, resObj);
    }

    public void addSkippedRes(String bom, String pm, String resMsg) {
        ScaResObjDTO resObj = new ScaResObjDTO();
        resObj.setType(TypeEnum.PM.toString());
        resObj.setPm(pm);
        resObj.setStage(StageEnum.RESOLUTION.toString());
        resObj.setSuccess(true);
        resObj.setLevel(LevelEnum.INFO.toString());
        resObj.setResType(ResTypeEnum.SKIPPED.toString());
        resObj.setResMsg(limitResMsg(resMsg));
        addResObject(bom, resObj);
    }

    public void addCmdFailure(CmdRes cmdRes, String cmd, String stderr, String stdout, ResTypeEnum resType, int exitCode) {
        ScaResObjDTO resObj = new ScaResObjDTO();
        resObj.setType(TypeEnum.PM.toString());
        resObj.setPm(cmdRes.getPm());
        resObj.setStage(StageEnum.RESOLUTION.toString());
        resObj.setSuccess(false);
        resObj.setLevel(cmdRes.getLevel().toString());
        resObj.setMerge(cmdRes.isMerge());
        resObj.setResType(resType.toString());
        // CMD_EXECUTE gets the execute-failure wording; every other resType is reported as a
        // time-out.
        String resMsg = (resType == ResTypeEnum.CMD_EXECUTE ?
                "Failed to execute command: *" + cmd + "*" : "*" + cmd + "* has reached the time limit");
        // Stderr goes first, so when the text passes the 400-character cap, stdout is cut first.
        if (StringUtils.isNotBlank(stderr)) {
            resMsg += "<br>Error lines:<br>" + stderr;
        }
        if (StringUtils.isNotBlank(stdout)) {
            resMsg += "<br>Output lines:<br>" + stdout;
        }
        resObj.setResMsg(limitResMsg(resMsg));
        // Zero or negative exit codes leave extra as the empty default map.
        if (exitCode > 0) {
            resObj.setExtra(Collections.singletonMap("exitCode", String.valueOf(exitCode)));
        }
        addResObject(cmdRes.getPath(), resObj);
    }

    /**
     * Each tag is kept once per package manager, in first-added order.
     */
    public void addTag(String pmName, String tag) {
        Map<String, List<String>> tags = resObjects.getTags();
        if (tags.get(pmName) == null) {
            tags.put(pmName, new ArrayList<String>() {{
                add(tag);
            }});
        } else {
            if (!tags.get(pmName).contains(tag)) {
                tags.get(pmName).add(tag);
            }
        }
    }

    public void addToTotalMap(boolean success) {
        Map<String, Integer> totalMap = (success ? resObjects.getTotalSuccess() : resObjects.getTotalFail());
        // Counts one more RESOLUTION entry, starting at 1 when the key is absent.
        totalMap.merge(StageEnum.RESOLUTION.toString(), 1, Integer::sum);
    }

    public void storeResults() {
        if (StringUtils.isBlank(resFile)) {
            return;
        }
        logger.debug("Trying to save the results file: {}", resFile);
        String resJson = new Gson().toJson(resObjects);
        Path path = Paths.get(resFile);
        // A bare file name has no parent. If creating the directory fails, this is only logged and
        // the write below is still tried.
        if (path.getParent() != null) {
            if (!Files.exists(path.getParent())) {
                try {
                    Files.createDirectories(path.getParent());
                } catch (Exception e) {
                    logger.error("Fail to create results file directory. {}", e.getMessage());
                }
            }
        }
        // With no open options the file is created or truncated, so each call rewrites the whole
        // result set.
        try (BufferedWriter writer = Files.newBufferedWriter(path)) {
            writer.write(resJson);
            stored = true;
        } catch (Exception e) {
            logger.error("Fail to save results file. {}", e.getMessage());
        }
    }

    /**
     * Only failed package-manager records are reported, under the upper-cased pm and a label
     * joining level and resType with an underscore.
     */
    public void handleMetricsResults() {
        for (Map.Entry<String, List<ScaResObjDTO>> entry : resObjects.getResults().entrySet()) {
            for (ScaResObjDTO resObj : entry.getValue()) {
                if (resObj.getType().equals(TypeEnum.PM.toString()) && !resObj.isSuccess()) {
                    MetricsUtils.addPMResult(resObj.getPm().toUpperCase(), Metric.RESOLUTION,
                            resObj.getLevel() + "_" + resObj.getResType());
                }
            }
        }
    }

    /**
     * Example: a 450-character message becomes its first 397 characters plus "...", 400 in all;
     * null becomes "".
     */
    private String limitResMsg(String resMsg) {
        if (resMsg == null) {
            return "";
        }
        if (resMsg.length() > resMsgLimit) {
            return resMsg.substring(0, resMsgLimit - 3) + "...";
        } else {
            return resMsg;
        }
    }

    public boolean isStored() {
        return stored;
    }
}
