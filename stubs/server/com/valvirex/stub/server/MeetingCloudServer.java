package com.valvirex.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

/**
 * Stand-in for the meeting cloud: the REST server and the push WebSocket the app talks to,
 * on 127.0.0.1 over https with a certificate signed by the local CA the app ships as
 * assets/cfca-chain.pem. It keeps what requests create (accounts, security keys, SMS codes,
 * friends and friend requests, cloud meeting rooms with their passwords, profiles, pictures) and
 * answers from that. Errors come as HTTP 4xx with {"errorCode","userMessage","developerMessage"}.
 * Run it alone with main(); tests start it on a free port and point the app at it through the
 * app's own server setting.
 */
public class MeetingCloudServer {

    /** Error codes the screens switch on. */
    public static final int ERR_CODE_ALREADY_SENT = 2031;
    public static final int ERR_PHONE_REGISTERED = 2032;
    public static final int ERR_WRONG_CODE = 2034;
    /** No account of that name (the login screens' "user does not exist"; 4103 is their locked account). */
    public static final int ERR_NO_ACCOUNT = 10300;
    public static final int ERR_WRONG_PASSWORD = 4104;
    public static final int ERR_INVALID_NUMBER = 4400;
    public static final int ERR_ROOM_PASSWORD = 4401;
    public static final int ERR_NOT_FOUND = 4040;
    public static final int ERR_UNAUTHORIZED = 4010;

    private static final String V3 = "/api/rest/v3/en/";
    private static final long CODE_RESEND_MS = 60 * 1000;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(1000);
    private final MockWebServer server = new MockWebServer();

    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Long> userByPhone = new HashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    private final Map<String, long[]> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsSentAt = new HashMap<>();
    private final Map<Long, Set<Long>> friends = new HashMap<>();
    private final Map<Long, Map<Long, String>> friendRequests = new HashMap<>();
    private final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    private final Map<String, String> roomPasswords = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<Long, WebSocket> pushSockets = new HashMap<>();
    private final Map<Integer, List<String>> pushFrames = new HashMap<>();

    public MeetingCloudServer() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (MeetingCloudServer.this) {
                    try {
                        return route(request);
                    } catch (RuntimeException e) {
                        return error(500, 500, String.valueOf(e));
                    }
                }
            }
        });
    }

    /** Starts on 127.0.0.1 at a free port (0) or the given one. */
    public void start(int port) throws IOException {
        server.useHttps(sslContext().getSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    public int getPort() {
        return server.getPort();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** The code last texted to a phone, as the user would read it from the SMS. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phoneKey(phone));
    }

    /** The parties a room holds at once when the console sets no size for it. */
    private static final int ROOM_PARTIES = 1;

    /** A meeting room set up in the cloud's console, with its password ("" for none). */
    public synchronized void addRoom(String number, String displayName, String password) {
        JsonObject room = new JsonObject();
        room.addProperty("id", ids.incrementAndGet());
        room.addProperty("meetingNumber", number);
        room.addProperty("displayName", displayName);
        room.addProperty("password", password);
        room.addProperty("ownerId", 0);
        room.addProperty("parties", ROOM_PARTIES);
        rooms.put(number, room);
        roomPasswords.put(number, password);
    }

    /** The cloud's phone dial-in numbers, which each meeting's share info names (none until the console sets them). */
    private String pstnNumber = "";
    private String voiceNumber = "";

    /** The cloud's console sets its phone dial-in numbers: the one to dial (pstn) and the voice dial-in. */
    public synchronized void setDialInNumbers(String pstn, String voice) {
        pstnNumber = pstn;
        voiceNumber = voice;
    }

    /** An account set up in the cloud's console (the start command's -DcloudAccount), as registering makes one. */
    public synchronized void addAccount(String phone, String password, String displayName) {
        newUser(phone, displayName, password);
    }

    /** The texts the app sent on its push socket under this category (a frame's first byte; its second is the subtype). */
    public synchronized List<String> pushReceived(int category) {
        return new ArrayList<>(pushFrames.getOrDefault(category, new ArrayList<>()));
    }

    /** The config's plain pages the app opens: title and text. */
    private static final Map<String, String[]> PLAIN_PAGES = Map.of(
            "createEntpIndex", new String[]{"Create an enterprise",
                    "An enterprise gives your company one address book and its own cloud meeting rooms."},
            "newFetaure", new String[]{"New features", "What is new in this version of the app."},
            "tos", new String[]{"Service licence", "By using the service you agree to use it lawfully, to keep your "
                    + "account's password to yourself, and that meetings you host are yours to manage."},
            "privacyPolicyUrl", new String[]{"Privacy policy", "The service keeps your account's name, phone and "
                    + "contacts to connect your calls, and shares them with no one outside your contacts and enterprise."},
            "appCrmUrl", new String[]{"Dealers", "The customers and orders of your distribution."});

    /** The address of this server's H5 pages, as the app's H5 setting takes it (DebugH5Activity stores it). */
    public String h5Address() {
        return "https://127.0.0.1:" + getPort() + "/pages/";
    }

    public synchronized int pushConnections() {
        return pushSockets.size();
    }

    private SSLContext sslContext() throws IOException {
        try (InputStream in = MeetingCloudServer.class.getResourceAsStream("server.p12")) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, "standin".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "standin".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("cannot load the server certificate", e);
        }
    }

    private MockResponse route(RecordedRequest request) {
        String method = request.getMethod();
        String fullPath = request.getPath();
        int q = fullPath.indexOf('?');
        String path = (q < 0 ? fullPath : fullPath.substring(0, q)).replaceAll("/{2,}", "/");
        Map<String, String> query = parseQuery(q < 0 ? "" : fullPath.substring(q + 1));
        byte[] raw = request.getBody().readByteArray();
        String body = new String(raw, StandardCharsets.UTF_8);
        Matcher m;

        if (path.equals("/en/websocket/message")) {
            long[] who = tokens.get(query.get("securityKey"));
            if (who == null) {
                return error(401, ERR_UNAUTHORIZED, "unknown securityKey");
            }
            return new MockResponse().withWebSocketUpgrade(pushListener(who[0], query.get("securityKey")));
        }
        if (method.equals("GET") && (m = match("/pictures/(\\w+)\\.png", path)) != null) {
            byte[] png = pictures.get(m.group(1));
            return png == null ? error(404, ERR_NOT_FOUND, "no picture")
                    : new MockResponse().addHeader("Content-Type", "image/png").setBody(new Buffer().write(png));
        }

        if (method.equals("GET") && (m = match("/pages/([\\w-]+?)(\\.html)?", path)) != null) {
            // the web pages the app opens (the H5 pages and the config's plain ones), under pages/
            String[] plain = PLAIN_PAGES.get(m.group(1));
            try (InputStream in = MeetingCloudServer.class.getResourceAsStream("pages/" + (plain == null ? m.group(1) : "plain") + ".html")) {
                if (in == null) {
                    return error(404, ERR_NOT_FOUND, "no page " + m.group(1));
                }
                String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return new MockResponse().addHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody(plain == null ? page : String.format(page, (Object[]) plain));
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }

        // the routes, by what they serve (null: served by none of them); me is the caller's user id, null before login
        long[] caller = tokens.get(query.get("securityKey"));
        Long me = caller == null ? null : caller[0];
        MockResponse routed = accountRoutes(method, path, query, body, raw, me);
        if (routed == null) {
            routed = contactRoutes(method, path, query, body, raw, me);
        }
        if (routed == null) {
            routed = fileRoutes(method, path, query, body, raw, me);
        }
        if (routed == null) {
            routed = deviceRoutes(method, path, query, body, raw, me);
        }
        if (routed == null) {
            routed = callRoutes(method, path, query, body, raw, me);
        }
        if (routed == null) {
            routed = boardRoutes(method, path, query, body, raw, me);
        }
        if (routed == null) {
            routed = homeRoutes(method, path, query, body, raw, me);
        }
        if (routed == null) {
            routed = faceAndReleaseRoutes(method, path, query, body, raw, me);
        }
        if (routed != null) {
            return routed;
        }

        // calls made before login
        if (method.equals("POST") && path.equals(V3 + "verificationCode")) {
            return sendCode(query.get("action"), json(body));
        }
        if (method.equals("PUT") && path.equals(V3 + "iauth/phone/login")) {
            return codeLogin(json(body));
        }
        if (method.equals("POST") && path.equals(V3 + "iauth/registerAndLogin")) {
            return registerAndLogin(json(body));
        }
        if (method.equals("PUT") && path.equals("/api/rest/iauth/v5/en/login")) {
            return passwordLogin(json(body));
        }
        if (method.equals("PUT") && path.equals(V3 + "anonymous/login")) {
            JsonObject params = json(body);
            JsonObject user = newUser(null, str(params, "account"), null);
            return ok(loginResponse(user, str(params, "deviceSn")));
        }

        // the rest needs a known securityKey
        if (me == null) {
            return error(401, ERR_UNAUTHORIZED, "unknown securityKey");
        }
        JsonObject user = users.get(me);

        if (method.equals("GET") && path.equals("/api/rest/clientConfg/v3/getUserServerConfig")) {
            JsonObject config = new JsonObject();
            config.addProperty("accessServer", "wss://127.0.0.1:" + getPort());
            config.addProperty("logServer", "https://127.0.0.1:" + getPort());
            config.add("connetTest", new JsonArray());
            // no STUN service here: an empty address, which the client keeps as "none"
            config.addProperty("stunserver", "");
            // every other address the client reads from the config: this server's pages and services
            String base = "https://127.0.0.1:" + getPort();
            for (String page : new String[]{"appDownload", "officialSite", "tos", "privacyPolicyUrl", "newFetaure",
                    "liveCustomerService", "opennemos", "imageUpload", "nemoConfigPageUrl", "nemoConfigHelpPageUrl",
                    "albumServerClearPrefix", "liveEntryUrl", "bbs", "cloudMeetingRoom", "appInviteMeetingUrl",
                    "appShareCenterUrl", "vodPub", "createEntpIndex", "createEntpAuth", "monitorIndex", "webServerUrl",
                    "appCrmUrl"}) {
                config.addProperty(page, base + "/pages/" + page);
            }
            config.addProperty("vodBroker", base);
            config.addProperty("matrixApplicationServer", base);
            config.addProperty("serviceLine", "400-000-0000");
            // the whiteboard's host: this server's board socket (boardRoutes)
            config.addProperty("whiteBoard", "127.0.0.1:" + getPort());
            return ok(config);
        }
        if (method.equals("PUT") && path.equals(V3 + "userprofile/")) {
            for (JsonElement field : json(body).getAsJsonArray("fields")) {
                JsonObject f = field.getAsJsonObject();
                if ("displayName".equals(str(f, "name"))) {
                    user.addProperty("displayName", str(f, "value"));
                }
            }
            return ok(new JsonObject());
        }
        if (method.equals("POST") && (m = match(V3 + "profilePicture/(\\d+)", path)) != null) {
            String name = Long.toHexString(ids.incrementAndGet());
            pictures.put(name, raw);
            String url = "https://127.0.0.1:" + getPort() + "/pictures/" + name + ".png";
            user.addProperty("profilePicture", url);
            return new MockResponse().addHeader("Content-Type", "text/plain").setBody(url);
        }
        if (method.equals("GET") && path.equals(V3 + "users/query")) {
            Long id = userByPhone.get(query.get("phone"));
            return id == null ? error(404, ERR_NO_SUCH_USER, "no such user") : ok(users.get(id));
        }
        if (method.equals("GET") && (m = match(V3 + "users/(\\d+)/buddyList", path)) != null) {
            JsonArray list = new JsonArray();
            for (Long id : friendsOf(Long.parseLong(m.group(1)))) {
                list.add(users.get(id));
            }
            return ok(list);
        }
        if (method.equals("GET") && (m = match(V3 + "users/(\\d+)/friendreq", path)) != null) {
            JsonArray list = new JsonArray();
            Map<Long, String> pending = friendRequests.get(Long.parseLong(m.group(1)));
            if (pending != null) {
                for (Map.Entry<Long, String> e : pending.entrySet()) {
                    JsonObject from = users.get(e.getKey());
                    JsonObject req = new JsonObject();
                    req.addProperty("id", e.getKey());
                    req.addProperty("displayName", str(from, "displayName"));
                    req.addProperty("cellPhone", str(from, "cellPhone"));
                    req.addProperty("profilePicture", str(from, "profilePicture"));
                    req.addProperty("msgId", e.getValue());
                    list.add(req);
                }
            }
            return ok(list);
        }
        if (method.equals("POST") && (m = match(V3 + "friendreq/(\\d+)/contacts/(\\d+)", path)) != null) {
            long to = Long.parseLong(m.group(2));
            if (!users.containsKey(to)) {
                return error(404, ERR_NOT_FOUND, "no such user");
            }
            String msgId = String.valueOf(ids.incrementAndGet());
            friendRequests.computeIfAbsent(to, k -> new LinkedHashMap<>()).put(Long.parseLong(m.group(1)), msgId);
            // the user asked hears of it at once on the push socket
            JsonObject from = users.get(Long.parseLong(m.group(1)));
            JsonObject notice = new JsonObject();
            notice.addProperty("msgId", msgId);
            notice.addProperty("requester", m.group(1));
            notice.addProperty("displayName", str(from, "displayName"));
            notice.addProperty("profilepicture", str(from, "profilePicture"));
            pushEvent(to, "FRIEND_REQ", notice.toString());
            return ok(new JsonObject());
        }
        if (method.equals("POST") && (m = match(V3 + "friend/(\\d+)/contacts/(\\d+)", path)) != null) {
            long a = Long.parseLong(m.group(1));
            long b = Long.parseLong(m.group(2));
            Map<Long, String> pending = friendRequests.get(a);
            if (!"invitation".equals(query.get("methodBy")) && (pending == null || pending.remove(b) == null)) {
                return error(400, ERR_NOT_FOUND, "no friend request from " + b);
            }
            friendsOf(a).add(b);
            friendsOf(b).add(a);
            return ok(new JsonObject());
        }
        if (method.equals("DELETE") && (m = match(V3 + "friend/(\\d+)/contacts/(\\d+)", path)) != null) {
            friendsOf(Long.parseLong(m.group(1))).remove(Long.parseLong(m.group(2)));
            friendsOf(Long.parseLong(m.group(2))).remove(Long.parseLong(m.group(1)));
            return ok(new JsonObject());
        }
        if (method.equals("GET") && path.equals(V3 + "presence/query")) {
            JsonArray list = new JsonArray();
            JsonObject found = findUser(query.get("number"));
            if (found != null) {
                JsonObject p = new JsonObject();
                p.addProperty("id", found.get("id").getAsLong());
                p.addProperty("state", pushSockets.containsKey(found.get("id").getAsLong()) ? "ONLINE" : "OFFLINE");
                list.add(p);
            }
            JsonObject reply = new JsonObject();
            reply.add("presenceInfoList", list);
            return ok(reply);
        }
        if (method.equals("GET") && (m = match(V3 + "user/(\\d+)/cloudMeetingRooms", path)) != null) {
            JsonArray list = new JsonArray();
            for (JsonObject room : rooms.values()) {
                if (room.get("ownerId").getAsLong() == Long.parseLong(m.group(1))) {
                    list.add(room);
                }
            }
            return ok(list);
        }
        if (method.equals("GET") && path.equals("/api/rest/v4/en/nemoPhoneCallUrl")) {
            return callUrl(decodeNumber(query.get("number")));
        }
        if (method.equals("PUT") && path.equals(V3 + "cloudmeeting/validation")) {
            JsonObject params = json(body);
            String expected = roomPasswords.get(str(params, "number"));
            if (expected == null || !expected.equals(str(params, "passwd"))) {
                return error(400, ERR_ROOM_PASSWORD, "wrong meeting password");
            }
            return ok(new JsonObject());
        }

        // what the app syncs after login, empty for an account outside any enterprise
        if (method.equals("GET") && path.equals(V3 + "unboundnemo/favorites")) {
            return ok(new JsonArray());
        }
        // the promotions the console set, to every user
        if (method.equals("GET") && path.equals(V3 + "systemtouser")) {
            JsonArray list = new JsonArray();
            promotions.forEach(list::add);
            return ok(list);
        }
        // the operations the console set, to every user
        if (method.equals("GET") && path.equals(V3 + "operation_activity")) {
            JsonArray list = new JsonArray();
            operations.forEach(list::add);
            return ok(list);
        }
        if ((m = match(V3 + "user/(\\d+)/config", path)) != null && (method.equals("GET") || method.equals("PUT"))) {
            // the user's media settings as last put (a PUT's fields kept over the earlier ones); no remote-SDK options
            // until some are put
            JsonObject config = userConfigs.computeIfAbsent(Long.parseLong(m.group(1)), k -> json("{\"RemoteSDKConfig\":\"{}\"}"));
            for (Map.Entry<String, JsonElement> field : method.equals("PUT") ? json(body).entrySet() : new JsonObject().entrySet()) {
                config.add(field.getKey(), field.getValue());
            }
            return ok(config);
        }
        if (path.equals(V3 + "netToolServer")) {
            // the net test server: this server's own port, which takes the app's test connection; the port a string,
            // as the client writes the reply's parsed map back to JSON (a number would come back as 1234.0)
            JsonObject netTool = new JsonObject();
            netTool.addProperty("netTestServer", "127.0.0.1");
            netTool.addProperty("netTestPort", String.valueOf(getPort()));
            return ok(netTool);
        }
        if (path.equals(V3 + "eventReport")) {
            return ok(new JsonObject());
        }
        if (method.equals("POST") && (m = match(V3 + "device/(\\d+)/token_upload", path)) != null) {
            // the device's vendor push token, kept as the push server keeps it to reach the device
            deviceTokens.put(Long.parseLong(m.group(1)), query.get("deviceToken"));
            return ok(new JsonObject());
        }
        return error(404, ERR_NOT_FOUND, method + " " + path + " is not served here");
    }

    /** Each device's vendor push token, by device id, as it last uploaded it. */
    private final Map<Long, String> deviceTokens = new HashMap<>();

    /** The push token the cloud holds for this device (its console shows it), or null. */
    public synchronized String deviceToken(long deviceId) {
        return deviceTokens.get(deviceId);
    }

    /** The operations the console set (welcome pictures, layer prompts), as the push's requestContent gives one. */
    private final List<JsonObject> operations = new ArrayList<>();

    /** The console sets an operation: the app fetches it in its operation list. */
    public synchronized void addOperation(JsonObject operation) {
        operations.add(operation);
    }

    /** The promotions the console set (the "me" tab's row: id, activityUrl, text, thumbnail, startTime). */
    private final List<JsonObject> promotions = new ArrayList<>();

    /** The console sets a promotion: the app fetches it in its system-to-user list. */
    public synchronized void addPromotion(JsonObject promotion) {
        promotions.add(promotion);
    }

    // ---- account: login, register, passwords, bindings, anonymous join, profile, scan login ----

    /** Each user's settings (user/{id}/config) as put. */
    private final Map<Long, JsonObject> userConfigs = new HashMap<>();

    /** Accounts with the second check on (set in the cloud's console): a login needs both the password and a code. */
    private final Set<String> secondCheck = new LinkedHashSet<>();
    /** Per account, the login kind ("PASSWORD" or "CAPTCHA") that passed and now awaits the other one. */
    private final Map<String, String> firstFactor = new HashMap<>();
    /** QR login tokens a web page shows: token to {state, user}; state scanned, granted or cancelled. */
    private final Map<String, String[]> qrLogins = new HashMap<>();

    /** The account turned to need the second check at login, as an enterprise admin sets it in the console. */
    public synchronized void requireSecondCheck(String phone) {
        secondCheck.add(phoneKey(phone));
    }

    /** A web page asking for a QR login: the token its QR code carries. */
    public synchronized String qrLoginToken() {
        String token = Long.toHexString(random.nextLong());
        qrLogins.put(token, new String[]{"shown", null});
        return token;
    }

    /** What became of a QR login token: shown, scanned, granted or cancelled. */
    public synchronized String qrLoginState(String token) {
        return qrLogins.get(token)[0];
    }

    /** Screens send "+86-138..." where others send the number as typed: the default country's prefix is dropped. */
    private static String phoneKey(String phone) {
        if (phone == null) {
            return null;
        }
        phone = phone.replace(" ", "");
        return phone.startsWith("+86-") ? phone.substring(4) : phone;
    }

    /**
     * A login that passed one factor: null to go on, or the 2043 answer naming the other factor when the account
     * needs the second check and the other one has not passed yet.
     */
    private MockResponse secondCheck(String phone, String passed) {
        if (!secondCheck.contains(phone) || firstFactor.containsKey(phone) && !passed.equals(firstFactor.get(phone))) {
            firstFactor.remove(phone);
            return null;
        }
        firstFactor.put(phone, passed);
        JsonObject detail = new JsonObject();
        detail.addProperty("needLoginType", passed.equals("PASSWORD") ? "CAPTCHA" : "PASSWORD");
        detail.addProperty("account", phone);
        MockResponse reply = error(400, 2043, "second check needed");
        JsonObject body = json(reply.getBody().readUtf8());
        body.add("detail", detail);
        return reply.setBody(gson.toJson(body));
    }

    /** Where the app is sent back after a sign-in at a third-party platform (the OtherLoginActivity link in the manifest). */
    public static final String APP_SIGN_IN_RETURN = "com.valvirex.dragoon://oauth";
    /** The path the cloud takes its one-time login tokens at (a web portal's link hands the app a token and this path). */
    public static final String TOKEN_LOGIN_PATH = "/api/rest/v3/en/iauth/token/login";
    /** One-time login tokens the cloud issued: token to user id. */
    private final Map<String, Long> loginTokens = new HashMap<>();
    /** Third-party sign-in platforms set up in the console: type to the name users pick it by. */
    private final Map<String, String> platforms = new LinkedHashMap<>();
    /** Company domains whose single sign-on (type "ldap") the console set up. */
    private final Set<String> ssoDomains = new LinkedHashSet<>();
    /** Codes a platform (WeChat, an OAuth platform, a company's SSO) handed out for a user who approved: code to {type, uid, nickname}. */
    private final Map<String, String[]> platformCodes = new HashMap<>();
    /** Platform users linked to accounts: type + ":" + uid to user id. */
    private final Map<String, Long> platformUsers = new HashMap<>();
    /** WeChat users who signed in without a linked account and may bind a phone: uid to nickname. */
    private final Map<String, String> wechatUnbound = new HashMap<>();

    /** A one-time token that logs the account in (as the cloud issues one for an enterprise's web portal). */
    public synchronized String loginToken(String phone) {
        String token = Long.toHexString(random.nextLong());
        loginTokens.put(token, userByPhone.get(phoneKey(phone)));
        return token;
    }

    /** A third-party sign-in platform offered to the app (console), by its type and name. */
    public synchronized void addPlatform(String type, String name) {
        platforms.put(type, name);
    }

    /** A company's single sign-on set up for its domain (console). */
    public synchronized void addSsoDomain(String domain) {
        ssoDomains.add(domain);
    }

    /** The account's user at a platform (type, uid), as the user linked them on the web. */
    public synchronized void linkPlatformUser(String type, String uid, String phone) {
        platformUsers.put(type + ":" + uid, userByPhone.get(phoneKey(phone)));
    }

    /**
     * A user (uid) signs in at the page of a sign-in address the app opened and approves: the platform's one-time
     * code, sent back to the address the page was given (redirect_uri) with its type and the user.
     */
    public synchronized String signIn(String signInUrl, String uid, String nickname) {
        Map<String, String> params = parseQuery(signInUrl.substring(signInUrl.indexOf('?') + 1));
        return params.get("redirect_uri") + "?code=" + platformCode(params.get("type"), uid, nickname)
                + "&type=" + params.get("type") + "&personId=" + uid;
    }

    /** A WeChat user approves the app's sign-in request in WeChat: the code WeChat hands the app. */
    public synchronized String wechatSignIn(String uid, String nickname) {
        return platformCode("wxapp", uid, nickname);
    }

    private String platformCode(String type, String uid, String nickname) {
        String code = Long.toHexString(random.nextLong());
        platformCodes.put(code, new String[]{type, uid, nickname});
        return code;
    }

    /** The {status, info, data} envelope of the third-party logins. */
    private MockResponse envelope(int status, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("info", status == 10200 ? "ok" : "");
        reply.add("data", data);
        return ok(reply);
    }

    /** Gift activities the console runs, by type (NATIONAL_DAY...): the users granted a fixed-number conference. */
    private final Map<String, List<Long>> giftActivities = new HashMap<>();

    /** The console starts a gift activity of this type. */
    public synchronized void startGiftActivity(String type) {
        giftActivities.putIfAbsent(type, new ArrayList<>());
    }

    private MockResponse accountRoutes(String method, String path, Map<String, String> query, String body, byte[] raw,
                                       Long me) {
        Matcher m;
        if (method.equals("GET") && path.equals(V3 + "verificationCode")) {
            // the code check before the next step: the code stays for the step that uses it
            String code = smsCodes.get(phoneKey(query.get("phone")));
            return code != null && code.equals(query.get("verificationCode")) ? ok(new JsonObject())
                    : error(400, ERR_WRONG_CODE, "wrong verification code");
        }
        if (method.equals("PUT") && path.equals(V3 + "iauth/oauth/phone")) {
            // the phone check before an anonymous join: a code login (2004 for a phone not registered yet)
            return codeLogin(json(body));
        }
        if (method.equals("PUT") && path.equals(V3 + "password/")) {
            JsonObject params = json(body);
            String phone = phoneKey(str(params, "account"));
            Long id = userByPhone.get(phone);
            if (id == null) {
                return error(400, 4101, "no such account");
            }
            if (params.has("verificationCode") ? !takeCode(phone, str(params, "verificationCode"))
                    : !str(params, "password").equals(passwords.get(id))) {
                return params.has("verificationCode") ? error(400, ERR_WRONG_CODE, "wrong verification code")
                        : error(400, 2013, "wrong password");
            }
            String password = str(params, "newPassword");
            if (password == null || password.length() < 6) {
                return error(400, 2014, "password not valid");
            }
            passwords.put(id, password);
            return ok(new JsonObject());
        }
        if (method.equals("GET") && path.endsWith("/iauth/account/enterprise/config")) {
            // no enterprise here sets the strong-password rule
            JsonObject config = new JsonObject();
            config.addProperty("enhancePassword", "false");
            return ok(config);
        }
        if (method.equals("GET") && (m = match(".*/bill/activity/user/(\\d+)/fixed-number-conference", path)) != null) {
            // the gift of a running activity: the user's own cloud room kept as a fixed-number conference
            List<Long> granted = giftActivities.get(query.get("activityType"));
            long id = Long.parseLong(m.group(1));
            JsonObject activity = new JsonObject();
            activity.addProperty("activityStart", granted != null);
            for (JsonObject room : rooms.values()) {
                if (granted != null && room.get("ownerId").getAsLong() == id) {
                    if (!granted.contains(id)) {
                        granted.add(id);
                    }
                    activity.addProperty("number", str(room, "meetingNumber"));
                }
            }
            activity.addProperty("count", granted == null ? 0 : granted.size());
            return ok(activity);
        }
        if (method.equals("POST") && path.equals(TOKEN_LOGIN_PATH)) {
            // a token is good once
            JsonObject params = json(body);
            Long id = loginTokens.remove(str(params, "code"));
            return id == null ? error(400, 10300, "unknown login token") : envelope(10200, loginResponse(users.get(id), str(params, "deviceSn")));
        }
        if (method.equals("GET") && path.endsWith("/thirdAuth/authorizationUrl")) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> p : platforms.entrySet()) {
                JsonObject info = new JsonObject();
                info.addProperty("platformName", p.getValue());
                info.addProperty("authorizationUrl", "https://127.0.0.1:" + getPort() + "/oauth/authorize?type=" + p.getKey()
                        + "&redirect_uri=" + APP_SIGN_IN_RETURN);
                list.add(info);
            }
            return envelope(10200, list);
        }
        if (method.equals("GET") && path.endsWith("/thirdAuth/ldap/returnUrl")) {
            // by the company's domain, or an e-mail address in it
            String asked = String.valueOf(query.get("identification"));
            String domain = asked.substring(asked.indexOf('@') + 1);
            if (!ssoDomains.contains(domain)) {
                return envelope(10300, null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("domain", domain);
            data.addProperty("returnUrl", "https://127.0.0.1:" + getPort() + "/sso/" + domain + "?type=ldap&redirect_uri="
                    + APP_SIGN_IN_RETURN);
            return envelope(10200, data);
        }
        if (method.equals("POST") && path.endsWith("/thirdAuth/wxapp/login")) {
            JsonObject params = json(body);
            String[] signedIn = platformCodes.remove(str(params, "code"));
            if (signedIn == null || !signedIn[0].equals("wxapp")) {
                return error(400, ERR_UNAUTHORIZED, "invalid WeChat code");
            }
            Long id = platformUsers.get("wxapp:" + signedIn[1]);
            if (id != null) {
                return envelope(10200, loginResponse(users.get(id), str(params, "deviceSn")));
            }
            // no account linked yet: the WeChat user, to bind a phone
            wechatUnbound.put(signedIn[1], signedIn[2]);
            JsonObject wechatUser = new JsonObject();
            wechatUser.addProperty("uuid", signedIn[1]);
            wechatUser.addProperty("nickname", signedIn[2]);
            wechatUser.addProperty("logo", "");
            return envelope(10500, wechatUser);
        }
        if (method.equals("POST") && path.endsWith("/thirdAuth/wxapp/register")) {
            // the WeChat user binds a phone by its SMS code: the phone's account (a new one if none) is theirs
            JsonObject params = json(body);
            String uid = str(params, "uuid");
            String phone = phoneKey(str(params, "phone"));
            if (!wechatUnbound.containsKey(uid)) {
                return error(400, 10300, "unknown WeChat user");
            }
            if (!takeCode(phone, str(params, "verificationCode"))) {
                return error(400, 2037, "wrong verification code");
            }
            Long id = userByPhone.get(phone);
            for (Map.Entry<String, Long> linked : platformUsers.entrySet()) {
                if (linked.getKey().startsWith("wxapp:") && linked.getValue().equals(id)) {
                    return error(400, 10501, "the phone is bound to another WeChat user");
                }
            }
            if (id == null) {
                id = newUser(phone, wechatUnbound.get(uid), null).get("id").getAsLong();
            }
            wechatUnbound.remove(uid);
            platformUsers.put("wxapp:" + uid, id);
            return envelope(10200, loginResponse(users.get(id), str(params, "deviceSn")));
        }
        if (method.equals("POST") && (m = match(".*/thirdAuth/(\\w+)/login", path)) != null) {
            // an OAuth platform's or the company SSO's code, for the account linked to its user
            JsonObject params = json(body);
            String[] signedIn = platformCodes.remove(str(params, "code"));
            if (signedIn == null || !signedIn[0].equals(m.group(1))) {
                return error(400, ERR_UNAUTHORIZED, "invalid code");
            }
            Long id = platformUsers.get(signedIn[0] + ":" + signedIn[1]);
            return id == null ? error(400, 10300, "no account for this user")
                    : envelope(10200, loginResponse(users.get(id), str(params, "deviceSn")));
        }
        if (me == null) {
            return null;
        }
        JsonObject user = users.get(me);
        if (method.equals("PUT") && path.equals(V3 + "email/bind")) {
            String email = str(json(body), "email");
            for (JsonObject other : users.values()) {
                if (other != user && email != null && email.equalsIgnoreCase(str(other, "email"))) {
                    return error(400, 600001, "e-mail already bound");
                }
            }
            user.addProperty("email", email);
            user.addProperty("validate", false);
            return ok(new JsonObject());
        }
        if (method.equals("GET") && path.endsWith("/act/login")) {
            String[] qr = qrLogins.get(query.get("k"));
            if (qr == null) {
                return error(400, 30001, "QR code expired");
            }
            if (!qr[0].equals("shown")) {
                return error(400, 30002, "QR code already used");
            }
            qr[0] = "scanned";
            qr[1] = String.valueOf(me);
            return ok(new JsonObject());
        }
        if (method.equals("PUT") && path.endsWith("/activity/qr/login/grant")) {
            JsonObject params = json(body);
            String[] qr = qrLogins.get(str(params, "token"));
            if (qr == null) {
                return error(400, 30001, "QR code expired");
            }
            if (!qr[0].equals("scanned") || !String.valueOf(me).equals(qr[1])) {
                return error(400, 30002, "QR code already used");
            }
            qr[0] = "true".equals(str(params, "grant")) ? "granted" : "cancelled";
            return ok(new JsonObject());
        }
        if (method.equals("GET") && path.equals(V5 + "user/base/info")) {
            // an account with no phone of its own (made by a join or another login) has a virtual one
            JsonObject info = new JsonObject();
            info.addProperty("id", me);
            info.addProperty("cellPhone", str(user, "cellPhone"));
            info.addProperty("virtualCellPhone", str(user, "cellPhone").isEmpty());
            return ok(info);
        }
        if (method.equals("POST") && path.equals(V5 + "user/verifyUserPassword")) {
            JsonObject params = json(body);
            if (!params.has("userProfileId") || params.get("userProfileId").getAsLong() != me) {
                return error(400, 2090, "user does not exist");
            }
            String password = passwords.get(me);
            return password != null && password.equals(str(params, "unencryptedPassword")) ? ok(new JsonObject())
                    : error(400, 2013, "wrong password");
        }
        if (method.equals("POST") && path.equals(V5 + "user/destroy/check")) {
            return ok(destroyCheck(me));
        }
        if (method.equals("POST") && path.equals(V5 + "user/destroy")) {
            JsonObject params = json(body);
            String phone = phoneKey(str(params, "phone"));
            if (!params.has("userProfileId") || params.get("userProfileId").getAsLong() != me
                    || phone == null || !phone.equals(str(user, "cellPhone"))) {
                return error(400, 2090, "user does not exist");
            }
            if (!takeCode(phone, str(params, "verificationCode"))) {
                return error(400, ERR_WRONG_CODE, "wrong verification code");
            }
            JsonObject check = destroyCheck(me);
            if (!check.getAsJsonObject("bindNemo").get("passed").getAsBoolean()
                    || !check.getAsJsonObject("inEnterprise").get("passed").getAsBoolean()) {
                return error(400, 1000001, "the account still has devices or an enterprise");
            }
            // the account is gone: its phone, password, sessions and friendships
            users.remove(me);
            userByPhone.remove(phone);
            passwords.remove(me);
            tokens.values().removeIf(t -> t[0] == me);
            friends.remove(me);
            for (Set<Long> others : friends.values()) {
                others.remove(me);
            }
            friendRequests.remove(me);
            return ok(new JsonObject());
        }
        return null;
    }

    private static final String V5 = "/api/rest/iauth/v5/en/";

    /** What stops a deletion: devices the user owns (bindNemo), an enterprise the user is in (inEnterprise). */
    private JsonObject destroyCheck(long me) {
        boolean ownsDevice = false;
        for (JsonObject device : devices.values()) {
            ownsDevice |= device.get("ownerId").getAsLong() == me;
        }
        JsonObject bindNemo = new JsonObject();
        bindNemo.addProperty("passed", !ownsDevice);
        JsonObject inEnterprise = new JsonObject();
        inEnterprise.addProperty("passed", "".equals(str(users.get(me), "enterpriseId")));
        JsonObject check = new JsonObject();
        check.add("bindNemo", bindNemo);
        check.add("inEnterprise", inEnterprise);
        return check;
    }

    // ---- contacts, enterprise, files and recordings, devices ----

    /** Enterprises by id: {id, name, adminId, version}; their departments (the first is the root) and members. */
    private final Map<String, JsonObject> enterprises = new LinkedHashMap<>();
    private final Map<String, JsonArray> departments = new HashMap<>();
    private final Map<String, Map<Long, Integer>> entMembers = new HashMap<>();

    /** Friend invitations sent to a phone (the invitee may not be registered yet): {msgId, fromId, identifier, state}. */
    private final List<JsonObject> friendInvites = new ArrayList<>();

    /** Devices by number: {id, nemoNumber, displayName, ownerId}; each device's circle (user ids); requests to join one. */
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> circles = new HashMap<>();
    private final List<JsonObject> nemoRequests = new ArrayList<>();

    /** A device registered to its owner (as it is bound at the factory or by its QR code); its id. */
    public synchronized long addDevice(String number, String name, long ownerId) {
        JsonObject device = new JsonObject();
        long id = ids.incrementAndGet();
        device.addProperty("id", id);
        device.addProperty("nemoNumber", number);
        device.addProperty("displayName", name);
        device.addProperty("ownerId", ownerId);
        devices.put(number, device);
        circles.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(ownerId);
        return id;
    }

    /** Recordings shared to an enterprise's share center: {id, author, authorName, displayName, enterpriseShareCenterId, ...}. */
    private final List<JsonObject> shareItems = new ArrayList<>();

    /** Recordings of the users' cloud rooms: {id, favoriteId, operator, displayName, duration, meetingRoomId, ...}. */
    private final List<JsonObject> recordings = new ArrayList<>();

    /** A recording made in the user's own cloud room (as the room's recorder leaves one); its file id. */
    public synchronized long addRecording(long userId, String displayName, long durationMillis) {
        JsonObject room = null;
        for (JsonObject r : rooms.values()) {
            if (r.get("ownerId").getAsLong() == userId) {
                room = r;
            }
        }
        long now = System.currentTimeMillis();
        JsonObject vod = new JsonObject();
        long id = ids.incrementAndGet();
        vod.addProperty("id", id);
        vod.addProperty("favoriteId", ids.incrementAndGet());
        vod.addProperty("author", userId);
        vod.addProperty("operator", userId);
        vod.addProperty("displayName", displayName);
        vod.addProperty("fileName", displayName + ".mp4");
        vod.addProperty("duration", durationMillis);
        vod.addProperty("startTime", now - durationMillis);
        vod.addProperty("endTime", now);
        vod.addProperty("timestamp", now);
        vod.addProperty("cryptoKey", Long.toHexString(random.nextLong()));
        vod.addProperty("meetingRoomId", String.valueOf(room.get("id").getAsLong()));
        vod.addProperty("shared", false);
        vod.addProperty("thumbnailUrl", "https://127.0.0.1:" + getPort() + "/vod/thumbnail/" + id + ".jpg");
        recordings.add(vod);
        return id;
    }

    /** Requests to join an enterprise: {msgId, enterpriseId, userId, realName, source, status 0 pending/1 passed/2 rejected}. */
    private final List<JsonObject> joinRequests = new ArrayList<>();
    /** The msgIds of the messages each user has read. */
    private final Map<Long, Set<String>> readMessages = new HashMap<>();

    /** An enterprise set up in the cloud's console, its admin a member of its root department; its id. */
    public synchronized String addEnterprise(String name, long adminId) {
        String id = "ent" + ids.incrementAndGet();
        JsonObject ent = new JsonObject();
        ent.addProperty("id", id);
        ent.addProperty("name", name);
        ent.addProperty("adminId", adminId);
        ent.addProperty("version", 1);
        ent.addProperty("shareCenterId", "sc" + ids.incrementAndGet());
        enterprises.put(id, ent);
        departments.put(id, new JsonArray());
        entMembers.put(id, new LinkedHashMap<>());
        addDepartment(id, name);
        addMember(id, adminId, rootDepartment(id));
        return id;
    }

    /** Enterprises' cloud meeting rooms, as the contacts list them: {cmrId, displayName, meetingNumber, deptId, deptName}. */
    private final Map<String, JsonArray> entRooms = new HashMap<>();

    /** A cloud meeting room of the enterprise (in its root department), callable by its number. */
    public synchronized void addEnterpriseRoom(String enterpriseId, String displayName, String number) {
        addEnterpriseRoom(enterpriseId, displayName, number, ROOM_PARTIES);
    }

    /** A cloud meeting room of the enterprise of this size (the parties it holds at once). */
    public synchronized void addEnterpriseRoom(String enterpriseId, String displayName, String number, int parties) {
        addRoom(number, displayName, "");
        rooms.get(number).addProperty("parties", parties);
        JsonObject room = new JsonObject();
        room.addProperty("cmrId", "cmr" + ids.incrementAndGet());
        room.addProperty("displayName", displayName);
        room.addProperty("meetingNumber", number);
        room.addProperty("deptId", rootDepartment(enterpriseId));
        room.addProperty("deptName", str(enterprises.get(enterpriseId), "name"));
        entRooms.computeIfAbsent(enterpriseId, k -> new JsonArray()).add(room);
        touch(enterpriseId);
    }

    /** Enterprises' contact groups ({id, name}) and the groups' members as the contacts list them (with their groupId). */
    private final Map<String, JsonArray> entGroups = new HashMap<>();
    private final Map<String, JsonArray> groupMembers = new HashMap<>();

    /** A contact group of the enterprise, as its console sets one up, with these users in it. */
    public synchronized void addGroup(String enterpriseId, String name, long... userIds) {
        JsonObject group = new JsonObject();
        String id = "grp" + ids.incrementAndGet();
        group.addProperty("id", id);
        group.addProperty("name", name);
        entGroups.computeIfAbsent(enterpriseId, k -> new JsonArray()).add(group);
        for (long userId : userIds) {
            JsonObject user = users.get(userId);
            JsonObject member = new JsonObject();
            member.addProperty("id", String.valueOf(userId));
            member.addProperty("name", str(user, "displayName"));
            member.addProperty("phone", str(user, "cellPhone"));
            member.addProperty("number", str(user, "callUri"));
            member.addProperty("callUri", str(user, "callUri"));
            member.addProperty("groupId", id);
            groupMembers.computeIfAbsent(enterpriseId, k -> new JsonArray()).add(member);
        }
        touch(enterpriseId);
    }

    /** A department under the enterprise's root (the first one added is the root); its id. */
    public synchronized int addDepartment(String enterpriseId, String name) {
        JsonArray list = departments.get(enterpriseId);
        JsonObject dept = new JsonObject();
        int id = (int) ids.incrementAndGet();
        dept.addProperty("id", id);
        dept.addProperty("name", name);
        dept.addProperty("level", list.size() == 0 ? 0 : 1);
        dept.addProperty("parentId", list.size() == 0 ? 0 : rootDepartment(enterpriseId));
        list.add(dept);
        touch(enterpriseId);
        return id;
    }

    /** A user put into a department of the enterprise (by the console, or by an accepted request). */
    public synchronized void addMember(String enterpriseId, long userId, int departmentId) {
        entMembers.get(enterpriseId).put(userId, departmentId);
        users.get(userId).addProperty("enterpriseId", enterpriseId);
        touch(enterpriseId);
    }

    /** A user the console registers by phone (no password: the user logs in by SMS code); the user's id. */
    public synchronized long addUser(String phone, String displayName) {
        Long id = userByPhone.get(phone);
        return id != null ? id : newUser(phone, displayName, null).get("id").getAsLong();
    }

    /** The number a user is called at. */
    public synchronized String numberOf(long userId) {
        return str(users.get(userId), "callUri");
    }

    /** The id of the enterprise the user is in, "" for none. */
    public synchronized String enterpriseOf(long userId) {
        return str(users.get(userId), "enterpriseId");
    }

    /** The names of the users asking to join the circles of the owner's devices, as the owner's app is told. */
    public synchronized List<String> circleRequests(long ownerId) {
        List<String> names = new ArrayList<>();
        for (JsonObject req : nemoRequests) {
            if (deviceById(req.get("nemoId").getAsLong()).get("ownerId").getAsLong() == ownerId) {
                names.add(str(users.get(req.get("requesterId").getAsLong()), "displayName"));
            }
        }
        return names;
    }

    private JsonObject deviceById(long id) {
        for (JsonObject device : devices.values()) {
            if (device.get("id").getAsLong() == id) {
                return device;
            }
        }
        return null;
    }

    /** The enterprise's root department (named as the enterprise), where its admin is. */
    public synchronized int rootDepartment(String enterpriseId) {
        return departments.get(enterpriseId).get(0).getAsJsonObject().get("id").getAsInt();
    }

    private void touch(String enterpriseId) {
        JsonObject ent = enterprises.get(enterpriseId);
        ent.addProperty("version", ent.get("version").getAsInt() + 1);
    }

    private MockResponse contactRoutes(String method, String path, Map<String, String> query, String body, byte[] raw,
                                       Long me) {
        Matcher m;
        if (me == null) {
            return null;
        }
        if (method.equals("POST") && path.equals("/api/rest/external/v1/en/exbuffet/externalEnterprise")) {
            JsonObject params = json(body);
            String name = str(params, "name");
            if (name == null || name.trim().isEmpty()) {
                return error(400, 2100, "enterprise name is empty");
            }
            if (!"".equals(str(users.get(me), "enterpriseId"))) {
                return entError(8002, "already in an enterprise");
            }
            for (JsonObject ent : enterprises.values()) {
                if (str(ent, "name").equals(name.trim())) {
                    // the name is taken: the reply names that enterprise, to apply to it instead
                    return entError(1009, str(ent, "id"));
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("id", addEnterprise(name.trim(), me));
            reply.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            return ok(reply);
        }
        if (method.equals("GET") && path.equals("/api/rest/external/v1/en/exbuffet/soft/enterpriseInfo")) {
            // "my enterprise": the caller's enterprise as its console keeps it
            JsonObject ent = enterprises.get(str(users.get(me), "enterpriseId"));
            if (ent == null) {
                return entError(3065, "not in an enterprise");
            }
            JsonObject info = new JsonObject();
            info.addProperty("enterpriseName", str(ent, "name"));
            info.addProperty("adminName", str(users.get(ent.get("adminId").getAsLong()), "displayName"));
            info.addProperty("isSuperAdmin", ent.get("adminId").getAsLong() == me);
            info.addProperty("verified", false);
            info.addProperty("applyToJoin", true);
            info.addProperty("auditStatus", 0);
            info.addProperty("shortName", "");
            return ok(info);
        }
        if (method.equals("GET") && (m = match("/api/rest/v3/crm/user/(\\d+)/presetAdmin/check", path)) != null) {
            // whether the user is the admin the console set for the enterprise the user is in
            long who = Long.parseLong(m.group(1));
            JsonObject ent = enterprises.get(str(users.get(who), "enterpriseId"));
            JsonObject reply = new JsonObject();
            reply.addProperty("presetAdmin", ent != null && ent.get("adminId").getAsLong() == who);
            return ok(reply);
        }
        if (method.equals("GET") && path.equals("/api/rest/v5/contact/client/contact")) {
            String entId = str(users.get(me), "enterpriseId");
            if (entId == null || entId.isEmpty() || !entId.equals(query.get("enterpriseId"))) {
                // no longer (or never) in that enterprise
                return new MockResponse().addHeader("X-JalroVik-Status", "1011").setBody("");
            }
            return contactZip(entId, me);
        }
        if (method.equals("POST") && (m = match(V3 + "friendInvite/(\\d+)", path)) != null) {
            String identifier = str(json(body), "identifier");
            if (identifier == null || identifier.trim().isEmpty()) {
                return error(400, 2030, "invalid phone");
            }
            JsonObject invite = new JsonObject();
            invite.addProperty("msgId", String.valueOf(ids.incrementAndGet()));
            invite.addProperty("fromId", me);
            invite.addProperty("identifier", identifier.trim());
            invite.addProperty("state", "requested");
            friendInvites.add(invite);
            return ok(new JsonObject());
        }
        if (method.equals("GET") && (m = match(V3 + "friendInvite/(\\d+)", path)) != null) {
            // the invitations sent to this user's phone, in the asked state
            String phone = str(users.get(Long.parseLong(m.group(1))), "cellPhone");
            String state = query.getOrDefault("state", "requested");
            JsonArray list = new JsonArray();
            for (JsonObject invite : friendInvites) {
                if (str(invite, "identifier").equals(phone) && str(invite, "state").equals(state)) {
                    JsonObject from = users.get(invite.get("fromId").getAsLong());
                    JsonObject req = new JsonObject();
                    req.addProperty("id", invite.get("fromId").getAsLong());
                    req.addProperty("displayName", str(from, "displayName"));
                    req.addProperty("cellPhone", str(from, "cellPhone"));
                    req.addProperty("profilePicture", str(from, "profilePicture"));
                    req.addProperty("msgId", str(invite, "msgId"));
                    list.add(req);
                }
            }
            return ok(list);
        }
        if (method.equals("POST") && "invitation".equals(query.get("methodBy"))
                && (m = match(V3 + "friend/(\\d+)/contacts/(\\d+)", path)) != null) {
            // the invitee takes the invitation the other user sent to the invitee's phone
            long invitee = Long.parseLong(m.group(1));
            long inviter = Long.parseLong(m.group(2));
            for (JsonObject invite : friendInvites) {
                if (invite.get("fromId").getAsLong() == inviter && "requested".equals(str(invite, "state"))
                        && str(invite, "identifier").equals(str(users.get(invitee), "cellPhone"))) {
                    invite.addProperty("state", "accepted");
                    friendsOf(invitee).add(inviter);
                    friendsOf(inviter).add(invitee);
                    return ok(new JsonObject());
                }
            }
            return error(400, ERR_NOT_FOUND, "no invitation from " + inviter);
        }
        if (method.equals("POST") && (m = match(V3 + "nemoreq/(\\w+)/nemo_number/([^/]+)", path)) != null) {
            JsonObject device = devices.get(m.group(2));
            if (device == null) {
                return error(404, ERR_NOT_FOUND, "no device " + m.group(2));
            }
            JsonObject params = json(body);
            JsonObject req = new JsonObject();
            req.addProperty("id", ids.incrementAndGet());
            req.addProperty("msgId", String.valueOf(ids.incrementAndGet()));
            req.addProperty("requesterId", params.has("requesterId") ? params.get("requesterId").getAsLong() : me);
            req.addProperty("nemoId", device.get("id").getAsLong());
            req.addProperty("requestContent", str(params, "message"));
            nemoRequests.add(req);
            // the device's manager hears of it at once on the push socket
            JsonObject from = users.get(req.get("requesterId").getAsLong());
            JsonObject notice = new JsonObject();
            notice.addProperty("msgId", str(req, "msgId"));
            notice.addProperty("requester", req.get("requesterId").getAsString());
            notice.addProperty("displayName", str(from, "displayName"));
            notice.addProperty("profilepicture", str(from, "profilePicture"));
            notice.addProperty("nemoId", device.get("id").getAsLong());
            notice.addProperty("nemoName", str(device, "displayName"));
            pushEvent(device.get("ownerId").getAsLong(), "NEMO_REQ", notice.toString());
            return ok(new JsonObject());
        }
        if (method.equals("GET") && (m = match(V3 + "nemoreq/(\\d+)", path)) != null) {
            // the requests to join the circles of the devices this user owns
            JsonArray list = new JsonArray();
            for (JsonObject req : nemoRequests) {
                JsonObject device = deviceById(req.get("nemoId").getAsLong());
                if (device.get("ownerId").getAsLong() == Long.parseLong(m.group(1))) {
                    JsonObject from = users.get(req.get("requesterId").getAsLong());
                    JsonObject info = req.deepCopy();
                    info.addProperty("requesterDisplayName", str(from, "displayName"));
                    info.addProperty("requesterPicture", str(from, "profilePicture"));
                    info.addProperty("nemoDisplayName", str(device, "displayName"));
                    list.add(info);
                }
            }
            return ok(list);
        }
        if (method.equals("GET") && (m = match(V3 + "user/(\\d+)/nemos", path)) != null) {
            // the devices in whose circle the user is, as UserDevice
            long user = Long.parseLong(m.group(1));
            JsonArray list = new JsonArray();
            for (JsonObject device : devices.values()) {
                if (circles.get(device.get("id").getAsLong()).contains(user)) {
                    JsonObject d = new JsonObject();
                    d.addProperty("id", device.get("id").getAsLong());
                    d.addProperty("type", 2);
                    d.addProperty("deviceType", "HARD");
                    d.addProperty("userProfileID", device.get("ownerId").getAsLong());
                    d.addProperty("displayName", str(device, "displayName"));
                    d.addProperty("nemoNumber", str(device, "nemoNumber"));
                    d.addProperty("deviceSN", "sn-" + str(device, "nemoNumber"));
                    d.addProperty("presence", "OFFLINE");
                    d.add("config", deviceConfig(device));
                    list.add(d);
                }
            }
            return ok(list);
        }
        if (method.equals("GET") && path.equals("/vod/v3/play.link")) {
            // the playback address of a recording its author, or a member of its device's circle, asks for with its key
            for (JsonObject vod : ownAndCircleRecordings(me)) {
                if (vod.get("id").getAsString().equals(query.get("fid"))) {
                    if (!str(vod, "cryptoKey").equals(query.get("cryptoKey"))) {
                        return error(403, 4030, "wrong key");
                    }
                    return new MockResponse().addHeader("Content-Type", "text/plain")
                            .setBody("https://127.0.0.1:" + getPort() + "/vod/media/" + str(vod, "id") + ".mp4");
                }
            }
            return error(404, ERR_NOT_FOUND, "no recording " + query.get("fid"));
        }
        if (method.equals("GET") && path.equals("/api/rest/v3/vods/meetingroom/users/getUserVods/pageList")) {
            long user = Long.parseLong(query.get("userId"));
            int page = Integer.parseInt(query.getOrDefault("page", "0"));
            int size = Integer.parseInt(query.getOrDefault("pageSize", "20"));
            JsonArray mine = new JsonArray();
            for (JsonObject vod : recordings) {
                if (vod.get("author").getAsLong() == user) {
                    mine.add(vod);
                }
            }
            JsonArray list = new JsonArray();
            for (int i = page * size; i < Math.min(mine.size(), (page + 1) * size); i++) {
                list.add(mine.get(i));
            }
            JsonObject data = new JsonObject();
            data.addProperty("totalCount", mine.size());
            data.add("list", list);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.add("data", data);
            return ok(reply);
        }
        JsonObject myEnt = enterprises.get(str(users.get(me), "enterpriseId"));
        if (method.equals("GET") && path.equals("/api/rest/v3/vods/folder/getConfigs")) {
            // an enterprise's members have its share center
            JsonObject data = new JsonObject();
            data.addProperty("enterpriseShare", myEnt != null);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.add("data", data);
            return ok(reply);
        }
        if (method.equals("GET") && path.equals("/api/rest/v3/vods/folder/user/entrance")) {
            JsonObject data = new JsonObject();
            data.addProperty("userProfileId", me);
            data.add("nemos", new JsonArray());
            if (myEnt != null) {
                data.addProperty("enterpriseShareCenterId", str(myEnt, "shareCenterId"));
                data.addProperty("enterpriseShareCenterDisplayName", str(myEnt, "name"));
                data.addProperty("manager", myEnt.get("adminId").getAsLong() == me);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.add("data", data);
            return ok(reply);
        }
        if (method.equals("POST") && path.equals("/api/rest/v3/vods/enterprise/shareitems")) {
            // the author shares a recording to the share center
            JsonObject params = json(body);
            for (JsonObject vod : recordings) {
                if (vod.get("favoriteId").getAsLong() == params.get("favoriteVodId").getAsLong()
                        && vod.get("author").getAsLong() == me && myEnt != null
                        && str(myEnt, "shareCenterId").equals(str(params, "enterpriseShareCenterId"))) {
                    vod.addProperty("shared", true);
                    JsonObject item = new JsonObject();
                    item.addProperty("id", String.valueOf(ids.incrementAndGet()));
                    item.addProperty("author", me);
                    item.addProperty("authorName", str(users.get(me), "displayName"));
                    item.addProperty("profilePicture", str(users.get(me), "profilePicture"));
                    item.addProperty("createTime", System.currentTimeMillis());
                    item.addProperty("displayName", str(vod, "displayName"));
                    item.addProperty("enterpriseShareCenterId", str(myEnt, "shareCenterId"));
                    item.addProperty("favoriteVodId", vod.get("favoriteId").getAsLong());
                    item.addProperty("shareScope", params.has("shareScope") ? params.get("shareScope").getAsInt() : 0);
                    item.addProperty("vodDuration", vod.get("duration").getAsLong());
                    shareItems.add(item);
                    return ok(item);
                }
            }
            return error(400, 4000, "no such recording to share");
        }
        if (method.equals("POST") && (m = match("/api/rest/v3/vods/enterprise/sharecenter/([^/]+)/query", path)) != null) {
            JsonObject params = json(body);
            int start = params.has("startIndex") ? params.get("startIndex").getAsInt() : 0;
            int limit = params.has("limit") ? params.get("limit").getAsInt() : 20;
            JsonArray all = new JsonArray();
            for (JsonObject item : shareItems) {
                if (str(item, "enterpriseShareCenterId").equals(m.group(1))) {
                    all.add(item);
                }
            }
            JsonArray page = new JsonArray();
            for (int i = start; i < Math.min(all.size(), start + limit); i++) {
                page.add(all.get(i));
            }
            JsonObject data = new JsonObject();
            data.addProperty("version", all.size());
            data.addProperty("count", all.size());
            data.add("data", page);
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return ok(reply);
        }
        if (method.equals("GET") && path.equals("/api/rest/v3/vods/folder/fileCount")) {
            // the files tab's counts: the user's recordings, those shared in the enterprise, and the recordings of each
            // device asked about in whose circle the user is
            int mine = 0;
            int shared = 0;
            for (JsonObject vod : recordings) {
                if (vod.get("author").getAsLong() == me) {
                    mine++;
                }
                if (vod.get("shared").getAsBoolean()
                        && str(users.get(vod.get("author").getAsLong()), "enterpriseId").equals(str(users.get(me), "enterpriseId"))) {
                    shared++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("version", 0);
            data.addProperty("userFolderFileCount", mine);
            data.addProperty("shareFolderFileCount", shared);
            JsonArray nemos = new JsonArray();
            for (String id : query.getOrDefault("nemoIds", "").split(",")) {
                if (!id.isEmpty() && circles.getOrDefault(Long.parseLong(id), Collections.emptySet()).contains(me)) {
                    JsonObject nemo = new JsonObject();
                    nemo.addProperty("nemoId", Long.parseLong(id));
                    nemo.addProperty("count", deviceRecordings.getOrDefault(Long.parseLong(id), new JsonArray()).size());
                    nemos.add(nemo);
                }
            }
            data.add("nemosFolder", nemos);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.add("data", data);
            return ok(reply);
        }
        if (method.equals("GET") && path.equals("/api/rest/v3/vods/enterprise/current")) {
            // the enterprise's share center, named after the enterprise
            JsonObject ent = enterprises.get(str(users.get(me), "enterpriseId"));
            if (ent == null) {
                return error(404, ERR_NOT_FOUND, "not in an enterprise");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("displayName", str(ent, "name"));
            return ok(reply);
        }
        if (method.equals("PUT") && (m = match(V3 + "favorites/(\\d+)", path)) != null) {
            // a recording renamed, by its file or favorite id, by its author or a member of its device's circle
            String name = str(json(body), "displayName");
            for (JsonObject vod : ownAndCircleRecordings(me)) {
                if (vod.get("id").getAsString().equals(m.group(1)) || vod.get("favoriteId").getAsString().equals(m.group(1))) {
                    if (name == null || name.trim().isEmpty()) {
                        return error(400, 4000, "empty name");
                    }
                    vod.addProperty("displayName", name);
                    return ok(new JsonObject());
                }
            }
            return error(404, ERR_NOT_FOUND, "no recording " + m.group(1));
        }
        if (method.equals("DELETE") && (m = match(V3 + "vods/meetingroom/(\\d+)/(\\d+)", path)) != null) {
            for (JsonObject vod : recordings) {
                if (vod.get("meetingRoomId").getAsString().equals(m.group(1))
                        && (vod.get("id").getAsString().equals(m.group(2)) || vod.get("favoriteId").getAsString().equals(m.group(2)))) {
                    recordings.remove(vod);
                    return ok(new JsonObject());
                }
            }
            return error(404, ERR_NOT_FOUND, "no recording " + m.group(2));
        }
        if ((m = match(V3 + "user/(\\w+)/join", path)) != null && enterprises.containsKey(m.group(1))) {
            JsonObject ent = enterprises.get(m.group(1));
            JsonObject params = json(body);
            if (method.equals("POST")) {
                if (!"".equals(str(users.get(me), "enterpriseId"))) {
                    return entError(3064, "already in an enterprise");
                }
                JsonObject req = new JsonObject();
                req.addProperty("msgId", String.valueOf(ids.incrementAndGet()));
                req.addProperty("enterpriseId", m.group(1));
                req.addProperty("userId", me);
                req.addProperty("realName", str(params, "realName"));
                req.addProperty("source", str(params, "source"));
                req.addProperty("status", 0);
                req.addProperty("timestamp", System.currentTimeMillis());
                joinRequests.add(req);
                return ok(new JsonObject());
            }
            if (method.equals("PUT")) {
                // the admin passes ("1") or rejects ("2") a request
                if (ent.get("adminId").getAsLong() != me) {
                    return entError(3065, "only the admin decides");
                }
                for (JsonObject req : joinRequests) {
                    if (str(req, "msgId").equals(str(params, "msgId")) && req.get("status").getAsInt() == 0) {
                        boolean pass = "1".equals(str(params, "operation"));
                        req.addProperty("status", pass ? 1 : 2);
                        if (pass) {
                            addMember(m.group(1), req.get("userId").getAsLong(), rootDepartment(m.group(1)));
                        }
                        return ok(new JsonObject());
                    }
                }
                return entError(3065, "no such request");
            }
        }
        if (method.equals("GET") && (m = match("/api/rest/v3/user/(\\d+)/message", path)) != null) {
            // the user's messages, newest first (ids only grow), down to the app's newest (timeline: its msgId; all
            // when the cloud holds none such), those read marked: the requests to join the enterprises the user
            // administers and the news (homeRoutes); 204 when there is nothing
            long to = Long.parseLong(m.group(1));
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject req : joinRequests) {
                JsonObject ent = enterprises.get(str(req, "enterpriseId"));
                if (ent.get("adminId").getAsLong() == to) {
                    JsonObject from = users.get(req.get("userId").getAsLong());
                    JsonObject extra = new JsonObject();
                    extra.addProperty("applyUserProfileId", req.get("userId").getAsLong());
                    extra.addProperty("enterpriseId", str(req, "enterpriseId"));
                    extra.addProperty("status", req.get("status").getAsInt());
                    extra.addProperty("userPhone", str(from, "cellPhone"));
                    extra.addProperty("realName", str(req, "realName"));
                    extra.addProperty("source", str(req, "source"));
                    JsonObject msg = new JsonObject();
                    msg.addProperty("msgId", str(req, "msgId"));
                    msg.addProperty("msgType", 3);
                    msg.addProperty("msgTitle", str(from, "displayName"));
                    msg.addProperty("msgDesc", str(ent, "name"));
                    msg.addProperty("userId", to);
                    msg.addProperty("timestamp", req.get("timestamp").getAsLong());
                    msg.addProperty("extra", gson.toJson(extra));
                    all.add(msg);
                }
            }
            for (JsonObject item : news) {
                all.add(item.deepCopy());
            }
            all.sort((a, b) -> Long.compare(Long.parseLong(str(b, "msgId")), Long.parseLong(str(a, "msgId"))));
            JsonArray list = new JsonArray();
            Set<String> read = readMessages.getOrDefault(to, Collections.emptySet());
            for (JsonObject msg : all) {
                if (str(msg, "msgId").equals(query.get("timeline"))) {
                    break;
                }
                msg.addProperty("readStatus", read.contains(str(msg, "msgId")) ? 1 : 0);
                list.add(msg);
            }
            return list.size() == 0 ? new MockResponse().setResponseCode(204) : ok(list);
        }
        if (me != null && method.equals("PUT") && path.equals("/api/rest/v3/users/message/read")) {
            // the messages the user has read, by msgId
            for (JsonElement id : json(body).getAsJsonArray("ids")) {
                readMessages.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(id.getAsString());
            }
            return ok(new JsonObject());
        }
        if (method.equals("GET") && path.equals(V3 + "device/search")) {
            // the type as the client's DeviceType numbers it: an app user SOFT(1), a meeting room CONFNO(4)
            JsonObject found = findUser(query.get("key"));
            JsonObject room = rooms.get(query.get("key"));
            if (found == null && room == null) {
                return error(404, ERR_NOT_FOUND, "nothing found");
            }
            JsonObject device = new JsonObject();
            JsonObject from = found != null ? found : room;
            device.addProperty("id", String.valueOf(from.get("id").getAsLong()));
            device.addProperty("type", found != null ? 1 : 4);
            device.addProperty("displayName", str(from, "displayName"));
            device.addProperty("number", found != null ? str(found, "callUri") : str(room, "meetingNumber"));
            return ok(device);
        }
        if (method.equals("GET") && (m = match("/api/rest/v1/en/bill/enterprise/([^/]*/)?sk-ai-count", path)) != null) {
            // AI seats are billed: none bought here
            return new MockResponse().addHeader("Content-Type", "text/plain").setBody("0");
        }
        return null;
    }

    // ---- files: a recording's share link, the guide, extension and device folders (on the contacts area's recordings) ----

    /** Training videos the console uploads: the operation guide ("manual") and the distributors' extension videos. */
    private final Map<String, List<JsonObject>> trainingVideos = new HashMap<>();
    private final Map<String, Integer> trainingVersions = new HashMap<>();

    /** A training video uploaded by the console to the guide ("manual") or the extension ("distributor") folder. */
    public synchronized void addTrainingVideo(String folder, String name) {
        JsonObject video = new JsonObject();
        long id = ids.incrementAndGet();
        video.addProperty("dataName", name);
        video.addProperty("dataUrl", "https://127.0.0.1:" + getPort() + "/training/" + id + ".mp4");
        video.addProperty("previewUrl", "https://127.0.0.1:" + getPort() + "/training/" + id + ".jpg");
        video.addProperty("duration", "00:30");
        video.addProperty("day", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        trainingVideos.computeIfAbsent(folder, k -> new ArrayList<>()).add(video);
        trainingVersions.merge(folder, 1, Integer::sum);
    }

    /** The recordings each device made (by device id), as favorites/{id} lists them. */
    private final Map<Long, JsonArray> deviceRecordings = new HashMap<>();

    /** The recordings of the user's own cloud rooms and those of the devices in whose circle the user is. */
    private List<JsonObject> ownAndCircleRecordings(long me) {
        List<JsonObject> vods = new ArrayList<>();
        for (JsonObject vod : recordings) {
            if (vod.get("author").getAsLong() == me) {
                vods.add(vod);
            }
        }
        for (Map.Entry<Long, JsonArray> device : deviceRecordings.entrySet()) {
            if (circles.getOrDefault(device.getKey(), Collections.emptySet()).contains(me)) {
                device.getValue().forEach(vod -> vods.add(vod.getAsJsonObject()));
            }
        }
        return vods;
    }

    /** A recording a device made, open to its circle: the circle's connected members are told (ADD_FAVORITE_VOD); its id. */
    public synchronized long addDeviceRecording(String number, String displayName) {
        JsonObject device = devices.get(number);
        long now = System.currentTimeMillis();
        JsonObject vod = new JsonObject();
        long id = ids.incrementAndGet();
        vod.addProperty("id", id);
        vod.addProperty("favoriteId", ids.incrementAndGet());
        vod.addProperty("device", device.get("id").getAsLong());
        vod.addProperty("operator", device.get("ownerId").getAsLong());
        vod.addProperty("displayName", displayName);
        vod.addProperty("duration", 60000);
        vod.addProperty("startTime", now - 60000);
        vod.addProperty("timestamp", now);
        vod.addProperty("openToCircle", true);
        vod.addProperty("type", 1);
        vod.addProperty("cryptoKey", Long.toHexString(random.nextLong()));
        deviceRecordings.computeIfAbsent(device.get("id").getAsLong(), k -> new JsonArray()).add(vod);
        for (long userId : circles.get(device.get("id").getAsLong())) {
            pushEvent(userId, "ADD_FAVORITE_VOD", gson.toJson(vod));
        }
        return id;
    }

    private MockResponse fileRoutes(String method, String path, Map<String, String> query, String body, byte[] raw,
                                    Long me) {
        Matcher m;
        if (me == null) {
            return null;
        }
        if (method.equals("GET") && (m = match("/api/rest/v3/crm/training/native/data/(manual|distributor)", path)) != null) {
            // one page (from 1) of the folder's training videos, with the folder's version
            List<JsonObject> all = trainingVideos.getOrDefault(m.group(1), new ArrayList<>());
            int index = Integer.parseInt(query.getOrDefault("pageIndex", "1"));
            int size = Integer.parseInt(query.getOrDefault("pageSize", "20"));
            JsonArray data = new JsonArray();
            for (int i = (index - 1) * size; i >= 0 && i < Math.min(all.size(), index * size); i++) {
                data.add(all.get(i));
            }
            JsonObject page = new JsonObject();
            page.addProperty("totalRows", all.size());
            page.addProperty("totalPages", (all.size() + size - 1) / size);
            page.add("data", data);
            JsonObject reply = new JsonObject();
            reply.addProperty("version", trainingVersions.getOrDefault(m.group(1), 0));
            reply.add("page", page);
            return ok(reply);
        }
        if (method.equals("GET") && path.equals("/api/rest/v3/crm/training/dataCount")) {
            // the guide and extension folders' counts and versions, changed since the versions the app holds
            JsonObject reply = new JsonObject();
            for (String folder : new String[]{"manual", "distributor"}) {
                String prefix = folder.equals("manual") ? "manual" : "distributorData";
                int version = trainingVersions.getOrDefault(folder, 0);
                reply.addProperty(prefix + "Count", trainingVideos.getOrDefault(folder, new ArrayList<>()).size());
                reply.addProperty(folder + "Version", version);
                reply.addProperty(folder + "Changed", version > Integer.parseInt(query.getOrDefault(folder + "Version", "0")));
            }
            return ok(reply);
        }
        if (method.equals("POST") && (m = match(".*/vod_generate_public_link/(\\d+)/(\\d+)", path)) != null) {
            // a public link to a recording its operator may share: the recording keeps its public id
            for (JsonObject vod : recordings) {
                if (vod.get("id").getAsString().equals(m.group(2))
                        && String.valueOf(vod.get("operator").getAsLong()).equals(query.get("operatorId"))) {
                    if (!vod.has("publicID")) {
                        vod.addProperty("publicID", "pub" + ids.incrementAndGet());
                    }
                    return ok(vod.get("publicID"));
                }
            }
            return error(404, ERR_NOT_FOUND, "no recording " + m.group(2));
        }
        return null;
    }

    /** The enterprise's contacts as the client unpacks them: head, departments (with groups and rooms), members. */
    private MockResponse contactZip(String entId, long me) {
        JsonObject ent = enterprises.get(entId);
        JsonObject head = new JsonObject();
        head.addProperty("version", ent.get("version").getAsInt());
        head.addProperty("ruleVersion", 1);
        head.addProperty("enterpriseId", entId);
        JsonObject all = new JsonObject();
        all.add("departments", departments.get(entId));
        all.add("groups", entGroups.getOrDefault(entId, new JsonArray()));
        all.add("meetingRooms", entRooms.getOrDefault(entId, new JsonArray()));
        JsonArray members = new JsonArray();
        for (Map.Entry<Long, Integer> e : entMembers.get(entId).entrySet()) {
            JsonObject user = users.get(e.getKey());
            JsonObject member = new JsonObject();
            member.addProperty("id", String.valueOf(e.getKey()));
            member.addProperty("name", str(user, "displayName"));
            member.addProperty("phone", str(user, "cellPhone"));
            member.addProperty("number", str(user, "callUri"));
            member.addProperty("callUri", str(user, "callUri"));
            member.addProperty("avatar", str(user, "profilePicture"));
            member.addProperty("departmentId", e.getValue());
            for (JsonElement dept : departments.get(entId)) {
                if (dept.getAsJsonObject().get("id").getAsInt() == e.getValue()) {
                    member.addProperty("departmentName", str(dept.getAsJsonObject(), "name"));
                }
            }
            member.addProperty("cCode", "");
            members.add(member);
        }
        Buffer zip = new Buffer();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip.outputStream())) {
            String[][] files = {{"head.json", gson.toJson(head)}, {"departments.json", gson.toJson(all)},
                    {"depMembers.json", gson.toJson(members)}, {"groupMembers.json", gson.toJson(groupMembers.getOrDefault(entId, new JsonArray()))}};
            for (String[] file : files) {
                out.putNextEntry(new java.util.zip.ZipEntry(file[0]));
                out.write(file[1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        boolean admin = ent.get("adminId").getAsLong() == me;
        return new MockResponse().addHeader("Content-Type", "application/zip").addHeader("X-JalroVik-Status", "0")
                .addHeader("X-JalroVik-IsAdmin", String.valueOf(admin))
                .addHeader("X-JalroVik-EnterpriseName", urlEncode(str(ent, "name")))
                .addHeader("X-JalroVik-AdminName", urlEncode(str(users.get(ent.get("adminId").getAsLong()), "displayName")))
                .setBody(zip);
    }

    /** An enterprise error as the client reads it: {errorCode, errorMsg}. */
    private MockResponse entError(int code, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", code);
        body.addProperty("errorMsg", msg);
        body.addProperty("userMessage", msg);
        return new MockResponse().setResponseCode(400)
                .addHeader("Content-Type", "application/json;charset=UTF-8").setBody(gson.toJson(body));
    }

    private static String urlEncode(String value) {
        try {
            return java.net.URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- devices: circle settings, members, change of manager (on the registry of the contacts area) ----

    /**
     * A user put into a device's circle (by the console, or as an accepted request to join it), told to look again at
     * the devices.
     */
    public synchronized void joinCircle(String number, long userId) {
        JsonObject device = devices.get(number);
        circles.get(device.get("id").getAsLong()).add(userId);
        refreshDevices(circles.get(device.get("id").getAsLong()));
    }

    /** Each device's album (by device id): the records of pictures it took, as album/records lists them. */
    private final Map<Long, JsonArray> deviceAlbums = new HashMap<>();

    /**
     * A picture a device took, put into its album as a record of its own (served where the config's
     * albumServerClearPrefix points): the circle's connected members are told (ADD_RECORD_TO_ALBUM); its record id.
     */
    public synchronized String addDevicePhoto(String number, byte[] png) {
        JsonObject device = devices.get(number);
        return str(addAlbumRecord(device.get("id").getAsLong(), "nemo", device.get("ownerId").getAsLong(), List.of(png)),
                "recordid");
    }

    /**
     * Pictures put into a device's album as one record, by whom (the device's manager for what the device took, or the
     * member of its circle who uploaded them from the app) and when: the circle's connected members are told
     * (ADD_RECORD_TO_ALBUM); the record.
     */
    private JsonObject addAlbumRecord(long id, String channel, long operator, List<byte[]> pngs) {
        JsonArray items = new JsonArray();
        for (byte[] png : pngs) {
            String picture = Long.toHexString(ids.incrementAndGet());
            pictures.put(picture, png);
            JsonObject item = new JsonObject();
            item.addProperty("url", picture);
            item.addProperty("thumbnail", picture);
            items.add(item);
        }
        JsonObject record = new JsonObject();
        record.addProperty("recordid", "album" + ids.incrementAndGet());
        record.addProperty("channel", channel);
        record.addProperty("operator", operator);
        record.addProperty("count", items.size());
        record.addProperty("timestamp", System.currentTimeMillis());
        record.add("items", items);
        deviceAlbums.computeIfAbsent(id, k -> new JsonArray()).add(record);
        JsonObject content = record.deepCopy();
        content.addProperty("nemoid", id);
        content.addProperty("userId", operator);
        for (long userId : circles.get(id)) {
            pushEvent(userId, "ADD_RECORD_TO_ALBUM", gson.toJson(content));
        }
        return record;
    }

    /**
     * A record taken out of a device's album (by a member of its circle, or on the device): the circle's connected
     * members are told (DELETE_RECORD_FROM_ALBUM); false when the album holds no such record.
     */
    public synchronized boolean deleteDevicePhoto(String number, String recordId) {
        long id = devices.get(number).get("id").getAsLong();
        JsonArray album = deviceAlbums.getOrDefault(id, new JsonArray());
        for (int i = 0; i < album.size(); i++) {
            if (str(album.get(i).getAsJsonObject(), "recordid").equals(recordId)) {
                album.remove(i);
                JsonObject content = new JsonObject();
                content.addProperty("recordid", recordId);
                content.addProperty("nemoid", id);
                for (long userId : circles.get(id)) {
                    pushEvent(userId, "DELETE_RECORD_FROM_ALBUM", gson.toJson(content));
                }
                return true;
            }
        }
        return false;
    }

    /** How many records the device's album holds. */
    public synchronized int deviceAlbum(String number) {
        return deviceAlbums.getOrDefault(devices.get(number).get("id").getAsLong(), new JsonArray()).size();
    }

    private MockResponse deviceRoutes(String method, String path, Map<String, String> query, String body, byte[] raw,
                                      Long me) {
        Matcher m;
        if (me != null && method.equals("POST") && path.equals(V3 + "users/" + me + "/addOrBindNemoByCode")) {
            // a device's QR code read by the app: the device's number and its manager (SimpleNemoInfo)
            JsonObject found = devices.get(str(json(body), "code"));
            if (found == null) {
                return error(400, 8001, "no device has this code");
            }
            JsonObject info = new JsonObject();
            info.addProperty("nemoNumber", str(found, "nemoNumber"));
            info.addProperty("admin", str(users.get(found.get("ownerId").getAsLong()), "displayName"));
            return ok(info);
        }
        if (me != null && method.equals("GET") && (m = match("/pages/albumServerClearPrefix/(\\w+)", path)) != null
                && pictures.containsKey(m.group(1))) {
            return new MockResponse().addHeader("Content-Type", "image/png").setBody(new Buffer().write(pictures.get(m.group(1))));
        }
        if (me != null && (m = match(V3 + "album/(?:records/)?(\\d+)(/.*)?", path)) != null
                && circles.getOrDefault(Long.parseLong(m.group(1)), new LinkedHashSet<>()).contains(me)) {
            // a device's album read by its circle (GET album/records/{id}), pictures a member uploads from the app (POST
            // album/{id}, a multipart "file" each), a record taken out (DELETE album/{id}/{record})
            JsonArray album = deviceAlbums.computeIfAbsent(Long.parseLong(m.group(1)), k -> new JsonArray());
            if (method.equals("GET") && path.startsWith(V3 + "album/records/")) {
                return ok(album);
            }
            if (method.equals("POST") && m.group(2) == null && !path.startsWith(V3 + "album/records/")) {
                List<byte[]> files = new ArrayList<>();
                for (Map.Entry<String, byte[]> part : formPartList(raw)) {
                    if (part.getKey().equals("file")) {
                        files.add(part.getValue());
                    }
                }
                return ok(addAlbumRecord(Long.parseLong(m.group(1)), "app", me, files));
            }
            if (method.equals("DELETE") && m.group(2) != null
                    && deleteDevicePhoto(str(deviceById(Long.parseLong(m.group(1))), "nemoNumber"), m.group(2).substring(1))) {
                return ok(new JsonObject());
            }
            return error(404, ERR_NOT_FOUND, "no album record " + m.group(2));
        }
        if (me != null && method.equals("GET") && (m = match(V3 + "favorites/(\\d+)", path)) != null
                && circles.getOrDefault(Long.parseLong(m.group(1)), new LinkedHashSet<>()).contains(me)) {
            // the recordings a device made, read by its circle at the device sync
            return ok(deviceRecordings.getOrDefault(Long.parseLong(m.group(1)), new JsonArray()));
        }
        if (me != null && method.equals("DELETE") && (m = match(V3 + "favorites/(\\d+)", path)) != null
                && circles.getOrDefault(Long.parseLong(m.group(1)), new LinkedHashSet<>()).contains(me)) {
            // a recording of the device taken out by a member of its circle (DELETE favorites/{device}?fileId=)
            JsonArray vods = deviceRecordings.getOrDefault(Long.parseLong(m.group(1)), new JsonArray());
            for (JsonElement vod : vods) {
                if (vod.getAsJsonObject().get("id").getAsString().equals(query.get("fileId"))) {
                    vods.remove(vod);
                    return ok(new JsonObject());
                }
            }
            return error(404, ERR_NOT_FOUND, "no recording " + query.get("fileId"));
        }
        if (me == null || (m = match(V3 + "(?:circleofnemo|nemo|user/\\d+/nemos)/(\\d+)(/.*)?", path)) == null) {
            return null;
        }
        JsonObject device = deviceById(Long.parseLong(m.group(1)));
        if (device == null) {
            return error(404, ERR_NOT_FOUND, "no device " + m.group(1));
        }
        long id = device.get("id").getAsLong();
        Set<Long> circle = circles.get(id);
        long manager = device.get("ownerId").getAsLong();
        if (!circle.contains(me)) {
            return error(403, ERR_UNAUTHORIZED, "not in the circle of " + id);
        }
        if (method.equals("GET") && path.equals(V3 + "circleofnemo/" + id)) {
            return ok(circleOf(device));
        }
        if (method.equals("PUT") && path.equals(V3 + "nemo/" + id + "/displayName")) {
            String name = str(json(body), "displayName");
            if (me != manager || name == null || name.trim().isEmpty()) {
                return error(400, ERR_INVALID_NUMBER, "the manager names the device");
            }
            device.addProperty("displayName", name);
            refreshDevices(circle);
            return ok(new JsonObject());
        }
        if (method.equals("POST") && (m = match(V3 + "nemo/" + id + "/admin/(\\d+)", path)) != null) {
            long next = Long.parseLong(m.group(1));
            if (me != manager || !circle.contains(next)) {
                return error(400, ERR_NOT_FOUND, "only the manager hands the circle to one of its members");
            }
            device.addProperty("ownerId", next);
            refreshDevices(circle);
            return ok(new JsonObject());
        }
        if (method.equals("DELETE") && (m = match(V3 + "circleofnemo/" + id + "/member/(\\d+)", path)) != null) {
            // a member leaves, or the manager takes one out; the manager stays
            long member = Long.parseLong(m.group(1));
            if (member == manager || (me != manager && me != member) || !circle.contains(member)) {
                return error(400, 5001, "no such member to remove");
            }
            Set<Long> told = new LinkedHashSet<>(circle);
            circle.remove(member);
            refreshDevices(told);
            return ok(new JsonObject());
        }
        if (method.equals("DELETE") && path.equals(V3 + "user/" + me + "/nemos/" + id)) {
            // the manager unbinds the device: its circle is gone
            if (me != manager) {
                return error(400, 4003, "device not bound to this user");
            }
            Set<Long> told = new LinkedHashSet<>(circle);
            devices.remove(str(device, "nemoNumber"));
            circles.remove(id);
            refreshDevices(told);
            return ok(new JsonObject());
        }
        return null;
    }

    /** The device's circle as the app reads it (NemoCircleRestData): its manager, users and devices, each with rules. */
    private JsonObject circleOf(JsonObject device) {
        if (!device.has("circleId")) {
            device.addProperty("circleId", ids.incrementAndGet());
        }
        JsonObject nemo = new JsonObject();
        nemo.addProperty("id", device.get("id").getAsLong());
        nemo.addProperty("type", 2);
        nemo.addProperty("userProfileID", device.get("ownerId").getAsLong());
        nemo.addProperty("displayName", str(device, "displayName"));
        nemo.addProperty("nemoNumber", str(device, "nemoNumber"));
        nemo.add("config", deviceConfig(device));
        JsonArray members = new JsonArray();
        for (long userId : circles.get(device.get("id").getAsLong())) {
            JsonObject member = new JsonObject();
            member.add("user", users.get(userId));
            member.add("rules", privacyRule());
            members.add(member);
        }
        JsonObject circle = new JsonObject();
        circle.addProperty("id", device.get("circleId").getAsLong());
        circle.add("nemo", nemo);
        circle.add("manager", users.get(device.get("ownerId").getAsLong()));
        circle.add("users", members);
        circle.add("nemos", new JsonArray());
        return circle;
    }

    /** The device's settings for a member (Config): no observing without the device's leave. */
    private JsonObject deviceConfig(JsonObject device) {
        JsonObject config = new JsonObject();
        config.addProperty("id", device.get("id").getAsLong());
        config.addProperty("receiveCallNemoNotification", true);
        config.addProperty("receiveWatchNemoNotification", true);
        config.addProperty("hasObserverPermission", false);
        return config;
    }

    private static JsonArray privacyRule() {
        JsonObject rule = new JsonObject();
        rule.addProperty("authName", "privacy");
        rule.addProperty("authValue", true);
        JsonArray rules = new JsonArray();
        rules.add(rule);
        return rules;
    }

    /** Tells each connected user that a circle changed (NEMO_CIRCLE_REFRESH on the push socket, category 3). */
    private void refreshDevices(Set<Long> userIds) {
        for (long userId : userIds) {
            pushEvent(userId, "NEMO_CIRCLE_REFRESH", "{}");
        }
    }

    // ---- calls ----

    private MockResponse callRoutes(String method, String path, Map<String, String> query, String body, byte[] raw,
                                    Long me) {
        // a hand raised in (or lowered from) a meeting: the chair's list of raised hands
        if (method.equals("POST") && (path.endsWith("/page/handup") || path.endsWith("/page/handdown"))) {
            String meeting = query.get("conferenceNo");
            if (meeting == null || !rooms.containsKey(meeting)) {
                return error(400, ERR_INVALID_NUMBER, "invalid number");
            }
            List<String> hands = raisedHands.computeIfAbsent(meeting, k -> new ArrayList<>());
            hands.remove(query.get("di"));
            if (path.endsWith("/page/handup")) {
                hands.add(query.get("di"));
            }
            return ok(new JsonObject());
        }
        // a speaker ends speaking (di "userId@device"): muted again, off the meeting's speakers
        if (method.equals("POST") && path.endsWith("/page/mute")) {
            String meeting = query.get("conferenceNo");
            if (meeting == null || !rooms.containsKey(meeting)) {
                return error(400, ERR_INVALID_NUMBER, "invalid number");
            }
            speakersOf(meeting).remove(numberOf(Long.parseLong(query.get("di").split("@")[0])));
            return ok(new JsonObject());
        }
        // the chair lets a participant (its number) speak: what the media engine, as the chair, tells on a request to speak
        if (method.equals("POST") && path.equals("/mcu/confmgmt")) {
            speakersOf(query.get("conferenceNo")).add(query.get("uri"));
            return ok(new JsonObject());
        }
        // what the media engine asks of a meeting it is in: whether its chair keeps joiners muted, and whom it lets speak
        if (method.equals("GET") && path.equals("/mcu/confmgmt")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("chairmanMode", chairedMeetings.contains(query.get("conferenceNo")));
            reply.add("speakers", new Gson().toJsonTree(speakersOf(query.get("conferenceNo"))));
            return ok(reply);
        }
        if (method.equals("GET") && path.endsWith("/content_server/v1/getcontent")) {
            return content(query);
        }
        // recording is a meeting room's service: a logged-in user may record in a room the cloud holds
        if (method.equals("GET") && path.endsWith("/recording/authorization")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("authorized", me != null && rooms.containsKey(query.get("confNumber")));
            return ok(reply);
        }
        // the meeting's chat: its socket (accessServer/im/ws/chat?conferenceNo=<meeting>&userId=android:<id>) and who may speak
        if (me != null && path.equals("/im/ws/chat")) {
            return new MockResponse().withWebSocketUpgrade(chatListener(chat(query.get("conferenceNo")),
                    query.get("userId"), str(users.get(me), "displayName")));
        }
        if (method.equals("GET") && path.equals("/im/api/rest/chat/external/chatAuthority")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("chatAuthority", chat(query.get("meetingId")).authority);
            return ok(reply);
        }
        return null;
    }

    // ---- content shared into a call by a far end ----

    /** Per resource id, the far end's shared picture (a JPEG) and its sequence, raised at each change. */
    private final Map<String, byte[]> sharedContent = new HashMap<>();
    private final Map<String, Long> contentSeq = new HashMap<>();

    /** A far end shares this JPEG picture under the resource id, or stops sharing it (null). */
    public synchronized void shareContent(String resourceId, byte[] jpeg) {
        if (jpeg == null) {
            sharedContent.remove(resourceId);
        } else {
            sharedContent.put(resourceId, jpeg);
            contentSeq.merge(resourceId, 1L, Long::sum);
        }
    }

    /**
     * The content server's frame of a shared picture (getcontent): a zip of metadata.txt and the
     * picture as the one slice of a 1x1 grid; to a client holding the current sequence, a frame
     * with no slice (nothing changed).
     */
    private synchronized MockResponse content(Map<String, String> query) {
        byte[] jpeg = sharedContent.get(query.get("res_id"));
        if (jpeg == null) {
            return error(404, ERR_NOT_FOUND, "no such content");
        }
        long seq = contentSeq.get(query.get("res_id"));
        boolean current = String.valueOf(seq).equals(query.get("origin_seq"));
        JsonObject frame = new JsonObject();
        frame.addProperty("seq", seq);
        frame.addProperty("origin_seq", current ? seq : -1);
        frame.addProperty("rows", 1);
        frame.addProperty("cols", 1);
        frame.add("slices", new JsonParser().parse(current ? "[]" : "[{\"name\":\"0_0.jpg\",\"row\":0,\"col\":0}]"));
        JsonObject metadata = new JsonObject();
        metadata.addProperty("type", "frames");
        metadata.addProperty("content", frame.toString());
        Buffer zip = new Buffer();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip.outputStream())) {
            out.putNextEntry(new java.util.zip.ZipEntry("metadata.txt"));
            out.write(metadata.toString().getBytes(StandardCharsets.UTF_8));
            if (!current) {
                out.putNextEntry(new java.util.zip.ZipEntry("0_0.jpg"));
                out.write(jpeg);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().addHeader("Content-Type", "application/zip").setBody(zip);
    }

    // ---- the meeting's chat ----

    /**
     * One meeting's chat, as the app's chat socket reads and writes it ({"type":n,"body":{...}}): the members
     * (user id and name; the app's each on its socket), what was said, and who may speak (the host's
     * chatAuthority, 1 until the host sets it). A text (1) is kept and passed to every member (a private one, chatType
     * 1, to its sender and addressee), the member list (3) answered to whoever asks, a ping (0) answered with a pong,
     * the host's authority (6) kept and passed on; members coming and going are told to the others (5).
     */
    private static class Chat {
        final Map<String, String> members = new LinkedHashMap<>();
        final Map<String, WebSocket> sockets = new HashMap<>();
        final List<String> said = new ArrayList<>();
        int authority = 1;
        /** The pings answered. */
        int beats;
    }

    private final Map<String, Chat> chats = new HashMap<>();

    private Chat chat(String meeting) {
        return chats.computeIfAbsent(String.valueOf(meeting), k -> new Chat());
    }

    /** A far end in the meeting (the console's) says something in its chat, joining it first if it is not on it yet. */
    public synchronized void chatSay(String meeting, String userId, String name, String text) {
        Chat chat = chat(meeting);
        if (chat.members.put(userId, name) == null) {
            chatTell(chat, null, chatFrame(5, "online", memberArray(Collections.singletonMap(userId, name))));
        }
        JsonObject body = new JsonObject();
        body.addProperty("from", userId);
        body.addProperty("to", meeting);
        body.addProperty("content", text);
        body.addProperty("msgId", UUID.randomUUID().toString());
        body.addProperty("msgType", 0);
        body.addProperty("chatType", 0);
        body.addProperty("sendtime", System.currentTimeMillis());
        chatDeliver(chat, body, name);
    }

    /** Who is on a meeting's chat, by name. */
    public synchronized List<String> chatMembers(String meeting) {
        return new ArrayList<>(chat(meeting).members.values());
    }

    /** How many heartbeats (pings) a meeting's chat answered. */
    public synchronized int chatBeats(String meeting) {
        return chat(meeting).beats;
    }

    /** What was said in a meeting's chat, each as "name: text". */
    public synchronized List<String> chatMessages(String meeting) {
        return new ArrayList<>(chat(meeting).said);
    }

    private void chatDeliver(Chat chat, JsonObject body, String fromName) {
        body.addProperty("fromName", fromName);
        body.addProperty("avatar", "");
        chat.said.add(fromName + ": " + str(body, "content"));
        boolean toAll = !"1".equals(str(body, "chatType"));
        for (Map.Entry<String, WebSocket> member : chat.sockets.entrySet()) {
            if (toAll || member.getKey().equals(str(body, "from")) || member.getKey().equals(str(body, "to"))) {
                member.getValue().send(chatFrame(1, null, body).toString());
            }
        }
    }

    /** The envelope {"type":n,"body":...}; with a key, the body is {key: value}. */
    private static JsonObject chatFrame(int type, String key, JsonElement value) {
        JsonObject body = new JsonObject();
        if (key != null) {
            body.add(key, value);
        }
        JsonObject out = new JsonObject();
        out.addProperty("type", type);
        out.add("body", key != null ? body : value);
        return out;
    }

    private static JsonArray memberArray(Map<String, String> members) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> m : members.entrySet()) {
            JsonObject member = new JsonObject();
            member.addProperty("userId", m.getKey());
            member.addProperty("name", m.getValue());
            member.addProperty("avatar", "");
            list.add(member);
        }
        return list;
    }

    /** Sends a frame to each member's socket but one (null: all). */
    private static void chatTell(Chat chat, WebSocket except, JsonObject frame) {
        for (WebSocket socket : chat.sockets.values()) {
            if (socket != except) {
                socket.send(frame.toString());
            }
        }
    }

    private WebSocketListener chatListener(Chat chat, String userId, String name) {
        return new MemberSocket() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (MeetingCloudServer.this) {
                    chat.sockets.put(userId, webSocket);
                    chat.members.put(userId, name);
                    chatTell(chat, webSocket, chatFrame(5, "online", memberArray(Collections.singletonMap(userId, name))));
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                synchronized (MeetingCloudServer.this) {
                    JsonObject in = json(text);
                    JsonObject body = in.has("body") && in.get("body").isJsonObject() ? in.getAsJsonObject("body") : new JsonObject();
                    String type = str(in, "type");
                    if ("0".equals(type)) {
                        // the body as the app reads every frame: its data is a member list, so the word is the content
                        chat.beats++;
                        JsonObject pong = new JsonObject();
                        pong.addProperty("content", "pong");
                        webSocket.send(chatFrame(0, null, pong).toString());
                    } else if ("1".equals(type)) {
                        chatDeliver(chat, body, name);
                    } else if ("3".equals(type)) {
                        webSocket.send(chatFrame(3, "data", memberArray(chat.members)).toString());
                    } else if ("6".equals(type) && str(body, "chatAuthority") != null) {
                        chat.authority = body.get("chatAuthority").getAsInt();
                        chatTell(chat, null, chatFrame(6, "chatAuthority", body.get("chatAuthority")));
                    }
                }
            }

            @Override
            void leave(WebSocket webSocket) {
                synchronized (MeetingCloudServer.this) {
                    if (chat.sockets.remove(userId, webSocket)) {
                        chat.members.remove(userId);
                        chatTell(chat, null, chatFrame(5, "offline", memberArray(Collections.singletonMap(userId, name))));
                    }
                }
            }
        };
    }

    /** Per meeting number, who has a hand raised (their "userId@deviceId"). */
    private final Map<String, List<String>> raisedHands = new HashMap<>();

    public synchronized List<String> raisedHands(String meeting) {
        List<String> hands = raisedHands.get(meeting);
        return hands == null ? new ArrayList<>() : new ArrayList<>(hands);
    }

    /** The meetings the console marks chaired: their chair keeps joiners muted until it lets them speak. */
    private final Set<String> chairedMeetings = new LinkedHashSet<>();

    /** The console marks a meeting chaired (the engine, asking on joining, then has the chair mute the joiner). */
    public synchronized void chairMeeting(String meeting) {
        chairedMeetings.add(meeting);
    }

    /** Per meeting number, the numbers its chair lets speak (until they end speaking). */
    private final Map<String, Set<String>> speakers = new HashMap<>();

    private Set<String> speakersOf(String meeting) {
        return speakers.computeIfAbsent(meeting, k -> new LinkedHashSet<>());
    }

    public synchronized List<String> speakers(String meeting) {
        return new ArrayList<>(speakersOf(meeting));
    }

    // ---- whiteboard and annotation boards ----

    /**
     * The board socket (wss, /sharing/...?board=<id>&uid=<member>): the whiteboard's and the
     * annotation's JSON texts. A board keeps its pages and each page's lines as the members send
     * them; the open (type 0) is answered with the page's address, get lines (3) with the page's
     * lines, get pages (6) with the page list (7); a line (1) is kept, receipted (12) to its sender
     * and passed to the other members, as are clear all (2), the sharer's start/stop (9/10) and its receipt
     * of a member's line (12).
     */
    private MockResponse boardRoutes(String method, String path, Map<String, String> query, String body, byte[] raw,
                                     Long me) {
        if (method.equals("GET") && path.startsWith("/sharing/") && query.get("board") != null) {
            return new MockResponse().withWebSocketUpgrade(boardListener(query.get("board")));
        }
        return null;
    }

    /** One board: its pages in order, the current one, each page's lines, who is on it. */
    private static class Board {
        final List<String> pages = new ArrayList<>();
        final Map<String, List<String>> lines = new HashMap<>();
        final List<WebSocket> members = new ArrayList<>();
        int current;
        String size = "1280x720";

        List<String> page() {
            if (pages.isEmpty()) {
                pages.add("0");
            }
            return lines.computeIfAbsent(pages.get(current), k -> new ArrayList<>());
        }
    }

    private final Map<String, Board> boards = new HashMap<>();

    /** The current page's lines of a board, as its members sent them. */
    public synchronized List<String> boardLines(String board) {
        Board b = boards.get(board);
        return b == null ? new ArrayList<>() : new ArrayList<>(b.page());
    }

    /** How many members have the board open. */
    public synchronized int boardMembers(String board) {
        Board b = boards.get(board);
        return b == null ? 0 : b.members.size();
    }

    private WebSocketListener boardListener(String id) {
        return new MemberSocket() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (MeetingCloudServer.this) {
                    boards.computeIfAbsent(id, k -> new Board()).members.add(webSocket);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                synchronized (MeetingCloudServer.this) {
                    Board board = boards.computeIfAbsent(id, k -> new Board());
                    JsonObject in;
                    try {
                        in = new JsonParser().parse(text.trim()).getAsJsonObject();
                    } catch (RuntimeException e) {
                        return;
                    }
                    int type = in.has("type") ? in.get("type").getAsInt() : -1;
                    switch (type) {
                        case 0: {
                            if (in.has("size")) {
                                board.size = str(in, "size");
                            }
                            board.page();
                            JsonObject out = new JsonObject();
                            out.addProperty("type", 0);
                            out.addProperty("url", "wb/" + id + "/" + board.pages.get(board.current));
                            out.addProperty("op", in.has("op") ? in.get("op").getAsInt() : 1);
                            out.addProperty("size", board.size);
                            out.addProperty("prop", board.size);
                            webSocket.send(out.toString());
                            break;
                        }
                        case 1:
                            board.page().add(in.toString());
                            JsonObject receipt = new JsonObject();
                            receipt.addProperty("type", 12);
                            receipt.addProperty("cid", str(in, "cid"));
                            webSocket.send(receipt.toString());
                            toOthers(board, webSocket, in.toString());
                            break;
                        case 2:
                            board.page().clear();
                            toOthers(board, webSocket, in.toString());
                            break;
                        case 3:
                            for (String line : board.page()) {
                                webSocket.send(line);
                            }
                            break;
                        case 6: {
                            board.page();
                            JsonObject out = new JsonObject();
                            out.addProperty("type", 7);
                            JsonArray p = new JsonArray();
                            for (String page : board.pages) {
                                p.add(page);
                            }
                            out.add("p", p);
                            out.addProperty("c", board.current);
                            webSocket.send(out.toString());
                            break;
                        }
                        case 9:
                        case 10:
                        case 12:
                            toOthers(board, webSocket, in.toString());
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            void leave(WebSocket webSocket) {
                synchronized (MeetingCloudServer.this) {
                    Board board = boards.get(id);
                    if (board != null) {
                        board.members.remove(webSocket);
                    }
                }
            }
        };
    }

    /** A member's socket (a board's, a chat's): a close the other side starts is answered; closed or failed, it leaves. */
    private abstract static class MemberSocket extends WebSocketListener {
        abstract void leave(WebSocket webSocket);

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            leave(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            leave(webSocket);
        }
    }

    private static void toOthers(Board board, WebSocket from, String text) {
        for (WebSocket member : board.members) {
            if (member != from) {
                member.send(text);
            }
        }
    }

    // ---- home, meetings, rank, settings, push, upgrade, sharing, QR and face ----

    /**
     * The deployment's client settings (css client configs' "uicustomization"): the home grid's entries shown, the
     * profile's name, e-mail and password rows shown and editable.
     */
    private final Map<String, String> uiCustomization = new LinkedHashMap<>();
    {
        uiCustomization.put("showInviteMeeting", "true");
        uiCustomization.put("showJoinMeeting", "true");
        uiCustomization.put("showCalendar", "true");
        for (String row : new String[]{"showUserName", "enableChangeName", "showMailbox", "enableChangeMail",
                "showPassword", "enableChangePassword"}) {
            uiCustomization.put(row, "true");
        }
    }

    /** Changes one of the client settings the app reads after login. */
    public synchronized void setClientSetting(String key, String value) {
        uiCustomization.put(key, value);
    }

    /** The users the console made distributors: their client settings' entrance list displays the distributor entrance. */
    private final Set<Long> distributors = new LinkedHashSet<>();

    public synchronized void addDistributor(long userId) {
        distributors.add(userId);
    }

    private MockResponse homeRoutes(String method, String path, Map<String, String> query, String body, byte[] raw,
                                    Long me) {
        if (me == null) {
            return null;
        }
        Matcher m;
        if (method.equals("GET") && path.equals("/api/rest/css/v1/client/configs")) {
            JsonObject configs = new JsonObject();
            configs.add("uicustomization", gson.toJsonTree(uiCustomization));
            JsonObject distributor = new JsonObject();
            distributor.addProperty("flag", "distributor");
            distributor.addProperty("display", distributors.contains(me));
            JsonArray entrance = new JsonArray();
            entrance.add(distributor);
            JsonObject entranceList = new JsonObject();
            entranceList.add("entrance", entrance);
            configs.add("entranceList", entranceList);
            return ok(configs);
        }
        if (method.equals("GET") && path.equals("/meetingSchduler/myDating/getEnterpriseMeetingRoomInfo")) {
            // the caller's own cloud rooms ("person" sessions) and its enterprise's ("enterprise" sessions)
            String ent = str(users.get(me), "enterpriseId");
            Set<String> entNumbers = new LinkedHashSet<>();
            for (JsonElement room : entRooms.getOrDefault(ent, new JsonArray())) {
                entNumbers.add(str(room.getAsJsonObject(), "meetingNumber"));
            }
            JsonArray list = new JsonArray();
            for (JsonObject room : rooms.values()) {
                boolean own = room.get("ownerId").getAsLong() == me;
                if (own || entNumbers.contains(str(room, "meetingNumber"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", room.get("id").getAsString());
                    item.addProperty("displayName", str(room, "displayName"));
                    item.addProperty("enterpriseId", own ? "" : ent);
                    item.addProperty("meetingNumber", str(room, "meetingNumber"));
                    item.addProperty("conferenceNumberType", "CLOUD");
                    item.addProperty("session", room.get("parties").getAsInt());
                    item.addProperty("sessionType", own ? "person" : "enterprise");
                    // busy while a meeting runs in it: someone is on its meeting's chat
                    item.addProperty("isBusy", chat(str(room, "meetingNumber")).members.isEmpty() ? 0 : 1);
                    item.addProperty("needConferencePwd", roomPasswords.getOrDefault(str(room, "meetingNumber"), "").isEmpty() ? 1 : 0);
                    list.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("enterpriseMeetingRoomList", list);
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return ok(reply);
        }
        if (method.equals("GET") && path.equals(V3 + "page/client/shareConference/info")) {
            String number = query.get("conferenceNumber");
            JsonObject room = rooms.get(number);
            if (room == null) {
                return error(404, ERR_NOT_FOUND, "no such meeting " + number);
            }
            JsonObject info = new JsonObject();
            info.addProperty("displayName", str(room, "displayName"));
            info.addProperty("number", number);
            info.addProperty("password", roomPasswords.get(number));
            info.addProperty("shareUrl", "https://127.0.0.1:" + getPort() + "/page/share/" + shareCode(number));
            info.addProperty("linkNumber", number);
            info.addProperty("pstnNumber", pstnNumber);
            info.addProperty("voiceNumber", voiceNumber);
            return ok(info);
        }
        if (method.equals("POST") && path.equals("/meetingSchduler/scheduledMeetings")) {
            return scheduleMeeting(me, json(body));
        }
        if (method.equals("POST") && path.equals("/api/rest/v1/log/standardLog")) {
            // a log upload (feedback, asked for, crash): multipart form fields and the zip as "file"
            JsonObject upload = new JsonObject();
            upload.addProperty("uploader", me);
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            String boundary = text.substring(0, Math.max(0, text.indexOf("\r\n")));
            if (boundary.isEmpty()) {
                return error(400, ERR_NOT_FOUND, "not a multipart form");
            }
            for (String part : text.split(Pattern.quote(boundary))) {
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                int start = part.indexOf("\r\n\r\n");
                if (name.find() && start >= 0) {
                    String value = part.substring(start + 4, Math.max(start + 4, part.length() - 2));
                    upload.addProperty(name.group(1), name.group(1).equals("file") ? String.valueOf(value.length())
                            : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            logUploads.add(upload);
            return ok(new JsonObject());
        }
        if ((m = match("/api/rest/v3/crm/praise/(\\d+)/(meeting/ranking|report|praisers)", path)) != null
                && method.equals("GET")) {
            long who = Long.parseLong(m.group(1));
            List<Long> ranked = weekRanking(who);
            if (m.group(2).equals("meeting/ranking")) {
                JsonArray list = new JsonArray();
                list.add(rankRow(who, ranked, me));
                for (long peer : ranked) {
                    list.add(rankRow(peer, ranked, me));
                }
                return ok(list);
            }
            if (m.group(2).equals("report")) {
                JsonObject report = new JsonObject();
                report.addProperty("duration", weekMinutes.getOrDefault(who, 0L));
                report.addProperty("ranking", ranked.indexOf(who) + 1);
                report.addProperty("callWeekLatest", lastMeetingEnd.containsKey(who)
                        ? new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(lastMeetingEnd.get(who))) : "");
                report.addProperty("motto", str(users.get(who), "displayName") + ", " + weekMinutes.getOrDefault(who, 0L) + " min");
                return ok(report);
            }
            // pages count from 1; a size of 0 asks for the default 20
            int pageIndex = Math.max(1, Integer.parseInt(query.getOrDefault("pageIndex", "1")));
            int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "0"));
            pageSize = pageSize > 0 ? pageSize : 20;
            List<long[]> received = new ArrayList<>();
            for (long[] praise : praises) {
                if (praise[1] == who) {
                    received.add(0, praise);
                }
            }
            JsonArray data = new JsonArray();
            for (int i = (pageIndex - 1) * pageSize; i < Math.min(received.size(), pageIndex * pageSize); i++) {
                JsonObject praiser = new JsonObject();
                praiser.addProperty("name", str(users.get(received.get(i)[0]), "displayName"));
                praiser.addProperty("avatar", str(users.get(received.get(i)[0]), "profilePicture"));
                praiser.addProperty("praiseTime", received.get(i)[2]);
                data.add(praiser);
            }
            JsonObject page = new JsonObject();
            page.addProperty("pageIndex", pageIndex);
            page.addProperty("pageSize", pageSize);
            page.addProperty("totalPages", (received.size() + pageSize - 1) / pageSize);
            page.add("data", data);
            return ok(page);
        }
        if (method.equals("POST") && path.equals("/api/rest/v3/crm/praise/praising")) {
            JsonObject params = json(body);
            long praised = params.get("praisedUserId").getAsLong();
            if (!users.containsKey(praised)) {
                return error(404, ERR_NOT_FOUND, "no such user");
            }
            long now = System.currentTimeMillis();
            praises.add(new long[]{me, praised, now});
            // the praised user is told on the push socket (subType 42): a news item naming the praiser in its extra
            JsonObject extra = new JsonObject();
            extra.addProperty("praiseUserId", me);
            extra.addProperty("praiseName", str(users.get(me), "displayName"));
            extra.addProperty("praiseAvator", str(users.get(me), "profilePicture"));
            extra.addProperty("praiseTime", now);
            JsonObject item = new JsonObject();
            item.addProperty("msgId", String.valueOf(ids.incrementAndGet()));
            item.addProperty("timestamp", now);
            item.addProperty("extra", extra.toString());
            pushNotice(praised, 42, item);
            return ok(new JsonObject());
        }
        if (method.equals("POST") && path.equals("/api/rest/v3/en/bill/ncov")) {
            // the free meeting space (open meeting space) on one of the caller's enterprise's rooms
            JsonObject params = json(body);
            String number = str(params, "number");
            String enterprise = str(params, "enterpriseId");
            if (number == null || !rooms.containsKey(number) || enterprise == null
                    || !enterprise.equals(str(users.get(me), "enterpriseId"))) {
                return error(400, ERR_NOT_FOUND, "no such room in the caller's enterprise");
            }
            JsonObject space = openSpaces.get(number);
            if (space == null) {
                space = new JsonObject();
                space.addProperty("userId", me);
                space.addProperty("count", FREE_SPACE_PARTICIPANTS);
                space.addProperty("expireTime", System.currentTimeMillis() + FREE_SPACE_MS);
                openSpaces.put(number, space);
            }
            long opener = space.get("userId").getAsLong();
            JsonObject reply = new JsonObject();
            reply.addProperty("count", space.get("count").getAsInt());
            reply.addProperty("expireTime", space.get("expireTime").getAsLong());
            reply.addProperty("number", number);
            // opened by someone else already: whose it is
            reply.addProperty("userName", opener == me ? "" : str(users.get(opener), "displayName"));
            return ok(reply);
        }
        if (method.equals("GET") && path.equals(V3 + "scheduledMeetings")) {
            JsonArray list = new JsonArray();
            for (JsonObject meeting : meetings.values()) {
                if (invitees(meeting).contains(me)) {
                    list.add(meeting);
                }
            }
            return ok(list);
        }
        return null;
    }

    /** This week's meeting minutes per user (as the meeting servers count them), when each one's last meeting ended. */
    private final Map<Long, Long> weekMinutes = new HashMap<>();
    private final Map<Long, Long> lastMeetingEnd = new HashMap<>();
    /** Praises given this week: {from, to, time}. */
    private final List<long[]> praises = new ArrayList<>();

    /** How many praises a user has received this week. */
    public synchronized int praisesOf(long userId) {
        int count = 0;
        for (long[] praise : praises) {
            count += praise[1] == userId ? 1 : 0;
        }
        return count;
    }

    /** Minutes a user spent in meetings this week, as the meeting servers report them. */
    public synchronized void addMeetingMinutes(long userId, long minutes) {
        weekMinutes.merge(userId, minutes, Long::sum);
        lastMeetingEnd.put(userId, System.currentTimeMillis());
    }

    /** The user and the members of the user's enterprise, most meeting minutes first. */
    private List<Long> weekRanking(long userId) {
        List<Long> peers = new ArrayList<>();
        String enterprise = str(users.get(userId), "enterpriseId");
        if (enterprise != null && entMembers.containsKey(enterprise)) {
            peers.addAll(entMembers.get(enterprise).keySet());
        }
        if (!peers.contains(userId)) {
            peers.add(userId);
        }
        peers.sort((a, b) -> Long.compare(weekMinutes.getOrDefault(b, 0L), weekMinutes.getOrDefault(a, 0L)));
        return peers;
    }

    private JsonObject rankRow(long userId, List<Long> ranked, long viewer) {
        JsonObject row = new JsonObject();
        row.addProperty("currentWeek", true);
        row.addProperty("ranking", ranked.indexOf(userId) + 1);
        row.addProperty("userId", userId);
        row.addProperty("userName", str(users.get(userId), "displayName"));
        row.addProperty("acvtor", str(users.get(userId), "profilePicture"));
        row.addProperty("meetingDuration", weekMinutes.getOrDefault(userId, 0L));
        int count = 0;
        boolean praised = false;
        for (long[] praise : praises) {
            if (praise[1] == userId) {
                count++;
                praised |= praise[0] == viewer;
            }
        }
        row.addProperty("praiseNum", count);
        row.addProperty("praised", praised);
        return row;
    }

    /** Rooms given the free meeting space, by number: who opened it, its size and end. */
    private final Map<String, JsonObject> openSpaces = new HashMap<>();
    private static final int FREE_SPACE_PARTICIPANTS = 100;
    private static final long FREE_SPACE_MS = 90L * 24 * 60 * 60 * 1000;

    /** The news the cloud published, oldest first (msgType 13: a page to open). */
    private final List<JsonObject> news = new ArrayList<>();

    /** Publishes a news item as the cloud's console does: kept for the message list and pushed to every connected user. */
    public synchronized String publishNews(String title, String description, String webUrl) {
        JsonObject item = new JsonObject();
        String id = String.valueOf(ids.incrementAndGet());
        item.addProperty("msgId", id);
        item.addProperty("msgType", 13);
        item.addProperty("msgTitle", title);
        item.addProperty("msgDesc", description);
        item.addProperty("imgUrl", "");
        item.addProperty("webUrl", webUrl);
        item.addProperty("readStatus", 0);
        item.addProperty("timestamp", System.currentTimeMillis());
        item.addProperty("special", false);
        news.add(item);
        for (long userId : new ArrayList<>(pushSockets.keySet())) {
            pushNotice(userId, 38, item);
        }
        return id;
    }

    /** A business notification of this subType (category 2) to the user, its content's requestContent the item. */
    private boolean pushNotice(long userId, int subType, JsonObject item) {
        JsonObject content = new JsonObject();
        content.addProperty("requestContent", item.toString());
        JsonObject notice = new JsonObject();
        notice.addProperty("subType", subType);
        notice.add("content", content);
        return pushTo(userId, 2, notice.toString());
    }

    /** The log uploads received: their form fields, "file" the zip's size, "uploader" the caller. */
    private final List<JsonObject> logUploads = new ArrayList<>();

    public synchronized List<JsonObject> logUploads() {
        return new ArrayList<>(logUploads);
    }

    /** Meetings scheduled through the app, by id: {id, type 1, title, startTime, endTime, conferenceNumber, createTime, participants}. */
    private final Map<String, JsonObject> meetings = new LinkedHashMap<>();
    private final Map<String, String> shareCodes = new HashMap<>();
    /** How long before its start an invitee is reminded of a meeting. */
    private static final long REMIND_BEFORE_MS = 5 * 60 * 1000;

    private String shareCode(String number) {
        return shareCodes.computeIfAbsent(number, k -> Long.toHexString(ids.incrementAndGet() * 7919));
    }

    /**
     * A meeting scheduled on a room (or on a new random number: extras.randomConferenceType "1", its password
     * extras.conferencePWD); the invitees are told on the push socket, and reminded at once when it starts soon.
     */
    private MockResponse scheduleMeeting(long me, JsonObject params) {
        JsonObject extras = params.has("extras") ? params.getAsJsonObject("extras") : new JsonObject();
        String number = str(params, "conferenceNumber");
        if ("1".equals(str(extras, "randomConferenceType"))) {
            number = String.valueOf(6000000 + ids.incrementAndGet());
            addRoom(number, str(params, "title"), str(extras, "conferencePWD") == null ? "" : str(extras, "conferencePWD"));
        }
        long now = System.currentTimeMillis();
        long start = params.has("startTime") && params.get("startTime").getAsLong() > 0 ? params.get("startTime").getAsLong() : now;
        long end = params.has("endTime") ? params.get("endTime").getAsLong() : 0;
        JsonObject reply = new JsonObject();
        if (number == null || !rooms.containsKey(number)) {
            reply.addProperty("errorCode", 500008);
            return ok(reply);
        }
        if (end <= start) {
            reply.addProperty("errorCode", 500002);
            return ok(reply);
        }
        JsonObject meeting = new JsonObject();
        String id = String.valueOf(ids.incrementAndGet());
        meeting.addProperty("id", id);
        meeting.addProperty("type", 1);
        meeting.addProperty("title", str(params, "title"));
        meeting.addProperty("startTime", start);
        meeting.addProperty("endTime", end);
        meeting.addProperty("conferenceNumber", number);
        meeting.addProperty("createTime", now);
        meeting.add("participants", params.has("participants") ? params.get("participants") : new JsonArray());
        meetings.put(id, meeting);
        for (long invitee : invitees(meeting)) {
            pushEvent(invitee, "SCHEDULED_EVENT_CREATED", meeting.toString());
            if (start - now <= REMIND_BEFORE_MS) {
                pushNotice(invitee, 26, meeting);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("number", number);
        reply.addProperty("errorCode", 0);
        reply.add("data", data);
        return ok(reply);
    }

    /** The users among a meeting's participants (type 1). */
    private Set<Long> invitees(JsonObject meeting) {
        Set<Long> found = new LinkedHashSet<>();
        for (JsonElement p : meeting.getAsJsonArray("participants")) {
            JsonObject participant = p.getAsJsonObject();
            if (participant.has("id") && participant.has("type") && participant.get("type").getAsInt() == 1
                    && users.containsKey(participant.get("id").getAsLong())) {
                found.add(participant.get("id").getAsLong());
            }
        }
        return found;
    }

    /**
     * Sends a text frame of this category ([category][subtype 0][UTF-8 text]) on the user's push socket, if
     * the user is connected; false when not.
     */
    public synchronized boolean pushTo(long userId, int category, String text) {
        WebSocket socket = pushSockets.get(userId);
        if (socket == null) {
            return false;
        }
        return socket.send(new Buffer().writeByte(category).writeByte(0).writeUtf8(text).readByteString());
    }

    /** The device (deviceSn) each security key was issued to. */
    private final Map<String, String> sessionDevices = new HashMap<>();

    /** The account logged in on another device: its earlier session's push socket is closed with 4001 (login elsewhere). */
    private synchronized void endEarlierSession(long userId, String securityKey, String deviceSn) {
        sessionDevices.put(securityKey, String.valueOf(deviceSn));
        WebSocket earlier = pushSockets.get(userId);
        if (earlier != null && !String.valueOf(deviceSn).equals(sessionDevices.get(pushSessions.get(earlier)))) {
            earlier.close(4001, "login elsewhere");
        }
    }

    /** One notification event (category 3: {"events":[{type, content, timestamp}]}) to the user. */
    public synchronized boolean pushEvent(long userId, String type, String content) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty("content", content);
        event.addProperty("timestamp", System.currentTimeMillis());
        JsonArray events = new JsonArray();
        events.add(event);
        JsonObject batch = new JsonObject();
        batch.add("events", events);
        return pushTo(userId, 3, batch.toString());
    }

    // ---- home: upgrade, QR codes, face images, the invitation share ----

    /** users/query's answer for a phone no account has (the scan screen tells the user so). */
    public static final int ERR_NO_SUCH_USER = 2070;

    /** The release published for download (null: none yet), its APK and the APK's MD5. */
    private JsonObject release;
    private String releasePath;
    private byte[] releaseApk;

    /** Publishes a release as the cloud's console does: the version check offers it, its APK is served for download. */
    public synchronized void publishVersion(int versionCode, String releaseNote, byte[] apk) {
        releasePath = "/download/app-" + versionCode + ".apk";
        release = new JsonObject();
        release.addProperty("versionCode", versionCode);
        release.addProperty("devRevision", 0);
        release.addProperty("minSupportVersion", 0);
        release.addProperty("releaseNote", releaseNote);
        release.addProperty("appUrl", "https://127.0.0.1:" + getPort() + releasePath);
        release.addProperty("md5", md5(apk));
        releaseApk = apk;
    }

    /** The face images users uploaded for face recognition, by user id. */
    private final Map<String, byte[]> faces = new HashMap<>();

    /** Face recognition's images, the app's releases and who an incoming call's URL names. */
    private MockResponse faceAndReleaseRoutes(String method, String path, Map<String, String> query, String body,
                                              byte[] raw, Long me) {
        Matcher m;
        if (method.equals("POST") && path.equals("/ai/face/addUpdateUser")) {
            // the face service takes a multipart form: "metadata" (the user as JSON) and the image part
            Map<String, byte[]> parts = formParts(raw);
            byte[] metadata = parts.get("metadata");
            String userId = metadata == null ? null : str(json(new String(metadata, StandardCharsets.UTF_8)), "userId");
            byte[] image = parts.get("faceImage.jpg");
            if (userId == null || !userId.matches("\\d+") || !users.containsKey(Long.parseLong(userId))) {
                return error(400, ERR_NOT_FOUND, "unknown user " + userId);
            }
            if (image == null || image.length == 0) {
                return error(400, 400, "no face image");
            }
            faces.put(userId, image);
            return ok(faceUrl(userId));
        }
        if (method.equals("GET") && path.equals("/ai/face/userImageUrl")) {
            String userId = query.get("userId");
            return faces.containsKey(userId) ? ok(faceUrl(userId)) : error(404, ERR_NOT_FOUND, "no face image");
        }
        if (method.equals("GET") && (m = match("/ai/face/image/(\\d+)\\.jpg", path)) != null && faces.containsKey(m.group(1))) {
            return new MockResponse().addHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(faces.get(m.group(1))));
        }
        if (method.equals("GET") && path.equals("/api/rest/en/version")) {
            return release == null ? error(404, ERR_NOT_FOUND, "no release published") : ok(release);
        }
        if (method.equals("GET") && release != null && path.equals(releasePath)) {
            return new MockResponse().addHeader("Content-Type", "application/vnd.android.package-archive")
                    .setBody(new Buffer().write(releaseApk));
        }
        if (method.equals("GET") && path.equals(V3 + "incomingcallUrlInfo") && me != null) {
            return incomingCallUrlInfo(query.get("callUrl"));
        }
        return null;
    }

    /** Who a call came from (its URL "number@TYPE"): the room or the user with that number, their name and picture. */
    private MockResponse incomingCallUrlInfo(String callUrl) {
        String number = callUrl == null ? null : callUrl.split("@")[0];
        JsonObject room = number == null ? null : rooms.get(number);
        JsonObject user = room == null ? findUser(number) : null;
        if (room == null && user == null) {
            return error(404, ERR_NOT_FOUND, "no one calls from " + callUrl);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("callUrl", callUrl);
        reply.addProperty("numberType", room != null ? "CONFERENCE" : "APP");
        reply.addProperty("displayName", str(room != null ? room : user, "displayName"));
        reply.addProperty("enablePwd", room != null && !roomPasswords.get(number).isEmpty());
        reply.addProperty("avatar", room != null ? "" : str(user, "profilePicture"));
        reply.addProperty("deviceType", room != null ? "CONFERENCE" : "SOFT");
        reply.addProperty("number", number);
        reply.addProperty("callNumber", number);
        reply.addProperty("alias", "");
        return ok(reply);
    }

    private JsonObject faceUrl(String userId) {
        JsonObject reply = new JsonObject();
        reply.addProperty("url", "https://127.0.0.1:" + getPort() + "/ai/face/image/" + userId + ".jpg");
        return reply;
    }

    /** A multipart/form-data body's parts by name (the boundary is the body's first line). */
    private static Map<String, byte[]> formParts(byte[] raw) {
        Map<String, byte[]> parts = new HashMap<>();
        for (Map.Entry<String, byte[]> part : formPartList(raw)) {
            parts.put(part.getKey(), part.getValue());
        }
        return parts;
    }

    /** A multipart/form-data body's parts in order, each with its name (several may share one). */
    private static List<Map.Entry<String, byte[]>> formPartList(byte[] raw) {
        List<Map.Entry<String, byte[]>> parts = new ArrayList<>();
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        if (eol < 0) {
            return parts;
        }
        String boundary = text.substring(0, eol);
        for (String part : text.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.add(Map.entry(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1)));
        }
        return parts;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- shared ----

    private MockResponse sendCode(String action, JsonObject params) {
        String phone = phoneKey(str(params, "phone"));
        if (phone == null || phone.isEmpty()) {
            return error(400, 2030, "invalid phone");
        }
        if ("register".equals(action) && userByPhone.containsKey(phone)) {
            return error(400, ERR_PHONE_REGISTERED, "phone already registered");
        }
        if ("resetpwd".equals(action) && !userByPhone.containsKey(phone)) {
            return error(400, 4100, "phone not registered");
        }
        Long sentAt = smsSentAt.get(phone);
        if (sentAt != null && System.currentTimeMillis() - sentAt < CODE_RESEND_MS) {
            return error(400, ERR_CODE_ALREADY_SENT, "code already sent");
        }
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        smsSentAt.put(phone, System.currentTimeMillis());
        return ok(new JsonObject());
    }

    private boolean takeCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        smsSentAt.remove(phone);
        return true;
    }

    private MockResponse codeLogin(JsonObject params) {
        String phone = phoneKey(str(params, "account"));
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(str(params, "code"))) {
            return error(400, ERR_WRONG_CODE, "wrong verification code");
        }
        Long id = userByPhone.get(phone);
        if (id == null) {
            // not registered: the code stays for the registration that follows
            return error(400, 2004, "phone not registered");
        }
        takeCode(phone, code);
        MockResponse check = secondCheck(phone, "CAPTCHA");
        return check != null ? check : ok(loginResponse(users.get(id), str(params, "deviceSn")));
    }

    private MockResponse registerAndLogin(JsonObject params) {
        String phone = phoneKey(str(params, "loginIdentifier"));
        if (userByPhone.containsKey(phone)) {
            return error(400, ERR_PHONE_REGISTERED, "phone already registered");
        }
        if (!takeCode(phone, str(params, "verificationCode"))) {
            return error(400, ERR_WRONG_CODE, "wrong verification code");
        }
        JsonObject profile = params.has("user") ? params.getAsJsonObject("user") : new JsonObject();
        String name = str(profile, "displayName");
        JsonObject user = newUser(phone, name == null || name.isEmpty() ? phone : name, str(params, "password"));
        return ok(loginResponse(user, str(params, "deviceSn")));
    }

    private MockResponse passwordLogin(JsonObject params) {
        Long id = userByPhone.get(phoneKey(str(params, "account")));
        if (id == null) {
            return error(400, ERR_NO_ACCOUNT, "no such account");
        }
        String password = passwords.get(id);
        if (password == null || password.isEmpty() || !password.equals(str(params, "password"))) {
            return error(400, ERR_WRONG_PASSWORD, "account and password do not match");
        }
        MockResponse check = secondCheck(phoneKey(str(params, "account")), "PASSWORD");
        return check != null ? check : ok(loginResponse(users.get(id), str(params, "deviceSn")));
    }

    private MockResponse callUrl(String number) {
        JsonObject reply = new JsonObject();
        JsonObject room = number == null ? null : rooms.get(number);
        JsonObject user = room == null ? findUser(number) : null;
        if (room != null) {
            reply.addProperty("callUrl", number + "@CONFNO");
            reply.addProperty("numberType", "CONFERENCE");
            reply.addProperty("displayName", str(room, "displayName"));
            reply.addProperty("enablePwd", !roomPasswords.get(number).isEmpty());
            reply.addProperty("deviceType", "CONFERENCE");
        } else if (user != null) {
            reply.addProperty("callUrl", str(user, "callUri") + "@SOFT");
            reply.addProperty("numberType", "APP");
            reply.addProperty("displayName", str(user, "displayName"));
            reply.addProperty("enablePwd", false);
            reply.addProperty("deviceType", "SOFT");
        } else {
            return error(400, ERR_INVALID_NUMBER, "invalid number");
        }
        reply.addProperty("number", number);
        reply.addProperty("callNumber", number);
        reply.addProperty("avatar", "");
        reply.addProperty("alias", "");
        return ok(reply);
    }

    private JsonObject newUser(String phone, String displayName, String password) {
        long id = ids.incrementAndGet();
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("displayName", displayName);
        user.addProperty("cellPhone", phone == null ? "" : phone);
        user.addProperty("email", "");
        user.addProperty("profilePicture", "");
        user.addProperty("enterpriseId", "");
        user.addProperty("state", 0);
        user.addProperty("userCreateTime", System.currentTimeMillis());
        user.addProperty("callUri", String.valueOf(9000000 + id));
        users.put(id, user);
        if (phone != null) {
            userByPhone.put(phone, id);
            passwords.put(id, password);
            JsonObject room = new JsonObject();
            room.addProperty("id", ids.incrementAndGet());
            room.addProperty("meetingNumber", String.valueOf(8000000 + id));
            room.addProperty("displayName", displayName);
            room.addProperty("password", "");
            room.addProperty("ownerId", id);
            room.addProperty("parties", ROOM_PARTIES);
            // its administrator, as the app's room list reads it (CmrRestData)
            room.addProperty("adminUserId", id);
            rooms.put(str(room, "meetingNumber"), room);
            roomPasswords.put(str(room, "meetingNumber"), "");
        }
        return user;
    }

    private JsonObject loginResponse(JsonObject user, String deviceSn) {
        long userId = user.get("id").getAsLong();
        long deviceId = ids.incrementAndGet();
        byte[] key = new byte[24];
        random.nextBytes(key);
        String securityKey = Base64.getUrlEncoder().withoutPadding().encodeToString(key);
        tokens.put(securityKey, new long[]{userId, deviceId});
        endEarlierSession(userId, securityKey, deviceSn);

        JsonObject device = new JsonObject();
        device.addProperty("id", deviceId);
        device.addProperty("type", 1);
        device.addProperty("userProfileID", userId);
        device.addProperty("displayName", str(user, "displayName"));
        device.addProperty("deviceSN", deviceSn);
        device.addProperty("securityKey", securityKey);
        device.addProperty("nemoNumber", str(user, "callUri"));

        JsonObject reply = new JsonObject();
        reply.addProperty("securityKey", securityKey);
        reply.addProperty("userInEnterprise", !"".equals(str(user, "enterpriseId")));
        reply.addProperty("callUri", str(user, "callUri"));
        reply.addProperty("enterpriseSecurityConfigTimeMillis", 0);
        reply.add("userProfile", user);
        reply.add("userDevice", device);
        return reply;
    }

    private JsonObject findUser(String key) {
        if (key == null) {
            return null;
        }
        Long id = userByPhone.get(phoneKey(key));
        if (id != null) {
            return users.get(id);
        }
        for (JsonObject user : users.values()) {
            if (key.equals(str(user, "callUri"))) {
                return user;
            }
        }
        return null;
    }

    private Set<Long> friendsOf(long id) {
        return friends.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    /** The security key each push socket was opened with. */
    private final Map<WebSocket, String> pushSessions = new HashMap<>();

    private WebSocketListener pushListener(long userId, String securityKey) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (MeetingCloudServer.this) {
                    pushSockets.put(userId, webSocket);
                    pushSessions.put(webSocket, securityKey);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString frame) {
                synchronized (MeetingCloudServer.this) {
                    pushFrames.computeIfAbsent(frame.getByte(0) & 0xff, k -> new ArrayList<>()).add(frame.substring(2).utf8());
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                synchronized (MeetingCloudServer.this) {
                    pushSockets.remove(userId, webSocket);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                synchronized (MeetingCloudServer.this) {
                    pushSockets.remove(userId, webSocket);
                }
            }
        };
    }

    /** The app sends a meeting number Base64-encoded (ClipboardHelper.encode); other callers send it plain. */
    private static String decodeNumber(String value) {
        if (value == null) {
            return null;
        }
        try {
            String plain = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
            if (plain.matches("[0-9*#+@.A-Za-z_-]+")) {
                return plain;
            }
        } catch (IllegalArgumentException ignored) {
            // not Base64: a plain number
        }
        return value;
    }

    /** Query values are taken as sent: '+' stays '+', %XX and a doubled %25XX are decoded. */
    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1).replace("+", "%2B");
            try {
                value = URLDecoder.decode(value, "UTF-8");
                if (value.matches(".*%[0-9A-Fa-f]{2}.*")) {
                    value = URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
                }
            } catch (Exception ignored) {
                // keep the value as sent
            }
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static JsonObject json(String body) {
        try {
            JsonElement e = new JsonParser().parse(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private MockResponse ok(JsonElement body) {
        return new MockResponse().addHeader("Content-Type", "application/json;charset=UTF-8").setBody(gson.toJson(body));
    }

    private MockResponse error(int status, int errorCode, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", errorCode);
        body.addProperty("userMessage", message);
        body.addProperty("developerMessage", message);
        return new MockResponse().setResponseCode(status)
                .addHeader("Content-Type", "application/json;charset=UTF-8").setBody(gson.toJson(body));
    }

    public static void main(String[] args) throws Exception {
        MeetingCloudServer server = new MeetingCloudServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("meeting cloud stand-in on https://127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
