/*
 * Describes a Babel options object and serializes it with Gson into the JSON that the transpilers
 * hand to Babel. Gson writes every non-static field, so the fixed flags such as sourceMaps, and
 * the file names set by toJson, appear next to presets and sourceType. Null fields are skipped by
 * Gson's defaults, so null plugins are left out. A preset entry is either a name or a
 * name-and-options pair built by PresetEnv. Shared static instances cover the React setups.
 */
package com.lorlerix.transpiler.babel;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BabelConfiguration {
    public static final String TRANSFORM_MODULES_COMMONJS = "@babel/plugin-transform-modules-commonjs";
    public static final String TRANSFORM_CLASSES = "@babel/plugin-transform-classes";
    public static final String PROPOSAL_DYNAMIC_IMPORT = "@babel/plugin-proposal-dynamic-import";

    /**
     * Uses the short preset name "react" rather than the scoped package names used below.
     */
    public static BabelConfiguration REACT_CONF_BABEL_STANDALONE=new BabelConfiguration(Lists.newArrayList("react"), null,SourceType.module);
    public static final String PRESET_TYPESCRIPT = "@babel/preset-typescript";
    public static final String PRESET_REACT = "@babel/preset-react";

    /**
     * preset-env here excludes the CommonJS module transform and dynamic import; "unambiguous"
     * lets Babel decide per file between module and script.
     */
    public static BabelConfiguration REACT_CONF_FOR_NODEJS_BABEL=new BabelConfiguration(Lists.newArrayList(PRESET_REACT, PRESET_TYPESCRIPT,new PresetEnv().presetEnvWithOptions),
            null,SourceType.unambiguous);

    /**
     * Differs from the configuration above in that only dynamic import is excluded, so the
     * CommonJS module transform stays enabled, and the source type is fixed to module.
     */
    public static BabelConfiguration REACT_CONF_FOR_NODEJS_BABEL_WITH_TRANSFORM=new BabelConfiguration(Lists.newArrayList(PRESET_REACT, PRESET_TYPESCRIPT,new PresetEnv(getPresentWithTransform()).presetEnvWithOptions),
            null,SourceType.module);


    private final List<Object> presets;
    private final List<String> plugins;
    private final SourceType sourceType;
    /**
     * Filled in by toJson and left out of equals and hashCode.
     */
    private String sourceFileName;
    private String filename;
    /**
     * These flags are never read in Java; they exist to be serialized as Babel options. sourceMaps
     * being true is what makes Babel return the map that the transpilers turn into a
     * TranspileMapping.
     */
    private final boolean sourceMaps=true;
    private final boolean inputSourceMap=false;
    private final boolean comments=false;
    private final boolean retainLines=false;
    private final boolean ast=false;




    public BabelConfiguration(List<Object> presets, List<String> plugins, SourceType sourceType) {
        this.presets = presets;
        this.plugins = plugins;
        this.sourceType = sourceType;
    }

    public BabelConfiguration(List<Object> presets) {
        this.presets = presets;
        this.plugins = null;
        this.sourceType = BabelConfiguration.SourceType.module;
    }

    public List<Object> getPresets() {
        return presets;
    }

    public List<String> getPlugins() {
        return plugins;
    }

    public SourceType getSourceType() {
        return sourceType;
    }


    public String toJson(String filename){
        this.sourceFileName=filename;
        this.filename=filename;
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(this);
    }

    /**
     * Compares only presets, plugins and source type; file names and the fixed flags do not affect
     * equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BabelConfiguration that = (BabelConfiguration) o;
        return Objects.equals(presets, that.presets) &&
                Objects.equals(plugins, that.plugins) &&
                sourceType == that.sourceType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(presets, plugins, sourceType);
    }


    public enum SourceType {
        module, script, unambiguous
    }

    /**
     * Serializes as {"exclude":[...]}, the options object for preset-env.
     */
    private static class PresetOptions{
        private List<String> exclude = new ArrayList<>();

        public void setExclude(List<String> exclude) {
            this.exclude = exclude;
        }
    }

    public static class PresetEnv{
        protected List<Object> presetEnvWithOptions=new ArrayList<>();

        public PresetEnv(){
            this.presetEnvWithOptions.add("@babel/preset-env");
            this.presetEnvWithOptions.add(getPresetEnvOptions());
        }


        public PresetEnv(PresetOptions presetOptions){
            this.presetEnvWithOptions.add("@babel/preset-env");
            this.presetEnvWithOptions.add(presetOptions);
        }

        protected PresetOptions getPresetEnvOptions(){
            PresetOptions presetOptions = new PresetOptions();
            presetOptions.setExclude(getExcludedPlugins());
            return presetOptions;
        }

        /**
         * Protected, so a subclass can change which plugins the no-argument constructor excludes.
         */
        protected ArrayList<String> getExcludedPlugins() {
            return Lists.newArrayList(TRANSFORM_MODULES_COMMONJS, PROPOSAL_DYNAMIC_IMPORT);
        }
    }

    /**
     * Builds the exclude list for REACT_CONF_FOR_NODEJS_BABEL_WITH_TRANSFORM, which holds dynamic
     * import alone.
     */
    private static PresetOptions getPresentWithTransform(){
        PresetOptions presetOptions = new PresetOptions();
        presetOptions.setExclude(Lists.newArrayList(PROPOSAL_DYNAMIC_IMPORT));
        return presetOptions;
    }
}
