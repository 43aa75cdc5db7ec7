/*
 * Carries what ScaRes.addCmdFailure needs about a failed command: the package manager, the results
 * path the record is filed under, the level and the merge flag.
 */
package org.lorlerix.utils.scaResults.dto;

import org.lorlerix.utils.scaResults.enums.LevelEnum;

public class CmdRes {

    private String pm;
    private String path;
    private LevelEnum level;
    private boolean merge;

    /**
     * The first two constructors default level to INFO; the constructor taking only a level leaves
     * merge false.
     */
    public CmdRes(String pm, String path) {
        this.pm = pm;
        this.path = path;
        level = LevelEnum.INFO;
    }

    public CmdRes(String pm, String path, boolean merge) {
        this.pm = pm;
        this.path = path;
        this.merge = merge;
        level = LevelEnum.INFO;
    }

    public CmdRes(String pm, String path, LevelEnum level) {
        this.pm = pm;
        this.path = path;
        this.level = level;
    }

    public String getPm() {
        return pm;
    }

    public String getPath() {
        return path;
    }

    public LevelEnum getLevel() {
        return level;
    }

    public boolean isMerge() {
        return merge;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLevel(LevelEnum level) {
        this.level = level;
    }

    public void setMerge(boolean merge) {
        this.merge = merge;
    }

    /**
     * Sets all four fields; the only constructor that takes both a level and merge.
     */
    public CmdRes(String pm, String path, LevelEnum level, boolean merge) {
        this.pm = pm;
        this.path = path;
        this.level = level;
        this.merge = merge;
    }
}
