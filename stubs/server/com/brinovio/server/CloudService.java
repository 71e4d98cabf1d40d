// Stands in for the cloud account server: users, verification codes, temporary and login tokens,
// cameras and shares, plus the call a camera makes to bind itself.
package com.brinovio.server;

import com.brinovio.server.ReplacementServer.Device;
import com.brinovio.server.ReplacementServer.Reply;
import com.brinovio.server.ReplacementServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import static com.brinovio.server.ReplacementServer.code;
import static com.brinovio.server.ReplacementServer.obj;
import static com.brinovio.server.ReplacementServer.ok;
import static com.brinovio.server.ReplacementServer.str;
import static com.brinovio.server.ReplacementServer.unauthorized;

class CloudService {
    private static final int FAILED = 1;
    private static final int PHONE_EXISTS = 100004;
    private static final int WRONG_CODE = 100007;
    private static final int PASSWORD_MISMATCH = 100018;
    private static final int EMAIL_EXISTS = 100027;
    private static final int EMAIL_NOT_REGISTERED = 100033;
    private static final int FORMAT_ERROR = 100035;
    private static final int NOT_REGISTERED = 100043;
    private static final int NICKNAME_EXISTS = 100044;
    private static final int SHARE_EXISTS = 101066;

    static class User {
        String phone;
        String email;
        String nickname;
        /** MD5 hex, as the app sends it. */
        String password;
        String pictureUrl;
    }

    /** A user as the seed file gives it: a plain password and the uuids of the cameras it owns. */
    static class SeedUser extends User {
        List<String> cameras = new ArrayList<>();
    }

    /** A share as the seed file gives it: its code, the camera's uuid and, once used, the recipient's phone. */
    static class SeedShare {
        String code;
        String uuid;
        String recipient;
    }

    private static class Session {
        final String token;
        final User user;
        final String alias;

        Session(String token, User user, String alias) {
            this.token = token;
            this.user = user;
            this.alias = alias;
        }
    }

    private static class Verification {
        String target;
        String cmd;
        String code;
        String token;
        boolean isConfirmed;
        /** For a sent code: the confirmation it gave. For a confirmation: the user it registered. */
        Verification confirmed;
        User user;
    }

    private static class Share {
        String code;
        Device device;
        User recipient;
        boolean removed;
    }

    private interface AuthedRoute {
        Reply handle(Request request, Session session) throws Exception;
    }

    private final ReplacementServer server;
    private final List<User> users = new ArrayList<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Verification> verifications = new HashMap<>();
    private final Map<String, Share> shares = new LinkedHashMap<>();
    /** The last code "sent" to each phone or e-mail (lower case). */
    private final Map<String, String> sentCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    CloudService(ReplacementServer server, List<SeedUser> seedUsers, List<SeedShare> seedShares) {
        this.server = server;
        for (SeedUser user : seedUsers) {
            user.password = ReplacementServer.md5(user.password);
            users.add(user);
            for (String uuid : user.cameras) {
                server.device(uuid).owner = user;
            }
        }
        for (SeedShare seed : seedShares) {
            Share share = new Share();
            share.code = seed.code;
            share.device = server.device(seed.uuid);
            share.recipient = seed.recipient == null ? null : findUser(seed.recipient);
            shares.put(share.code, share);
        }
        server.route("/user/loginV2", this::login);
        server.route("/user/applyverifycode", this::applyVerifyCode);
        server.route("/user/sendCodeToEmail", this::sendCodeToEmail);
        server.route("/user/confirmverifycode", this::confirmCode);
        server.route("/user/confirmEmailcode", this::confirmCode);
        server.route("/user/registerverify", r -> register(r, str(r.json(), "username"), false));
        server.route("/user/emailReg", r -> register(r, str(r.json(), "email"), true));
        server.route("/user/verifyresetpasswd", this::resetPassword);
        server.route("/user/logout", this::logout);
        server.route("/user/queryCurrentPwd", authed(this::queryCurrentPassword));
        server.route("/user/updatepasswd", authed(this::updatePassword));
        server.route("/user/updateNickname", authed(this::updateNickname));
        server.route("/user/verifyCurrentPhone", authed((r, s) -> code(Objects.equals(s.user.phone, str(r.json(), "currentPhone")) ? 0 : FAILED)));
        server.route("/user/bindPhoneNum", authed(this::bindPhone));
        server.route("/user/verifyCurrentEmail", authed((r, s) -> code(s.user.email != null && s.user.email.equalsIgnoreCase(str(r.json(), "currentEmail")) ? 0 : FAILED)));
        server.route("/user/bindEmail", authed(this::bindEmail));
        server.route("/user/getCameraInfoWithShare", authed(this::cameraList));
        server.route("/user/updatecameraName", authed(this::rename));
        server.route("/user/updateCameraMatrix", authed(this::updateMatrix));
        server.route("/camera/shutdown", authed(this::shutdown));
        server.route("/camera/remove", authed(this::removeCamera));
        server.route("/user/applysharecode", authed(this::applyShareCode));
        server.route("/user/employtsharecode", authed(this::employShareCode));
        server.route("/user/queryCameraShareInfo", authed(this::shareInfo));
        server.route("/user/removeShareCamera", authed(this::removeShares));
        server.route("/camera/bindByDevice", this::bindByDevice);
    }

    private ReplacementServer.Route authed(AuthedRoute route) {
        return r -> {
            Session session = session(r.auth);
            return session == null ? unauthorized() : route.handle(r, session);
        };
    }

    /** Checks Base64(session:ts:md5(token:ts)) against every live login token. */
    private Session session(String authorization) {
        if (authorization == null) {
            return null;
        }
        String plain;
        try {
            plain = new String(Base64.getMimeDecoder().decode(authorization), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int last = plain.lastIndexOf(':');
        int before = last > 0 ? plain.lastIndexOf(':', last - 1) : -1;
        if (before < 0) {
            return null;
        }
        String time = plain.substring(before + 1, last);
        String hash = plain.substring(last + 1);
        for (Session session : sessions.values()) {
            if (ReplacementServer.md5(session.token + ":" + time).equalsIgnoreCase(hash)) {
                return session;
            }
        }
        return null;
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String newSession(User user, String alias) {
        String token = newToken();
        sessions.put(token, new Session(token, user, alias));
        return token;
    }

    private User findUser(String name) {
        for (User user : users) {
            if ((user.phone != null && user.phone.equals(name)) || (user.email != null && user.email.equalsIgnoreCase(name))) {
                return user;
            }
        }
        return null;
    }

    private void pushToUser(User user, int code, JsonObject message) {
        Set<String> aliases = new LinkedHashSet<>();
        for (Session session : sessions.values()) {
            if (session.user == user && session.alias != null) {
                aliases.add(session.alias);
            }
        }
        for (String alias : aliases) {
            server.push(alias, code, message);
        }
    }

    private Reply login(Request r) {
        JsonObject body = r.json();
        User user = findUser(str(body, "logname"));
        if (user == null) {
            return code(NOT_REGISTERED);
        }
        if (!user.password.equalsIgnoreCase(str(body, "password"))) {
            return code(PASSWORD_MISMATCH);
        }
        String alias = str(body, "uniqueidf");
        // A login from another phone ends the sessions held elsewhere, and tells those phones.
        sessions.values().removeIf(s -> {
            boolean elsewhere = alias != null && s.user == user && s.alias != null && !s.alias.equals(alias);
            if (elsewhere) {
                server.push(s.alias, 1, obj("token", s.token));
            }
            return elsewhere;
        });
        return ok(obj("code", 0, "token", newSession(user, alias), "nickname", user.nickname,
                "phoneNum", user.phone == null ? "" : user.phone, "email", user.email == null ? "" : user.email,
                "pictureUrl", user.pictureUrl == null ? "" : user.pictureUrl));
    }

    private Reply applyVerifyCode(Request r) {
        JsonObject body = r.json();
        String cmd = str(body, "cmd");
        String phone = str(body, "phone");
        if (phone == null || !phone.matches("\\d+")) {
            return code(FORMAT_ERROR);
        }
        if ("reset".equals(cmd)) {
            if (findUser(phone) == null) {
                return code(NOT_REGISTERED);
            }
        } else if (findUser(phone) != null) {
            return code(PHONE_EXISTS);
        }
        return sendCode(phone, cmd);
    }

    private Reply sendCodeToEmail(Request r) {
        JsonObject body = r.json();
        String cmd = str(body, "cmd");
        String email = str(body, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
            return code(FORMAT_ERROR);
        }
        if ("reset".equals(cmd)) {
            if (findUser(email) == null) {
                return code(EMAIL_NOT_REGISTERED);
            }
        } else if (findUser(email) != null) {
            return code(EMAIL_EXISTS);
        }
        return sendCode(email, cmd);
    }

    /** Makes (or repeats) the code for target and "sends" it by printing it to the log. */
    private Reply sendCode(String target, String cmd) {
        Verification sent = null;
        for (Verification v : verifications.values()) {
            if (!v.isConfirmed && v.confirmed == null && v.target.equalsIgnoreCase(target) && Objects.equals(v.cmd, cmd)) {
                sent = v;
            }
        }
        if (sent == null) {
            sent = new Verification();
            sent.target = target;
            sent.cmd = cmd;
            sent.code = String.format("%06d", random.nextInt(1000000));
            sent.token = newToken();
            verifications.put(sent.token, sent);
        }
        sentCodes.put(target.toLowerCase(), sent.code);
        System.out.println("[cloud] code for " + target + ": " + sent.code);
        return ok(obj("code", 0, "token", sent.token));
    }

    String sentCode(String target) {
        return sentCodes.get(target.toLowerCase());
    }

    private Reply confirmCode(Request r) {
        Verification sent = r.auth == null ? null : verifications.get(r.auth);
        if (sent == null || sent.isConfirmed) {
            return unauthorized();
        }
        if (!sent.code.equals(str(r.json(), "verifycode"))) {
            return code(WRONG_CODE);
        }
        if (sent.confirmed == null) {
            Verification confirmed = new Verification();
            confirmed.target = sent.target;
            confirmed.cmd = sent.cmd;
            confirmed.isConfirmed = true;
            confirmed.token = newToken();
            verifications.put(confirmed.token, confirmed);
            sent.confirmed = confirmed;
        }
        return ok(obj("code", 0, "token", sent.confirmed.token));
    }

    private Verification confirmedBy(String token) {
        Verification v = token == null ? null : verifications.get(token);
        return v != null && v.isConfirmed ? v : null;
    }

    private boolean isVerified(String target) {
        for (Verification v : verifications.values()) {
            if (v.isConfirmed && v.target.equalsIgnoreCase(target)) {
                return true;
            }
        }
        return false;
    }

    private Reply register(Request r, String name, boolean byEmail) {
        Verification v = confirmedBy(r.auth);
        if (v == null) {
            return unauthorized();
        }
        String password = str(r.json(), "password");
        if (name == null || password == null || !name.equalsIgnoreCase(v.target)) {
            return code(FAILED);
        }
        User user = findUser(name);
        if (user != null) {
            return code(user == v.user ? 0 : byEmail ? EMAIL_EXISTS : PHONE_EXISTS);
        }
        user = new User();
        if (byEmail) {
            user.email = name;
        } else {
            user.phone = name;
        }
        user.nickname = name;
        user.password = password;
        users.add(user);
        v.user = user;
        System.out.println("[cloud] registered " + name);
        return code(0);
    }

    private Reply resetPassword(Request r) {
        Verification v = confirmedBy(r.auth);
        if (v == null) {
            return unauthorized();
        }
        User user = findUser(v.target);
        String password = str(r.json(), "password");
        if (!"reset".equals(v.cmd) || user == null || password == null) {
            return code(FAILED);
        }
        user.password = password;
        return code(0);
    }

    private Reply logout(Request r) {
        Session session = r.auth == null ? null : sessions.get(r.auth);
        if (session == null) {
            session = session(r.auth);
        }
        if (session == null) {
            return unauthorized();
        }
        sessions.remove(session.token);
        return code(0);
    }

    private Reply queryCurrentPassword(Request r, Session s) {
        return code(s.user.password.equalsIgnoreCase(str(r.json(), "password")) ? 0 : PASSWORD_MISMATCH);
    }

    private Reply updatePassword(Request r, Session s) {
        JsonObject body = r.json();
        String newPassword = str(body, "passwordnew");
        if (newPassword == null) {
            return code(FAILED);
        }
        if (!newPassword.equalsIgnoreCase(s.user.password)) {
            if (!s.user.password.equalsIgnoreCase(str(body, "password"))) {
                return code(PASSWORD_MISMATCH);
            }
            s.user.password = newPassword;
        }
        return code(0);
    }

    private Reply updateNickname(Request r, Session s) {
        String nickname = str(r.json(), "nickname");
        if (nickname == null || nickname.isEmpty()) {
            return code(FAILED);
        }
        for (User user : users) {
            if (user != s.user && nickname.equalsIgnoreCase(user.nickname)) {
                return code(NICKNAME_EXISTS);
            }
        }
        s.user.nickname = nickname;
        return code(0);
    }

    /** cmd "bind" adds a phone, cmd "change" replaces it and hands out a new login token. */
    private Reply bindPhone(Request r, Session s) {
        JsonObject body = r.json();
        String cmd = str(body, "cmd");
        String phone = str(body, "newPhoneNum");
        if (phone == null) {
            return code(FAILED);
        }
        if (!phone.equals(s.user.phone)) {
            if (findUser(phone) != null) {
                return code(PHONE_EXISTS);
            }
            if ("change".equals(cmd) && !Objects.equals(s.user.phone, str(body, "currentPhoneNum"))) {
                return code(FAILED);
            }
            if (!isVerified(phone)) {
                return code(WRONG_CODE);
            }
            s.user.phone = phone;
        }
        return ok(obj("code", 0, "token", "change".equals(cmd) ? newSession(s.user, s.alias) : null));
    }

    /** cmd "bind" adds an e-mail and hands out a new login token, cmd "change" replaces it. */
    private Reply bindEmail(Request r, Session s) {
        JsonObject body = r.json();
        String cmd = str(body, "cmd");
        String email = str(body, "newEmail");
        if (email == null) {
            return code(FAILED);
        }
        if (!email.equalsIgnoreCase(s.user.email)) {
            if (findUser(email) != null) {
                return code(EMAIL_EXISTS);
            }
            if ("change".equals(cmd) && (s.user.email == null || !s.user.email.equalsIgnoreCase(str(body, "currentEmail")))) {
                return code(FAILED);
            }
            if (!isVerified(email)) {
                return code(WRONG_CODE);
            }
            s.user.email = email;
        }
        return ok(obj("code", 0, "token", "bind".equals(cmd) ? newSession(s.user, s.alias) : null));
    }

    private JsonObject camera(Device device, String sharecode) {
        return obj("uuid", device.uuid, "gid", device.gid, "name", device.name, "pmd", device.pmd,
                "template", device.template, "matrix", device.matrix, "sharecode", sharecode);
    }

    private Reply cameraList(Request r, Session s) {
        JsonArray own = new JsonArray();
        JsonArray shared = new JsonArray();
        for (Device device : server.devices) {
            if (device.owner == s.user) {
                own.add(camera(device, ""));
            }
        }
        for (Share share : shares.values()) {
            if (!share.removed && share.recipient == s.user) {
                shared.add(camera(share.device, share.code));
            }
        }
        return ok(obj("code", 0, "cameraown", own, "camerashare", shared));
    }

    private Device owned(Session s, String uuid) {
        Device device = server.device(uuid);
        return device != null && device.owner == s.user ? device : null;
    }

    private Reply rename(Request r, Session s) {
        JsonObject body = r.json();
        Device device = owned(s, str(body, "uuid"));
        if (device == null) {
            return code(FAILED);
        }
        device.name = str(body, "name");
        return code(0);
    }

    private Reply updateMatrix(Request r, Session s) {
        JsonObject body = r.json();
        Device device = owned(s, str(body, "uuid"));
        if (device == null) {
            return code(FAILED);
        }
        device.matrix = str(body, "matrix");
        return code(0);
    }

    /** The owner turns the camera off: those it is shared with are told it has closed. */
    private Reply shutdown(Request r, Session s) {
        Device device = owned(s, str(r.json(), "uuid"));
        if (device == null) {
            return code(FAILED);
        }
        for (Share share : activeShares(device)) {
            pushToUser(share.recipient, 8, obj("uuid", device.uuid, "nickname", s.user.nickname));
        }
        return code(0);
    }

    private Reply removeCamera(Request r, Session s) {
        Device device = server.device(r.query.get("cameraid"));
        if (device == null || (device.owner != null && device.owner != s.user)) {
            return code(FAILED);
        }
        if (device.owner == s.user) {
            device.owner = null;
            device.name = null;
            for (Share share : shares.values()) {
                if (share.device == device && !share.removed) {
                    share.removed = true;
                    if (share.recipient != null) {
                        pushToUser(share.recipient, 101014, obj("sharecode", share.code, "uuid", device.uuid));
                    }
                }
            }
        }
        return code(0);
    }

    private List<Share> activeShares(Device device) {
        List<Share> active = new ArrayList<>();
        for (Share share : shares.values()) {
            if (share.device == device && !share.removed && share.recipient != null) {
                active.add(share);
            }
        }
        return active;
    }

    private Reply applyShareCode(Request r, Session s) {
        Device device = owned(s, r.query.get("cameraid"));
        if (device == null || activeShares(device).size() >= 2) {
            return code(FAILED);
        }
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        do {
            code.setLength(0);
            for (int i = 0; i < 8; i++) {
                code.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
        } while (shares.containsKey(code.toString()));
        Share share = new Share();
        share.code = code.toString();
        share.device = device;
        shares.put(share.code, share);
        return ok(obj("code", 0, "sharecode", share.code));
    }

    private Share share(String code) {
        return code == null ? null : shares.get(code.trim().toUpperCase());
    }

    private Reply employShareCode(Request r, Session s) {
        Share share = share(r.query.get("sharecode"));
        if (share == null || share.removed) {
            return code(FAILED);
        }
        if (share.recipient == s.user) {
            return code(0);
        }
        if (share.device.owner == s.user) {
            return code(SHARE_EXISTS);
        }
        for (Share other : activeShares(share.device)) {
            if (other.recipient == s.user) {
                return code(SHARE_EXISTS);
            }
        }
        if (share.recipient != null || activeShares(share.device).size() >= 2) {
            return code(FAILED);
        }
        share.recipient = s.user;
        if (share.device.owner != null) {
            pushToUser(share.device.owner, 7, obj("sharecode", share.code, "nickname", s.user.nickname));
        }
        return code(0);
    }

    private Reply shareInfo(Request r, Session s) {
        JsonArray group = new JsonArray();
        Device device = owned(s, r.query.get("cameraid"));
        if (device == null) {
            return ok(obj("code", FAILED, "usergroup", group));
        }
        for (Share share : activeShares(device)) {
            group.add(obj("sharecode", share.code, "name", share.recipient.nickname));
        }
        return ok(obj("code", 0, "usergroup", group));
    }

    /** From the owner it revokes the shares (the recipients are told); from a recipient it leaves them. */
    private Reply removeShares(Request r, Session s) {
        int result = 0;
        for (JsonElement element : r.parse().getAsJsonArray()) {
            Share share = share(str(element.getAsJsonObject(), "sharecode"));
            boolean byOwner = share != null && share.device.owner == s.user;
            if (share == null || (!byOwner && share.recipient != s.user)) {
                result = FAILED;
            } else if (!share.removed) {
                share.removed = true;
                if (byOwner && share.recipient != null) {
                    pushToUser(share.recipient, 101014, obj("sharecode", share.code, "uuid", share.device.uuid));
                }
            }
        }
        return code(result);
    }

    /** Camera-facing: the camera presents the raw login token it was given and its uuid (or gid). */
    private Reply bindByDevice(Request r) {
        JsonObject body = r.json();
        Session session = sessions.get(str(body, "token"));
        if (session == null) {
            return unauthorized();
        }
        String uuid = str(body, "uuid");
        Device device = uuid != null ? server.device(uuid) : server.deviceByGid(str(body, "gid"));
        if (device == null) {
            server.push(session.alias, 6, obj("uuid", uuid));
            return code(6);
        }
        if (device.owner != null && device.owner != session.user) {
            server.push(session.alias, 5, obj("uuid", device.uuid));
            return code(5);
        }
        device.owner = session.user;
        server.push(session.alias, 2, obj("uuid", device.uuid, "code", 0));
        return code(0);
    }
}
