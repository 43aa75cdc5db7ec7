package via;

import com.ibm.wala.classLoader.ClassLoaderFactoryImpl;
import com.ibm.wala.util.config.SetOfClasses;

/**
 * Makes the class loaders of a scope, leaving out the excluded classes.
 */
public final class ClassSourceMap extends ClassLoaderFactoryImpl {

    public ClassSourceMap(SetOfClasses exclusions) {
        // Classes matching the exclusions are not loaded, so the hierarchy never contains them.
        super(exclusions);
    }
}
