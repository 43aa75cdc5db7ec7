package org.lorlerix.fs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts stubs/agent-server/AgentServer.java once per test JVM, as a process on a free port, with the
 * data file beside it.
 */
final class AgentServerStandIn {
    private static final String READY = "agent-server listening on port ";
    private static String url;

    private AgentServerStandIn() {
    }

    /** http://localhost:PORT/agent, the agent's wss.url. */
    static synchronized String url() throws Exception {
        if (url == null) {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                    "stubs/agent-server/AgentServer.java", "0", "stubs/agent-server/data.json")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = out.readLine()) != null && !line.startsWith(READY)) {
                // skip anything printed before the server is up
            }
            if (line == null) {
                throw new IllegalStateException("agent-server stand-in did not start, exit code " + process.waitFor());
            }
            url = "http://localhost:" + line.substring(READY.length()).trim() + "/agent";
        }
        return url;
    }
}
