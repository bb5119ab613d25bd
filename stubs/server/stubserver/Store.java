package stubserver;

/*
 * Stands in for the backend's database, in memory: users and their passwords, tokens, issued codes, family groups,
 * phone motions and wrist records, heart-rate and weight records, hospital records, uploaded files, care reminders,
 * and the seed (seed.json) for what the app never creates. Ranks and totals are computed here from stored motions.
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Store {

    /** An app-level error: HTTP 200 with statusCode 0 and this message. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** No valid Bearer token on an endpoint that needs one: HTTP 401. */
    static final class Unauthorized extends RuntimeException {
    }

    static final class User {
        long id;
        String username, salt, hash;
        String mobile = "", realName = "", sex = "", idNo = "", enterpriseName = "", photo = "", jpushId = "";
        String wristbandId = "", wristBandVersion = "W1", weighingScaleId = "", bloodPressureMonitorId = "";
        int year, month, day;
        /** Phone motions by "startTime|sportsType". */
        final Map<String, JSONObject> motions = new TreeMap<String, JSONObject>();
        /** Wrist day totals by strDate (yyyy-MM-dd). */
        final TreeMap<String, JSONObject> wrist = new TreeMap<String, JSONObject>();
        /** {time ms, bpm} */
        final List<long[]> heartRates = new ArrayList<long[]>();
        /** {time ms, kg} */
        final List<double[]> weights = new ArrayList<double[]>();

        String name() {
            return realName.isEmpty() ? username : realName;
        }
    }

    static final class Family {
        long id, owner;
        String name;
        final Set<Long> members = new LinkedHashSet<Long>();
    }

    static final class HospitalRecord {
        long id, owner;
        String hospitalName, date, medical, result;
        final List<String> images = new ArrayList<String>();
    }

    private static final long CODE_VALIDITY = 30 * 60 * 1000L;

    final JSONObject seed;
    final File seedDir;
    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final Map<Long, Family> families = new LinkedHashMap<Long, Family>();
    final Map<Long, HospitalRecord> records = new LinkedHashMap<Long, HospitalRecord>();
    /** Uploaded files by path ("upload/avatar/x.jpg"). */
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    /** Care reminders sent to family members (push is not rebuilt, so they are only kept). */
    final List<JSONObject> careMessages = new ArrayList<JSONObject>();
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    /** "m:" + mobile or "u:" + username -> {code, time ms} */
    private final Map<String, Object[]> codes = new HashMap<String, Object[]>();
    private final SecureRandom random = new SecureRandom();
    private long lastUserId, lastFamilyId, lastRecordId;

    Store(File seedFile) throws IOException {
        seed = JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        seedDir = seedFile.getAbsoluteFile().getParentFile();
        for (JSONObject j : list(seed, "users")) {
            User u = addUser(j.getString("username"), j.getString("password"), text(j, "mobile"));
            u.realName = text(j, "realName");
            u.sex = text(j, "sex");
            u.year = j.getIntValue("year");
            u.month = j.getIntValue("month");
            u.day = j.getIntValue("day");
            u.idNo = text(j, "idNo");
            u.enterpriseName = text(j, "enterpriseName");
        }
    }

    // ---- users, passwords, tokens, codes

    User addUser(String username, String password, String mobile) {
        User u = new User();
        u.id = ++lastUserId;
        u.username = username;
        u.mobile = mobile;
        setPassword(u, password);
        users.put(u.id, u);
        return u;
    }

    void setPassword(User u, String password) {
        u.salt = hex(bytes(16));
        u.hash = sha256(u.salt + password);
    }

    boolean checkPassword(User u, String password) {
        return MessageDigest.isEqual(u.hash.getBytes(StandardCharsets.US_ASCII),
                sha256(u.salt + password).getBytes(StandardCharsets.US_ASCII));
    }

    String newToken(User u) {
        String token = hex(bytes(24));
        tokens.put(token, u.id);
        return token;
    }

    User byToken(String token) {
        Long id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User byName(String username) {
        for (User u : users.values()) {
            if (u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    User byMobile(String mobile) {
        for (User u : users.values()) {
            if (!mobile.isEmpty() && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** Issues a six-digit code under key and logs it in place of the text message to sentTo. */
    String issueCode(String key, String sentTo) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(key, new Object[]{code, System.currentTimeMillis()});
        System.out.println("[stub-server] 验证码 " + code + " (" + key + ") 发送至 " + sentTo);
        return code;
    }

    /** Whether a code was issued under key within the last 30 minutes. */
    boolean hasCode(String key) {
        Object[] issued = codes.get(key);
        return issued != null && System.currentTimeMillis() - (Long) issued[1] < CODE_VALIDITY;
    }

    void useCode(String key) {
        codes.remove(key);
    }

    /** The enterprise name of a seed card, or a Fail for a wrong card number or password. */
    String enterprise(String cardNo, String cardPassword) {
        for (JSONObject card : list(seed, "enterpriseCards")) {
            if (cardNo.equals(card.getString("cardNo")) && cardPassword.equals(card.getString("cardPassword"))) {
                return card.getString("enterpriseName");
            }
        }
        throw new Fail("卡号或密码错误");
    }

    // ---- families

    boolean shareFamily(User a, User b) {
        for (Family f : families.values()) {
            if (f.members.contains(a.id) && f.members.contains(b.id)) {
                return true;
            }
        }
        return false;
    }

    /** The user whose data the caller may see: the caller or a member of one of the caller's family groups. */
    User visible(User caller, String userId) {
        User u = users.get(parseId(userId));
        if (u == null || (u != caller && !shareFamily(caller, u))) {
            throw new Fail("无权查看该用户的数据");
        }
        return u;
    }

    Family family(String id) {
        Family f = families.get(parseId(id));
        if (f == null) {
            throw new Fail("家庭组不存在");
        }
        return f;
    }

    Family addFamily(String name, User owner) {
        Family f = new Family();
        f.id = ++lastFamilyId;
        f.name = name;
        f.owner = owner.id;
        f.members.add(owner.id);
        families.put(f.id, f);
        return f;
    }

    HospitalRecord addRecord(User owner) {
        HospitalRecord r = new HospitalRecord();
        r.id = ++lastRecordId;
        r.owner = owner.id;
        records.put(r.id, r);
        return r;
    }

    // ---- motions, totals and ranks

    /** {distance km, calories, steps, overspeed 0|1} of u's motions on the days from..to (null = open) from
     *  source "手环" (wrist records), "手机" (phone motions) or anything else (both). */
    double[] totals(User u, LocalDate from, LocalDate to, String source) {
        double[] t = new double[4];
        if (!"手环".equals(source)) {
            for (JSONObject m : u.motions.values()) {
                long start = m.getLongValue("startTime");
                if (within(day(start), from, to)) {
                    t[0] += m.getDoubleValue("distance");
                    t[1] += m.getDoubleValue("calories");
                    t[2] += m.getIntValue("step");
                    if (overspeed(m.getString("sportsType"), m.getDoubleValue("distance"), start,
                            m.getLongValue("endTime"))) {
                        t[3] = 1;
                    }
                }
            }
        }
        if (!"手机".equals(source)) {
            for (JSONObject w : u.wrist.values()) {
                if (within(LocalDate.parse(w.getString("strDate")), from, to)) {
                    t[0] += w.getDoubleValue("distance");
                    t[1] += w.getDoubleValue("calories");
                    t[2] += w.getIntValue("step");
                }
            }
        }
        return t;
    }

    /** The app's own speed limits, km per minute of the motion's duration. */
    private static boolean overspeed(String type, double distance, long start, long end) {
        double minutes = (int) ((end - start) / 600.0) / 100.0;
        double limit = "Ride".equals(type) ? 0.75 : "Run".equals(type) ? 0.25 : "Walk".equals(type) ? 0.13333333333333333 : -1;
        return limit > 0 && distance / minutes >= limit;
    }

    /** Users among the given ones with a distance in the window, farthest first (ties by id): {User, totals}. */
    List<Object[]> ranking(Collection<User> among, LocalDate from, LocalDate to, String source) {
        List<Object[]> ranking = new ArrayList<Object[]>();
        for (User u : among) {
            double[] t = totals(u, from, to, source);
            if (t[0] > 0) {
                ranking.add(new Object[]{u, t});
            }
        }
        ranking.sort((a, b) -> {
            int byDistance = Double.compare(((double[]) b[1])[0], ((double[]) a[1])[0]);
            return byDistance != 0 ? byDistance : Long.compare(((User) a[0]).id, ((User) b[0]).id);
        });
        return ranking;
    }

    /** 1-based place of u, 0 when not ranked. */
    static int rankOf(List<Object[]> ranking, User u) {
        for (int i = 0; i < ranking.size(); i++) {
            if (ranking.get(i)[0] == u) {
                return i + 1;
            }
        }
        return 0;
    }

    // ---- seed

    /** The seed's resident with this ID number, or an empty one. */
    JSONObject resident(String idNum) {
        JSONObject residents = seed.getJSONObject("residents");
        JSONObject r = residents == null || idNum.isEmpty() ? null : residents.getJSONObject(idNum);
        return r == null ? new JSONObject() : r;
    }

    JSONObject doctor(String id) {
        for (JSONObject d : list(seed, "doctors")) {
            if (id.equals(d.getString("id"))) {
                return d;
            }
        }
        return new JSONObject();
    }

    /** The objects of an array member, none when absent. */
    static List<JSONObject> list(JSONObject parent, String key) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray array = parent == null ? null : parent.getJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                out.add(array.getJSONObject(i));
            }
        }
        return out;
    }

    static String text(JSONObject j, String key) {
        String value = j.getString(key);
        return value == null ? "" : value;
    }

    // ---- small helpers

    static LocalDate day(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static long startOfDay(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static boolean within(LocalDate day, LocalDate from, LocalDate to) {
        return (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to));
    }

    static long parseId(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数错误");
        }
    }

    String newFileName() {
        return hex(bytes(12));
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
