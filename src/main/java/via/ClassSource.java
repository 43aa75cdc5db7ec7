package via;

import com.ibm.wala.classLoader.ShrikeClass;

/**
 * A class read from a class file, whose constant pool can be read.
 */
public final class ClassSource extends LoadedClass {

    public final ConstantPool pool;

    ClassSource(ShrikeClass klass, ClassRepository repository) {
        // The origin is the module the class file was read from.
        super(klass, repository, new ModuleOrigin(klass.getContainer()));
        this.pool = new ConstantPool(klass);
    }

    /**
     * Already the class-file form, so it is its own info.
     */
    public final ClassSource getInfo() {
        return this;
    }
}
