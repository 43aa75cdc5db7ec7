package via;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import org.lorlerix.agent.api.model.DependencyInfo;

public final class DependencyInfoExclusion implements ExclusionStrategy {
    @Override
    public final boolean shouldSkipField(FieldAttributes f) {
        // Exact class match, so same-named fields declared in subclasses are still written.
        if(f.getDeclaringClass() == DependencyInfo.class){
            if(f.getName().equals("children")) return true;
            if(f.getName().equals("optional")) return true;
            if(f.getName().equals("exclusions")) return true;
            if(f.getName().equals("licenses")) return true;
            if(f.getName().equals("copyrights")) return true;
            if(f.getName().equals("deduped")) return true;
        }
        return false;
    }

    @Override
    public final boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
