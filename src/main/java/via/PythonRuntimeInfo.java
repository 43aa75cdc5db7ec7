package via;

/**
 * Runtime info naming the Python runtime script and its package.
 */
public final class PythonRuntimeInfo
    extends RuntimeInfoBase {

  /**
   * Hide the constructor so it is only instantiated through PythonRuntimeHolder.
   */
  private PythonRuntimeInfo() {
    files = new String[]{"python_core/lorlerix_runtime.py"};
    packageName = "python_core_lib";
  }

  /**
   * Package-level entry so the holder enum can build the single instance.
   */
  PythonRuntimeInfo(byte unused) {
    this();
  }

  /** The shared instance */
  public static PythonRuntimeInfo DEFAULT = PythonRuntimeHolder.INSTANCE.runtimeInfo;

}
