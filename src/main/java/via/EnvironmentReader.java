/*
 * Reads environment variables and system properties by key behind an interface.
 */
package via;

public interface EnvironmentReader {
    String getEnv(String key);

    String getSystemProperty(String key);
}
