/*
 * Implements EnvironmentReader with the running process's own environment and system properties;
 * both methods return null for an absent key.
 */
package via;

public final class SystemEnvironmentReader implements EnvironmentReader {
    @Override
    public final String getEnv(String key) {
        return System.getenv(key);
    }

    @Override
    public final String getSystemProperty(String key) {
        return System.getProperty(key);
    }
}
