package org.lorlerix.fs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts stubs/agent-server/AgentServer.java once per test JVM, as a process on a free port, with the
 * data file beside it.
 */
public final class AgentServerStandIn {
    /**
     * The URL is cached so the server starts at most once per JVM, and synchronized keeps
     * concurrent first calls from starting two.
     */
    private static String url;

    private AgentServerStandIn() {
    }

    /** http://localhost:PORT/agent, the agent's wss.url. */
    static synchronized String url() throws Exception {
        if (url == null) {
            url = start("agent-server", "stubs/agent-server/AgentServer.java", "stubs/agent-server/data.json") + "/agent";
        }
        return url;
    }

    /**
     * Runs a stand-in server's source file on port 0 with its data file, and returns http://localhost:PORT
     * once it prints "NAME listening on port PORT".
     */
    public static String start(String name, String source, String data) throws Exception {
        String ready = name + " listening on port ";
        // The same JDK as the tests launches the .java file in source-file mode, on the tests'
        // class path.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), source, "0", data)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // No test stops the server, so a shutdown hook kills the process when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        // Only stdout is read, and only until the ready line; stderr goes to the test's own
        // stderr.
        while ((line = out.readLine()) != null && !line.startsWith(ready)) {
            // skip anything printed before the server is up
        }
        // End of stream before the ready line means the process ended, so waitFor returns at once
        // with its exit code.
        if (line == null) {
            throw new IllegalStateException(name + " stand-in did not start, exit code " + process.waitFor());
        }
        // The port is the rest of the ready line after the prefix.
        return "http://localhost:" + line.substring(ready.length()).trim();
    }
}
