package stubserver;

/*
 * Stands in for the backend's personal API (/mobileapi/): accounts and codes, profile, ID number, mobile, employee
 * card, devices and wristband, family groups and care reminders, motions and wrist records with their ranks (all
 * users, or a friend circle's members) and shares, heart rate and weight, the home page, the health news by category,
 * the health summary and records, hospital records and their images, and the update check. Each endpoint answers the
 * fields its caller in the app reads.
 */

import cn.syritra.util.CharacterParser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer.Req;
import stubserver.Store.Family;
import stubserver.Store.Fail;
import stubserver.Store.HospitalRecord;
import stubserver.Store.User;

final class PersonalApi {

    private final Store s;

    PersonalApi(Store store) {
        this.s = store;
    }

    Object handle(String name, Req r) {
        switch (name) {
            case "login/v1.do": return login(r);
            case "register.do": return register(r);
            case "sendMobileAuthCode.do": return s.issueCode("m:" + mobile(r.param("mobile")), r.param("mobile"));
            case "sendAuthCodeByUsername.do": return sendCodeByUsername(r);
            case "login/resetPassword.do": return resetPassword(r);
            case "version/latest.do": return version();
            case "heathyNews/get.do": return healthyNews(1, r);
            case "activities/get.do": return healthyNews(2, r);
            default: break;
        }
        User u = r.user();
        switch (name) {
            case "user/v2/fetchUserInfo.do": return userInfo(u, r);
            case "user/upUserInfo.do": return updateUserInfo(u, r);
            case "user/uploadAvatar.do": return uploadAvatar(u, r);
            case "user/idNo.do": return bindIdNo(u, r);
            case "user/modifyMobile.do": return modifyMobile(u, r);
            case "user/bindCardNo.do": return u.enterpriseName = s.enterprise(r.param("cardNo"), r.param("cardPassword"));
            case "device/bind.do": return bindDevice(u, r.param("deviceName"), r.param("deviceId").trim());
            case "user/v1/upWristbandId.do": return bindWristband(u, r);
            case "push/syncId.do": u.jpushId = r.param("jpushId"); return "";
            case "family/list.do": return familyGroups(u);
            case "family/create.do": return createFamily(u, r);
            case "family/update.do": return renameFamily(u, r);
            case "family/quit.do": return quitFamily(u, r);
            case "family/familyPersons.do": return familyPersons(u, member(u, s.family(r.param("id"))), r);
            case "family/invitePerson.do": return invite(u, r);
            case "family/listFamilyPersons.do": return allFamilyPersons(u, r);
            case "push/toFamilyUser.do": return remindFamilyUser(u, r);
            case "motion/newSyncMotion.do": return syncMotions(u, r);
            case "motion/syncWristbandMotion.do": return syncWristband(u, r);
            case "HeartRate/save.do": return saveHeartRate(u, r);
            case "weight/save.do": return saveWeight(u, r);
            case "rank/list.do": return ranks(u, r, s.users.values());
            case "group/rank.do": return ranks(u, r, circle(r.param("groupId")));
            case "motion/newMotionShare.do": return share(u, r);
            case "jkjn/getIndex.do": return index(u, r);
            case "heathyManage/infoWithUserId.do": return healthSummary(s.visible(u, r.param("userId")));
            case "personArchives/listHealthyRecordWithUserId.do": return healthRecords(s.visible(u, r.param("userId")));
            case "personArchives/hospitalRecordItem.do": return hospitalRecord(u, r);
            case "personArchives/addHospitalRecord.do": return saveHospitalRecord(u, null, r);
            case "personArchives/updateHospitalRecord.do": return saveHospitalRecord(u, ownRecord(u, r), r);
            case "personArchives/uploadImg.do": return uploadRecordImages(ownRecord(u, r), r);
            case "personArchives/deleteHospitalRecord.do": return deleteHospitalRecord(ownRecord(u, r));
            default: return StubServer.NOT_FOUND;
        }
    }

    // ---- accounts

    private Object login(Req r) {
        User u = s.byName(r.param("username"));
        if (u == null || !s.checkPassword(u, r.param("password"))) {
            throw new Fail("用户名或密码错误");
        }
        JSONObject data = new JSONObject(true);
        data.put("token", s.newToken(u));
        data.put("userInfo", userInfo(u, r));
        data.put("motionInfo", motionInfo(u));
        return data;
    }

    private Object register(Req r) {
        String username = r.param("username").trim();
        String password = r.param("password");
        String mobile = mobile(r.param("mobile"));
        if (!username.matches("[a-zA-Z0-9@.]{5,20}")) {
            throw new Fail("用户名应为 5~20 位字母、数字、@ 或 .");
        }
        if (s.byName(username) != null) {
            throw new Fail("用户名已存在");
        }
        checkPassword(password);
        if (s.byMobile(mobile) != null) {
            throw new Fail("该手机号已注册");
        }
        if (!s.hasCode("m:" + mobile)) {
            throw new Fail("请先获取验证码");
        }
        String cardNo = r.param("cardNo").trim();
        String enterprise = cardNo.isEmpty() ? "" : s.enterprise(cardNo, r.param("cardPassword"));
        s.useCode("m:" + mobile);
        User u = s.addUser(username, password, mobile);
        u.enterpriseName = enterprise;
        return s.newToken(u);
    }

    private Object sendCodeByUsername(Req r) {
        User u = s.byName(r.param("username").trim());
        if (u == null) {
            throw new Fail("用户不存在");
        }
        return s.issueCode("u:" + u.username, u.mobile.isEmpty() ? u.username : u.mobile);
    }

    private Object resetPassword(Req r) {
        User u = s.byName(r.param("username").trim());
        if (u == null) {
            throw new Fail("用户不存在");
        }
        checkPassword(r.param("newPassword"));
        if (!s.hasCode("u:" + u.username)) {
            throw new Fail("请先获取验证码");
        }
        s.useCode("u:" + u.username);
        s.setPassword(u, r.param("newPassword"));
        return "";
    }

    private Object version() {
        JSONObject version = s.seed.getJSONObject("version");
        if (version == null) {
            throw new Fail("暂无版本信息");
        }
        return version;
    }

    /** The seed's news of one category (1 health news, 2 events), the slice [start, start+limit). */
    private Object healthyNews(int category, Req r) {
        int start = Math.max(0, (int) number(r.param("start"), 0));
        int limit = Math.max(0, (int) number(r.param("limit"), 15));
        JSONArray list = new JSONArray();
        int index = 0;
        for (JSONObject n : Store.list(s.seed, "healthyNews")) {
            if (n.getIntValue("category") == category && index++ >= start && list.size() < limit) {
                list.add(n);
            }
        }
        return list;
    }

    private static void checkPassword(String password) {
        if (password.length() < 5 || password.length() > 20) {
            throw new Fail("密码长度应为 5~20 位");
        }
    }

    private static String mobile(String mobile) {
        if (!mobile.trim().matches("\\d{11}")) {
            throw new Fail("请输入合法的手机号");
        }
        return mobile.trim();
    }

    // ---- profile

    private JSONObject userInfo(User u, Req r) {
        JSONObject j = new JSONObject(true);
        j.put("id", u.id);
        j.put("username", u.username);
        j.put("realName", u.realName);
        j.put("sex", u.sex);
        j.put("mobile", u.mobile);
        j.put("year", u.year);
        j.put("month", u.month);
        j.put("day", u.day);
        j.put("idNo", u.idNo);
        j.put("enterpriseName", u.enterpriseName);
        j.put("wristbandId", u.wristbandId);
        j.put("wristBandVersion", u.wristBandVersion);
        j.put("weighingScaleId", u.weighingScaleId);
        j.put("bloodPressureMonitorId", u.bloodPressureMonitorId);
        j.put("photoPath", u.photo.isEmpty() ? "" : r.url("upload/avatar/" + u.photo));
        return j;
    }

    /** Only the name, sex and birthday change here. */
    private Object updateUserInfo(User u, Req r) {
        JSONObject j;
        try {
            j = JSON.parseObject(r.param("userJson"));
        } catch (JSONException e) {
            j = null;
        }
        if (j == null) {
            throw new Fail("资料格式错误");
        }
        if (j.containsKey("realName")) {
            u.realName = Store.text(j, "realName").trim();
        }
        if (j.containsKey("sex")) {
            u.sex = Store.text(j, "sex");
        }
        if (j.containsKey("year")) {
            u.year = j.getIntValue("year");
            u.month = j.getIntValue("month");
            u.day = j.getIntValue("day");
        }
        return "";
    }

    private Object uploadAvatar(User u, Req r) {
        byte[] image = r.files.get("avatar");
        if (image == null || image.length == 0) {
            throw new Fail("请选择头像");
        }
        String file = s.newFileName() + ".jpg";
        s.uploads.put("upload/avatar/" + file, image);
        u.photo = file;
        return file;
    }

    private Object bindIdNo(User u, Req r) {
        String idNo = r.param("idNo").trim().toUpperCase(Locale.ROOT);
        if (!idNo.matches("\\d{17}[\\dX]")) {
            throw new Fail("请输入正确的身份证号");
        }
        for (User other : s.users.values()) {
            if (other != u && idNo.equals(other.idNo)) {
                throw new Fail("该身份证号已被绑定");
            }
        }
        u.idNo = idNo;
        r.message = idNo;
        return "";
    }

    private Object modifyMobile(User u, Req r) {
        String mobile = mobile(r.param("newMobile"));
        User holder = s.byMobile(mobile);
        if (holder != null) {
            throw new Fail(holder == u ? "新手机号与原手机号相同" : "该手机号已被使用");
        }
        if (!s.hasCode("m:" + mobile)) {
            throw new Fail("请先获取验证码");
        }
        s.useCode("m:" + mobile);
        u.mobile = mobile;
        r.message = "手机号修改成功";
        return "";
    }

    /** deviceName is the app's DeviceName: 血压计, 体重计 or 手环. */
    private Object bindDevice(User u, String deviceName, String deviceId) {
        if (deviceId.isEmpty()) {
            throw new Fail("设备号不能为空");
        }
        if (!deviceName.equals("血压计") && !deviceName.equals("体重计") && !deviceName.equals("手环")) {
            throw new Fail("不支持的设备");
        }
        for (User other : s.users.values()) {
            if (other != u && deviceId.equalsIgnoreCase(device(other, deviceName))) {
                throw new Fail("该设备已被其他用户绑定");
            }
        }
        if (deviceName.equals("血压计")) {
            u.bloodPressureMonitorId = deviceId;
        } else if (deviceName.equals("体重计")) {
            u.weighingScaleId = deviceId;
        } else {
            u.wristbandId = deviceId;
        }
        return "";
    }

    private static String device(User u, String deviceName) {
        return deviceName.equals("血压计") ? u.bloodPressureMonitorId
                : deviceName.equals("体重计") ? u.weighingScaleId : u.wristbandId;
    }

    private Object bindWristband(User u, Req r) {
        String version = r.param("wristbandVersion");
        if (!version.equals("W1") && !version.equals("W2")) {
            throw new Fail("不支持的手环版本");
        }
        bindDevice(u, "手环", r.param("wristbandId").trim());
        u.wristBandVersion = version;
        return "";
    }

    // ---- family groups

    private JSONObject group(Family f, User u) {
        JSONObject j = new JSONObject(true);
        j.put("id", f.id);
        j.put("groupName", f.name);
        j.put("isOwn", f.owner == u.id);
        return j;
    }

    private Object familyGroups(User u) {
        JSONArray list = new JSONArray();
        for (Family f : s.families.values()) {
            if (f.members.contains(u.id)) {
                list.add(group(f, u));
            }
        }
        return list;
    }

    private Object createFamily(User u, Req r) {
        String name = r.param("familyName").trim();
        if (name.isEmpty()) {
            throw new Fail("家庭组名称不能为空");
        }
        return group(s.addFamily(name, u), u);
    }

    private Object renameFamily(User u, Req r) {
        Family f = s.family(r.param("id"));
        if (f.owner != u.id) {
            throw new Fail("只有创建者可以修改家庭组名称");
        }
        String name = r.param("name").trim();
        if (name.isEmpty()) {
            throw new Fail("家庭组名称不能为空");
        }
        f.name = name;
        return "";
    }

    /** The owner deletes the group, a member leaves it. */
    private Object quitFamily(User u, Req r) {
        Family f = member(u, s.family(r.param("id")));
        if (f.owner == u.id) {
            s.families.remove(f.id);
        } else {
            f.members.remove(u.id);
        }
        return "";
    }

    private static Family member(User u, Family f) {
        if (!f.members.contains(u.id)) {
            throw new Fail("您不在该家庭组中");
        }
        return f;
    }

    /** The group's members other than the caller. */
    private Object familyPersons(User u, Family f, Req r) {
        JSONArray list = new JSONArray();
        for (Long id : f.members) {
            User m = s.users.get(id);
            if (m != null && m != u) {
                JSONObject j = new JSONObject(true);
                j.put("id", m.id);
                j.put("name", m.name());
                j.put("sex", m.sex);
                j.put("mobile", m.mobile);
                j.put("photoPath", m.photo);
                j.put("sortLetters", CharacterParser.getInstance().getSortLetter(m.name()));
                list.add(j);
            }
        }
        return list;
    }

    /** The invitee is found by user name or mobile and joins the group. */
    private Object invite(User u, Req r) {
        Family f = member(u, s.family(r.param("familyId")));
        String who = r.param("username").trim();
        User invitee = s.byName(who);
        if (invitee == null) {
            invitee = s.byMobile(who);
        }
        if (invitee == null) {
            throw new Fail("该用户不存在");
        }
        if (invitee == u) {
            throw new Fail("不能邀请自己");
        }
        if (!f.members.add(invitee.id)) {
            throw new Fail("该用户已在家庭组中");
        }
        return familyPersons(u, f, r);
    }

    /** Everyone sharing a group with the caller, once each. */
    private Object allFamilyPersons(User u, Req r) {
        Map<Long, JSONObject> persons = new LinkedHashMap<Long, JSONObject>();
        for (Family f : s.families.values()) {
            if (!f.members.contains(u.id)) {
                continue;
            }
            for (Long id : f.members) {
                User m = s.users.get(id);
                if (m != null && m != u && !persons.containsKey(id)) {
                    JSONObject j = new JSONObject(true);
                    j.put("id", m.id);
                    j.put("name", m.name());
                    j.put("groupName", f.name);
                    j.put("photoPath", m.photo.isEmpty() ? "" : r.url("upload/avatar/" + m.photo));
                    j.put("mobile", m.mobile);
                    j.put("sortLetters", CharacterParser.getInstance().getSortLetter(m.name()));
                    persons.put(id, j);
                }
            }
        }
        return new JSONArray(new ArrayList<Object>(persons.values()));
    }

    private Object remindFamilyUser(User u, Req r) {
        User target = s.users.get(Store.parseId(r.param("familyUserId")));
        if (target == null || target == u || !s.shareFamily(u, target)) {
            throw new Fail("该用户不是您的家人");
        }
        String content = r.param("content").trim();
        if (content.isEmpty()) {
            throw new Fail("提醒内容不能为空");
        }
        JSONObject message = new JSONObject(true);
        message.put("fromUserId", u.id);
        message.put("toUserId", target.id);
        message.put("title", r.param("title"));
        message.put("content", content);
        message.put("time", System.currentTimeMillis());
        s.careMessages.add(message);
        System.out.println("[stub-server] 关怀提醒 " + u.username + " -> " + target.username + ": " + content);
        return "";
    }

    // ---- motions and measurements

    /** Phone motions, de-duplicated on (sportsType, startTime). */
    private Object syncMotions(User u, Req r) {
        List<JSONObject> motions = new ArrayList<JSONObject>();
        for (Object o : array(r.param("motionJson"))) {
            JSONObject m = (JSONObject) o;
            String type = sportsType(m.getString("sportsType"));
            long start = m.getLongValue("startTime");
            long end = m.getLongValue("endTime");
            if (type == null || start <= 0 || end < start || m.getDoubleValue("distance") < 0) {
                throw new Fail("运动数据格式错误");
            }
            JSONObject j = new JSONObject(true);
            j.put("sportsType", type);
            j.put("startTime", start);
            j.put("endTime", end);
            j.put("distance", m.getDoubleValue("distance"));
            j.put("calories", m.getDoubleValue("calories"));
            j.put("step", m.getIntValue("step"));
            j.put("totalTime", m.getLongValue("totalTime"));
            j.put("isUpLoad", 1);
            motions.add(j);
        }
        for (JSONObject m : motions) {
            u.motions.put(m.getLongValue("startTime") + "|" + m.getString("sportsType"), m);
        }
        return "";
    }

    /** The app's SportsType name (or ordinal) of a phone motion. */
    private static String sportsType(String type) {
        String[] names = {"Walk", "Run", "Ride", "Wrist", "Skiing", "Skating"};
        for (int i = 0; i < names.length; i++) {
            if (i != 3 && (names[i].equals(type) || String.valueOf(i).equals(type))) {
                return names[i];
            }
        }
        return null;
    }

    /** Wrist day totals: one record per day, replaced by a newer upload. */
    private Object syncWristband(User u, Req r) {
        List<JSONObject> days = new ArrayList<JSONObject>();
        for (Object o : array(r.param("json"))) {
            JSONObject w = (JSONObject) o;
            String date = w.getString("strDate");
            try {
                LocalDate.parse(date == null ? "" : date);
            } catch (DateTimeParseException e) {
                throw new Fail("手环数据格式错误");
            }
            JSONObject j = new JSONObject(true);
            j.put("strDate", date);
            j.put("distance", w.getDoubleValue("distance"));
            j.put("calories", w.getIntValue("calories"));
            j.put("step", w.getIntValue("step"));
            j.put("activetime", w.getIntValue("activetime"));
            days.add(j);
        }
        for (JSONObject day : days) {
            u.wrist.put(day.getString("strDate"), day);
        }
        JSONObject data = new JSONObject();
        data.put("planJson", "[]");
        return data;
    }

    private static JSONArray array(String json) {
        try {
            JSONArray array = JSON.parseArray(json);
            if (array != null) {
                for (Object o : array) {
                    if (!(o instanceof JSONObject)) {
                        throw new Fail("运动数据格式错误");
                    }
                }
                return array;
            }
        } catch (JSONException e) {
            // reported below
        }
        throw new Fail("运动数据格式错误");
    }

    /** Everything stored, as the app's Motion list (wrist days with sportsType Wrist), for the history after login. */
    private static JSONArray motionInfo(User u) {
        List<JSONObject> all = new ArrayList<JSONObject>(u.motions.values());
        for (JSONObject w : u.wrist.values()) {
            long start = Store.startOfDay(LocalDate.parse(w.getString("strDate")));
            long active = w.getLongValue("activetime") * 60000L;
            JSONObject m = new JSONObject(true);
            m.put("sportsType", "Wrist");
            m.put("startTime", start);
            m.put("endTime", start + active);
            m.put("distance", w.getDoubleValue("distance"));
            m.put("calories", w.getDoubleValue("calories"));
            m.put("step", w.getIntValue("step"));
            m.put("totalTime", active);
            m.put("isUpLoad", 1);
            all.add(m);
        }
        Collections.sort(all, (a, b) -> Long.compare(a.getLongValue("startTime"), b.getLongValue("startTime")));
        return new JSONArray(new ArrayList<Object>(all));
    }

    private Object saveHeartRate(User u, Req r) {
        int value;
        try {
            value = Integer.parseInt(r.param("value").trim());
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value <= 0 || value > 300) {
            throw new Fail("心率数据错误");
        }
        u.heartRates.add(new long[]{System.currentTimeMillis(), value});
        return "";
    }

    private Object saveWeight(User u, Req r) {
        double weight;
        try {
            weight = Double.parseDouble(r.param("weight").trim());
        } catch (NumberFormatException e) {
            weight = 0;
        }
        if (!(weight > 0 && weight < 500)) {
            throw new Fail("体重数据错误");
        }
        u.weights.add(new double[]{System.currentTimeMillis(), weight});
        r.message = "体重上传成功";
        return "";
    }

    /** Among the given users; days: yesterday, one (today), seven (the last 7 days) or all; source: 手环, 手机 or
     *  absent (both). */
    private Object ranks(User u, Req r, Collection<User> among) {
        LocalDate today = LocalDate.now();
        LocalDate from, to;
        switch (r.param("days")) {
            case "yesterday": from = to = today.minusDays(1); break;
            case "one": from = to = today; break;
            case "seven": from = today.minusDays(6); to = today; break;
            case "all": from = to = null; break;
            default: throw new Fail("参数错误");
        }
        int start = Math.max(0, (int) number(r.param("start"), 0));
        int limit = Math.max(0, (int) number(r.param("limit"), 15));
        List<Object[]> ranking = s.ranking(among, from, to, r.param("source"));
        JSONArray list = new JSONArray();
        for (int i = start; i < ranking.size() && i < start + limit; i++) {
            User m = (User) ranking.get(i)[0];
            double[] t = (double[]) ranking.get(i)[1];
            JSONObject j = new JSONObject(true);
            j.put("num", String.valueOf(i + 1));
            j.put("name", m.name());
            j.put("image", m.photo.isEmpty() ? "" : "upload/avatar/" + m.photo);
            j.put("distance", km(t[0]));
            j.put("overspeed", t[3] > 0);
            list.add(j);
        }
        JSONObject data = new JSONObject(true);
        data.put("rankNum", Store.rankOf(ranking, u));
        data.put("rankList", list);
        return data;
    }

    /** The members of the seed's friend circle with this id. */
    private List<User> circle(String id) {
        for (JSONObject c : Store.list(s.seed, "circles")) {
            if (c.getLongValue("id") == Store.parseId(id)) {
                List<User> members = new ArrayList<User>();
                for (Object name : c.getJSONArray("members")) {
                    members.add(s.byName(String.valueOf(name)));
                }
                return members;
            }
        }
        throw new Fail("圈子不存在");
    }

    /** The caller's totals on one day, for the share text and link. */
    private Object share(User u, Req r) {
        LocalDate day;
        try {
            day = LocalDate.parse(r.param("date").trim());
        } catch (DateTimeParseException e) {
            throw new Fail("日期格式错误");
        }
        double[] t = s.totals(u, day, day, "");
        int rank = Store.rankOf(s.ranking(s.users.values(), day, day, ""), u);
        JSONObject data = new JSONObject(true);
        data.put("distance", t[0] > 0 ? km(t[0]) : "0");
        data.put("rankAll", rank > 0 ? rank : -1);
        data.put("calories", String.valueOf(Math.round(t[1])));
        data.put("step", String.valueOf((long) t[2]));
        return data;
    }

    // ---- home page, health summary and records

    private Object index(User u, Req r) {
        JSONArray banners = new JSONArray();
        JSONArray seedBanners = s.seed.getJSONArray("banners");
        if (seedBanners != null) {
            for (Object banner : seedBanners) {
                banners.add(r.url(String.valueOf(banner)));
            }
        }
        LocalDate today = LocalDate.now();
        double[] t = s.totals(u, today, today, "");
        JSONArray records = new JSONArray();
        double[] weight = latest(u.weights);
        if (weight != null) {
            records.add(healthRecord("体重", number(weight[1]), "kg", (long) weight[0], "weight", u));
        }
        long[] heartRate = u.heartRates.isEmpty() ? null : u.heartRates.get(u.heartRates.size() - 1);
        if (heartRate != null) {
            records.add(healthRecord("心率", String.valueOf(heartRate[1]), "次/分", heartRate[0], "heartrate", u));
        }
        records.add(healthRecord("步数", String.valueOf((long) t[2]), "步", System.currentTimeMillis(), "motion", u));

        List<User> colleagues = new ArrayList<User>();
        for (User other : s.users.values()) {
            if (!u.enterpriseName.isEmpty() && u.enterpriseName.equals(other.enterpriseName)) {
                colleagues.add(other);
            }
        }
        int publicRank = Store.rankOf(s.ranking(s.users.values(), today, today, ""), u);
        int innerRank = Store.rankOf(s.ranking(colleagues, today, today, ""), u);
        JSONObject motion = new JSONObject(true);
        motion.put("calorie", String.valueOf(Math.round(t[1])));
        motion.put("distance", km(t[0]));
        motion.put("publicRank", String.valueOf(publicRank > 0 ? publicRank : -1));
        motion.put("innerRank", String.valueOf(innerRank > 0 ? innerRank : -1));

        JSONObject data = new JSONObject(true);
        data.put("bannerList", banners);
        data.put("healthRecords", records);
        data.put("motionData", motion);
        return data;
    }

    private static JSONObject healthRecord(String title, String value, String unit, long time, String page, User u) {
        JSONObject j = new JSONObject(true);
        j.put("title", title);
        j.put("value", value);
        j.put("unit", unit);
        j.put("date", String.valueOf(time));
        j.put("url", "heathyManage/" + page + ".do?userId=" + u.id);
        return j;
    }

    /** Latest motion day, weight, heart rate; blood pressure and sugar from the doctor side's measurements. */
    private Object healthSummary(User u) {
        LocalDate lastDay = u.wrist.isEmpty() ? null : LocalDate.parse(u.wrist.lastKey());
        for (JSONObject m : u.motions.values()) {
            LocalDate day = Store.day(m.getLongValue("startTime"));
            lastDay = lastDay == null || day.isAfter(lastDay) ? day : lastDay;
        }
        JSONObject distance = new JSONObject(true);
        if (lastDay != null) {
            distance.put("inputDate", String.valueOf(Store.startOfDay(lastDay)));
            distance.put("distance", km(s.totals(u, lastDay, lastDay, "")[0]));
        }
        JSONObject weight = new JSONObject(true);
        double[] w = latest(u.weights);
        if (w != null) {
            weight.put("inputDate", String.valueOf((long) w[0]));
            weight.put("weight", number(w[1]));
        }
        JSONObject tree = s.resident(u.idNo).getJSONObject("tree");
        JSONObject bloodPressure = new JSONObject(true);
        JSONObject bp = latestByDate(Store.list(tree, "bloodPressure"));
        if (bp != null) {
            String[] values = Store.text(bp, "value").split("/");
            bloodPressure.put("inputDate", dayMillis(bp.getString("createdAt")));
            bloodPressure.put("sbp", values[0].trim());
            bloodPressure.put("dbp", values.length > 1 ? values[1].trim() : null);
        }
        JSONObject bloodSugar = new JSONObject(true);
        JSONObject sugar = latestByDate(Store.list(tree, "bloodSugar"));
        if (sugar != null) {
            bloodSugar.put("inputDate", dayMillis(sugar.getString("createdAt")));
            bloodSugar.put("value", sugar.getString("value"));
        }
        JSONObject heartRate = new JSONObject(true);
        if (!u.heartRates.isEmpty()) {
            long[] h = u.heartRates.get(u.heartRates.size() - 1);
            heartRate.put("inputDate", String.valueOf(h[0]));
            heartRate.put("value", String.valueOf(h[1]));
        }
        JSONObject data = new JSONObject(true);
        data.put("distance", distance);
        data.put("weight", weight);
        data.put("bloodPressure", bloodPressure);
        data.put("bloodSugar", bloodSugar);
        data.put("heartRate", heartRate);
        return data;
    }

    /** Hospital records and health-kiosk records, newest first. */
    private Object healthRecords(User u) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (HospitalRecord h : s.records.values()) {
            if (h.owner == u.id) {
                JSONObject j = new JSONObject(true);
                j.put("id", h.id);
                j.put("title", h.hospitalName);
                j.put("date", h.date);
                j.put("recordType", "就医记录");
                list.add(j);
            }
        }
        for (JSONObject k : Store.list(s.resident(u.idNo), "kioskRecords")) {
            JSONObject j = new JSONObject(true);
            j.put("id", k.getLongValue("id"));
            j.put("title", k.getString("title"));
            j.put("date", k.getString("date"));
            j.put("recordType", k.getString("recordType"));
            list.add(j);
        }
        Collections.sort(list, (a, b) -> Store.text(b, "date").compareTo(Store.text(a, "date")));
        return new JSONArray(new ArrayList<Object>(list));
    }

    // ---- hospital records

    /** The caller's record, or a family member's, to look at. */
    private Object hospitalRecord(User u, Req r) {
        HospitalRecord h = s.records.get(Store.parseId(r.param("recordId")));
        User owner = h == null ? null : s.users.get(h.owner);
        if (owner == null || (owner != u && !s.shareFamily(u, owner))) {
            throw new Fail("记录不存在");
        }
        JSONObject j = new JSONObject(true);
        j.put("id", h.id);
        j.put("hospitalName", h.hospitalName);
        j.put("date", h.date);
        j.put("medical", h.medical);
        j.put("result", h.result);
        j.put("images", new JSONArray(new ArrayList<Object>(h.images)));
        return j;
    }

    private HospitalRecord ownRecord(User u, Req r) {
        HospitalRecord h = s.records.get(Store.parseId(r.param("recordId")));
        if (h == null || h.owner != u.id) {
            throw new Fail("记录不存在");
        }
        return h;
    }

    /** Creates a record (h null) or changes one of the caller's. */
    private Object saveHospitalRecord(User u, HospitalRecord h, Req r) {
        String hospital = r.param("hospitalName").trim();
        String date = r.param("date").trim();
        if (hospital.isEmpty() || date.isEmpty()) {
            throw new Fail(hospital.isEmpty() ? "请输入医院名称" : "请选择就诊日期");
        }
        h = h == null ? s.addRecord(u) : h;
        h.hospitalName = hospital;
        h.date = date;
        h.medical = r.param("medical");
        h.result = r.param("result");
        return h.id;
    }

    private Object uploadRecordImages(HospitalRecord h, Req r) {
        if (r.files.isEmpty()) {
            throw new Fail("请选择图片");
        }
        for (byte[] image : r.files.values()) {
            String path = "upload/record/" + s.newFileName() + ".jpg";
            s.uploads.put(path, image);
            h.images.add(path);
        }
        return new JSONArray(new ArrayList<Object>(h.images));
    }

    private Object deleteHospitalRecord(HospitalRecord h) {
        s.records.remove(h.id);
        for (String image : h.images) {
            s.uploads.remove(image);
        }
        return "";
    }

    // ---- helpers

    private static double[] latest(List<double[]> values) {
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    private static JSONObject latestByDate(List<JSONObject> measurements) {
        JSONObject latest = null;
        for (JSONObject m : measurements) {
            if (latest == null || Store.text(m, "createdAt").compareTo(Store.text(latest, "createdAt")) >= 0) {
                latest = m;
            }
        }
        return latest;
    }

    private static String dayMillis(String date) {
        try {
            return String.valueOf(Store.startOfDay(LocalDate.parse(date.substring(0, 10))));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String km(double distance) {
        return String.format(Locale.ROOT, "%.2f", distance);
    }

    private static String number(double value) {
        return java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static long number(String value, long fallback) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
