/*
 * Supplies Babel's preset-env with the class, class-property and regenerator transforms excluded,
 * so classes, class fields, generators and async functions stay in their source form.
 */
package via;

import com.lorlerix.transpiler.babel.BabelConfiguration;

import java.util.ArrayList;
import java.util.List;

final class PresetEnvConfig extends BabelConfiguration.PresetEnv {
    private PresetEnvConfig() {}

    @Override protected final ArrayList<String> getExcludedPlugins() {
        ArrayList<String> excluded = super.getExcludedPlugins();
        excluded.add("@babel/plugin-transform-classes");
        excluded.add("@babel/plugin-proposal-class-properties");
        excluded.add("@babel/plugin-transform-regenerator");
        return excluded;
    }

    /**
     * Returns the preset entry with its options as built by the base class.
     */
    final List<Object> getOptions() { return presetEnvWithOptions; }

    /**
     * The byte argument is ignored; this constructor makes the private one reachable within the
     * package.
     */
    PresetEnvConfig(byte unused) {
        this();
    }
}
