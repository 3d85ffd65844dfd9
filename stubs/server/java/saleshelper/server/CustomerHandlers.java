// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The customer book (CRM) of a signed-in user: table "customers" (custid, userid, custname, sex,
 * birthday "yyyy-M-d", salary, memo, vip "Y"/"N", idcardnum, mobilelist [{mobile}], taglist
 * [{tag}], spicurllist [{picurl, spicurl}], createtime) and table "followups" (itemid, userid,
 * custid, content, location, createtime, isremind, piclist, audiolist).
 * <p>
 * Home list (HomeCusFragment): the same-name groups to merge (CST-01-8) and the list with counts
 * and birthday reminders (CST-01, sorted by the pinyin of the name). Pick lists (CusAllFragment,
 * ChooseCustActivity, DeleteCusActivity: CST-01-1). Contacts import (CST-01-2 check, CST-01-3
 * add). Delete (CST-01-4), search by name, phone or tag (CST-01-5), the user's tags (CST-01-6),
 * merge (CST-01-9 the candidates' data, CST-01-7 the merged customer). One customer: detail
 * (CST-02-1), save or new (CST-02-2), delete pictures (CST-02-3), important flag (CST-02-4),
 * picture list (CST-02-5). Follow-ups: save (CST-04-2), delete (CST-04-3), list grouped by day
 * (CST-04-4, times "yyyy-MM-dd HH:mm"), pictures (CST-02) and voice notes (CST-04-5-1), one voice
 * note or picture deleted (CST-04-6, CST-04-8). Plan books of a customer (CST-03-1
 * list, CST-03-2 delete) are the rows of table "plans" (made from a product, see ProductHandlers)
 * with its custid; policies (CST-08) come from table "policies" (gift policies: billno, type
 * "gift", itemname, billstatus, tname, bname, itime, billurl...).
 * <p>
 * Lead acquisition (GetCustomerActivity, FriendAssistSVFragment): the classes of short videos to
 * share (guest-07, table "svClasses": classid, title, svids) and one class's videos (guest-01,
 * rows of table "shortVideos", "new" in the class's order, "hot" by likes); on a video the
 * agent's card (guest-02), watch and share counts (guest-03/04), the agent's QR code (guest-05);
 * one person's videos on the person page (guest-08).
 * <p>
 * The home's reminders: birthdays and policies ending (table "policies", "enddate" yyyy-MM-dd)
 * within REMIND_DAYS.
 * <p>
 * Every code needs a known user (else status "-1" "请先登录"); a customer of another user is not
 * found ("-1" "客户不存在").
 */
final class CustomerHandlers {
    static final int PAGE_SIZE = 10;
    /** Birthdays this many days ahead (today included) are reminded. */
    static final int REMIND_DAYS = 30;

    private CustomerHandlers() {
    }

    static void register() {
        SalesServer.register("CST-01-8", CustomerHandlers::mergeGroups);
        SalesServer.register("CST-01", CustomerHandlers::customerHome);
        SalesServer.register("CST-01-1", CustomerHandlers::pickList);
        SalesServer.register("CST-01-2", CustomerHandlers::checkContacts);
        SalesServer.register("CST-01-3", CustomerHandlers::addContacts);
        SalesServer.register("CST-01-4", CustomerHandlers::deleteCustomers);
        SalesServer.register("CST-01-5", CustomerHandlers::search);
        SalesServer.register("CST-01-6", CustomerHandlers::tags);
        SalesServer.register("CST-01-7", CustomerHandlers::merge);
        SalesServer.register("CST-01-9", CustomerHandlers::mergeCandidates);
        SalesServer.register("CST-02-1", CustomerHandlers::detail);
        SalesServer.register("CST-02-2", CustomerHandlers::save);
        SalesServer.register("CST-02-3", CustomerHandlers::deletePictures);
        SalesServer.register("CST-02-4", CustomerHandlers::markVip);
        SalesServer.register("CST-02-5", CustomerHandlers::savePictures);
        SalesServer.register("CST-04-2", CustomerHandlers::saveFollowUp);
        SalesServer.register("CST-04-3", CustomerHandlers::deleteFollowUp);
        SalesServer.register("CST-04-4", CustomerHandlers::followUps);
        SalesServer.register("CST-02", CustomerHandlers::followUpPictures);
        SalesServer.register("CST-04-5-1", CustomerHandlers::followUpAudios);
        SalesServer.register("CST-04-6", r -> deleteFromFollowUp(r, "audiolist", "audiourl"));
        SalesServer.register("CST-04-8", r -> deleteFromFollowUp(r, "piclist", "picurl"));
        SalesServer.register("CST-03-1", r -> customerRows(r, "plans", "planbooklist"));
        SalesServer.register("CST-03-2", CustomerHandlers::deletePlan);
        SalesServer.register("guest-07", CustomerHandlers::videoClasses);
        SalesServer.register("guest-01", CustomerHandlers::classVideos);
        SalesServer.register("guest-02", CustomerHandlers::agentCard);
        SalesServer.register("guest-03", r -> countVideo(r, "playnum"));
        SalesServer.register("guest-04", r -> countVideo(r, "sharenum"));
        SalesServer.register("guest-05", CustomerHandlers::saveQrCode);
        SalesServer.register("CST-08", r -> customerRows(r, "policies", "itemlist"));
    }

    /* ===== helpers ===== */

    private static JsonObject notSignedIn() {
        return Request.fail("-1", "请先登录");
    }

    /** The user's customer, or null. */
    private static JsonObject customer(Request r, String custId) {
        for (JsonObject c : r.store.rows("customers", "custid", custId)) {
            if (r.userId().equals(Store.text(c, "userid"))) {
                return c;
            }
        }
        return null;
    }

    /** The user's customers, sorted by the pinyin of the name (Chinese collation). */
    private static List<JsonObject> customersOf(Store store, String userId) {
        List<JsonObject> list = store.rows("customers", "userid", userId);
        Collator collator = Collator.getInstance(Locale.CHINA);
        list.sort(Comparator.comparing((JsonObject c) -> Store.text(c, "custname"), collator));
        return list;
    }

    /** The values of one field of the objects of an array (strings are taken as they are). */
    private static List<String> values(JsonArray array, String field) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : array) {
            String v = e.isJsonObject() ? Store.text(e.getAsJsonObject(), field)
                    : e.isJsonPrimitive() ? e.getAsString() : "";
            if (!v.trim().isEmpty()) {
                out.add(v.trim());
            }
        }
        return out;
    }

    private static JsonArray objects(List<String> values, String field) {
        JsonArray out = new JsonArray();
        for (String v : values) {
            JsonObject o = new JsonObject();
            o.addProperty(field, v);
            out.add(o);
        }
        return out;
    }

    private static JsonArray strings(Iterable<String> values) {
        JsonArray out = new JsonArray();
        for (String v : values) {
            out.add(v);
        }
        return out;
    }

    private static String firstName(String name) {
        return name.isEmpty() ? "" : name.substring(0, 1);
    }

    /** A list row (MeiTuanBean, CusSearchReasult, CustomListInfo...). */
    private static JsonObject listRow(Store store, JsonObject c) {
        String name = Store.text(c, "custname");
        List<String> mobiles = values(Store.array(c, "mobilelist"), "mobile");
        JsonObject o = new JsonObject();
        o.addProperty("custid", Store.text(c, "custid"));
        o.addProperty("custname", name);
        o.addProperty("firstname", firstName(name));
        o.addProperty("isvip", Store.orNo(Store.text(c, "vip")));
        o.addProperty("mobile", mobiles.isEmpty() ? "" : mobiles.get(0));
        o.add("mobilelist", strings(mobiles));
        o.addProperty("birthday", Store.text(c, "birthday"));
        o.addProperty("email", Store.text(c, "email"));
        o.addProperty("idcardnum", Store.text(c, "idcardnum"));
        boolean records = !store.rows("followups", "custid", Store.text(c, "custid")).isEmpty();
        o.addProperty("hasrecord", records ? "Y" : "N");
        o.addProperty("hasplan", store.rows("plans", "custid", Store.text(c, "custid")).isEmpty() ? "N" : "Y");
        o.addProperty("hascarorder", "N");
        o.addProperty("hasgiftorder", "N");
        o.addProperty("hasother", "N");
        Integer days = daysToBirthday(Store.text(c, "birthday"));
        o.addProperty("istoday", days != null && days == 0 ? "Y" : "N");
        return o;
    }

    /** Days from today to the next birthday ("yyyy-M-d" or "yyyy年M月d日"), or null. */
    static Integer daysToBirthday(String birthday) {
        String b = birthday.replace('年', '-').replace('月', '-').replace("日", "");
        Calendar born = Calendar.getInstance();
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d", Locale.ROOT);
            f.setLenient(false);
            born.setTime(f.parse(b));
        } catch (ParseException e) {
            return null;
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar next = (Calendar) today.clone();
        next.set(Calendar.MONTH, born.get(Calendar.MONTH));
        next.set(Calendar.DAY_OF_MONTH, Math.min(born.get(Calendar.DAY_OF_MONTH), next.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (next.before(today)) {
            next.add(Calendar.YEAR, 1);
        }
        return (int) Math.round((next.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
    }

    /* ===== lists ===== */

    /** CST-01-8: groups of two or more of the user's customers with the same name. */
    static JsonObject mergeGroups(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject c : customersOf(r.store, r.userId())) {
            JsonObject item = detailOf(c);
            item.addProperty("firstname", firstName(Store.text(c, "custname")));
            groups.computeIfAbsent(Store.text(c, "custname"), k -> new JsonArray()).add(item);
        }
        JsonArray list = new JsonArray();
        for (JsonArray g : groups.values()) {
            if (g.size() > 1) {
                JsonObject group = new JsonObject();
                group.add("combincustlist", g);
                list.add(group);
            }
        }
        JsonObject reply = Request.ok();
        reply.addProperty("combinenum", String.valueOf(list.size()));
        reply.add("combinlist", list);
        return reply;
    }

    /** CST-01: the customer home: list by pinyin, counts, birthday reminders. */
    static JsonObject customerHome(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        List<JsonObject> customers = customersOf(r.store, r.userId());
        JsonArray list = new JsonArray();
        JsonArray birthdays = new JsonArray();
        int records = 0;
        int plans = 0;
        for (JsonObject c : customers) {
            JsonObject row = listRow(r.store, c);
            list.add(row);
            records += "Y".equals(Store.text(row, "hasrecord")) ? 1 : 0;
            plans += "Y".equals(Store.text(row, "hasplan")) ? 1 : 0;
            Integer days = daysToBirthday(Store.text(c, "birthday"));
            if (days != null && days < REMIND_DAYS) {
                JsonObject hint = new JsonObject();
                hint.addProperty("custid", Store.text(c, "custid"));
                hint.addProperty("custname", Store.text(c, "custname"));
                hint.addProperty("firstname", firstName(Store.text(c, "custname")));
                hint.addProperty("mobile", Store.text(row, "mobile"));
                hint.addProperty("type", "birthday");
                hint.addProperty("title", Store.text(c, "custname") + "的生日");
                Calendar next = Calendar.getInstance();
                next.add(Calendar.DAY_OF_MONTH, days);
                hint.addProperty("date", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(next.getTime()));
                hint.addProperty("detaildate", days == 0 ? "今天" : days + "天后");
                hint.addProperty("day", String.valueOf(days));
                hint.addProperty("birthday", Store.text(c, "birthday"));
                birthdays.add(hint);
            }
        }
        List<JsonElement> soonest = new ArrayList<>();
        birthdays.forEach(soonest::add);
        soonest.sort(Comparator.comparingInt(h -> Integer.parseInt(Store.text(h.getAsJsonObject(), "day"))));
        birthdays = new JsonArray();
        soonest.forEach(birthdays::add);
        JsonObject reply = Request.ok();
        reply.add("custlist", list);
        reply.addProperty("custnum", String.valueOf(customers.size()));
        reply.addProperty("allcount", String.valueOf(customers.size()));
        reply.addProperty("recordcount", String.valueOf(records));
        reply.addProperty("plancount", String.valueOf(plans));
        reply.addProperty("carcount", "0");
        reply.addProperty("giftcount", "0");
        reply.addProperty("othercount", "0");
        reply.addProperty("ordernum", "0");
        reply.addProperty("kefumobile", Store.text(r.store.object("common"), "kefumobile"));
        reply.add("birthhintlist", birthdays);
        reply.addProperty("birthnum", String.valueOf(birthdays.size()));
        JsonArray policies = policyHints(r, customers);
        reply.add("policyhintlist", policies);
        reply.addProperty("policynum", String.valueOf(policies.size()));
        reply.add("festivalhintlist", new JsonArray());
        return reply;
    }

    /**
     * Policies of the user's customers whose end date ("enddate" yyyy-MM-dd) is today or within
     * REMIND_DAYS, soonest first.
     */
    private static JsonArray policyHints(Request r, List<JsonObject> customers) {
        Map<String, JsonObject> byId = new LinkedHashMap<>();
        for (JsonObject c : customers) {
            byId.put(Store.text(c, "custid"), c);
        }
        List<JsonObject> hints = new ArrayList<>();
        for (JsonObject p : r.store.rows("policies", "userid", r.userId())) {
            JsonObject c = byId.get(Store.text(p, "custid"));
            Integer days = daysUntil(Store.text(p, "enddate"));
            if (c == null || days == null || days < 0 || days >= REMIND_DAYS) {
                continue;
            }
            JsonObject hint = new JsonObject();
            hint.addProperty("custid", Store.text(c, "custid"));
            hint.addProperty("custname", Store.text(c, "custname"));
            hint.addProperty("firstname", firstName(Store.text(c, "custname")));
            List<String> mobiles = values(Store.array(c, "mobilelist"), "mobile");
            hint.addProperty("mobile", mobiles.isEmpty() ? "" : mobiles.get(0));
            hint.addProperty("idcardnum", Store.text(c, "idcardnum"));
            hint.addProperty("type", "gift".equals(Store.text(p, "type")) ? "zx" : Store.text(p, "type"));
            hint.addProperty("title", Store.text(p, "itemname") + "即将到期");
            hint.addProperty("date", Store.text(p, "enddate"));
            hint.addProperty("day", String.valueOf(days));
            hint.addProperty("detaildate", days == 0 ? "今天" : days + "天后");
            hint.addProperty("itemcode", Store.text(p, "itemcode"));
            hint.addProperty("itemurl", Store.text(p, "billurl"));
            hint.addProperty("itemsharetitle", Store.text(p, "itemsharetitle"));
            hint.addProperty("itemsharesummer", Store.text(p, "itemsharesummer"));
            hint.addProperty("itemsharepicurl", Store.text(p, "itemsharepicurl"));
            hints.add(hint);
        }
        hints.sort(Comparator.comparingInt(h -> Integer.parseInt(Store.text(h, "day"))));
        JsonArray out = new JsonArray();
        hints.forEach(out::add);
        return out;
    }

    /** Days from today to a "yyyy-MM-dd" date (negative when past), or null. */
    static Integer daysUntil(String date) {
        try {
            java.time.LocalDate d = java.time.LocalDate.parse(date.trim());
            return (int) java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), d);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * CST-01-1: the user's customers by pinyin, the important ones in viplist and the others in
     * custlist (every screen that reads the answer joins the two lists into one).
     */
    static JsonObject pickList(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        JsonArray others = new JsonArray();
        JsonArray vips = new JsonArray();
        for (JsonObject c : customersOf(r.store, r.userId())) {
            JsonObject row = listRow(r.store, c);
            if ("Y".equals(Store.text(c, "vip"))) {
                vips.add(row);
            } else {
                others.add(row);
            }
        }
        int count = others.size() + vips.size();
        JsonObject reply = Request.ok();
        reply.add("custlist", others);
        reply.add("viplist", vips);
        reply.addProperty("custnum", String.valueOf(count));
        reply.addProperty("allcount", String.valueOf(count));
        return reply;
    }

    /** CST-01-5: the user's customers whose name, a phone or a tag contains the text. */
    static JsonObject search(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        String text = (r.str("search").isEmpty() ? r.str("type") : r.str("search")).trim();
        JsonArray found = new JsonArray();
        if (!text.isEmpty()) {
            for (JsonObject c : customersOf(r.store, r.userId())) {
                boolean hit = Store.text(c, "custname").contains(text);
                for (String m : values(Store.array(c, "mobilelist"), "mobile")) {
                    hit |= m.contains(text);
                }
                for (String t : values(Store.array(c, "taglist"), "tag")) {
                    hit |= t.contains(text);
                }
                if (hit) {
                    found.add(listRow(r.store, c));
                }
            }
        }
        JsonObject reply = Request.ok();
        reply.add("custlist", found);
        return reply;
    }

    /** CST-01-6: the distinct tags of the user's customers. */
    static JsonObject tags(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        Set<String> tags = new LinkedHashSet<>();
        for (JsonObject c : customersOf(r.store, r.userId())) {
            tags.addAll(values(Store.array(c, "taglist"), "tag"));
        }
        JsonObject reply = Request.ok();
        reply.add("taglist", objects(new ArrayList<>(tags), "tagname"));
        return reply;
    }

    /** CST-01-4: deletes the customers of custlist [{custid}] with their follow-ups. */
    static JsonObject deleteCustomers(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        JsonElement e = r.option.get("custlist");
        List<String> ids = values(e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray(), "custid");
        if (ids.isEmpty()) {
            return Request.fail("-1", "请选择客户");
        }
        for (String id : ids) {
            if (customer(r, id) == null) {
                return Request.fail("-1", "客户不存在");
            }
        }
        for (String id : ids) {
            r.store.delete("customers", "custid", id);
            r.store.delete("followups", "custid", id);
        }
        return Request.ok();
    }

    /* ===== contacts import ===== */

    /**
     * CST-01-2: the customers already in the book with their phones (custlist [{custid, custname,
     * mobilelist [{mobile}]}]); the contacts screen leaves out the contacts it finds there.
     */
    static JsonObject checkContacts(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : customersOf(r.store, r.userId())) {
            JsonObject o = new JsonObject();
            o.addProperty("custid", Store.text(c, "custid"));
            o.addProperty("custname", Store.text(c, "custname"));
            o.add("mobilelist", Store.array(c, "mobilelist").deepCopy());
            out.add(o);
        }
        JsonObject reply = Request.ok();
        reply.add("custlist", out);
        return reply;
    }

    /** CST-01-3: adds the picked contacts (custlist [{custname, mobile}]) as customers. */
    static JsonObject addContacts(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        JsonElement e = r.option.get("custlist");
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) {
            return Request.fail("-1", "请选择联系人");
        }
        int added = 0;
        for (JsonElement c : e.getAsJsonArray()) {
            if (!c.isJsonObject()) {
                continue;
            }
            JsonObject contact = c.getAsJsonObject();
            String name = Store.text(contact, "custname");
            if (name.isEmpty()) {
                name = Store.text(contact, "name");
            }
            if (name.trim().isEmpty()) {
                continue;
            }
            JsonObject row = newCustomer(r, name.trim());
            List<String> mobiles = values(Store.array(contact, "mobilelist"), "mobile");
            if (!Store.text(contact, "mobile").isEmpty()) {
                mobiles.add(0, Store.text(contact, "mobile"));
            }
            row.add("mobilelist", objects(mobiles, "mobile"));
            r.store.insert("customers", row);
            added++;
        }
        JsonObject reply = Request.ok();
        reply.addProperty("num", String.valueOf(added));
        return reply;
    }

    private static JsonObject newCustomer(Request r, String name) {
        JsonObject row = new JsonObject();
        row.addProperty("custid", r.store.newId("c"));
        row.addProperty("userid", r.userId());
        row.addProperty("custname", name);
        row.addProperty("sex", "");
        row.addProperty("birthday", "");
        row.addProperty("salary", "");
        row.addProperty("memo", "");
        row.addProperty("vip", "N");
        row.add("mobilelist", new JsonArray());
        row.add("taglist", new JsonArray());
        row.add("spicurllist", new JsonArray());
        row.addProperty("createtime", System.currentTimeMillis());
        return row;
    }

    /* ===== merge ===== */

    private static List<String> custIds(Request r) {
        JsonElement e = r.option.get("custids");
        return values(e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray(), "custid");
    }

    /** CST-01-9: the names, birthdays, phones, memos, tags and pictures of the customers to merge. */
    static JsonObject mergeCandidates(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        Set<String> names = new LinkedHashSet<>();
        Set<String> birthdays = new LinkedHashSet<>();
        Set<String> mobiles = new LinkedHashSet<>();
        Set<String> memos = new LinkedHashSet<>();
        Set<String> tags = new LinkedHashSet<>();
        Set<String> pics = new LinkedHashSet<>();
        String vip = "N";
        String idcard = "";
        for (String id : custIds(r)) {
            JsonObject c = customer(r, id);
            if (c == null) {
                return Request.fail("-1", "客户不存在");
            }
            addIfAny(names, Store.text(c, "custname"));
            addIfAny(birthdays, Store.text(c, "birthday"));
            addIfAny(memos, Store.text(c, "memo"));
            mobiles.addAll(values(Store.array(c, "mobilelist"), "mobile"));
            tags.addAll(values(Store.array(c, "taglist"), "tag"));
            pics.addAll(values(Store.array(c, "spicurllist"), "picurl"));
            vip = "Y".equals(Store.text(c, "vip")) ? "Y" : vip;
            idcard = idcard.isEmpty() ? Store.text(c, "idcardnum") : idcard;
        }
        JsonObject reply = Request.ok();
        reply.add("namelist", strings(names));
        reply.add("birthdaylist", strings(birthdays));
        reply.add("mobilelist", strings(mobiles));
        reply.add("memolist", strings(memos));
        reply.add("taglist", strings(tags));
        reply.add("picurllist", strings(pics));
        reply.add("spicurllist", strings(pics));
        JsonArray piclist = new JsonArray();
        for (String p : pics) {
            JsonObject o = new JsonObject();
            o.addProperty("picurl", p);
            o.addProperty("spicurl", p);
            piclist.add(o);
        }
        reply.add("piclist", piclist);
        reply.addProperty("vip", vip);
        reply.addProperty("idcardnum", idcard);
        return reply;
    }

    private static void addIfAny(Set<String> set, String v) {
        if (!v.trim().isEmpty()) {
            set.add(v.trim());
        }
    }

    /**
     * CST-01-7: the customers of custids become one new customer with the chosen data; their
     * follow-ups, plan books and policies move to it. Replies its custid.
     */
    static JsonObject merge(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        List<String> ids = custIds(r);
        if (ids.size() < 2) {
            return Request.fail("-1", "请选择至少两个客户");
        }
        if (r.str("custname").trim().isEmpty()) {
            return Request.fail("-1", "请填写客户姓名");
        }
        for (String id : ids) {
            if (customer(r, id) == null) {
                return Request.fail("-1", "客户不存在");
            }
        }
        JsonObject row = newCustomer(r, r.str("custname").trim());
        row.addProperty("birthday", r.str("birthday"));
        row.addProperty("memo", r.str("memo"));
        row.addProperty("salary", r.str("salary"));
        row.addProperty("sex", r.str("sex"));
        row.addProperty("idcardnum", r.str("idcardnum"));
        row.addProperty("vip", "Y".equals(r.str("vip")) ? "Y" : "N");
        row.add("mobilelist", objects(values(Store.array(r.option, "mobilelist"), "mobile"), "mobile"));
        row.add("taglist", objects(values(Store.array(r.option, "taglist"), "tag"), "tag"));
        row.add("spicurllist", pictures(values(Store.array(r.option, "picurllist"), "picurl")));
        String newId = Store.text(row, "custid");
        r.store.insert("customers", row);
        JsonObject move = new JsonObject();
        move.addProperty("custid", newId);
        for (String id : ids) {
            r.store.update("followups", "custid", id, move);
            r.store.update("plans", "custid", id, move);
            r.store.update("policies", "custid", id, move);
            r.store.delete("customers", "custid", id);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("custid", newId);
        return reply;
    }

    private static JsonArray pictures(List<String> urls) {
        JsonArray out = new JsonArray();
        for (String u : urls) {
            JsonObject o = new JsonObject();
            o.addProperty("picurl", u);
            o.addProperty("spicurl", u);
            out.add(o);
        }
        return out;
    }

    /* ===== one customer ===== */

    /** Customer_data_param of a row. */
    private static JsonObject detailOf(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("custid", Store.text(c, "custid"));
        o.addProperty("userid", Store.text(c, "userid"));
        o.addProperty("custname", Store.text(c, "custname"));
        o.addProperty("sex", Store.text(c, "sex"));
        o.addProperty("birthday", Store.text(c, "birthday"));
        o.addProperty("memo", Store.text(c, "memo"));
        o.addProperty("salary", Store.text(c, "salary"));
        o.addProperty("vip", Store.orNo(Store.text(c, "vip")));
        o.addProperty("idcardnum", Store.text(c, "idcardnum"));
        o.add("mobilelist", Store.array(c, "mobilelist").deepCopy());
        o.add("taglist", Store.array(c, "taglist").deepCopy());
        o.add("spicurllist", Store.array(c, "spicurllist").deepCopy());
        o.add("picurllist", Store.array(c, "spicurllist").deepCopy());
        return o;
    }

    /** CST-02-1: one customer's data. */
    static JsonObject detail(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        JsonObject c = customer(r, r.str("custid"));
        if (c == null) {
            return Request.fail("-1", "客户不存在");
        }
        JsonObject reply = detailOf(c);
        reply.addProperty("status", "0");
        reply.addProperty("msg", "成功");
        return reply;
    }

    /**
     * CST-02-2: saves a customer. Without a custid a new one is made (custname required); an
     * empty call without custname only reserves a new custid (the edit screen asks for one before
     * the user types). An existing customer keeps what the call leaves out.
     */
    static JsonObject save(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        String custId = r.str("custid");
        String name = r.str("custname").trim();
        JsonObject existing = custId.isEmpty() ? null : customer(r, custId);
        if (existing == null && !custId.isEmpty() && !r.store.rows("customers", "custid", custId).isEmpty()) {
            return Request.fail("-1", "客户不存在");
        }
        if (name.isEmpty()) {
            if (custId.isEmpty() && !r.has("custname")) {
                JsonObject reply = Request.ok();
                reply.addProperty("custid", r.store.newId("c"));
                return reply;
            }
            return Request.fail("-1", "请填写客户姓名");
        }
        JsonObject row = existing != null ? existing : newCustomer(r, name);
        if (existing == null && !custId.isEmpty()) {
            row.addProperty("custid", custId);
        }
        row.addProperty("custname", name);
        for (String f : new String[]{"sex", "birthday", "salary", "memo"}) {
            if (r.has(f)) {
                row.addProperty(f, r.str(f));
            }
        }
        if (r.has("mobilelist")) {
            row.add("mobilelist", objects(values(Store.array(r.option, "mobilelist"), "mobile"), "mobile"));
        }
        if (r.has("taglist")) {
            row.add("taglist", objects(values(Store.array(r.option, "taglist"), "tag"), "tag"));
        }
        String id = Store.text(row, "custid");
        if (existing != null) {
            r.store.update("customers", "custid", id, row);
        } else {
            r.store.insert("customers", row);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("custid", id);
        return reply;
    }

    /** CST-02-5: the customer's picture list becomes piclist (URLs). */
    static JsonObject savePictures(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        JsonObject c = customer(r, r.str("custid"));
        if (c == null) {
            return Request.fail("-1", "客户不存在");
        }
        JsonObject fields = new JsonObject();
        fields.add("spicurllist", pictures(values(Store.array(r.option, "piclist"), "picurl")));
        r.store.update("customers", "custid", Store.text(c, "custid"), fields);
        return Request.ok();
    }

    /** CST-02-3: removes the pictures of picurllistdel [{picurl}]. */
    static JsonObject deletePictures(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        JsonObject c = customer(r, r.str("custid"));
        if (c == null) {
            return Request.fail("-1", "客户不存在");
        }
        List<String> gone = values(Store.array(r.option, "picurllistdel"), "picurl");
        JsonArray kept = new JsonArray();
        for (JsonElement p : Store.array(c, "spicurllist")) {
            if (!gone.contains(Store.text(p.getAsJsonObject(), "picurl"))) {
                kept.add(p);
            }
        }
        JsonObject fields = new JsonObject();
        fields.add("spicurllist", kept);
        r.store.update("customers", "custid", Store.text(c, "custid"), fields);
        return Request.ok();
    }

    /** CST-02-4: marks a customer important (isvip "Y") or ordinary ("N"); success has no msg. */
    static JsonObject markVip(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        JsonObject c = customer(r, r.str("custid"));
        if (c == null) {
            return Request.fail("-1", "客户不存在");
        }
        String vip = r.str("isvip").toUpperCase(Locale.ROOT);
        if (!vip.equals("Y") && !vip.equals("N")) {
            return Request.fail("-1", "参数错误");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("vip", vip);
        r.store.update("customers", "custid", Store.text(c, "custid"), fields);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "0");
        return reply;
    }

    /* ===== follow-ups ===== */

    /** CST-04-2: saves a follow-up (new without itemid); replies its itemid. */
    static JsonObject saveFollowUp(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        if (customer(r, r.str("custid")) == null) {
            return Request.fail("-1", "您还没有关联客户");
        }
        String itemId = r.str("itemid");
        JsonObject row = new JsonObject();
        row.addProperty("userid", r.userId());
        row.addProperty("custid", r.str("custid"));
        row.addProperty("content", r.str("content"));
        row.addProperty("location", r.str("location"));
        String time = r.str("createtime").isEmpty()
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new java.util.Date()) : r.str("createtime");
        row.addProperty("createtime", time.length() > 16 ? time.substring(0, 16) : time);
        row.addProperty("isremind", Store.orNo(r.str("isremind")));
        if (!itemId.isEmpty() && r.store.find("followups", "itemid", itemId) != null) {
            r.store.update("followups", "itemid", itemId, row);
        } else {
            itemId = r.store.newId("f");
            row.addProperty("itemid", itemId);
            row.add("piclist", new JsonArray());
            row.add("audiolist", new JsonArray());
            r.store.insert("followups", row);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("itemid", itemId);
        return reply;
    }

    /** CST-04-3: deletes a follow-up of the user. */
    static JsonObject deleteFollowUp(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        JsonObject f = r.store.find("followups", "itemid", r.str("itemid"));
        if (f == null || !r.userId().equals(Store.text(f, "userid"))) {
            return Request.fail("-1", "记录不存在");
        }
        r.store.delete("followups", "itemid", r.str("itemid"));
        return Request.ok();
    }

    /** CST-04-4: a customer's follow-ups, latest first, grouped by day (itemlist [{date, contentlist}]). */
    static JsonObject followUps(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        if (customer(r, r.str("custid")) == null) {
            return Request.fail("-1", "客户不存在");
        }
        List<JsonObject> items = r.store.rows("followups", "custid", r.str("custid"));
        items.sort(Comparator.comparing((JsonObject f) -> Store.text(f, "createtime")).reversed());
        int page = r.num("pagenum", 0);
        List<JsonObject> shown = items.subList(Math.min(items.size(), page * PAGE_SIZE),
                Math.min(items.size(), (page + 1) * PAGE_SIZE));
        Map<String, JsonArray> byDay = new LinkedHashMap<>();
        for (JsonObject f : shown) {
            String time = Store.text(f, "createtime");
            String day = time.length() >= 10 ? time.substring(0, 10) : time;
            JsonObject c = new JsonObject();
            c.addProperty("itemid", Store.text(f, "itemid"));
            c.addProperty("isremind", Store.text(f, "isremind"));
            c.addProperty("content", Store.text(f, "content"));
            c.addProperty("time", time.length() > 11 ? time.substring(11, Math.min(16, time.length())) : time);
            c.addProperty("location", Store.text(f, "location"));
            c.add("piclist", Store.array(f, "piclist").deepCopy());
            c.add("audiolist", Store.array(f, "audiolist").deepCopy());
            byDay.computeIfAbsent(day, k -> new JsonArray()).add(c);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> d : byDay.entrySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("date", d.getKey());
            g.add("contentlist", d.getValue());
            list.add(g);
        }
        JsonObject reply = Request.ok();
        reply.add("itemlist", list);
        return reply;
    }

    /** CST-02: a follow-up's picture list becomes piclist (URLs). */
    static JsonObject followUpPictures(Request r) {
        JsonObject f = r.store.find("followups", "itemid", r.str("itemid"));
        if (f == null) {
            return Request.fail("-1", "记录不存在");
        }
        JsonObject fields = new JsonObject();
        fields.add("piclist", pictures(values(Store.array(r.option, "piclist"), "picurl")));
        r.store.update("followups", "itemid", r.str("itemid"), fields);
        return Request.ok();
    }

    /**
     * CST-04-5-1: the voice notes of audioList [{audiourl, audiolength}] (the ones recorded in this
     * save) are added to the follow-up's audiolist; a note's URL is kept relative to the server's
     * address, as the app reads it (it puts its audio host in front).
     */
    static JsonObject followUpAudios(Request r) {
        JsonObject f = r.store.find("followups", "itemid", r.str("itemid"));
        if (f == null) {
            return Request.fail("-1", "记录不存在");
        }
        JsonArray audios = Store.array(f, "audiolist").deepCopy();
        for (JsonElement a : Store.array(r.option, "audioList")) {
            if (a.isJsonObject() && !Store.text(a.getAsJsonObject(), "audiourl").isEmpty()) {
                JsonObject note = a.getAsJsonObject().deepCopy();
                String url = Store.text(note, "audiourl");
                if (url.startsWith(SalesServer.baseUrl() + "/")) {
                    note.addProperty("audiourl", url.substring(SalesServer.baseUrl().length() + 1));
                }
                audios.add(note);
            }
        }
        if (audios.size() > 3) {
            return Request.fail("-1", "最多3条语音");
        }
        JsonObject fields = new JsonObject();
        fields.add("audiolist", audios);
        r.store.update("followups", "itemid", r.str("itemid"), fields);
        return Request.ok();
    }

    /** CST-04-6 (a voice note, audiourl) and CST-04-8 (a picture, picurl): taken off the follow-up. */
    static JsonObject deleteFromFollowUp(Request r, String list, String field) {
        JsonObject f = r.store.find("followups", "itemid", r.str("itemid"));
        if (f == null || !r.userId().isEmpty() && !r.userId().equals(Store.text(f, "userid"))) {
            return Request.fail("-1", "记录不存在");
        }
        JsonArray kept = new JsonArray();
        for (JsonElement e : Store.array(f, list)) {
            if (!e.isJsonObject() || !Store.text(e.getAsJsonObject(), field).replace("{host}", SalesServer.baseUrl())
                    .equals(r.str(field))) {
                kept.add(e);
            }
        }
        if (kept.size() == Store.array(f, list).size()) {
            return Request.fail("-1", "audiolist".equals(list) ? "录音不存在" : "图片不存在");
        }
        JsonObject fields = new JsonObject();
        fields.add(list, kept);
        r.store.update("followups", "itemid", r.str("itemid"), fields);
        return Request.ok();
    }

    /** CST-03-1 / CST-08: a customer's plan books (planbooklist) or policies (itemlist). */
    static JsonObject customerRows(Request r, String table, String listName) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        if (customer(r, r.str("custid")) == null) {
            return Request.fail("-1", "客户不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonObject row : r.store.rows(table, "custid", r.str("custid"))) {
            if (r.userId().equals(Store.text(row, "userid"))) {
                list.add(row);
            }
        }
        JsonObject reply = Request.ok();
        reply.add(listName, list);
        return reply;
    }

    /** CST-03-2: deletes one of the customer's plan books (planid). */
    static JsonObject deletePlan(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        JsonObject plan = r.store.find("plans", "planid", r.str("planid"));
        if (plan == null || !r.userId().equals(Store.text(plan, "userid"))
                || !Store.text(plan, "custid").equals(r.str("custid"))) {
            return Request.fail("-1", "计划书不存在");
        }
        r.store.delete("plans", "planid", r.str("planid"));
        return Request.ok();
    }

    /* ===== lead acquisition ===== */

    /** guest-07: the classes of short videos to share with prospects (classList [{classid, title}]). */
    static JsonObject videoClasses(Request r) {
        JsonArray classes = new JsonArray();
        for (JsonObject c : r.store.rows("svClasses")) {
            JsonObject o = new JsonObject();
            o.addProperty("classid", Store.text(c, "classid"));
            o.addProperty("title", Store.text(c, "title"));
            classes.add(o);
        }
        JsonObject reply = Request.ok();
        reply.add("classList", classes);
        reply.add("buttonList", new JsonArray());
        reply.add("inforList", new JsonArray());
        return reply;
    }

    /**
     * guest-01: {classid, pageNum, sort "new"/"hot"} -> shortvideolist of the class, a page of
     * PAGE_SIZE; ifzan from the user's "svLikes".
     */
    static JsonObject classVideos(Request r) {
        JsonObject cls = r.store.find("svClasses", "classid", r.str("classid"));
        if (cls == null) {
            return Request.fail("-1", "分类不存在");
        }
        Set<String> liked = new LinkedHashSet<>();
        for (JsonObject like : r.store.rows("svLikes", "userid", r.userId())) {
            liked.add(Store.text(like, "svid"));
        }
        List<JsonObject> videos = new ArrayList<>();
        for (String svid : values(Store.array(cls, "svids"), "svid")) {
            JsonObject sv = r.store.find("shortVideos", "svid", svid);
            if (sv != null) {
                sv.addProperty("ifzan", liked.contains(svid) ? "Y" : "N");
                videos.add(sv);
            }
        }
        if ("hot".equals(r.str("sort"))) {
            videos.sort(Comparator.comparingInt((JsonObject sv) -> likes(sv)).reversed());
        }
        int page = r.num("pageNum", 0);
        JsonArray list = new JsonArray();
        for (JsonObject sv : videos.subList(Math.min(videos.size(), page * PAGE_SIZE),
                Math.min(videos.size(), (page + 1) * PAGE_SIZE))) {
            list.add(sv);
        }
        JsonObject reply = Request.ok();
        reply.add("shortvideolist", list);
        reply.addProperty("shortvideonum", String.valueOf(videos.size()));
        return reply;
    }

    private static int likes(JsonObject sv) {
        return count(sv, "zannum");
    }

    private static int count(JsonObject row, String field) {
        try {
            return Integer.parseInt(Store.text(row, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** guest-02: {userid} -> the agent's card shown on the lead videos: username, headurl, mobile, qrcode. */
    static JsonObject agentCard(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return notSignedIn();
        }
        JsonObject reply = Request.ok();
        for (String f : new String[]{"username", "headurl", "mobile", "qrcode"}) {
            reply.addProperty(f, Store.text(user, f));
        }
        return reply;
    }

    /** guest-03 (watched: playnum) and guest-04 (shared: sharenum): {svid} -> the video's count goes up by one. */
    static JsonObject countVideo(Request r, String field) {
        JsonObject sv = r.store.find("shortVideos", "svid", r.str("svid"));
        if (sv == null) {
            return Request.fail("-1", "视频不存在");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty(field, count(sv, field) + 1);
        r.store.update("shortVideos", "svid", r.str("svid"), fields);
        return Request.ok();
    }

    /** guest-05: {userid, qrcode}: the user's WeChat QR code shown on the lead videos. */
    static JsonObject saveQrCode(Request r) {
        if (!r.signedIn()) {
            return notSignedIn();
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("qrcode", r.str("qrcode"));
        r.store.update("users", "userid", r.userId(), fields);
        return Request.ok();
    }
}
