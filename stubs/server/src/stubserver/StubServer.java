// The replacement for the app's own server (which can't be had): a small working server on
// 127.0.0.1 that answers every ACTION_* path under /api/ that the app calls, with form fields in
// and JSON out ({"status":"success","code":"200",...} or {"status":"error","message":...}).
// Users, settings, calendar events, view counts and uploaded images live in memory; licence
// types, tests, questions, videos and the info message come from stubs/server/data/data.json.
// Run: java -cp <test class path> stubserver.StubServer [port]   (the README's start command does).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    public static final int PORT = 8089;
    public static final File DATA_DIR = new File("stubs/server/data");

    private static StubServer running;

    private final Gson gson = new Gson();
    private final Map<String, Object> data;
    private final String baseUrl;
    private final Map<String, Map<String, String>> usersById = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> eventsById = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, Integer> videoViews = new ConcurrentHashMap<>();
    private int nextId = 1;

    public StubServer(int port) throws IOException {
        String json = new String(Files.readAllBytes(new File(DATA_DIR, "data.json").toPath()), StandardCharsets.UTF_8);
        data = gson.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
        baseUrl = "http://127.0.0.1:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handleApi);
        server.createContext("/images/", this::handleImage);
        server.start();
    }

    /** Starts the server on PORT once per JVM; a server already listening there is used as it is. */
    public static synchronized void ensureStarted() throws IOException {
        if (running != null) {
            return;
        }
        try {
            running = new StubServer(PORT);
        } catch (BindException alreadyRunning) {
            // another copy (an earlier test's class loader, or the start command) answers on PORT
        }
    }

    public static void main(String[] args) throws IOException {
        new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("StubServer listening on 127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }

    // ---- HTTP plumbing -------------------------------------------------------------------------

    private void handleApi(HttpExchange exchange) throws IOException {
        Map<String, Object> answer;
        try {
            String action = exchange.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> form = readForm(exchange);
            System.out.println("StubServer " + action + " " + form.keySet());
            answer = dispatch(action, form);
        } catch (Refusal refusal) {
            answer = error(refusal.getMessage());
        } catch (Exception e) {
            answer = error("Error del servidor: " + e);
        }
        send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        byte[] image = uploads.get(name);
        File file = new File(DATA_DIR, "images/" + name);
        if (image == null && file.isFile()) {
            image = Files.readAllBytes(file.toPath());
        }
        if (image == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", image);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, String> readForm(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> form = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            readMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9), form);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return form;
    }

    /** Text parts go into form; a file part goes in as "<name>.file" (its bytes as ISO-8859-1). */
    private static void readMultipart(byte[] body, String boundary, Map<String, String> form) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                form.put(name.group(1) + ".file", value);
            } else {
                form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    // ---- answers ---------------------------------------------------------------------------------

    private static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "error");
        answer.put("code", "400");
        answer.put("message", message);
        return answer;
    }

    private static Map<String, Object> success(Object list) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("code", "200");
        answer.put("message", "OK");
        if (list != null) {
            answer.put("list", list);
        }
        return answer;
    }

    private static String need(Map<String, String> form, String field) {
        String value = form.get(field);
        if (value == null || value.trim().isEmpty()) {
            throw new Refusal("Falta el campo " + field);
        }
        return value.trim();
    }

    private synchronized String newId() {
        return String.valueOf(nextId++);
    }

    private Map<String, Object> dispatch(String action, Map<String, String> form) {
        switch (action) {
            case "loginUser": {
                Map<String, String> user = userByEmail(need(form, "email"));
                if (user == null || !user.get("password").equals(need(form, "password"))) {
                    throw new Refusal("Correo electrónico o contraseña incorrectos");
                }
                return success(userJson(user));
            }
            case "registerUser": {
                String email = need(form, "email");
                need(form, "password");
                if (userByEmail(email) != null) {
                    throw new Refusal("Este correo electrónico ya está registrado");
                }
                return success(userJson(createUser(form)));
            }
            case "socialSignup": {
                // A known e-mail signs in. An unknown one is created only by the registration's
                // sign-up, which sends the birth date; the sign-in's check creates nothing.
                Map<String, String> user = userByEmail(need(form, "email"));
                boolean isNew = user == null;
                if (isNew && form.containsKey("dob")) {
                    user = createUser(form);
                }
                Map<String, Object> list = user == null ? new LinkedHashMap<>() : userJson(user);
                list.put("isNewUser", isNew);
                return success(list);
            }
            case "updateType": {
                Map<String, String> user = user(form);
                user.put(need(form, "type"), need(form, "value"));
                return success(userJson(user));
            }
            case "updateUserProfile": {
                Map<String, String> user = user(form);
                String email = need(form, "email");
                Map<String, String> other = userByEmail(email);
                if (other != null && other != user) {
                    throw new Refusal("Este correo electrónico ya está registrado");
                }
                user.put("email", email);
                user.put("fName", need(form, "fName"));
                user.put("lName", need(form, "lName"));
                for (String field : new String[]{"stateId", "population", "password"}) {
                    if (form.get(field) != null) {
                        user.put(field, form.get(field));
                    }
                }
                return success(userJson(user));
            }
            case "recoverPassword": {
                Map<String, String> user = userByEmail(need(form, "email"));
                if (user == null) {
                    throw new Refusal("No existe ninguna cuenta con este correo electrónico");
                }
                String password = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36).substring(0, 8);
                user.put("password", password);
                System.out.println("StubServer mail to " + user.get("email") + ": tu nueva contraseña es " + password);
                Map<String, Object> answer = success(null);
                answer.put("message", "Te hemos enviado una contraseña nueva a " + user.get("email"));
                return answer;
            }
            case "updateNotificationSettings": {
                Map<String, String> user = user(form);
                for (String field : new String[]{"sound", "notification", "sound_notification", "vibrate_notification", "email_notification"}) {
                    user.put(field, need(form, field));
                }
                return success(null);
            }
            case "uploadUserProfileImage": {
                Map<String, String> user = user(form);
                String image = form.get("user_image.file");
                if (image == null || image.isEmpty()) {
                    throw new Refusal("Falta la imagen");
                }
                String name = "user_" + user.get("driverId") + "_" + newId() + ".jpg";
                uploads.put(name, image.getBytes(StandardCharsets.ISO_8859_1));
                user.put("image", baseUrl + "/images/" + name);
                return success(userJson(user));
            }
            case "getUserInfoMessage": {
                Map<String, Object> list = new LinkedHashMap<>();
                list.put("name", data.get("info_message"));
                return success(list);
            }
            case "getTestTypeList": {
                List<Map<String, Object>> types = new ArrayList<>();
                for (Map<String, Object> type : list("types")) {
                    Map<String, Object> row = new LinkedHashMap<>(type);
                    String image = (String) row.remove("image");
                    row.put("logo", baseUrl + "/images/" + image + ".png");
                    row.put("logo_after_download", baseUrl + "/images/" + image + "_downloaded.png");
                    row.put("custom_logo", baseUrl + "/images/" + image + ".png");
                    types.add(row);
                }
                return success(types);
            }
            case "getTestListByTypeId": {
                String typeId = need(form, "testTypeId");
                List<Map<String, Object>> tests = new ArrayList<>();
                for (Map<String, Object> test : list("tests")) {
                    if (typeId.equals(test.get("testTypeId"))) {
                        Map<String, Object> row = new LinkedHashMap<>(test);
                        row.remove("firstQuestion");
                        tests.add(row);
                    }
                }
                if (tests.isEmpty()) {
                    throw new Refusal("No hay tests para este permiso");
                }
                return success(tests);
            }
            case "getQuestionsByTestList": {
                Map<String, Object> test = find("tests", "driverTestId", need(form, "driverTestId"));
                List<Map<String, Object>> bank = list("questions");
                int first = ((Number) test.get("firstQuestion")).intValue();
                List<Map<String, Object>> questions = new ArrayList<>();
                for (int i = 0; i < 30; i++) {
                    int index = (first + i) % bank.size();
                    Map<String, Object> row = new LinkedHashMap<>(bank.get(index));
                    row.put("questionId", String.valueOf(index + 1));
                    String image = (String) row.get("image");
                    row.put("image", image.isEmpty() ? "" : baseUrl + "/images/" + image);
                    questions.add(row);
                }
                Map<String, Object> answer = success(null);
                answer.put("tests", questions);
                return answer;
            }
            case "getVideoList": {
                List<Map<String, Object>> videos = new ArrayList<>();
                for (Map<String, Object> video : list("videos")) {
                    Map<String, Object> row = new LinkedHashMap<>(video);
                    row.put("totalViews", String.valueOf(videoViews.getOrDefault((String) video.get("videoId"), 0)));
                    videos.add(row);
                }
                return success(videos);
            }
            case "updateVideoViews": {
                String videoId = (String) find("videos", "videoId", need(form, "videoId")).get("videoId");
                videoViews.merge(videoId, 1, Integer::sum);
                return success(null);
            }
            case "getCalendarEventList": {
                Map<String, String> user = user(form);
                String start = need(form, "startDate"), end = need(form, "endDate");
                List<Map<String, String>> events = new ArrayList<>();
                for (Map<String, String> event : eventsById.values()) {
                    String date = event.get("eventDate");
                    if (event.get("driverId").equals(user.get("driverId")) && date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
                        events.add(event);
                    }
                }
                events.sort((a, b) -> a.get("eventDate").compareTo(b.get("eventDate")));
                return success(events);
            }
            case "addCalendarEvent": {
                Map<String, String> user = user(form);
                Map<String, String> event = new LinkedHashMap<>();
                event.put("eventId", newId());
                event.put("driverId", user.get("driverId"));
                event.put("eventName", need(form, "eventName"));
                event.put("eventNotifyId", need(form, "eventNotifyId"));
                event.put("eventDate", need(form, "date"));
                String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
                event.put("createdDate", now);
                event.put("updatedDate", now);
                eventsById.put(event.get("eventId"), event);
                return success(event);
            }
            case "deleteCalendarEvent": {
                if (eventsById.remove(need(form, "eventId")) == null) {
                    throw new Refusal("El evento no existe");
                }
                return success(null);
            }
            default:
                throw new Refusal("Acción desconocida: " + action);
        }
    }

    // ---- data --------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    private Map<String, Object> find(String key, String field, String value) {
        for (Map<String, Object> row : list(key)) {
            if (value.equals(row.get(field))) {
                return row;
            }
        }
        throw new Refusal("No existe " + field + " " + value);
    }

    private Map<String, String> userByEmail(String email) {
        for (Map<String, String> user : usersById.values()) {
            if (user.get("email").equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private Map<String, String> user(Map<String, String> form) {
        Map<String, String> user = usersById.get(need(form, "driverId"));
        if (user == null) {
            throw new Refusal("El usuario no existe");
        }
        return user;
    }

    private Map<String, String> createUser(Map<String, String> form) {
        Map<String, String> user = new ConcurrentHashMap<>();
        user.put("driverId", newId());
        user.put("email", need(form, "email"));
        user.put("password", form.getOrDefault("password", ""));
        user.put("fName", form.getOrDefault("fName", "").trim());
        user.put("lName", form.getOrDefault("lName", "").trim());
        user.put("phoneNo1", form.getOrDefault("phoneNo1", "").trim());
        user.put("dob", form.getOrDefault("dob", "").trim());
        user.put("image", form.getOrDefault("photoUrl", "").trim().replace("null", ""));
        user.put("socialId", form.getOrDefault("socialId", "").trim());
        usersById.put(user.get("driverId"), user);
        return user;
    }

    private static Map<String, Object> userJson(Map<String, String> user) {
        Map<String, Object> json = new LinkedHashMap<>();
        for (String field : new String[]{"driverId", "fName", "lName", "email", "image", "dob", "phoneNo1", "phoneNo2", "population", "stateId"}) {
            json.put(field, user.getOrDefault(field, ""));
        }
        json.put("name", (user.get("fName") + " " + user.get("lName")).trim());
        return json;
    }
}
