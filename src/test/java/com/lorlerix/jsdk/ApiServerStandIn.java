package com.lorlerix.jsdk;

import org.lorlerix.fs.AgentServerStandIn;

/**
 * Starts stubs/api-server/ApiServer.java once per test JVM, as a process on a free port, with the users,
 * organizations and vulnerabilities of src/test/resources/api-server/data.json.
 */
final class ApiServerStandIn {
    private static String url;

    private ApiServerStandIn() {
    }

    /** http://localhost:PORT; the V2/V3 clients turn it into http://api-localhost:PORT (see the surefire hosts file). */
    static synchronized String url() throws Exception {
        // The lock and the null check make concurrent first calls share a single start.
        if (url == null) {
            url = AgentServerStandIn.start("api-server", "stubs/api-server/ApiServer.java", "src/test/resources/api-server/data.json");
        }
        return url;
    }
}
