/*
 * Stand-in for the server the agent reports to. It is NOT the product's server: a small in-memory
 * server, written for the agent's client (org.lorlerix.agent.client), that
 *   - takes the agent's requests at POST /agent: UPDATE (keeps the inventory of each product's
 *     projects and gives each project an id), CHECK_POLICY_COMPLIANCE (matches each library of the
 *     projects against the policies of its data file), CHECK_VULNERABILITIES (answers, per SHA-1, the
 *     vulnerabilities its data file knows for a library) and JWT_ACCESS_TOKEN;
 *   - serves the V1 API calls the agent makes at POST /api/v1.4: getOrganizationCapabilities and
 *     getVulnerabilityProfiles;
 *   - takes log uploads at POST /api/v3.0/storage/logs/upload with a token it issued, keeps each
 *     upload's file and answers them all at GET on the same path (the files in base64).
 * The organizations (API key, user keys, capabilities), policies, libraries and vulnerabilities come
 * from a JSON data file (data.json beside this file). Requests with an unknown API key are refused.
 *
 * Run (Jackson on the class path, e.g. the project's shaded jar):
 *   java -cp target/security-1.0.0.jar stubs/agent-server/AgentServer.java PORT [DATA.json]
 * PORT 0 picks a free port; the first line printed is "agent-server listening on port N". The agent's
 * wss.url is then http://localhost:N/agent.
 */

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@SuppressWarnings("unchecked")
public class AgentServer {

    static final ObjectMapper JSON = new ObjectMapper();

    final Map<String, Map<String, Object>> orgsByApiKey = new LinkedHashMap<>();
    final List<Map<String, Object>> policies;
    final Map<String, Map<String, Object>> librariesBySha1 = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> vulnerabilities = new LinkedHashMap<>();
    /** apiKey/product -> project name -> project {id, sha1s} */
    final Map<String, Map<String, Map<String, Object>>> inventory = new LinkedHashMap<>();
    final Set<String> tokens = new HashSet<>();
    final List<Map<String, Object>> uploads = new ArrayList<>();
    int nextProjectId = 1;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String data = args.length > 1 ? args[1] : Paths.get("stubs", "agent-server", "data.json").toString();
        AgentServer server = new AgentServer(JSON.readValue(new File(data), Map.class));
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("agent-server listening on port " + http.getAddress().getPort());
        System.out.flush();
    }

    AgentServer(Map<String, Object> data) {
        for (Map<String, Object> org : list(data.get("organizations"))) {
            orgsByApiKey.put((String) org.get("apiKey"), org);
        }
        policies = list(data.get("policies"));
        for (Map<String, Object> library : list(data.get("libraries"))) {
            librariesBySha1.put((String) library.get("sha1"), library);
        }
        for (Map<String, Object> vulnerability : list(data.get("vulnerabilities"))) {
            vulnerabilities.put((String) vulnerability.get("name"), vulnerability);
        }
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        Object answer;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("GET".equals(exchange.getRequestMethod()) && path.equals("/api/v3.0/storage/logs/upload")) {
                answer = uploads;
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                answer = error(405, "Only POST");
            } else if (path.equals("/agent")) {
                Map<String, Object> request = JSON.readValue(body, Map.class);
                if (!orgsByApiKey.containsKey(request.get("orgToken"))) {
                    status = 401;
                    answer = error(401, "Invalid api key");
                } else {
                    answer = agent(request);
                    if (answer == null) {
                        answer = error(400, "Unsupported request type " + request.get("requestType"));
                    }
                    if (((Map<String, Object>) answer).containsKey("errorCode")) {
                        status = (Integer) ((Map<String, Object>) answer).get("errorCode");
                    }
                }
            } else if (path.equals("/api/v1.4")) {
                answer = v1(JSON.readValue(body, Map.class));
            } else if (path.equals("/api/v3.0/storage/logs/upload")) {
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
                    status = 401;
                    answer = error(401, "Invalid token");
                } else {
                    Map<String, Object> upload = new LinkedHashMap<>();
                    upload.put("bytes", body.length);
                    // the multipart form's part "file", its bytes kept as they came
                    String form = new String(body, StandardCharsets.ISO_8859_1);
                    String boundary = "\r\n--" + exchange.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=", "");
                    int start = form.indexOf("\r\n\r\n", form.indexOf("name=\"file\"")) + 4;
                    upload.put("file", form.substring(start, form.indexOf(boundary, start)).getBytes(StandardCharsets.ISO_8859_1));
                    uploads.add(upload);
                    answer = upload;
                }
            } else {
                status = 404;
                answer = error(404, "No such path " + path);
            }
        } catch (Exception e) {
            status = 400;
            answer = error(400, "Bad request: " + e.getMessage());
        }
        byte[] bytes = JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // --- agent requests: the request's fields plus requestType ---

    Object agent(Map<String, Object> request) {
        String apiKey = (String) request.get("orgToken");
        Map<String, Map<String, Object>> product = inventory.computeIfAbsent(apiKey + "/" + request.get("product"), k -> new LinkedHashMap<>());
        List<Map<String, Object>> projects = list(request.get("projects"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("organization", orgsByApiKey.get(apiKey).get("name"));
        switch (String.valueOf(request.get("requestType"))) {
            case "UPDATE": {
                Map<String, Object> namesToIds = new LinkedHashMap<>();
                for (Map<String, Object> project : projects) {
                    Map<String, Object> stored = product.computeIfAbsent(projectName(project), k -> {
                        Map<String, Object> created = new LinkedHashMap<>();
                        created.put("id", nextProjectId++);
                        return created;
                    });
                    Set<String> sha1s = new LinkedHashSet<>();
                    flatten(list(project.get("dependencies"))).forEach(d -> sha1s.add(key(d)));
                    stored.put("sha1s", sha1s);
                    namesToIds.put(projectName(project), stored.get("id"));
                }
                answer.put("projectNamesToIds", namesToIds);
                return answer;
            }
            case "CHECK_POLICY_COMPLIANCE": {
                Map<String, Object> existing = new LinkedHashMap<>();
                Map<String, Object> created = new LinkedHashMap<>();
                Map<String, Object> newResources = new LinkedHashMap<>();
                for (Map<String, Object> project : projects) {
                    String name = projectName(project);
                    Map<String, Object> stored = product.get(name);
                    Collection<String> known = stored == null ? Set.of() : (Collection<String>) stored.get("sha1s");
                    Map<String, Object> root = new LinkedHashMap<>();
                    root.put("children", policyNodes(list(project.get("dependencies"))));
                    (stored == null ? created : existing).put(name, root);
                    List<Map<String, Object>> resources = new ArrayList<>();
                    Set<String> seen = new HashSet<>();
                    for (Map<String, Object> dependency : flatten(list(project.get("dependencies")))) {
                        if (!known.contains(key(dependency)) && seen.add(key(dependency))) {
                            resources.add(resource(dependency));
                        }
                    }
                    newResources.put(name, resources);
                }
                answer.put("existingProjects", existing);
                answer.put("newProjects", created);
                answer.put("projectNewResources", newResources);
                return answer;
            }
            case "CHECK_VULNERABILITIES": {
                Map<String, Object> sha1ToVulnerabilities = new LinkedHashMap<>();
                for (Map<String, Object> project : projects) {
                    for (Map<String, Object> dependency : flatten(list(project.get("dependencies")))) {
                        // the server answers under the hash it knows the library by
                        for (String hash : hashes(dependency)) {
                            Map<String, Object> library = librariesBySha1.get(hash);
                            if (library != null) {
                                sha1ToVulnerabilities.put(hash, vulnerabilityInfos(library));
                                break;
                            }
                        }
                    }
                }
                answer.put("sha1ToVulnerabilitiesMap", sha1ToVulnerabilities);
                return answer;
            }
            case "JWT_ACCESS_TOKEN": {
                Map<String, Object> org = orgsByApiKey.get(apiKey);
                if (!values(org.get("userKeys")).contains(request.get("userKey"))) {
                    return error(401, "Invalid user key");
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                answer.put("jwtAccessToken", token);
                return answer;
            }
            default:
                return null;
        }
    }

    static String projectName(Map<String, Object> project) {
        Map<String, Object> coordinates = (Map<String, Object>) project.get("coordinates");
        return coordinates == null ? "" : String.valueOf(coordinates.get("artifactId"));
    }

    static List<String> hashes(Map<String, Object> dependency) {
        List<String> hashes = new ArrayList<>();
        for (String field : new String[]{"sha1", "additionalSha1", "fullHash"}) {
            if (dependency.get(field) != null) {
                hashes.add((String) dependency.get(field));
            }
        }
        Map<String, Object> checksums = (Map<String, Object>) dependency.get("checksums");
        if (checksums != null) {
            checksums.values().forEach(value -> hashes.add(String.valueOf(value)));
        }
        return hashes;
    }

    static String key(Map<String, Object> dependency) {
        List<String> hashes = hashes(dependency);
        return hashes.isEmpty() ? dependency.get("groupId") + ":" + dependency.get("artifactId") + ":" + dependency.get("version") : hashes.get(0);
    }

    Map<String, Object> knownLibrary(Map<String, Object> dependency) {
        for (String hash : hashes(dependency)) {
            if (librariesBySha1.containsKey(hash)) {
                return librariesBySha1.get(hash);
            }
        }
        return null;
    }

    List<Map<String, Object>> vulnerabilityInfos(Map<String, Object> library) {
        List<Map<String, Object>> infos = new ArrayList<>();
        for (Map<String, Object> found : list(library.get("vulnerabilities"))) {
            Map<String, Object> info = new LinkedHashMap<>();
            String name = (String) found.get("name");
            info.put("name", name);
            Map<String, Object> profile = vulnerabilities.get(name);
            info.put("severity", profile == null ? null : profile.get("severity"));
            info.put("elements", found.getOrDefault("elements", List.of()));
            info.put("vulnerableEntities", found.getOrDefault("vulnerableEntities", List.of()));
            infos.add(info);
        }
        return infos;
    }

    Map<String, Object> resource(Map<String, Object> dependency) {
        Map<String, Object> library = knownLibrary(dependency);
        Map<String, Object> resource = new LinkedHashMap<>();
        String displayName = library != null && library.get("displayName") != null ? (String) library.get("displayName")
                : dependency.get("filename") != null ? (String) dependency.get("filename") : (String) dependency.get("artifactId");
        resource.put("displayName", displayName);
        resource.put("sha1", key(dependency));
        resource.put("systemPath", dependency.get("systemPath"));
        resource.put("dependencyFile", dependency.get("dependencyFile"));
        List<Map<String, Object>> libraryVulnerabilities = new ArrayList<>();
        if (library != null) {
            for (Map<String, Object> info : vulnerabilityInfos(library)) {
                Map<String, Object> vulnerability = new LinkedHashMap<>();
                vulnerability.put("name", info.get("name"));
                vulnerability.put("severity", info.get("severity"));
                libraryVulnerabilities.add(vulnerability);
            }
        }
        resource.put("vulnerabilities", libraryVulnerabilities);
        return resource;
    }

    List<Map<String, Object>> policyNodes(List<Map<String, Object>> dependencies) {
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (Map<String, Object> dependency : dependencies) {
            Map<String, Object> node = new LinkedHashMap<>();
            Map<String, Object> resource = resource(dependency);
            node.put("resource", resource);
            Map<String, Object> policy = matchingPolicy(dependency, resource);
            if (policy != null) {
                Map<String, Object> policyInfo = new LinkedHashMap<>();
                policyInfo.put("displayName", policy.get("displayName"));
                policyInfo.put("filterType", policy.get("filterType"));
                policyInfo.put("actionType", policy.get("actionType"));
                node.put("policy", policyInfo);
            }
            node.put("children", policyNodes(list(dependency.get("children"))));
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * The first policy, in the data file's order, that the library matches.
     */
    Map<String, Object> matchingPolicy(Map<String, Object> dependency, Map<String, Object> resource) {
        for (Map<String, Object> policy : policies) {
            String filterType = String.valueOf(policy.get("filterType"));
            boolean matches;
            switch (filterType) {
                case "VULNERABILITY_SEVERITY":
                    List<Object> severities = values(policy.get("severities"));
                    matches = list(resource.get("vulnerabilities")).stream()
                            .anyMatch(v -> severities.contains(v.get("severity")));
                    break;
                case "RESOURCE_NAME_REGEX":
                    matches = glob((String) policy.get("pattern"), (String) resource.get("displayName"));
                    break;
                case "GAV_REGEX":
                    matches = glob((String) policy.get("pattern"),
                            dependency.get("groupId") + ":" + dependency.get("artifactId") + ":" + dependency.get("version"));
                    break;
                default:
                    matches = false;
            }
            if (matches) {
                return policy;
            }
        }
        return null;
    }

    static boolean glob(String pattern, String value) {
        if (pattern == null || value == null) {
            return false;
        }
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern.replace("/", "\\/"));
        return matcher.matches(Paths.get(value.replace("/", "_")));
    }

    // --- API V1: requestType, orgToken and userKey in the body; errors in the body ---

    Object v1(Map<String, Object> request) {
        Map<String, Object> org = orgsByApiKey.get(request.get("orgToken"));
        if (org == null) {
            return error(2001, "Invalid organization token");
        }
        if (!values(org.get("userKeys")).contains(request.get("userKey"))) {
            return error(5001, "Invalid user key");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (String.valueOf(request.get("requestType"))) {
            case "getOrganizationCapabilities":
                answer.put("capabilities", org.getOrDefault("capabilities", Map.of()));
                return answer;
            case "getVulnerabilityProfiles":
                List<Map<String, Object>> profiles = new ArrayList<>();
                for (Object name : new LinkedHashSet<>(values(request.get("vulnerabilityNames")))) {
                    if (vulnerabilities.containsKey(name)) {
                        profiles.add(vulnerabilities.get(name));
                    }
                }
                answer.put("vulnerabilityProfiles", profiles);
                return answer;
            default:
                return error(1000, "Unsupported request type " + request.get("requestType"));
        }
    }

    // --- helpers ---

    static Map<String, Object> error(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("errorCode", code);
        error.put("errorMessage", message);
        return error;
    }

    static List<Map<String, Object>> flatten(List<Map<String, Object>> dependencies) {
        List<Map<String, Object>> flat = new ArrayList<>();
        for (Map<String, Object> dependency : dependencies) {
            flat.add(dependency);
            flat.addAll(flatten(list(dependency.get("children"))));
        }
        return flat;
    }

    static List<Map<String, Object>> list(Object value) {
        return value == null ? new ArrayList<>() : (List<Map<String, Object>>) value;
    }

    static List<Object> values(Object value) {
        return value == null ? new ArrayList<>() : (List<Object>) value;
    }
}
