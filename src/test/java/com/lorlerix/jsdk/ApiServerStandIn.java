package com.lorlerix.jsdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts stubs/api-server/ApiServer.java once per test JVM, as a process on a free port, with the users,
 * organizations and vulnerabilities of src/test/resources/api-server/data.json.
 */
final class ApiServerStandIn {
    private static final String READY = "api-server listening on port ";
    private static String url;

    private ApiServerStandIn() {
    }

    /** http://localhost:PORT; the V2/V3 clients turn it into http://api-localhost:PORT (see the surefire hosts file). */
    static synchronized String url() throws Exception {
        if (url == null) {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                    "stubs/api-server/ApiServer.java", "0", "src/test/resources/api-server/data.json")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = out.readLine()) != null && !line.startsWith(READY)) {
                // skip anything printed before the server is up
            }
            if (line == null) {
                throw new IllegalStateException("api-server stand-in did not start, exit code " + process.waitFor());
            }
            url = "http://localhost:" + line.substring(READY.length()).trim();
        }
        return url;
    }
}
