/*
 * Stand-in for the product's REST API server, written for the API client com.lorlerix.jsdk. It is NOT the
 * product's server: a small in-memory server that serves the V1 (/api/v1.4), V2 (/api/v2.0) and V3
 * (/api/v3.0) calls the client makes. It loads users, organizations (with their products, projects and
 * libraries) and the vulnerability profiles from a JSON data file, keeps what the calls create or change in
 * memory, pages and filters lists, and issues HS256-signed JWTs at login that every V2/V3 call must carry.
 *
 * Run (Jackson on the class path, e.g. the project's shaded jar):
 *   java -cp target/security-1.0.0.jar stubs/api-server/ApiServer.java PORT [DATA.json]
 * PORT 0 picks a free port; the first line printed is "api-server listening on port N".
 * The V2/V3 clients call http://api-HOST:PORT, so api-localhost must resolve to this machine (a hosts file,
 * or -Djdk.net.hosts.file=FILE in the client JVM).
 *
 * The data file (src/test/resources/api-server/data.json is one):
 *   pageSize         default page size of lists (V2 pageSize / V3 limit override it)
 *   users            [{uuid, name, email, password, userKey, orgs: [org uuid]}]
 *   orgs             [{uuid (the org token), name, domainUuid, domainName, capabilities: {flag: value},
 *                      products: [{uuid, name, projects: [{uuid, name, description, libraries: [{uuid, name, artifactId,
 *                      version, directDependency, licenses: [{uuid, name}], locations: [{localPath, dependencyFile}],
 *                      dependencies: [library uuid], vulnerabilities: [vulnerability name]}]}]}]}]
 *   vulnerabilities  [{name, url, description, score, severity, cvss3Score, cvss3Severity,
 *                      topFix: {type, fixResolution, url, date}, fixResolutionText}]
 * V1 calls authenticate with orgToken + the userKey of a member; getVulnerabilityProfiles takes vulnerabilityNames;
 * getProjectInventory answers the project's vitals (name, token, creation and last scan dates) and its libraries.
 */

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

@SuppressWarnings("unchecked")
public class ApiServer {

    static final ObjectMapper JSON = new ObjectMapper();
    static final long JWT_TTL_MS = 60 * 60 * 1000L;

    // --- the store ---
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();      // by uuid
    final Map<String, Map<String, Object>> orgs = new LinkedHashMap<>();       // by uuid (= org token)
    final Map<String, Map<String, Object>> products = new LinkedHashMap<>();   // by uuid, key orgUuid
    final Map<String, Map<String, Object>> projects = new LinkedHashMap<>();   // by uuid, key productUuid
    final Map<String, Map<String, Object>> vulnerabilities = new LinkedHashMap<>(); // by name
    final int defaultPageSize;
    final byte[] jwtSecret = new byte[32];

    final List<Route> routes = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Map<String, Object> data = args.length > 1 ? JSON.readValue(new File(args[1]), Map.class) : new LinkedHashMap<>();
        ApiServer apiServer = new ApiServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", apiServer::handle);
        server.start();
        System.out.println("api-server listening on port " + server.getAddress().getPort());
        System.out.flush();
    }

    ApiServer(Map<String, Object> data) {
        new SecureRandom().nextBytes(jwtSecret);
        defaultPageSize = ((Number) data.getOrDefault("pageSize", 50)).intValue();
        for (Map<String, Object> user : maps(data.get("users"))) {
            user.putIfAbsent("uuid", newId());
            users.put(str(user, "uuid"), user);
        }
        for (Map<String, Object> org : maps(data.get("orgs"))) {
            List<Map<String, Object>> orgProducts = maps(org.remove("products"));
            org.putIfAbsent("uuid", newId());
            org.putIfAbsent("capabilities", new LinkedHashMap<>());
            org.put("workflows", new ArrayList<>());
            org.put("integrations", new LinkedHashMap<>());
            org.put("updateRequests", new LinkedHashMap<>());
            orgs.put(str(org, "uuid"), org);
            for (Map<String, Object> product : orgProducts) {
                List<Map<String, Object>> productProjects = maps(product.remove("projects"));
                addProduct(org, product);
                for (Map<String, Object> project : productProjects) {
                    addProject(product, project);
                }
            }
        }
        for (Map<String, Object> vulnerability : maps(data.get("vulnerabilities"))) {
            vulnerabilities.put(str(vulnerability, "name"), vulnerability);
        }
        registerRoutes();
    }

    // --- routes: V2 single (S), V2 list (L), V3 list (V3) ---

    void registerRoutes() {
        String v2 = "/api/v2\\.0", v3 = "/api/v3\\.0", id = "([^/]+)";
        route("POST", v2 + "/login", Kind.S, false, this::login);
        route("GET", v2 + "/orgs", Kind.L, true, c -> c.user.orgs().stream().map(this::entity).collect(Collectors.toList()));
        route("GET", v2 + "/orgs/" + id, Kind.S, true, c -> entity(c.org(1)));
        route("GET", v2 + "/orgs/" + id + "/capabilities", Kind.S, true, c -> Map.of("capabilities", c.org(1).get("capabilities")));
        route("GET", v2 + "/orgs/" + id + "/updateRequest/" + id + "/status", Kind.S, true, c -> found(map(c.org(1).get("updateRequests")).get(c.arg(2)), "update request"));
        route("GET", v2 + "/orgs/" + id + "/products", Kind.L, true, c -> productsOf(c.org(1)));
        route("POST", v2 + "/orgs/" + id + "/products", Kind.S, true, this::createProduct);
        route("GET", v2 + "/orgs/" + id + "/automation/workflows", Kind.L, true, c -> list(c.org(1).get("workflows")).stream().map(this::workflowSummary).collect(Collectors.toList()));
        route("GET", v2 + "/orgs/" + id + "/automation/workflows/" + id, Kind.S, true, c -> workflow(c.org(1), c.arg(2)));
        route("POST", v2 + "/orgs/" + id + "/automation/workflows", Kind.S, true, this::createWorkflow);
        route("POST", v2 + "/orgs/" + id + "/integrations", Kind.S, true, this::createOrUpdateIntegration);
        route("GET", v2 + "/products/" + id, Kind.S, true, c -> entity(c.product(1)));
        route("PUT", v2 + "/products/" + id, Kind.S, true, this::renameProduct);
        route("GET", v2 + "/products/" + id + "/projects", Kind.L, true, c -> projectsOf(c.product(1)));
        route("POST", v2 + "/products/" + id + "/projects", Kind.S, true, this::createProject);
        route("GET", v2 + "/projects/" + id, Kind.S, true, c -> projectDto(c.project(1)));
        route("POST", v2 + "/projects/" + id + "/scans", Kind.S, true, this::createScan);
        route("GET", v2 + "/projects/" + id + "/libraries", Kind.L, true, c -> list(c.project(1).get("libraries")).stream()
                .map(l -> libraryDto(l, c.optionalColumns().contains("locations"))).collect(Collectors.toList()));
        route("GET", v2 + "/projects/" + id + "/libraries/" + id, Kind.S, true, c -> libraryDto(c.library(1, 2), true));
        route("GET", v2 + "/projects/" + id + "/libraries/" + id + "/locations", Kind.L, true, c -> list(c.library(1, 2).getOrDefault("locations", List.of())));
        route("GET", v2 + "/projects/" + id + "/hierarchy", Kind.L, true, c -> hierarchy(c.project(1)));
        route("GET", v2 + "/projects/" + id + "/alerts/legal", Kind.L, true, c -> licenseAlerts(c.project(1)));
        route("GET", v2 + "/projects/" + id + "/policies", Kind.L, true, c -> list(c.project(1).get("policies")));
        route("POST", v2 + "/projects/" + id + "/policies", Kind.S, true, this::createPolicy);
        route("PUT", v2 + "/projects/" + id + "/tags", Kind.S, true, this::addTag);
        route("DELETE", v2 + "/projects/" + id + "/tags", Kind.S, true, this::deleteTag);
        route("GET", v2 + "/projects/" + id + "/issues", Kind.L, true, c -> List.of(projectIssues(c.project(1))));
        route("POST", v2 + "/projects/" + id + "/issues/generateAsync", Kind.S, true, this::generateIssues);
        route("PUT", v2 + "/projects/" + id + "/trackedIssues/" + id, Kind.S, true, this::updateTrackedIssue);
        route("GET", v3 + "/orgs/" + id + "/products", Kind.V3, true, c -> productsOf(c.org(1)));
    }

    enum Kind {S, L, V3}

    interface Handler {
        Object handle(Call call) throws ApiError;
    }

    record Route(String method, Pattern pattern, Kind kind, boolean auth, Handler handler) {
    }

    void route(String method, String regex, Kind kind, boolean auth, Handler handler) {
        routes.add(new Route(method, Pattern.compile(regex), kind, auth, handler));
    }

    static class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One call: the matched path, query, body and the user of the JWT. */
    class Call {
        Matcher path;
        Map<String, String> query;
        Map<String, Object> body;
        User user;

        String arg(int i) {
            return path.group(i);
        }

        Map<String, Object> org(int i) throws ApiError {
            Map<String, Object> org = found(orgs.get(arg(i)), "organization");
            if (user != null && !user.orgs().contains(org)) {
                throw new ApiError(403, "User has no access to organization " + arg(i));
            }
            return org;
        }

        Map<String, Object> product(int i) throws ApiError {
            Map<String, Object> product = found(products.get(arg(i)), "product");
            org(product);
            return product;
        }

        Map<String, Object> project(int i) throws ApiError {
            Map<String, Object> project = found(projects.get(arg(i)), "project");
            org(products.get(str(project, "productUuid")));
            return project;
        }

        Map<String, Object> library(int projectArg, int libraryArg) throws ApiError {
            return found(list(project(projectArg).get("libraries")).stream()
                    .filter(l -> arg(libraryArg).equals(l.get("uuid"))).findFirst().orElse(null), "library");
        }

        private void org(Map<String, Object> product) throws ApiError {
            if (user != null && !user.orgs().contains(orgs.get(str(product, "orgUuid")))) {
                throw new ApiError(403, "User has no access to this organization");
            }
        }

        Set<String> optionalColumns() {
            String columns = query.get("optionalColumns");
            return columns == null ? Set.of() : Set.of(columns.split(","));
        }

        String required(String key) throws ApiError {
            Object value = body.get(key);
            if (value == null || value.toString().isBlank()) {
                throw new ApiError(400, "Missing " + key);
            }
            return value.toString();
        }
    }

    record User(Map<String, Object> data, List<Map<String, Object>> orgs) {
    }

    // --- HTTP ---

    void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        String path = exchange.getRequestURI().getRawPath();
        synchronized (this) {
            try {
                Map<String, Object> body = readBody(exchange);
                if (path.equals("/api/v1.4")) {
                    reply = v1(body);
                } else {
                    reply = v2v3(exchange, path, body);
                }
            } catch (ApiError e) {
                status = e.status;
                reply = path.startsWith("/api/v3.0") ? Map.of("error", e.getMessage()) : errorEnvelope(e.getMessage());
            } catch (Exception e) {
                status = 500;
                reply = errorEnvelope(String.valueOf(e));
            }
        }
        byte[] bytes = JSON.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    Map<String, Object> readBody(HttpExchange exchange) throws IOException, ApiError {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        if (bytes.length == 0) {
            return new LinkedHashMap<>();
        }
        try {
            Object body = JSON.readValue(bytes, Object.class);
            return body instanceof Map ? (Map<String, Object>) body : new LinkedHashMap<>();
        } catch (IOException e) {
            throw new ApiError(400, "Body is not JSON: " + e.getMessage());
        }
    }

    static Map<String, Object> errorEnvelope(String message) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("retVal", null);
        envelope.put("generalErrorCode", -1);
        envelope.put("generalErrorMsg", message);
        envelope.put("supportToken", newId());
        return envelope;
    }

    Object v2v3(HttpExchange exchange, String path, Map<String, Object> body) throws ApiError {
        String method = exchange.getRequestMethod();
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.pattern().matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method().equals(method)) {
                continue;
            }
            Call call = new Call();
            call.path = matcher;
            call.query = query(exchange.getRequestURI().getRawQuery());
            call.body = body;
            call.user = route.auth() ? authenticate(exchange.getRequestHeaders().getFirst("Authorization")) : null;
            Object result = route.handler().handle(call);
            if (route.kind() == Kind.S) {
                Map<String, Object> envelope = new LinkedHashMap<>();
                envelope.put("retVal", result);
                envelope.put("additionalData", Map.of());
                envelope.put("generalErrorCode", 0);
                return envelope;
            }
            return page(route.kind(), path, call.query, (List<Map<String, Object>>) result);
        }
        throw new ApiError(pathKnown ? 405 : 404, (pathKnown ? "Method not allowed: " : "Not found: ") + method + " " + path);
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.put(key, value);
            }
        }
        return query;
    }

    /** Filters (search), sorts (sort) and cuts one page (page from 0, pageSize) of a list. */
    Map<String, Object> page(Kind kind, String path, Map<String, String> query, List<Map<String, Object>> items) throws ApiError {
        List<Map<String, Object>> selected = new ArrayList<>(items);
        if (query.containsKey("search")) {
            for (String clause : query.get("search").split(";")) {
                String[] parts = clause.split(":", 3);
                if (parts.length < 3) {
                    throw new ApiError(400, "Bad search clause: " + clause);
                }
                selected.removeIf(item -> !matches(item.get(parts[0]), parts[1], parts[2]));
            }
        }
        String sort = query.get("sort");
        if (sort != null && !sort.isEmpty()) {
            String column = sort.startsWith("-") ? sort.substring(1) : sort;
            Comparator<Map<String, Object>> comparator = Comparator.comparing(item -> String.valueOf(item.get(column)));
            selected.sort(sort.startsWith("-") ? comparator.reversed() : comparator);
        }
        int page = intParam(query, "page", 0);
        int pageSize = intParam(query, kind == Kind.V3 ? "limit" : "pageSize", defaultPageSize);
        int from = Math.min(page * pageSize, selected.size());
        int to = Math.min(from + pageSize, selected.size());
        boolean lastPage = to >= selected.size();
        Map<String, Object> additionalData = new LinkedHashMap<>();
        Map<String, Object> envelope = new LinkedHashMap<>();
        if (kind == Kind.V3) {
            Map<String, Object> paging = new LinkedHashMap<>();
            if (!lastPage) {
                paging.put("next", path + "?page=" + (page + 1));
            }
            additionalData.put("totalItems", selected.size());
            additionalData.put("paging", paging);
            envelope.put("response", new ArrayList<>(selected.subList(from, to)));
        } else {
            additionalData.put("totalItems", selected.size());
            additionalData.put("isLastPage", lastPage);
            envelope.put("retVal", new ArrayList<>(selected.subList(from, to)));
            envelope.put("generalErrorCode", 0);
        }
        envelope.put("additionalData", additionalData);
        return envelope;
    }

    static boolean matches(Object field, String operator, String value) {
        String text = field == null ? "" : String.valueOf(field);
        switch (operator) {
            case "EQUALS":
                return text.equals(value);
            case "LIKE":
                return text.toLowerCase().contains(value.toLowerCase());
            case "REGEX":
                return text.matches(value);
            case "IN":
                return List.of(value.split(",")).contains(text);
            case "GT":
                return field instanceof Number && ((Number) field).doubleValue() > Double.parseDouble(value);
            case "BETWEEN":
                String[] bounds = value.split(",");
                return field instanceof Number && ((Number) field).doubleValue() >= Double.parseDouble(bounds[0])
                        && ((Number) field).doubleValue() <= Double.parseDouble(bounds[1]);
            default:
                return false;
        }
    }

    static int intParam(Map<String, String> query, String key, int defaultValue) throws ApiError {
        try {
            int value = query.containsKey(key) ? Integer.parseInt(query.get(key)) : defaultValue;
            if (value < 0 || (value == 0 && !key.equals("page"))) {
                throw new ApiError(400, "Bad " + key + ": " + value);
            }
            return value;
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Bad " + key + ": " + query.get(key));
        }
    }

    // --- login and JWT ---

    Object login(Call c) throws ApiError {
        String email = c.required("email");
        String password = c.required("password");
        Map<String, Object> user = users.values().stream()
                .filter(u -> email.equalsIgnoreCase(str(u, "email")) && password.equals(u.get("password")))
                .findFirst().orElseThrow(() -> new ApiError(401, "Invalid email or password"));
        Object userKey = c.body.get("userKey");
        if (userKey != null && !userKey.equals(user.get("userKey"))) {
            throw new ApiError(401, "Invalid user key");
        }
        Object domainUuid = c.body.get("domainUuid");
        Map<String, Object> org = userOrgs(user).stream()
                .filter(o -> domainUuid == null || domainUuid.equals(o.get("domainUuid")) || domainUuid.equals(o.get("uuid")))
                .findFirst().orElseThrow(() -> new ApiError(401, "User has no organization in domain " + domainUuid));
        long now = System.currentTimeMillis();
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("userUuid", user.get("uuid"));
        session.put("userName", user.get("name"));
        session.put("email", user.get("email"));
        session.put("jwtToken", jwt(user, org, now));
        session.put("refreshToken", newId());
        session.put("orgName", org.get("name"));
        session.put("orgUuid", org.get("uuid"));
        session.put("domainName", org.get("domainName"));
        session.put("domainUuid", org.get("domainUuid"));
        session.put("accountName", org.get("accountName"));
        session.put("accountUuid", org.get("accountUuid"));
        session.put("jwtTTL", JWT_TTL_MS);
        session.put("sessionStartTime", now);
        return session;
    }

    String jwt(Map<String, Object> user, Map<String, Object> org, long now) {
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("sub", user.get("uuid"));
        claims.put("email", user.get("email"));
        claims.put("org", org.get("uuid"));
        claims.put("iat", now / 1000);
        claims.put("exp", (now + JWT_TTL_MS) / 1000);
        String unsigned = base64(toJson(Map.of("alg", "HS256", "typ", "JWT"))) + "." + base64(toJson(claims));
        return unsigned + "." + base64(sign(unsigned));
    }

    User authenticate(String authorization) throws ApiError {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            throw new ApiError(401, "Missing bearer token");
        }
        String[] parts = authorization.substring("Bearer ".length()).split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(base64(sign(parts[0] + "." + parts[1])).getBytes(StandardCharsets.US_ASCII),
                parts[2].getBytes(StandardCharsets.US_ASCII))) {
            throw new ApiError(401, "Invalid token");
        }
        Map<String, Object> claims;
        try {
            claims = JSON.readValue(Base64.getUrlDecoder().decode(parts[1]), Map.class);
        } catch (IOException e) {
            throw new ApiError(401, "Invalid token");
        }
        if (((Number) claims.get("exp")).longValue() * 1000 < System.currentTimeMillis()) {
            throw new ApiError(401, "Token expired");
        }
        Map<String, Object> user = found(users.get(str(claims, "sub")), "user");
        return new User(user, userOrgs(user));
    }

    List<Map<String, Object>> userOrgs(Map<String, Object> user) {
        return values(user.get("orgs")).stream().map(orgs::get).filter(o -> o != null).collect(Collectors.toList());
    }

    byte[] sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtSecret, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // --- organizations, products, projects ---

    List<Map<String, Object>> productsOf(Map<String, Object> org) {
        return products.values().stream().filter(p -> org.get("uuid").equals(p.get("orgUuid"))).map(this::entity).collect(Collectors.toList());
    }

    List<Map<String, Object>> projectsOf(Map<String, Object> product) {
        return projects.values().stream().filter(p -> product.get("uuid").equals(p.get("productUuid"))).map(this::projectDto).collect(Collectors.toList());
    }

    Map<String, Object> addProduct(Map<String, Object> org, Map<String, Object> product) {
        product.putIfAbsent("uuid", newId());
        product.put("orgUuid", org.get("uuid"));
        products.put(str(product, "uuid"), product);
        return product;
    }

    Map<String, Object> addProject(Map<String, Object> product, Map<String, Object> project) {
        project.putIfAbsent("uuid", newId());
        project.put("productUuid", product.get("uuid"));
        project.putIfAbsent("path", product.get("name") + "/" + project.get("name"));
        for (String key : List.of("libraries", "tags", "policies", "scans", "issues")) {
            project.putIfAbsent(key, new ArrayList<>());
        }
        project.put("trackedIssues", new LinkedHashMap<>());
        project.putIfAbsent("creationDate", v1Date(System.currentTimeMillis()));
        project.putIfAbsent("lastUpdatedDate", project.get("creationDate"));
        projects.put(str(project, "uuid"), project);
        return project;
    }

    Object createProduct(Call c) throws ApiError {
        Map<String, Object> org = c.org(1);
        String name = c.required("productName");
        if (productsOf(org).stream().anyMatch(p -> name.equals(p.get("name")))) {
            throw new ApiError(409, "Product " + name + " already exists");
        }
        return entity(addProduct(org, new LinkedHashMap<>(Map.of("name", name))));
    }

    Object renameProduct(Call c) throws ApiError {
        Map<String, Object> product = c.product(1);
        product.put("name", c.required("name"));
        return entity(product);
    }

    Object createProject(Call c) throws ApiError {
        Map<String, Object> product = c.product(1);
        String name = c.required("projectName");
        if (projectsOf(product).stream().anyMatch(p -> name.equals(p.get("name")))) {
            throw new ApiError(409, "Project " + name + " already exists");
        }
        Map<String, Object> project = new LinkedHashMap<>();
        project.put("name", name);
        project.put("description", c.body.get("projectDescription"));
        return projectDto(addProject(product, project));
    }

    Map<String, Object> entity(Map<String, Object> item) {
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("uuid", item.get("uuid"));
        dto.put("name", item.get("name"));
        return dto;
    }

    Map<String, Object> projectDto(Map<String, Object> project) {
        Map<String, Object> dto = entity(project);
        dto.put("path", project.get("path"));
        dto.put("productUuid", project.get("productUuid"));
        return dto;
    }

    /** A scan is recorded with its update request; the stand-in has nothing to process, so both end at once. */
    Object createScan(Call c) throws ApiError {
        Map<String, Object> project = c.project(1);
        Map<String, Object> org = orgs.get(str(products.get(str(project, "productUuid")), "orgUuid"));
        long now = System.currentTimeMillis();
        project.put("lastUpdatedDate", v1Date(now));
        Map<String, Object> scan = new LinkedHashMap<>();
        scan.put("uuid", newId());
        scan.put("name", c.body.get("scanName"));
        scan.put("type", c.body.getOrDefault("type", "SCA"));
        scan.put("status", "FINISHED");
        scan.put("projectUuid", project.get("uuid"));
        scan.put("processUuid", newId());
        scan.put("configurationName", c.body.get("configurationName"));
        scan.put("tags", c.body.getOrDefault("tags", List.of()));
        scan.put("startTime", now);
        scan.put("endTime", now);
        scan.put("lastModified", now);
        list(project.get("scans")).add(scan);
        Map<String, Object> updateRequest = new LinkedHashMap<>();
        updateRequest.put("uuid", scan.get("processUuid"));
        updateRequest.put("status", "FINISHED");
        map(org.get("updateRequests")).put(str(scan, "processUuid"), updateRequest);
        return scan;
    }

    Object addTag(Call c) throws ApiError {
        Map<String, Object> project = c.project(1);
        Map<String, Object> tag = Map.of("key", c.required("key"), "value", c.required("value"));
        List<Map<String, Object>> tags = list(project.get("tags"));
        if (!tags.contains(tag)) {
            tags.add(tag);
        }
        return Map.of("message", "Tag " + tag.get("key") + ":" + tag.get("value") + " added to project " + project.get("name"));
    }

    Object deleteTag(Call c) throws ApiError {
        Map<String, Object> project = c.project(1);
        Map<String, Object> tag = Map.of("key", c.required("key"), "value", c.required("value"));
        if (!list(project.get("tags")).remove(tag)) {
            throw new ApiError(404, "Project " + project.get("name") + " has no tag " + tag.get("key") + ":" + tag.get("value"));
        }
        return Map.of("message", "Tag " + tag.get("key") + ":" + tag.get("value") + " removed from project " + project.get("name"));
    }

    // --- libraries ---

    static final Set<String> LIBRARY_INTERNAL_KEYS = Set.of("dependencies", "vulnerabilities", "locations");

    Map<String, Object> libraryDto(Map<String, Object> library, boolean withLocations) {
        Map<String, Object> dto = new LinkedHashMap<>(library);
        dto.keySet().removeAll(LIBRARY_INTERNAL_KEYS);
        if (withLocations) {
            dto.put("locations", library.getOrDefault("locations", List.of()));
        }
        return dto;
    }

    /** The dependency trees below the project's direct dependencies. */
    List<Map<String, Object>> hierarchy(Map<String, Object> project) {
        List<Map<String, Object>> libraries = list(project.get("libraries"));
        Map<String, Map<String, Object>> byUuid = libraries.stream().collect(Collectors.toMap(l -> str(l, "uuid"), l -> l, (a, b) -> a, LinkedHashMap::new));
        Set<Object> dependedOn = libraries.stream().flatMap(l -> values(l.getOrDefault("dependencies", List.of())).stream()).collect(Collectors.toSet());
        return libraries.stream()
                .filter(l -> l.containsKey("directDependency") ? Boolean.TRUE.equals(l.get("directDependency")) : !dependedOn.contains(l.get("uuid")))
                .map(l -> node(l, byUuid, new HashSet<>())).collect(Collectors.toList());
    }

    Map<String, Object> node(Map<String, Object> library, Map<String, Map<String, Object>> byUuid, Set<Object> path) {
        Map<String, Object> node = entity(library);
        path.add(library.get("uuid"));
        List<Map<String, Object>> children = new ArrayList<>();
        for (Object child : values(library.getOrDefault("dependencies", List.of()))) {
            if (byUuid.containsKey(child) && !path.contains(child)) {
                children.add(node(byUuid.get(child), byUuid, path));
            }
        }
        path.remove(library.get("uuid"));
        node.put("dependencies", children);
        return node;
    }

    // --- policies, alerts, issues ---

    Object createPolicy(Call c) throws ApiError {
        Map<String, Object> project = c.project(1);
        List<Map<String, Object>> policies = list(project.get("policies"));
        Map<String, Object> action = found(map(c.body.get("action")), "action");
        long now = System.currentTimeMillis();
        Map<String, Object> policy = new LinkedHashMap<>();
        policy.put("uuid", newId());
        policy.put("name", c.required("name"));
        policy.put("owner", entity(c.user.data()));
        map(policy.get("owner")).put("email", c.user.data().get("email"));
        policy.put("createdAt", now);
        policy.put("priority", policies.size() + 1);
        policy.put("filter", c.body.get("filter"));
        policy.put("action", action);
        policy.put("enabled", c.body.get("enabled") == null || Boolean.TRUE.equals(c.body.get("enabled")));
        policy.put("modifiedAt", now);
        policy.put("modifiedBy", c.user.data().get("email"));
        policies.add(policy);
        return policy;
    }

    /** A license policy matches a library when one of the library's licenses is (inclusive) or is not (exclusive) in its filter. */
    static boolean policyMatches(Map<String, Object> policy, Map<String, Object> library) {
        if (!Boolean.TRUE.equals(policy.get("enabled"))) {
            return false;
        }
        Map<String, Object> filter = map(policy.get("filter"));
        if (filter == null) {
            return false;
        }
        Set<Object> licenses = new HashSet<>();
        for (Map<String, Object> license : list(filter.getOrDefault("licenses", List.of()))) {
            licenses.add(license.get("uuid"));
            licenses.add(license.get("name"));
        }
        licenses.remove(null);
        boolean hasListed = list(library.getOrDefault("licenses", List.of())).stream()
                .anyMatch(l -> licenses.contains(l.get("uuid")) || licenses.contains(l.get("name")));
        return hasListed == !Boolean.FALSE.equals(filter.get("inclusive"));
    }

    List<Map<String, Object>[]> violations(Map<String, Object> project, String actionType) {
        List<Map<String, Object>[]> violations = new ArrayList<>();
        for (Map<String, Object> policy : list(project.get("policies"))) {
            if (!actionType.equals(map(policy.get("action")).get("type"))) {
                continue;
            }
            for (Map<String, Object> library : list(project.get("libraries"))) {
                if (policyMatches(policy, library)) {
                    violations.add(new Map[]{policy, library});
                }
            }
        }
        return violations;
    }

    List<Map<String, Object>> licenseAlerts(Map<String, Object> project) {
        Map<String, Object> product = products.get(str(project, "productUuid"));
        List<Map<String, Object>> alerts = new ArrayList<>();
        for (Map<String, Object>[] violation : violations(project, "REJECT")) {
            Map<String, Object> library = violation[1];
            Map<String, Object> alert = new LinkedHashMap<>();
            alert.put("uuid", stableId(violation[0].get("uuid") + "/" + library.get("uuid")));
            alert.put("name", library.get("name"));
            alert.put("type", "REJECTED_BY_POLICY_RESOURCE");
            Map<String, Object> component = entity(library);
            for (String key : List.of("groupId", "artifactId", "version", "directDependency")) {
                component.put(key, library.get(key));
            }
            alert.put("component", component);
            alert.put("alertInfo", Map.of("status", "ACTIVE", "detectedAt", violation[0].get("createdAt")));
            alert.put("project", projectDto(project));
            alert.put("product", entity(product));
            alerts.add(alert);
        }
        return alerts;
    }

    Map<String, Object> projectIssues(Map<String, Object> project) {
        Map<String, Object> product = products.get(str(project, "productUuid"));
        Map<String, Object> org = orgs.get(str(product, "orgUuid"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("organization", Map.of("token", org.get("uuid"), "name", org.get("name")));
        result.put("product", Map.of("token", product.get("uuid"), "name", product.get("name")));
        result.put("project", Map.of("token", project.get("uuid"), "name", project.get("name")));
        result.put("issues", project.get("issues"));
        return result;
    }

    /** Creates an issue, and a tracked issue to follow it, for each library that a CREATE_ISSUE policy matches. */
    Object generateIssues(Call c) throws ApiError {
        Map<String, Object> project = c.project(1);
        Map<String, Object> product = products.get(str(project, "productUuid"));
        Map<String, Object> trackedIssues = map(project.get("trackedIssues"));
        List<Map<String, Object>> issues = list(project.get("issues"));
        issues.clear();
        long now = System.currentTimeMillis();
        for (Map<String, Object>[] violation : violations(project, "CREATE_ISSUE")) {
            String uuid = stableId(violation[0].get("uuid") + "/" + violation[1].get("uuid"));
            Map<String, Object> issue = new LinkedHashMap<>();
            issue.put("uuid", uuid);
            issue.put("policyName", violation[0].get("name"));
            issue.put("libraryName", violation[1].get("name"));
            issues.add(issue);
            if (!trackedIssues.containsKey(uuid)) {
                Map<String, Object> tracked = new LinkedHashMap<>();
                tracked.put("uuid", uuid);
                tracked.put("origin", c.body.get("extraData"));
                tracked.put("application", entity(product));
                tracked.put("project", entity(project));
                tracked.put("status", "PENDING");
                tracked.put("creationDate", now);
                tracked.put("updatedAt", now);
                tracked.put("createdBy", entity(c.user.data()));
                trackedIssues.put(uuid, tracked);
            }
        }
        return Map.of("message", issues.size() + " issues generated for project " + project.get("name"));
    }

    static final Set<String> TRACKED_ISSUE_STATUSES = Set.of("PENDING", "IN_PROGRESS", "SUCCESS", "FAILED", "DELETED");

    Object updateTrackedIssue(Call c) throws ApiError {
        Map<String, Object> tracked = found(map(map(c.project(1).get("trackedIssues")).get(c.arg(2))), "tracked issue");
        Object status = c.body.get("status");
        if (status != null && !TRACKED_ISSUE_STATUSES.contains(status)) {
            throw new ApiError(400, "Bad status " + status);
        }
        for (String key : List.of("status", "issueStatus", "failureReason", "issueKey", "publicLink")) {
            if (c.body.get(key) != null) {
                tracked.put(key, c.body.get(key));
            }
        }
        tracked.put("updatedAt", System.currentTimeMillis());
        return tracked;
    }

    // --- automation workflows and integrations ---

    Object createWorkflow(Call c) throws ApiError {
        Map<String, Object> org = c.org(1);
        long now = System.currentTimeMillis();
        Map<String, Object> details = new LinkedHashMap<>(found(map(c.body.get("workflow")), "workflow"));
        details.put("uuid", newId());
        Map<String, Object> trigger = new LinkedHashMap<>(found(map(c.body.get("trigger")), "trigger"));
        trigger.put("uuid", newId());
        trigger.put("orgUuid", org.get("uuid"));
        trigger.put("createdAt", now);
        trigger.put("updatedAt", now);
        Map<String, Object> workflow = new LinkedHashMap<>();
        workflow.put("workflow", details);
        workflow.put("trigger", trigger);
        for (String key : List.of("conditionsGroups", "scopeConditionGroups", "actions")) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> item : list(c.body.getOrDefault(key, List.of()))) {
                Map<String, Object> copy = new LinkedHashMap<>(item);
                copy.put("uuid", newId());
                items.add(copy);
            }
            workflow.put(key, items);
        }
        list(org.get("workflows")).add(workflow);
        return Map.of("message", "Workflow " + details.get("name") + " created", "workflows", List.of(workflow));
    }

    Map<String, Object> workflow(Map<String, Object> org, String uuid) throws ApiError {
        return found(list(org.get("workflows")).stream().filter(w -> uuid.equals(map(w.get("workflow")).get("uuid"))).findFirst().orElse(null), "workflow");
    }

    Map<String, Object> workflowSummary(Map<String, Object> workflow) {
        Map<String, Object> summary = new LinkedHashMap<>(map(workflow.get("workflow")));
        summary.put("trigger", workflow.get("trigger"));
        return summary;
    }

    Object createOrUpdateIntegration(Call c) throws ApiError {
        Map<String, Object> integrations = map(c.org(1).get("integrations"));
        Object uuid = c.body.get("uuid");
        long now = System.currentTimeMillis();
        Map<String, Object> integration = uuid == null ? null : map(integrations.get(uuid));
        if (integration == null) {
            integration = new LinkedHashMap<>();
            integration.put("uuid", uuid == null ? newId() : uuid);
            integration.put("status", "ACTIVE");
            integration.put("type", c.required("type"));
            integration.put("createdBy", c.user.data().get("email"));
            integration.put("creationDate", now);
            integrations.put(str(integration, "uuid"), integration);
        }
        for (String key : List.of("type", "variant", "status", "extraData")) {
            if (c.body.get(key) != null) {
                integration.put(key, c.body.get(key));
            }
        }
        integration.put("lastUpdate", now);
        return integration;
    }

    // --- API V1: POST /api/v1.4 with requestType, orgToken and userKey in the body; errors in the body ---

    Object v1(Map<String, Object> body) {
        Map<String, Object> org = orgs.get(str(body, "orgToken"));
        if (org == null) {
            return v1Error(2001, "Invalid organization token");
        }
        boolean member = users.values().stream().anyMatch(u -> u.get("userKey") != null && u.get("userKey").equals(body.get("userKey"))
                && values(u.get("orgs")).contains(org.get("uuid")));
        if (!member) {
            return v1Error(5001, "Invalid user key");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        String requestType = String.valueOf(body.get("requestType"));
        switch (requestType) {
            case "getVulnerabilityProfiles":
                List<Map<String, Object>> profiles = new ArrayList<>();
                for (Object name : new java.util.LinkedHashSet<>(values(body.getOrDefault("vulnerabilityNames", List.of())))) {
                    if (vulnerabilities.containsKey(name)) {
                        profiles.add(vulnerabilities.get(name));
                    }
                }
                reply.put("vulnerabilityProfiles", profiles);
                return reply;
            case "getOrganizationCapabilities":
                reply.put("capabilities", org.get("capabilities"));
                return reply;
            case "getProjectInventory":
            case "getProjectSuggestedFixesRequest":
                Map<String, Object> project = projects.get(str(body, "projectToken"));
                if (project == null || !org.get("uuid").equals(products.get(str(project, "productUuid")).get("orgUuid"))) {
                    return v1Error(3001, "Invalid project token");
                }
                if (requestType.equals("getProjectInventory")) {
                    reply.put("projectVitals", Map.of("name", project.get("name"), "token", project.get("uuid"),
                            "creationDate", project.get("creationDate"), "lastUpdatedDate", project.get("lastUpdatedDate")));
                    reply.put("libraries", list(project.get("libraries")).stream().map(l -> libraryDto(l, false)).collect(Collectors.toList()));
                } else {
                    reply.put("suggestedFixes", suggestedFixes(project));
                }
                return reply;
            default:
                return v1Error(1000, "Unsupported request type " + requestType);
        }
    }

    List<Map<String, Object>> suggestedFixes(Map<String, Object> project) {
        List<Map<String, Object>> fixes = new ArrayList<>();
        for (Map<String, Object> library : list(project.get("libraries"))) {
            for (Object name : values(library.getOrDefault("vulnerabilities", List.of()))) {
                Map<String, Object> topFix = vulnerabilities.containsKey(name) ? map(vulnerabilities.get(name).get("topFix")) : null;
                if (topFix != null) {
                    fixes.add(Map.of("vulnerabilityName", name, "libraryName", library.get("name"), "fixResolution", topFix.get("fixResolution")));
                }
            }
        }
        return fixes;
    }

    /** Dates of API V1 answers, e.g. 2024-05-01 13:45:00. */
    static String v1Date(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(millis));
    }

    static Map<String, Object> v1Error(int code, String message) {
        return Map.of("errorCode", code, "errorMessage", message);
    }

    // --- helpers ---

    static <T> T found(T value, String what) throws ApiError {
        if (value == null) {
            throw new ApiError(404, "No such " + what);
        }
        return value;
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    static String stableId(String key) {
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
    }

    static String str(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : value.toString();
    }

    static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    static List<Map<String, Object>> list(Object value) {
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
    }

    static List<Object> values(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    static List<Map<String, Object>> maps(Object value) {
        return value instanceof Collection ? new ArrayList<>((Collection<Map<String, Object>>) value) : new ArrayList<>();
    }

    static byte[] toJson(Object value) {
        try {
            return JSON.writeValueAsBytes(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
