/*
 * Runs sbt in the manifest's directory and turns its cleaned, reversed console output into
 * per-project state. That state is the projects map, the dot-to-project map, the current project
 * name and the temporary paths, and all of it must be supplied through the setters before the
 * other methods run. sbtProjFieldSetter and projFieldChooser fill project fields from "[info]"
 * lines. lockfileParser attaches each project's lockfile, the coordinate methods build identities
 * from the resolved libs, and cleanUp deletes the recorded temporary files.
 */
package org.lorlerix.agent.dependency.resolver.sbt.New;

import com.google.gson.Gson;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.Coordinates;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.sbt.New.model.SbtLock;
import org.lorlerix.agent.dependency.resolver.sbt.New.model.SbtProj;
import org.lorlerix.utils.command.Command;
import org.lorlerix.utils.files.FilesUtils;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.scaResults.dto.CmdRes;

public class SbtUtils {

    private final Logger logger;

    public final String LOCK_FILE = "build.sbt.lock";
    /**
     * Lockfile name looked up inside each project's directory by lockfileParser.
     */
    public final String PLUGINS_FILE = "mend-plugins.sbt";

    /**
     * Field keys understood by projFieldChooser; any other key changes no field.
     */
    public final String DOT = "dot";
    public final String VER = "ver";
    public final String DIR = "dir";
    public final String ID = "id";

    /**
     * Captures a three-part colon-separated id after "[info]" and one or two spaces, e.g. "[info]
     * com.acme:core_2.13:1.0" gives "com.acme:core_2.13:1.0".
     */
    public final Pattern projIdRgx = Pattern.compile("\\[info]\\s{1,2}([^:]*:[^:]*:\\S*)");

    private final String manifest;
    private final String baseDir;
    private Map<String, SbtProj> projects;
    private Map<String, String> dotToProj;
    private String curProj;
    private Set<String> tempPaths;


    public SbtUtils(String manifest) {
        this.logger = LoggerFactory.getLogger(SbtUtils.class);
        this.manifest = manifest;
        // The manifest path must have a parent directory, or getParent() returns null and this
        // line throws; for "/repo/build.sbt" baseDir is "/repo".
        this.baseDir = Paths.get(manifest).getParent().toString();
    }

    // executes sbt commands with the log level of every task set to Info
    public List<String> sbtCommander(List<String> args) {
        List<String> fixedArgs = Arrays.asList("sbt", "set every logLevel := Level.Info");

        // union returns a new list with the fixed prefix first, so ["projects"] becomes ["sbt",
        // "set every logLevel := Level.Info", "projects"].
        args = ListUtils.union(fixedArgs, args);

        Command cmd = new Command(baseDir, args);
        cmd.setCmdRes(new CmdRes("sbt", manifest, true));
        cmd.setAppendFailure(false);
        cmd.execute();

        // strip ANSI escape codes, replace tabs with spaces and return the output in reverse
        List<String> output = cmd.getOutputLines().stream().map( line -> {
            line = line.replaceAll("\u001B\\[[0-9;]+[mA-K]", "");
            line = line.replaceAll("\t", " ");
            return line;
        }).collect(Collectors.toList());
        // After reversal, index 0 holds the last line sbt printed.
        Collections.reverse(output);
        return output;
    }

    /**
     * Order is the project named after the base directory, then curProj, then every other project
     * whose steps lack the given step; the final loop does not record the step itself.
     */
    public void sbtRunnerPerProj(String step, Function<String, Void> subTask) {
        // in case it's the simple single-module scenario:
        String baseName = Paths.get(baseDir).getFileName().toString();
        // For baseDir "/repo" this matches a project keyed "repo".
        if (projects.containsKey(baseName)) {
            subTask.apply(baseName);
            projects.get(baseName).getSteps().add(step);
        }
        // run the sub-task against the current project, unless already done
        if (projects.containsKey(curProj)) {
            SbtProj proj = projects.get(curProj);
            if (!proj.getSteps().contains(step)) {
                subTask.apply(curProj);
                proj.getSteps().add(step);
            }
        }
        // run the sub-task against all remaining projects
        for (String projName: projects.keySet()) {
            SbtProj proj = projects.get(projName);
            if (!proj.getSteps().contains(step)) { subTask.apply(projName); }
        }
    }

    /**
     * The value is read from lines[i - 1], so i must be at least 1; on reversed output that is the
     * line printed just after lines[i]. A non-empty headName takes precedence over projName.
     */
    public void sbtProjFieldSetter(int i, String projName, String headName, String field, List<String> lines) {
        String name = headName;
        if (StringUtils.isEmpty(name)) { name = projName; }
        if (!projects.containsKey(name)) {
            logger.warn("sbtProjFieldSetter - there is no match between project name {} and the list of identified project names", name);
            return;
        }
        SbtProj proj = projects.get(name);
        String val = parseInfoLine(lines.get(i - 1));
        // parseInfoLine yields "" both for non-info lines and for an "[info]" line with nothing
        // after the spaces.
        if (val.equals("")) {
            logger.warn("sbtProjFieldSetter - failed to parse the {} field for the {} project", field, name);
            return;
        }
        projFieldChooser(proj, field, val, name);
    }

    public String parseInfoLine(String line) {
        // find() lets the tag appear anywhere in the line; "[info]  1.9.7" yields "1.9.7".
        Matcher info = Pattern.compile("\\[info]\\s{1,2}(.*)").matcher(line);
        if (info.find()) {
            return info.group(1);
        }
        return "";
    }

    public void projFieldChooser(SbtProj proj, String field, String val, String projName) {
        String id;
        switch (field) {
            case VER:
                proj.setSbtVer(val);
                break;
            case DIR:
                proj.setDir(val);
                break;
            case ID:
                // The "[info] " prefix lets the same projIdRgx used on raw output validate a bare
                // value.
                Matcher id_ = projIdRgx.matcher("[info] " + val);
                if (id_.find()) {
                    id = id_.group(1);
                    proj.setId(id);
                    // "info" is recorded only if version and directory were already set, so those
                    // fields must be filled before the id.
                    if (StringUtils.isNotEmpty(proj.getSbtVer()) && StringUtils.isNotEmpty(proj.getDir())) {
                        proj.getSteps().add("info");
                    }
                } else {
                    logger.warn("projFieldChooser - failed to parse the id of the {} project", projName);
                    return;
                }
                break;
            case DOT:
                // Links the dot value to this project and marks its "deps" step done.
                dotToProj.put(val, projName);
                proj.getSteps().add("deps");
                break;
        }
        projects.put(projName, proj);
    }

    public void lockfileParser() {
        Path lock;
        for (String projName: projects.keySet()) {
            SbtProj proj = projects.get(projName);
            // Projects without a known directory get no lock and no result entry.
            if (StringUtils.isEmpty(proj.getDir())) { continue; }
            lock = Paths.get(proj.getDir(), LOCK_FILE);
            if (!lock.toFile().exists()) {
                logger.debug("Failed to create temporary lockfile for the {} project", projName);
                // Absence is flagged by the key alone, with an empty value.
                proj.getRes().put("missinglockFile", "");
                continue;
            }
            try {
                // Parse the lockfile and store it within the appropriate project:
                SbtLock lockFile = new Gson().fromJson(FilesUtils.readAsString(lock.toString()), SbtLock.class);
                // Null content, a lock version below 1 or a null dependency list are all routed
                // through the catch below as parse failures.
                if (lockFile == null || lockFile.getLockVersion() < 1 || lockFile.getDependencies() == null) { throw new Exception("invalid lock file"); }
                proj.setLock(lockFile);
            } catch (Exception e) {
                logger.warn("lockfileParser - Failed to parse the lockfile {} for the {} project - {}", lock, projName, e.getMessage());
                proj.getRes().put("parsinglockFile", "Failed to parse the lockfile *" + lock + "* for the *" + projName + "* project - " + e.getMessage());
            }
        }
    }

    public AgentProjectInfo createProjectInfo(List<DependencyInfo> libsTree, Coordinates coordinates) {
        AgentProjectInfo agentProjectInfo = new AgentProjectInfo();
        // With an empty tree the returned object has neither coordinates nor dependencies.
        if (!libsTree.isEmpty()) {
            agentProjectInfo.setCoordinates(coordinates);
            agentProjectInfo.getDependencies().addAll(libsTree);
        }
        return agentProjectInfo;
    }

    public Coordinates getRootCoordinates() {
        // return the coordinates of the currently-parsed project
        if (StringUtils.isNotEmpty(getCurProj())) { return getProjCoordinates(getCurProj()); }
        // if the currently-parsed project is unknown, just return the name of the root directory
        String rootProjName = Paths.get(baseDir).getFileName().toString();
        return new Coordinates("", rootProjName, "");
    }

    public Coordinates getProjCoordinates(String projName) {
        SbtProj proj = projects.get(projName);
        // Coordinates come from the project's own entry in its libs, keyed by its id; otherwise
        // only the name is filled, e.g. ("", "core", "").
        if (proj != null && proj.getLibs().containsKey(proj.getId())) {
            DependencyInfo projLib = proj.getLibs().get(proj.getId());
            return new Coordinates(projLib.getGroupId(), projLib.getArtifactId(), projLib.getVersion());
        }
        return new Coordinates("", projName, "");
    }

    public void cleanUp() {
        // collect and delete the temporary resolution files
        logger.debug("Cleaning up temporary sbt resolution files");
        Iterator<String> it = tempPaths.iterator();
        while (it.hasNext()) {
            String path = it.next();
            try {
                FileUtils.forceDelete(FileUtils.getFile(path));
                // Only successfully deleted paths leave the set, so failed ones remain for a later
                // call.
                it.remove();
            } catch (Exception e) {
                logger.debug("Failed to delete temporary file: {} - {}", path, e.getMessage());
            }
        }
    }

    public void setProjects(Map<String, SbtProj> projects) { this.projects = projects; }

    public void setDotToProj(Map<String, String> dotToProj) { this.dotToProj = dotToProj; }

    public void setCurProj(String curProj) { this.curProj = curProj; }

    public String getCurProj() { return curProj; }

    public void setTempPaths(Set<String> tempPaths) { this.tempPaths = tempPaths; }

}
