/*
 * Gson exclusion strategy that drops the field named dependencies from any class whose qualified
 * name contains AgentProjectInfo, and never skips whole classes.
 */
package via;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public final class AgentProjectInfoExclusion implements ExclusionStrategy {
    @Override
    public final boolean shouldSkipField(FieldAttributes f) {
        if ((f.getDeclaringClass().getName().contains("AgentProjectInfo")) && (f.getName().equals("dependencies"))) return true;
        return false;
    }

    @Override
    public final boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
