/*
 * Backend stand-in for the app's server. A small HTTP server in plain Java (JDK HttpServer, Gson for
 * JSON) that answers the app's and the monitor part's calls on 127.0.0.1 and keeps its data in
 * memory while it runs: accounts and their codes, families, devices, settings, measuring sessions and
 * readings, grid phones and positions, logs, uploaded images and firmware packages. Every call answers
 * HTTP 200 with {"result": ...}, where result is a status word, a number or code as a string, or a
 * JSON object or array, as the clients read it. Not part of the app.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    /** How long an issued code stays valid. */
    public static volatile long codeTtlMillis = 5 * 60 * 1000L;

    /** A reading at or above this (in ℃) counts as fever. */
    private static final double FEVER = 37.3;
    private static final int PAGE_SIZE = 10;
    private static final String[] FAMILY_FIELDS = {"famName", "famSex", "famBirthday", "famHeight", "famWeight", "famBloodType"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StubServer forTests;

    // ---- stored records (Gson writes their non-transient fields as the replies) ----

    static class User {
        int userId;
        String phone = "", userEmail = "", userPassword = "", userName = "", userBirthday = "",
                userIcon = "", userPhoneModel = "", userCreateTime = "", gridPhone = "";
        transient List<Position> positions = new ArrayList<>();
    }

    static class Family {
        String userId, famId, famName = "", famSex = "", famBirthday = "", famIcon = "", famHeight = "",
                famWeight = "", famBloodType = "";
        int famIsCheck;
        String famCreateTime = "";
    }

    static class Device {
        String devId, userId, devMacAddress = "", devName = "", devIsCheck = "0", serviceUUID = "",
                notifyUUID = "", writeUUID = "";
    }

    static class Setting {
        String setId, setTempmode = "℃", setHighTempAlarm = "37.3", setLowTempAlarm = "35.0",
                setAlarmPromptTone = "1", setAlarmVibrationPrompt = "1", setEndPromptTone = "1",
                setEndVibrationPrompt = "1", setAutoShutLowest = "32";
    }

    static class Session {
        int tempId;
        String devId = "", userId = "", famId = "", tempCreateTime = "", tempUpdateTime = "";
        TreeMap<String, String> readings = new TreeMap<>(); // time -> temperature
    }

    static class Position {
        String north, east, address, time;
    }

    static class Manager {
        int managerId;
        String phone, userPassword, community, createTime;
    }

    static class Upload {
        final String name, type;
        final byte[] data;

        Upload(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Family> families = new LinkedHashMap<>();
    private final Map<Integer, Device> devices = new LinkedHashMap<>();
    private final Map<String, Setting> settings = new HashMap<>();        // by userId
    private final Map<Integer, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Manager> managers = new LinkedHashMap<>();  // by phone
    private final Map<String, String[]> codes = new HashMap<>();          // account -> {code, issued millis}
    private final Map<String, Upload> uploads = new HashMap<>();          // by file name
    private final Map<String, byte[]> firmware = new ConcurrentHashMap<>();
    private final List<String[]> logs = new ArrayList<>();                // {account, message, time}
    private final Map<String, Integer> sequences = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService pool;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port), offering a small DFU package as ota.zip. */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.putFirmware("ota.zip", sampleOtaZip());
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new RuntimeException("stub server did not start on port " + port, e);
        }
    }

    /**
     * One server per class loader, so one per Robolectric sandbox; each call points the system property
     * healthy.server at it, for the app's classes that the calling test loads first. It is started from
     * a daemon thread, so its dispatcher thread is a daemon too and does not keep the JVM alive.
     */
    public static synchronized StubServer startForTests() {
        if (forTests == null) {
            StubServer[] started = new StubServer[1];
            Thread starter = new Thread(() -> started[0] = start(0));
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            forTests = started[0];
        }
        System.setProperty("healthy.server", forTests.baseUrl());
        return forTests;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        synchronized (StubServer.class) {
            if (forTests == this) {
                forTests = null;
            }
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** The code last issued to the account, as {code, issued millis}, or null: what its SMS or mail would carry. */
    public synchronized String[] issuedCode(String account) {
        return codes.get(account);
    }

    /** Holds a firmware file, served at GET firmware/&lt;name&gt;. */
    public void putFirmware(String name, byte[] data) {
        firmware.put(name, data);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
                serveFile(ex, path);
                return;
            }
            Map<String, String> f = new HashMap<>();
            Map<String, Upload> files = new HashMap<>();
            readBody(ex, f, files);
            Object result;
            synchronized (this) {
                result = dispatch(path, f, files);
            }
            if (result == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no call " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply = new JsonObject();
            reply.add("result", result instanceof JsonElement ? (JsonElement) result : new JsonPrimitive(result.toString()));
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data = null;
        String type = "application/octet-stream";
        if (path.startsWith("upload/")) {
            Upload u;
            synchronized (this) {
                u = uploads.get(path.substring(7));
            }
            if (u != null) {
                data = u.data;
                String name = u.name.toLowerCase();
                type = name.endsWith(".png") ? "image/png"
                        : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                        : u.type != null ? u.type : type;
            }
        } else if (path.startsWith("firmware/")) {
            data = firmware.get(path.substring(9));
            type = "application/zip";
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Urlencoded fields, or multipart text parts into f and file parts (by part name) into files. */
    private static void readBody(HttpExchange ex, Map<String, String> f, Map<String, Upload> files) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && b.find()) {
            parseMultipart(body, b.group(1), f, files);
            return;
        }
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> f, Map<String, Upload> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headStop = indexOf(body, headEnd, start);
            int next = headStop < 0 ? -1 : indexOf(body, delim, headStop + 4);
            if (next < 0) break;
            String head = new String(body, start, headStop - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headStop + 4, Math.max(headStop + 4, next - 2));
            String name = headerParam(head, "name"), fileName = headerParam(head, "filename");
            if (name != null && fileName != null) {
                Matcher ct = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
                files.put(name, new Upload(fileName, ct.find() ? ct.group(1) : null, data));
            } else if (name != null) {
                f.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- calls ----

    private Object dispatch(String path, Map<String, String> f, Map<String, Upload> files) {
        switch (path) {
            // accounts
            case "userCtrl/userPassLogin.do": return passLogin("phone", f);
            case "userCtrl/userPassLoginEmail.do": return passLogin("userEmail", f);
            case "userCtrl/userCodeLogin.do": return codeLogin("phone", f);
            case "userCtrl/userCodeLoginEmail.do": return codeLogin("userEmail", f);
            case "userCtrl/userRegister.do": return register("phone", f);
            case "userCtrl/userRegisterEmail.do": return register("userEmail", f);
            case "userCtrl/userResetPass.do": return resetPass("phone", f);
            case "userCtrl/userResetPassEmail.do": return resetPass("userEmail", f);
            case "userCtrl/updUserApp.do": return updUser(f, files);
            case "userCtrl/getUserByUserId.do": {
                User u = users.get(intOf(f.get("userId")));
                return u == null ? "HasNotRegister" : GSON.toJsonTree(u);
            }
            // codes
            case "sendMsgCtrl/getLoginConfirmCode.do":
            case "sendMsgCtrl/getResetPassCode.do":
                return findUser("phone", f.get("phone")) == null ? "HasNotRegister" : issueCode(f.get("phone"));
            case "sendMsgCtrl/getUserRegisterCode.do":
                return findUser("phone", f.get("phone")) != null ? "UserExist" : issueCode(f.get("phone"));
            case "sendMsgCtrl/getEmailMessageCode.do": // serves login, register and reset alike
                return issueCode(f.get("userEmail"));
            // family
            case "familyCtrl/addFamilyApp.do": return addFamily(f, files);
            case "familyCtrl/updFamilyApp.do": return updFamily(f, files);
            case "familyCtrl/delFamilyApp.do": return delFamily(f);
            case "familyCtrl/selFamilyUserByUserId.do": {
                List<Family> list = familiesOf(str(f, "userId"));
                return list.isEmpty() ? "HasNoFamily" : GSON.toJsonTree(list);
            }
            case "familyCtrl/updFamilyIsCheck.do": {
                Family fam = families.get(intOf(f.get("famId")));
                if (fam == null || (!str(f, "userId").isEmpty() && !str(f, "userId").equals(fam.userId))) return "eror";
                check(fam);
                return "UpdateSuccess";
            }
            // devices and settings
            case "deviceCtrl/selDeviceByUserId.do": {
                List<Device> list = new ArrayList<>();
                for (Device d : devices.values()) {
                    if (d.userId.equals(str(f, "userId"))) {
                        list.add(d);
                    }
                }
                return GSON.toJsonTree(list);
            }
            case "deviceCtrl/addDeviceApp.do": return addDevice(f);
            case "deviceCtrl/delDeviceApp.do":
                return devices.remove(intOf(f.get("devId"))) == null ? "eror" : "DeleteSuccess";
            case "deviceCtrl/updDeviceNameApp.do": {
                Device d = devices.get(intOf(f.get("devId")));
                if (d == null) return "eror";
                d.devName = str(f, "devName");
                return "UpdateSuccess";
            }
            case "settingCtrl/selSettingApp.do": {
                Setting s = settingOf(f.get("userId"));
                return s == null ? "HasNotRegister" : GSON.toJsonTree(s);
            }
            case "settingCtrl/updSettingApp.do": return updSetting(f);
            // measuring
            case "tempCtrl/addTempApp.do": return addTemp(f);
            case "tempCtrl/updTempTimeDegreeApp.do": return addReadings(f);
            case "tempCtrl/updTempEndTimeApp.do": {
                Session s = sessions.get(intOf(f.get("tempId")));
                if (s == null) return "HasNoTemp";
                s.tempUpdateTime = str(f, "tempUpdateTime");
                return "UpdateSuccess";
            }
            case "tempCtrl/selTempHeadByFamIdPage.do": return tempHeads(f);
            case "tempCtrl/selTimeToTempByTempId.do": return tempDetails(f);
            // grid phone
            case "gridCtrl/addGrid.do": return addGrid(f);
            case "gridCtrl/deleteGird.do": {
                User u = users.get(intOf(f.get("userId")));
                if (u == null) return "eror";
                u.gridPhone = "";
                return "DeleteSuccess";
            }
            // log
            case "logCtrl/addLogApp.do":
                logs.add(new String[]{str(f, "account"), str(f, "message"), str(f, "time")});
                return "AddSuccess";
            // monitor part
            case "DalvoNor/managerCtrl/userPassLogin.do": {
                Manager m = managers.get(str(f, "phone"));
                return m == null ? "HasNotRegister"
                        : !m.userPassword.equals(str(f, "userPassword")) ? "PassError" : GSON.toJsonTree(m);
            }
            case "DalvoNor/managerCtrl/userRegister.do": {
                if (managers.containsKey(str(f, "phone"))) return "UserExist";
                Manager m = new Manager();
                m.managerId = nextId("manager");
                m.phone = str(f, "phone");
                m.userPassword = str(f, "userPassword");
                m.community = str(f, "community");
                m.createTime = now();
                managers.put(m.phone, m);
                return "RegisterSuccess";
            }
            case "DalvoNor/managerCtrl/selTempList.do": return monitorTempList(f);
            case "DalvoNor/managerCtrl/selTempByUser.do": return monitorUsers(f);
            case "DalvoNor/managerCtrl/updateUserName.do": {
                User u = users.get(intOf(f.get("userId")));
                if (u == null) return "HasNotRegister";
                u.userName = str(f, "userName");
                return "updateSuccess";
            }
            case "DalvoNor/managerCtrl/userTempHis.do": {
                Session s = sessions.get(intOf(f.get("tempId")));
                JsonObject his = new JsonObject();
                his.add("temps", GSON.toJsonTree(s == null ? new ArrayList<>() : new ArrayList<>(s.readings.values())));
                his.add("times", GSON.toJsonTree(s == null ? new ArrayList<>() : new ArrayList<>(s.readings.keySet())));
                JsonArray list = new JsonArray();
                list.add(his);
                return list;
            }
            case "DalvoNor/managerCtrl/userAddress.do": {
                User u = users.get(intOf(f.get("userId")));
                return u == null || u.positions.isEmpty() ? "HasNoAddress"
                        : GSON.toJsonTree(u.positions.get(u.positions.size() - 1));
            }
            case "DalvoNor/managerCtrl/userAddressHis.do": {
                User u = users.get(intOf(f.get("userId")));
                return GSON.toJsonTree(u == null ? new ArrayList<>() : u.positions);
            }
            case "DalvoNor/sendMsgCtrl/getResetCode.do":
                return managers.containsKey(str(f, "phone")) ? issueCode("manager:" + str(f, "phone")) : "HasNotRegister";
            case "DalvoNor/managerCtrl/userResetPass.do": {
                Manager m = managers.get(str(f, "phone"));
                if (m == null) return "HasNotRegister";
                String bad = useCode("manager:" + m.phone, f.get("code"));
                if (bad != null) return bad;
                m.userPassword = str(f, "userPassword");
                return "ResetPassSuccess";
            }
            default:
                return null;
        }
    }

    // ---- accounts ----

    private User findUser(String field, String account) {
        if (account == null || account.isEmpty()) return null;
        for (User u : users.values()) {
            if (account.equals("phone".equals(field) ? u.phone : u.userEmail)) return u;
        }
        return null;
    }

    private Object passLogin(String field, Map<String, String> f) {
        User u = findUser(field, f.get(field));
        if (u == null) return "HasNotRegister";
        return u.userPassword.equals(str(f, "userPassword")) ? GSON.toJsonTree(u) : "PassError";
    }

    private Object codeLogin(String field, Map<String, String> f) {
        User u = findUser(field, f.get(field));
        if (u == null) return "HasNotRegister";
        String bad = useCode(f.get(field), f.get("code"));
        return bad != null ? bad : GSON.toJsonTree(u);
    }

    private Object register(String field, Map<String, String> f) {
        String account = str(f, field);
        if (findUser(field, account) != null) return "UserExist";
        String bad = useCode(account, f.get("code"));
        if (bad != null) return bad;
        User u = new User();
        u.userId = nextId("user");
        if ("phone".equals(field)) {
            u.phone = account;
        } else {
            u.userEmail = account;
        }
        u.userPassword = str(f, "userPassword");
        u.userPhoneModel = str(f, "userPhoneModel");
        u.userCreateTime = now();
        users.put(u.userId, u);
        return "RegisterSuccess";
    }

    private Object resetPass(String field, Map<String, String> f) {
        User u = findUser(field, f.get(field));
        if (u == null) return "HasNotRegister";
        String bad = useCode(f.get(field), f.get("code"));
        if (bad != null) return bad;
        u.userPassword = str(f, "userPassword");
        return "ResetPassSuccess";
    }

    private Object updUser(Map<String, String> f, Map<String, Upload> files) {
        User u = users.get(intOf(f.get("userId")));
        if (u == null) return "eror";
        copy(f, u, "userName", "phone", "userEmail", "userBirthday", "userPhoneModel");
        if (!str(f, "userPassword").isEmpty()) {
            u.userPassword = f.get("userPassword");
        }
        u.userIcon = icon(f, files, "userIcon", u.userIcon);
        return "UpdateSuccess";
    }

    /** Stores the part "upload" under its file name and gives "upload/&lt;name&gt;", else the text field. */
    private String icon(Map<String, String> f, Map<String, Upload> files, String field, String old) {
        Upload up = files.get("upload");
        if (up != null) {
            uploads.put(up.name, up);
            return "upload/" + up.name;
        }
        return f.getOrDefault(field, old);
    }

    private String issueCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, new String[]{code, String.valueOf(System.currentTimeMillis())});
        return code;
    }

    /** Null when the code is right (it is then used up), else CodeError or CodeTimeOut. */
    private String useCode(String account, String code) {
        String[] issued = codes.get(account);
        if (issued == null) return "CodeError";
        if (System.currentTimeMillis() - Long.parseLong(issued[1]) > codeTtlMillis) {
            codes.remove(account);
            return "CodeTimeOut";
        }
        if (!issued[0].equals(code)) return "CodeError";
        codes.remove(account);
        return null;
    }

    // ---- family ----

    private List<Family> familiesOf(String userId) {
        List<Family> list = new ArrayList<>();
        for (Family fam : families.values()) {
            if (fam.userId.equals(userId)) {
                list.add(fam);
            }
        }
        return list;
    }

    /** Makes fam the user's checked (default) member. */
    private void check(Family fam) {
        for (Family other : familiesOf(fam.userId)) {
            other.famIsCheck = 0;
        }
        fam.famIsCheck = 1;
    }

    private Object addFamily(Map<String, String> f, Map<String, Upload> files) {
        if (!users.containsKey(intOf(f.get("userId")))) return "eror";
        Family fam = new Family();
        fam.famId = String.valueOf(nextId("family"));
        fam.userId = f.get("userId");
        copy(f, fam, FAMILY_FIELDS);
        fam.famIcon = icon(f, files, "famIcon", "");
        fam.famCreateTime = str(f, "famCreateTime").isEmpty() ? now() : f.get("famCreateTime");
        boolean first = familiesOf(fam.userId).isEmpty();
        families.put(Integer.valueOf(fam.famId), fam);
        if (first || "1".equals(f.get("famIsCheck"))) {
            check(fam);
        }
        return "AddSuccess";
    }

    private Object updFamily(Map<String, String> f, Map<String, Upload> files) {
        Family fam = families.get(intOf(f.get("famId")));
        if (fam == null) return "eror";
        copy(f, fam, FAMILY_FIELDS);
        fam.famIcon = icon(f, files, "famIcon", fam.famIcon);
        if ("1".equals(f.get("famIsCheck"))) {
            check(fam);
        } else if ("0".equals(f.get("famIsCheck"))) {
            fam.famIsCheck = 0;
        }
        return "UpdateSuccess";
    }

    private Object delFamily(Map<String, String> f) {
        Family fam = families.remove(intOf(f.get("famId")));
        if (fam == null) return "eror";
        List<Family> rest = familiesOf(fam.userId);
        if (fam.famIsCheck == 1 && !rest.isEmpty()) {
            check(rest.get(0));
        }
        return "DeleteSuccess";
    }

    // ---- devices and settings ----

    private Object addDevice(Map<String, String> f) {
        if (!users.containsKey(intOf(f.get("userId")))) return "eror";
        Device d = null;
        for (Device old : devices.values()) {
            if (old.userId.equals(f.get("userId")) && old.devMacAddress.equalsIgnoreCase(str(f, "devMacAddress"))) {
                d = old;
            }
        }
        if (d == null) {
            d = new Device();
            d.devId = String.valueOf(nextId("device"));
            d.userId = f.get("userId");
            devices.put(Integer.valueOf(d.devId), d);
        }
        copy(f, d, "devName", "devMacAddress", "serviceUUID", "notifyUUID", "writeUUID");
        return d.devId;
    }

    /** The user's settings, made with the defaults on first use; null for an unknown user. */
    private Setting settingOf(String userId) {
        if (!users.containsKey(intOf(userId))) return null;
        Setting s = settings.get(userId);
        if (s == null) {
            s = new Setting();
            s.setId = String.valueOf(nextId("setting"));
            settings.put(userId, s);
        }
        return s;
    }

    private Object updSetting(Map<String, String> f) {
        Setting s = settingOf(f.get("userId"));
        if (s == null) return "HasNotRegister";
        copy(f, s, "setTempmode", "setHighTempAlarm", "setLowTempAlarm", "setAutoShutLowest", "setAlarmPromptTone",
                "setAlarmVibrationPrompt", "setEndPromptTone", "setEndVibrationPrompt");
        return "UpdateSuccess";
    }

    // ---- measuring ----

    private Object addTemp(Map<String, String> f) {
        if (!users.containsKey(intOf(f.get("userId")))) return "eror";
        Session s = new Session();
        s.tempId = nextId("temp");
        s.devId = str(f, "devId");
        s.userId = f.get("userId");
        s.famId = str(f, "famId");
        s.tempCreateTime = str(f, "tempCreateTime").isEmpty() ? now() : f.get("tempCreateTime");
        s.tempUpdateTime = str(f, "tempUpdateTime");
        sessions.put(s.tempId, s);
        return String.valueOf(s.tempId);
    }

    /** Stores readings sent as "&lt;time&gt;A&lt;temp&gt;B..."; the session's update time follows the last one. */
    private Object addReadings(Map<String, String> f) {
        Session s = sessions.get(intOf(f.get("tempId")));
        if (s == null) return "HasNoTemp";
        for (String item : str(f, "tempTimeTodegree").split("B")) {
            int a = item.indexOf('A');
            if (a > 0 && a < item.length() - 1) {
                s.readings.put(item.substring(0, a).trim(), item.substring(a + 1).trim());
            }
        }
        if (!s.readings.isEmpty() && s.readings.lastKey().compareTo(s.tempUpdateTime) > 0) {
            s.tempUpdateTime = s.readings.lastKey();
        }
        return "UpdateSuccess";
    }

    private List<Session> sessionsWhere(String field, String value) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (value.equals("famId".equals(field) ? s.famId : s.userId)) {
                list.add(0, s); // newest first
            }
        }
        return list;
    }

    private Object tempHeads(Map<String, String> f) {
        List<Session> all = sessionsWhere("famId", str(f, "famId"));
        int page = Math.max(1, intOf(f.get("num")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            Session s = all.get(i);
            JsonObject head = new JsonObject();
            head.addProperty("tempCreateTime", s.tempCreateTime);
            head.addProperty("tempUpdateTime", s.tempUpdateTime.isEmpty() ? s.tempCreateTime : s.tempUpdateTime);
            head.addProperty("tempId", String.valueOf(s.tempId));
            list.add(head);
        }
        return list.size() == 0 ? "HasNoTemp" : list;
    }

    /** [[{time, temp}...], [analysis]] with start, end, fever flag, lowest and highest from the readings. */
    private Object tempDetails(Map<String, String> f) {
        Session s = sessions.get(intOf(f.get("tempId")));
        if (s == null || s.readings.isEmpty()) return "HasNoTemp";
        JsonArray temps = new JsonArray();
        String low = null, high = null;
        for (Map.Entry<String, String> r : s.readings.entrySet()) {
            JsonObject t = new JsonObject();
            t.addProperty("time", r.getKey());
            t.addProperty("temp", r.getValue());
            temps.add(t);
            if (low == null || num(r.getValue()) < num(low)) {
                low = r.getValue();
            }
            if (high == null || num(r.getValue()) > num(high)) {
                high = r.getValue();
            }
        }
        JsonObject an = new JsonObject();
        an.addProperty("tempId", String.valueOf(s.tempId));
        an.addProperty("anStartTime", s.readings.firstKey());
        an.addProperty("anEndTime", s.readings.lastKey());
        an.addProperty("anIsFever", num(high) >= FEVER ? 1 : 0);
        an.addProperty("anLowTemp", low);
        an.addProperty("anHighTemp", high);
        JsonArray analysis = new JsonArray();
        analysis.add(an);
        JsonArray result = new JsonArray();
        result.add(temps);
        result.add(analysis);
        return result;
    }

    // ---- grid phone ----

    private Object addGrid(Map<String, String> f) {
        User u = users.get(intOf(f.get("userId")));
        if (u == null || str(f, "phone").trim().isEmpty()) return "eror";
        u.gridPhone = f.get("phone");
        Position p = new Position();
        p.north = str(f, "north");
        p.east = str(f, "east");
        p.address = str(f, "address");
        p.time = now();
        u.positions.add(p);
        return u.gridPhone;
    }

    // ---- monitor part ----

    private Object monitorTempList(Map<String, String> f) {
        JsonArray list = new JsonArray();
        for (Session s : sessionsWhere("userId", str(f, "userId"))) {
            Device d = devices.get(intOf(s.devId));
            StringBuilder degrees = new StringBuilder();
            for (Map.Entry<String, String> r : s.readings.entrySet()) {
                degrees.append(r.getKey()).append('A').append(r.getValue()).append('B');
            }
            JsonObject t = new JsonObject();
            t.addProperty("devId", intOf(s.devId));
            t.addProperty("famId", intOf(s.famId));
            t.addProperty("devAdress", d == null ? "" : d.devMacAddress);
            t.addProperty("tempTimeTodegree", degrees.toString());
            t.addProperty("tempUpdateTime", s.tempUpdateTime);
            t.addProperty("tempId", s.tempId);
            t.addProperty("tempCreateTime", s.tempCreateTime);
            t.addProperty("userId", intOf(s.userId));
            t.add("uids", new JsonArray());
            list.add(t);
        }
        return list;
    }

    /** The app users whose grid phone is the given phone, with their latest reading and fever minutes. */
    private Object monitorUsers(Map<String, String> f) {
        JsonArray list = new JsonArray();
        for (User u : users.values()) {
            if (str(f, "phone").trim().isEmpty() || !u.gridPhone.trim().equals(str(f, "phone").trim())) continue;
            String temp = "", tempTime = "";
            long feverSeconds = 0;
            for (Session s : sessionsWhere("userId", String.valueOf(u.userId))) {
                if (s.readings.isEmpty()) continue;
                tempTime = s.readings.lastKey();
                temp = s.readings.get(tempTime) + "℃";
                String before = null;
                for (String t : s.readings.keySet()) {
                    if (before != null && num(s.readings.get(before)) >= FEVER) {
                        feverSeconds += seconds(t) - seconds(before);
                    }
                    before = t;
                }
                break;
            }
            JsonObject row = new JsonObject();
            row.addProperty("userName", u.userName);
            row.addProperty("userPhone", u.phone);
            row.addProperty("address", u.positions.isEmpty() ? "" : u.positions.get(u.positions.size() - 1).address);
            row.addProperty("highTotalTime", feverSeconds / 60);
            row.addProperty("userId", String.valueOf(u.userId));
            row.addProperty("temp", temp);
            row.addProperty("tempTime", tempTime);
            list.add(row);
        }
        return list;
    }

    // ---- helpers ----

    /** Sets each named String field of target that the form carries. */
    private static void copy(Map<String, String> f, Object target, String... fields) {
        for (String name : fields) {
            if (f.containsKey(name)) {
                try {
                    target.getClass().getDeclaredField(name).set(target, f.get(name));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private int nextId(String table) {
        return sequences.merge(table, 1, Integer::sum);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static long seconds(String time) {
        try {
            return LocalDateTime.parse(time, TIME).toEpochSecond(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String str(Map<String, String> f, String name) {
        String v = f.get(name);
        return v == null ? "" : v;
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /**
     * A small DFU package built from generated bytes: manifest.json naming application.bin and
     * application.dat. The .bin is a filler image (not firmware for any chip); the .dat is a legacy
     * init packet (device type, revision, application version, softdevice list, CRC-16 of the .bin).
     */
    public static byte[] sampleOtaZip() {
        byte[] bin = new byte[1024];
        for (int i = 0; i < bin.length; i++) {
            bin[i] = (byte) (i * 31 + 7);
        }
        int crc = 0xFFFF; // CRC-16/CCITT-FALSE
        for (byte b : bin) {
            crc ^= (b & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        ByteBuffer dat = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
        dat.putShort((short) 0xFFFF).putShort((short) 0xFFFF).putInt(0xFFFFFFFF)
                .putShort((short) 1).putShort((short) 0xFFFE).putShort((short) crc);
        String manifest = "{\"manifest\":{\"application\":{\"bin_file\":\"application.bin\",\"dat_file\":\"application.dat\"}}}";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(manifest.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("application.bin"));
            zip.write(bin);
            zip.putNextEntry(new ZipEntry("application.dat"));
            zip.write(dat.array());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }
}
