package stubserver;

/*
 * Stands in for the backend's doctor API (/ls/mysdapi/), keyed by the resident's ID number (idNum): residents'
 * signing and doctors, health news, evaluations and their scores, interventions, health-tree data, service packs and
 * their items, unread doctor messages. Its data comes from seed.json; evaluation scores and states are kept as given.
 * The three evaluation endpoints need the caller's Bearer token, the others are public.
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stubserver.StubServer.Req;
import stubserver.Store.Fail;
import stubserver.Store.User;

final class DoctorApi {

    private final Store s;

    DoctorApi(Store store) {
        this.s = store;
    }

    Object handle(String name, Req r) {
        switch (name) {
            case "mPersonalUser/mGetPersonalIndexData.htm": return index(r);
            case "mPersonalUser/mGetHealthNewsAndEducationList.htm": return news(r);
            case "mPersonalUser/mGetEvaluateListByidNum.htm": return evaluations(r.user(), r);
            case "mPersonalUser/mGetHealthInterveneInfoByIdNum.htm": return intervention(r.user(), r);
            case "mPersonalUser/mUpdateEvaluate.htm": return evaluate(r.user(), r);
            case "mPersonalUser/mGetHealthTreeData.htm": return tree(r);
            case "mPersonalUser/mGetHealthTreeUserTagData.htm": return treeDetails(r);
            case "mServicePackage/mGetSPOrderInfoListByIdNum.htm": return packs(r);
            case "mServicePackage/mGetSPOrderInfoDetailsByIdNum.htm": return packItems(r);
            case "mLyb/findLyTs.htm": return unreadMessages(r);
            default: return StubServer.NOT_FOUND;
        }
    }

    private JSONObject resident(Req r) {
        return s.resident(r.param("idNum").trim());
    }

    /** Signing state, the resident's doctors and news. */
    private Object index(Req r) {
        JSONObject resident = resident(r);
        JSONArray doctors = new JSONArray();
        JSONArray ids = resident.getJSONArray("doctorIds");
        if (ids != null) {
            for (Object id : ids) {
                JSONObject d = s.doctor(String.valueOf(id));
                JSONObject j = new JSONObject(true);
                j.put("doctorName", d.getString("name"));
                j.put("department", d.getString("department"));
                j.put("avatar", r.url(d.getString("avatar")));
                j.put("targetID", String.valueOf(id));
                doctors.add(j);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("hasSigned", resident.getString("hasSigned") == null ? "0" : resident.getString("hasSigned"));
        data.put("doctorList", doctors);
        data.put("newsList", newsFor(r, 0, Integer.MAX_VALUE));
        return data;
    }

    /** nextID is the offset into the news for this idNum (every resident's news and news aimed at it). */
    private Object news(Req r) {
        int offset = number(r.param("nextID"), 0);
        JSONArray list = newsFor(r, offset, number(r.param("limit"), 15));
        JSONObject data = new JSONObject(true);
        data.put("newsList", list);
        data.put("nextID", String.valueOf(offset + list.size()));
        return data;
    }

    private JSONArray newsFor(Req r, int offset, int limit) {
        String idNum = r.param("idNum").trim();
        List<JSONObject> news = new ArrayList<JSONObject>();
        for (JSONObject n : Store.list(s.seed, "news")) {
            JSONArray idNums = n.getJSONArray("idNums");
            if (idNums == null || idNums.isEmpty() || idNums.contains(idNum)) {
                news.add(n);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = Math.max(offset, 0); i < news.size() && list.size() < limit; i++) {
            JSONObject n = news.get(i);
            JSONObject j = new JSONObject(true);
            j.put("id", n.getString("id"));
            j.put("title", n.getString("title"));
            j.put("description", n.getString("description"));
            j.put("imagePath", r.url(n.getString("imagePath")));
            j.put("dateTime", n.getString("dateTime"));
            list.add(j);
        }
        return list;
    }

    /** The caller's own evaluations (idNum must be the caller's bound ID number). */
    private Object evaluations(User u, Req r) {
        JSONArray list = new JSONArray();
        if (!u.idNo.isEmpty() && u.idNo.equals(r.param("idNum").trim())) {
            List<JSONObject> all = Store.list(s.resident(u.idNo), "evaluations");
            int offset = number(r.param("nextID"), 0);
            int limit = number(r.param("limit"), 15);
            for (int i = Math.max(offset, 0); i < all.size() && list.size() < limit; i++) {
                JSONObject e = all.get(i);
                JSONObject d = s.doctor(Store.text(e, "doctorId"));
                JSONObject j = new JSONObject(true);
                j.put("id", e.getString("id"));
                j.put("doctorName", d.getString("name"));
                j.put("datetime", e.getString("datetime"));
                j.put("avatar", r.url(d.getString("avatar")));
                j.put("itemType", e.getString("itemType"));
                j.put("itemColor", e.getString("itemColor"));
                j.put("state", e.getString("state"));
                j.put("score", e.getString("score"));
                j.put("detailUrl", r.url(e.getString("detailUrl")));
                j.put("sourceId", e.getString("sourceId"));
                list.add(j);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        return data;
    }

    private Object intervention(User u, Req r) {
        JSONObject interventions = s.resident(u.idNo).getJSONObject("interventions");
        JSONObject i = interventions == null ? null : interventions.getJSONObject(r.param("interveneId").trim());
        if (i == null) {
            throw new Fail("未找到干预信息");
        }
        JSONArray abnormal = i.getJSONArray("abnormal");
        JSONObject data = new JSONObject(true);
        data.put("abnormaljson", JSON.toJSONString(abnormal == null ? new JSONArray() : abnormal));
        data.put("content", Store.text(i, "content"));
        return data;
    }

    /** Scores one of the caller's evaluations (0 < score <= 5), once. */
    private Object evaluate(User u, Req r) {
        JSONObject evaluation = null;
        for (JSONObject e : Store.list(s.resident(u.idNo), "evaluations")) {
            if (r.param("id").trim().equals(e.getString("id"))) {
                evaluation = e;
            }
        }
        if (evaluation == null) {
            throw new Fail("评价不存在");
        }
        if ("1".equals(evaluation.getString("state"))) {
            throw new Fail("已评价，不允许修改");
        }
        float score;
        try {
            score = Float.parseFloat(r.param("score").trim());
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (!(score > 0 && score <= 5)) {
            throw new Fail("请选择评分");
        }
        evaluation.put("score", String.valueOf(score));
        evaluation.put("state", "1");
        return "";
    }

    /** Tree items with their detail counts, and the charts; heart rate adds what the app's users posted. */
    private Object tree(Req r) {
        String idNum = r.param("idNum").trim();
        JSONObject tree = resident(r).getJSONObject("tree");
        JSONObject details = tree == null ? null : tree.getJSONObject("details");
        JSONArray items = new JSONArray();
        for (JSONObject item : Store.list(tree, "items")) {
            JSONObject j = new JSONObject(true);
            j.putAll(item);
            JSONArray list = details == null ? null : details.getJSONArray(item.getString("itemType"));
            if (list != null) {
                j.put("count", list.size());
            }
            items.add(j);
        }
        List<JSONObject> heartRate = Store.list(tree, "heartRate");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (User u : s.users.values()) {
            if (!idNum.isEmpty() && idNum.equals(u.idNo)) {
                for (long[] h : u.heartRates) {
                    JSONObject j = new JSONObject(true);
                    j.put("value", String.valueOf(h[1]));
                    j.put("createdAt", day.format(new Date(h[0])));
                    heartRate.add(j);
                }
            }
        }
        Collections.sort(heartRate, (a, b) -> Store.text(a, "createdAt").compareTo(Store.text(b, "createdAt")));
        JSONObject charts = new JSONObject(true);
        charts.put("bloodPressure", new JSONArray(new ArrayList<Object>(Store.list(tree, "bloodPressure"))));
        charts.put("heartRate", new JSONArray(new ArrayList<Object>(heartRate)));
        charts.put("bloodSugar", new JSONArray(new ArrayList<Object>(Store.list(tree, "bloodSugar"))));
        JSONObject data = new JSONObject(true);
        data.put("items", items);
        data.put("charts", charts);
        return data;
    }

    private Object treeDetails(Req r) {
        JSONObject tree = resident(r).getJSONObject("tree");
        JSONObject details = tree == null ? null : tree.getJSONObject("details");
        JSONArray list = new JSONArray();
        for (JSONObject detail : Store.list(details, r.param("itemType").trim())) {
            JSONObject j = new JSONObject(true);
            j.putAll(detail);
            j.put("url", r.url(detail.getString("url")));
            list.add(j);
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        data.put("addList", new JSONArray());
        return data;
    }

    /** The resident's service packs, with the fields of both pack lists of the app. */
    private Object packs(Req r) {
        JSONArray list = new JSONArray();
        for (JSONObject pack : Store.list(resident(r), "packs")) {
            JSONObject j = new JSONObject(true);
            j.putAll(pack);
            j.remove("items");
            list.add(j);
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        return data;
    }

    /** The items of the pack whose fwbid is packageID. */
    private Object packItems(Req r) {
        JSONArray list = new JSONArray();
        for (JSONObject pack : Store.list(resident(r), "packs")) {
            if (!r.param("packageID").trim().equals(pack.getString("fwbid"))) {
                continue;
            }
            for (JSONObject item : Store.list(pack, "items")) {
                JSONObject j = new JSONObject(true);
                j.put("dgid", pack.getString("id"));
                j.put("fwbid", pack.getString("fwbid"));
                j.put("grdabh", pack.getString("grdabh"));
                j.put("ysoid", pack.getString("ysoid"));
                j.putAll(item);
                list.add(j);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        return data;
    }

    private Object unreadMessages(Req r) {
        int unread = 0;
        for (JSONObject m : Store.list(resident(r), "messages")) {
            if (!m.getBooleanValue("read")) {
                unread++;
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("lyts", String.valueOf(unread));
        return data;
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
