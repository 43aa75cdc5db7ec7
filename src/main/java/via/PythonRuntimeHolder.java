package via;

/**
 * Holds the single {@link PythonRuntimeInfo} instance.
 */
enum PythonRuntimeHolder {
  /** The singleton PythonRuntimeHolder */INSTANCE;

  /**
   * Built once in the enum constructor.
   */
  PythonRuntimeInfo runtimeInfo;

  PythonRuntimeHolder() {
    runtimeInfo = new PythonRuntimeInfo((byte) 0);
  }

}
