// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Insurance products and plan books, on the "products" table of seed-product.json: product search
 * (SCH-01: company, type, keyword), product detail (prds-01new: opens a calculation page with the
 * product's parameters age "a", sex "s" and cover "c"), premium calculation (PRDS-06new: applies the
 * changed parameters to the page and prices it: cover / 1000 x (rate + age x agerate), x
 * femalefactor for sex "2"), clauses (PRD-03), benefits on the priced page (PRDS-02) and rules of
 * the product and its company (PRD-04), plan book creation (PLNS-01: a
 * plan of the priced products for a customer), the user's plan books (PLNS-04, keyword on customer
 * or product name), a plan book opened again (PLNS-03) and the share log (PLNS-05); riders of the
 * page's main products (PRDS-01-4new, table "riders") and products put on or taken off the page
 * (PRDS-01-2new), tables named in clauses (prd-table), recommended products (HP-02), the family
 * plan page (planBook-01), the underwriting service (qa-24 state, course-36 prices,
 * underwriting/orderPay.do an unpaid order; object "underwritingOffer"), medical products (MD-01)
 * and Hong Kong products (HKP-01 list, HKP-02 detail, HKP-03 benefits, HKP-04 clauses); the
 * keyword suggestions of the exact search (SCH-02, as SCH-01), a product's page from the app's
 * search (livenew-161), favourite products (FVRS-02, FVRSS-01), calculation pages left (PRDS-07),
 * error reports (Adv-02) and the plan-book pages (planbook-02/03/04).
 * The companies ("comp", their compcode is a product's compkey) and the type tree ("prodtype") are
 * in the common dictionary (seed.json "common").
 */
final class ProductHandlers {

    private ProductHandlers() {
    }

    static void register() {
        SalesServer.register("SCH-01", ProductHandlers::search);
        SalesServer.register("SCH-02", ProductHandlers::search);
        SalesServer.register("livenew-161", ProductHandlers::productPage);
        SalesServer.register("FVRS-02", ProductHandlers::favorite);
        SalesServer.register("FVRSS-01", ProductHandlers::favorites);
        SalesServer.register("PRDS-07", ProductHandlers::leavePages);
        SalesServer.register("Adv-02", ProductHandlers::errorReport);
        SalesServer.register("planbook-02", r -> planBookTool(r, "new"));
        SalesServer.register("planbook-03", r -> planBookTool(r, r.str("type")));
        SalesServer.register("planbook-04", r -> planBookTool(r, "h5"));
        SalesServer.register("prds-01new", ProductHandlers::detail);
        SalesServer.register("PRDS-06new", ProductHandlers::premium);
        SalesServer.register("PRD-03", ProductHandlers::clause);
        SalesServer.register("PRDS-02", ProductHandlers::benefits);
        SalesServer.register("PRD-04", ProductHandlers::rule);
        SalesServer.register("PLNS-01", ProductHandlers::createPlan);
        SalesServer.register("PLNS-03", ProductHandlers::openPlan);
        SalesServer.register("PLNS-04", ProductHandlers::planList);
        SalesServer.register("PLNS-05", ProductHandlers::sharePlan);
        SalesServer.register("PRDS-01-4new", ProductHandlers::riders);
        SalesServer.register("PRDS-01-2new", ProductHandlers::changeProducts);
        SalesServer.register("prd-table", ProductHandlers::ruleTable);
        SalesServer.register("HP-02", ProductHandlers::recommend);
        SalesServer.register("planBook-01", ProductHandlers::familyPlan);
        SalesServer.register("qa-24", ProductHandlers::underwriting);
        SalesServer.register("livenew-148", ProductHandlers::underwritingTrial);
        SalesServer.register("course-36", ProductHandlers::underwritingOffer);
        SalesServer.register("underwriting/orderPay.do", ProductHandlers::underwritingOrder);
        SalesServer.register("MD-01", ProductHandlers::medicalList);
        SalesServer.register("HKP-01", ProductHandlers::hkList);
        SalesServer.register("HKP-02", ProductHandlers::hkDetail);
        SalesServer.register("HKP-03", r -> hkItems(r, "benefits", "prodadv"));
        SalesServer.register("HKP-04", r -> hkItems(r, "clauses", "prodlaw"));
    }

    /** A product or a rider (table "riders": riders of the main product in "parent"). */
    private static JsonObject product(Store store, String prodkey) {
        JsonObject p = store.find("products", "prodkey", prodkey);
        return p != null ? p : store.find("riders", "prodkey", prodkey);
    }

    /* ===== search ===== */

    /**
     * SCH-01: {keyword, classtype, prodcomp:[{compkey}], prodtypes:[{prodtype}], typelist:[{typename,
     * options}]} -> prods (a product type of the dictionary stands for its kinds; with typelist,
     * only those whose "typeoptions" match the picked options).
     */
    static JsonObject search(Request r) {
        Set<String> comps = keys(r.option.get("prodcomp"), "compkey");
        Set<String> types = new HashSet<>();
        for (String t : keys(r.option.get("prodtypes"), "prodtype")) {
            types.addAll(kinds(r.store, t));
        }
        String keyword = r.str("keyword").trim();
        String classtype = r.str("classtype");
        JsonArray prods = new JsonArray();
        for (JsonObject p : r.store.rows("products")) {
            if (!comps.isEmpty() && !comps.contains(Store.text(p, "compkey"))) {
                continue;
            }
            if (!types.isEmpty() && !types.contains(Store.text(p, "prodtype"))) {
                continue;
            }
            if (!classtype.isEmpty() && !classtype.equalsIgnoreCase(Store.text(p, "classtype"))) {
                continue;
            }
            if (!hasOptions(p, r.option.get("typelist"))) {
                continue;
            }
            if (!keyword.isEmpty() && !Store.text(p, "prodname").contains(keyword)
                    && !Store.text(p, "compname").contains(keyword)) {
                continue;
            }
            JsonObject o = new JsonObject();
            for (String f : new String[]{"prodname", "prodkey", "prodtype", "prodtags", "classtype", "compkey",
                    "ishot", "isnew", "istingshou", "picurl", "weburl"}) {
                o.addProperty(f, Store.text(p, f));
            }
            o.addProperty("isselect", "N");
            o.addProperty("collected", "N");
            prods.add(o);
        }
        JsonObject reply = Request.ok();
        reply.add("prods", prods);
        reply.addProperty("mnum", String.valueOf(prods.size()));
        reply.addProperty("anum", "0");
        reply.addProperty("snum", "0");
        return reply;
    }

    /**
     * livenew-161: {userid, productId, familyFlag} -> produrl: the product's page (the app opens it
     * in its web screen); refused for an unknown product.
     */
    static JsonObject productPage(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject p = product(r.store, r.str("productId"));
        if (p == null) {
            return Request.fail("1", "产品不存在或已下架");
        }
        JsonObject reply = Request.ok();
        reply.addProperty("produrl", Store.text(p, "proddetailurl").isEmpty()
                ? "{host}/files/product/" + Store.text(p, "prodkey") + ".html?prodkey=" + Store.text(p, "prodkey")
                + "&familyFlag=" + r.str("familyFlag") : Store.text(p, "proddetailurl"));
        return reply;
    }

    /* ===== favourite products (table "favorites": key userid:prodkey, fvskey, userid, prodkey, addlist) ===== */

    /**
     * FVRS-02: option "0" adds {prodkey, addlist [{prodkey, isrequired}]} to the user's favourites
     * (replies its fvskey); any other option takes away the favourites of fvskey/prodkey, or of each
     * of fvrlist [{fvskey, prodkey}] (the collection list's delete).
     */
    static JsonObject favorite(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        if ("0".equals(r.str("option"))) {
            JsonObject p = r.store.find("products", "prodkey", r.str("prodkey"));
            if (p == null) {
                return Request.fail("1", "产品不存在或已下架");
            }
            String key = r.userId() + ":" + r.str("prodkey");
            JsonObject old = r.store.find("favorites", "key", key);
            String fvskey = old == null ? r.store.newId("fvs") : Store.text(old, "fvskey");
            JsonObject row = new JsonObject();
            row.addProperty("key", key);
            row.addProperty("fvskey", fvskey);
            row.addProperty("userid", r.userId());
            row.addProperty("prodkey", r.str("prodkey"));
            JsonElement add = r.option.get("addlist");
            row.add("addlist", add != null && add.isJsonArray() ? add.deepCopy() : new JsonArray());
            r.store.delete("favorites", "key", key);
            r.store.insert("favorites", row);
            JsonObject reply = Request.ok();
            reply.addProperty("fvskey", fvskey);
            return reply;
        }
        JsonArray gone = new JsonArray();
        JsonElement list = r.option.get("fvrlist");
        if (list != null && list.isJsonArray()) {
            gone = list.getAsJsonArray();
        } else {
            gone.add(r.option.deepCopy());
        }
        for (JsonElement e : gone) {
            JsonObject one = e.getAsJsonObject();
            for (JsonObject f : r.store.rows("favorites", "userid", r.userId())) {
                if (!text(one, "fvskey").isEmpty() && text(one, "fvskey").equals(Store.text(f, "fvskey"))
                        || text(one, "prodkey").equals(Store.text(f, "prodkey"))) {
                    r.store.delete("favorites", "key", Store.text(f, "key"));
                }
            }
        }
        return Request.ok();
    }

    /**
     * FVRSS-01: {userid, page} -> fvrslist: the user's favourite products, latest first, 10 a page
     * (fvskey, mainlists [{prodkey, prodname, compname, compcolor, addlists [{prodkey, prodname,
     * isrequired}]}]).
     */
    static JsonObject favorites(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        List<JsonObject> rows = r.store.rows("favorites", "userid", r.userId());
        java.util.Collections.reverse(rows);
        int page = r.num("page", 0);
        JsonArray list = new JsonArray();
        for (JsonObject f : rows.subList(Math.min(rows.size(), page * 10), Math.min(rows.size(), page * 10 + 10))) {
            JsonObject p = product(r.store, Store.text(f, "prodkey"));
            if (p == null) {
                continue;
            }
            JsonObject main = new JsonObject();
            main.addProperty("prodkey", Store.text(p, "prodkey"));
            main.addProperty("prodname", Store.text(p, "prodname"));
            main.addProperty("compname", Store.text(p, "compname"));
            main.addProperty("compcolor", Store.text(p, "compcolor"));
            JsonArray adds = new JsonArray();
            for (JsonElement e : f.getAsJsonArray("addlist")) {
                JsonObject add = product(r.store, text(e.getAsJsonObject(), "prodkey"));
                if (add != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("prodkey", Store.text(add, "prodkey"));
                    o.addProperty("prodname", Store.text(add, "prodname"));
                    o.addProperty("isrequired", text(e.getAsJsonObject(), "isrequired"));
                    adds.add(o);
                }
            }
            main.add("addlists", adds);
            JsonArray mains = new JsonArray();
            mains.add(main);
            JsonObject o = new JsonObject();
            o.addProperty("fvskey", Store.text(f, "fvskey"));
            o.add("mainlists", mains);
            list.add(o);
        }
        JsonObject reply = Request.ok();
        reply.add("fvrslist", list);
        return reply;
    }

    /** PRDS-07: {pageid [{pageid}]}: the user has left the product; its calculation pages are dropped. */
    static JsonObject leavePages(Request r) {
        JsonElement pages = r.option.get("pageid");
        if (pages == null || !pages.isJsonArray()) {
            return Request.fail("1", "缺少参数");
        }
        for (JsonElement e : pages.getAsJsonArray()) {
            r.store.delete("productPages", "pageid", text(e.getAsJsonObject(), "pageid"));
        }
        return Request.ok();
    }

    /** Adv-02: {userid, mobile, content, prodkey, prodname}: a report of an error in a product's data is kept. */
    static JsonObject errorReport(Request r) {
        if (r.str("content").trim().isEmpty()) {
            return Request.fail("1", "请填写详细信息");
        }
        JsonObject row = new JsonObject();
        for (String f : new String[]{"userid", "mobile", "title", "content", "prodkey", "prodname"}) {
            row.addProperty(f, r.str(f));
        }
        row.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
        r.store.insert("productErrors", row);
        return Request.ok();
    }

    /**
     * planbook-02 (the plan-book route of a push or banner), planbook-03 (type "60") and planbook-04:
     * {userid} -> msg: the address of the user's plan-book page of that kind.
     */
    static JsonObject planBookTool(Request r, String kind) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject reply = Request.ok();
        reply.addProperty("msg", "{host}/files/planbook/" + kind + ".html?userid=" + r.userId());
        return reply;
    }

    /**
     * Whether the product's "typeoptions" (option group -> the product's option in it) hold, for
     * each group of typelist ({typename, options}) with picked options, one of them.
     */
    private static boolean hasOptions(JsonObject p, JsonElement typelist) {
        JsonObject own = p.has("typeoptions") && p.get("typeoptions").isJsonObject() ? p.getAsJsonObject("typeoptions") : new JsonObject();
        if (typelist != null && typelist.isJsonArray()) {
            for (JsonElement e : typelist.getAsJsonArray()) {
                JsonElement options = e.isJsonObject() ? e.getAsJsonObject().get("options") : null;
                if (options != null && options.isJsonArray() && options.getAsJsonArray().size() > 0
                        && !options.getAsJsonArray().contains(own.get(Store.text(e.getAsJsonObject(), "typename")))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A product type of the common dictionary (what its "全部" kind sends) stands for its kinds. */
    private static Set<String> kinds(Store store, String code) {
        Set<String> set = new HashSet<>();
        JsonElement types = store.object("common").get("prodtype");
        if (types != null && types.isJsonArray()) {
            for (JsonElement t : types.getAsJsonArray()) {
                JsonElement ones = t.getAsJsonObject().get("levelone");
                if (code.equals(Store.text(t.getAsJsonObject(), "typecode")) && ones != null && ones.isJsonArray()) {
                    for (JsonElement one : ones.getAsJsonArray()) {
                        if (!Store.text(one.getAsJsonObject(), "typecode").isEmpty()) {
                            set.add(Store.text(one.getAsJsonObject(), "typecode"));
                        }
                    }
                }
            }
        }
        if (set.isEmpty()) {
            set.add(code);
        }
        return set;
    }

    /** The non-empty values of a field in an array of objects ("全部" and "" mean no filter). */
    private static Set<String> keys(JsonElement array, String field) {
        Set<String> set = new HashSet<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                if (e.isJsonObject() && e.getAsJsonObject().has(field)) {
                    String v = e.getAsJsonObject().get(field).getAsString();
                    if (!v.isEmpty() && !"全部".equals(v)) {
                        set.add(v);
                    }
                }
            }
        }
        return set;
    }

    /* ===== detail and premium ===== */

    /** prds-01new: {prodkey, userid, fvskey} -> the product with a fresh calculation page. */
    static JsonObject detail(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject p = product(r.store, r.str("prodkey"));
        if (p == null) {
            return Request.fail("1", "产品不存在或已下架");
        }
        JsonObject page = new JsonObject();
        page.addProperty("pageid", r.store.newId("pg"));
        page.addProperty("userid", r.userId());
        page.addProperty("prodkey", Store.text(p, "prodkey"));
        page.addProperty("a", "");
        page.addProperty("s", "1");
        page.addProperty("c", Store.text(p, "cover"));
        r.store.insert("productPages", page);

        JsonObject reply = Request.ok();
        reply.addProperty("complogo", Store.text(p, "complogo"));
        reply.addProperty("tempid", Store.text(p, "tempid"));
        reply.addProperty("compname", Store.text(p, "compname"));
        reply.addProperty("compkey", Store.text(p, "compkey"));
        reply.addProperty("prodpic", Store.text(p, "picurl"));
        reply.addProperty("fullname", Store.text(p, "fullname"));
        reply.addProperty("qtitle", Store.text(p, "prodname"));
        reply.addProperty("mingyaurl", Store.text(p, "mingyaurl"));
        reply.addProperty("proddetailurl", Store.text(p, "proddetailurl"));
        reply.addProperty("collected", r.store.find("favorites", "key", r.userId() + ":" + Store.text(p, "prodkey")) == null ? "N" : "Y");
        reply.addProperty("hasoption", "N");
        reply.add("qalist", related(r.store.rows("productQa", "prodkey", Store.text(p, "prodkey")), "qpk", "qtitle"));
        reply.add("inforlist", related(r.store.rows("productArticles", "prodkey", Store.text(p, "prodkey")),
                "inforid", "infortitle", "sharepic"));
        reply.add("livelist", new JsonArray());
        JsonArray prodlist = new JsonArray();
        prodlist.add(pageProduct(p, page));
        reply.add("prodlist", prodlist);
        return reply;
    }

    private static JsonArray related(List<JsonObject> rows, String... fields) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject o = new JsonObject();
            for (String f : fields) {
                o.addProperty(f, Store.text(row, f));
            }
            array.add(o);
        }
        return array;
    }

    /** The product of a page with its parameters and its price. */
    private static JsonObject pageProduct(JsonObject p, JsonObject page) {
        JsonObject o = new JsonObject();
        o.addProperty("prodkey", Store.text(p, "prodkey"));
        o.addProperty("prodname", Store.text(p, "prodname"));
        o.addProperty("classtype", Store.text(p, "classtype"));
        o.addProperty("compkey", Store.text(p, "compkey"));
        o.addProperty("prodtags", Store.text(p, "prodtags"));
        for (String f : new String[]{"picurl", "ishot", "isnew", "istingshou", "audiotitle", "audiourl"}) {
            o.addProperty(f, Store.text(p, f));
        }
        o.addProperty("audiotime", Store.text(p, "audiotime").isEmpty() ? "0" : Store.text(p, "audiotime"));
        o.addProperty("tagstr", Store.text(p, "prodtags").replace(",", "^"));
        o.addProperty("ffmsg", "");
        o.addProperty("isrequired", "Y");
        o.addProperty("pageid", Store.text(page, "pageid"));
        o.addProperty("parentprodkey", "");
        o.addProperty("cover", Store.text(page, "c"));
        o.addProperty("fee", Store.text(page, "fee"));
        o.addProperty("sex", Store.text(page, "s"));
        o.addProperty("age", Store.text(page, "a"));
        JsonArray params = new JsonArray();
        params.add(param("a", "年龄", Store.text(p, "agerange"), "0", Store.text(page, "a")));
        params.add(param("s", "性别", "1,2", "1", Store.text(page, "s")));
        params.add(param("c", "基本保额", Store.text(p, "coverrange"), "0", Store.text(page, "c")));
        o.add("param", params);
        return o;
    }

    private static JsonObject param(String code, String name, String range, String type, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("paramcode", code);
        o.addProperty("paramname", name);
        o.addProperty("paramrange", range);
        o.addProperty("paramtype", type);
        o.addProperty("paramvalue", value);
        return o;
    }

    /**
     * PRDS-06new: {userid, changelist:[{prodkey, pageid, paramcode, paramvalue}]} -> the priced
     * products (changelist with fee, cover, params); msg is empty when every price could be made,
     * else it says why (the app refuses to make a plan book while msg is not empty).
     */
    static JsonObject premium(Request r) {
        JsonElement list = r.option.get("changelist");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Request.fail("1", "缺少计算参数");
        }
        JsonArray changed = new JsonArray();
        String msg = "";
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject change = e.getAsJsonObject();
            String pageid = text(change, "pageid");
            JsonObject page = r.store.find("productPages", "pageid", pageid);
            if (page == null) {
                return Request.fail("1", "计算页面已失效，请重新打开产品");
            }
            JsonObject p = product(r.store, Store.text(page, "prodkey"));
            String code = text(change, "paramcode");
            if (!code.isEmpty()) {
                page.addProperty(code, text(change, "paramvalue").trim());
            }
            String why = price(p, page);
            if (!why.isEmpty() && msg.isEmpty()) {
                msg = why;
            }
            JsonObject fields = new JsonObject();
            for (String f : new String[]{"a", "s", "c", "fee"}) {
                fields.addProperty(f, Store.text(page, f));
            }
            r.store.update("productPages", "pageid", pageid, fields);
            JsonObject o = pageProduct(p, page);
            o.add("params", o.remove("param"));
            changed.add(o);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("msg", msg);
        reply.add("changelist", changed);
        return reply;
    }

    /** Prices the page into its "fee" ("" when it cannot); returns why it could not, or "". */
    private static String price(JsonObject p, JsonObject page) {
        page.addProperty("fee", "");
        String age = Store.text(page, "a");
        if (age.isEmpty()) {
            return "";
        }
        int[] ages = range(Store.text(p, "agerange"));
        int[] covers = range(Store.text(p, "coverrange"));
        long a;
        long c;
        try {
            a = Long.parseLong(age);
            c = Long.parseLong(Store.text(page, "c"));
        } catch (NumberFormatException e) {
            return "请填写正确的年龄和保额";
        }
        if (a < ages[0] || a > ages[1]) {
            return "被保险人年龄须在" + Store.text(p, "agerange") + "周岁";
        }
        if (c < covers[0] || c > covers[1]) {
            return "基本保额须在" + Store.text(p, "coverrange") + "元之间";
        }
        BigDecimal rate = new BigDecimal(Store.text(p, "rate"))
                .add(new BigDecimal(Store.text(p, "agerate")).multiply(BigDecimal.valueOf(a)));
        BigDecimal fee = BigDecimal.valueOf(c).divide(BigDecimal.valueOf(1000)).multiply(rate);
        if ("2".equals(Store.text(page, "s"))) {
            fee = fee.multiply(new BigDecimal(Store.text(p, "femalefactor")));
        }
        page.addProperty("fee", fee.setScale(2, RoundingMode.HALF_UP).toPlainString());
        return "";
    }

    private static int[] range(String text) {
        String[] parts = text.split("-");
        try {
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (RuntimeException e) {
            return new int[]{0, Integer.MAX_VALUE};
        }
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /* ===== clauses and rules ===== */

    /**
     * PRD-03: {prodkey} -> the product's clauses, prodlaw:[{name, detail, value}] (value = the
     * clause text; "" makes the row a plain heading), with prodname and pdfurl (the clause file, ""
     * when the product has none: the app then shows the clause list).
     */
    static JsonObject clause(Request r) {
        JsonObject p = product(r.store, r.str("prodkey"));
        if (p == null) {
            return Request.fail("1", "产品不存在或已下架");
        }
        JsonObject reply = Request.ok();
        reply.addProperty("prodname", Store.text(p, "prodname"));
        reply.addProperty("pdfurl", Store.text(p, "clausepdf"));
        reply.add("prodlaw", items(p.get("clauses"), null));
        return reply;
    }

    /**
     * PRDS-02: {prodkey, pageid} -> the benefits of the product as priced on the calculation page,
     * prodadv:[{name, detail, value}]; "{c}" in a benefit's text becomes the page's cover.
     */
    static JsonObject benefits(Request r) {
        JsonObject p = product(r.store, r.str("prodkey"));
        if (p == null) {
            return Request.fail("1", "产品不存在或已下架");
        }
        JsonObject page = r.store.find("productPages", "pageid", r.str("pageid"));
        String cover = page == null ? Store.text(p, "cover") : Store.text(page, "c");
        JsonObject reply = Request.ok();
        reply.addProperty("prodname", Store.text(p, "prodname"));
        reply.add("prodadv", items(p.get("benefits"), cover));
        return reply;
    }

    /** Copies name/detail/value items; "{c}" in the texts becomes cover when cover is given. */
    private static JsonArray items(JsonElement source, String cover) {
        JsonArray array = new JsonArray();
        if (source == null || !source.isJsonArray()) {
            return array;
        }
        for (JsonElement e : source.getAsJsonArray()) {
            JsonObject o = new JsonObject();
            for (String f : new String[]{"name", "detail", "value"}) {
                String v = text(e.getAsJsonObject(), f);
                o.addProperty(f, cover == null ? v : v.replace("{c}", cover));
            }
            array.add(o);
        }
        return array;
    }

    /**
     * PRD-04: {prodkey} -> the product's underwriting rules (prodrule) and its company's general
     * rules (comprule, from the productCompanies table), with prodname and pdfurl (the rule file,
     * "" when none: the app then shows the two texts).
     */
    static JsonObject rule(Request r) {
        JsonObject p = product(r.store, r.str("prodkey"));
        if (p == null) {
            return Request.fail("1", "产品不存在或已下架");
        }
        JsonObject comp = r.store.find("productCompanies", "compkey", Store.text(p, "compkey"));
        JsonObject reply = Request.ok();
        reply.addProperty("prodname", Store.text(p, "prodname"));
        reply.addProperty("pdfurl", Store.text(p, "rulepdf"));
        reply.addProperty("prodrule", Store.text(p, "rule"));
        reply.addProperty("comprule", comp == null ? "" : Store.text(comp, "comprule"));
        return reply;
    }

    /* ===== plan books ===== */

    /**
     * PLNS-01: {userid, age, sex, prodlist:[{prodkey, fee, cover, param}], prodkey, custname,
     * custid} -> {planid, planurl}. Every product must be priced.
     */
    static JsonObject createPlan(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonElement list = r.option.get("prodlist");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Request.fail("1", "请先添加产品");
        }
        JsonObject main = product(r.store, r.str("prodkey"));
        if (main == null) {
            return Request.fail("1", "产品不存在或已下架");
        }
        BigDecimal total = BigDecimal.ZERO;
        JsonArray addprods = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject prod = e.getAsJsonObject();
            String fee = text(prod, "fee").replace(",", "").trim();
            if (fee.isEmpty()) {
                return Request.fail("1", "请先计算保费");
            }
            try {
                total = total.add(new BigDecimal(fee));
            } catch (NumberFormatException ex) {
                return Request.fail("1", "请先计算保费");
            }
            if (!r.str("prodkey").equals(text(prod, "prodkey"))) {
                JsonObject p = product(r.store, text(prod, "prodkey"));
                JsonObject add = new JsonObject();
                add.addProperty("prodkey", text(prod, "prodkey"));
                add.addProperty("prodname", p == null ? "" : Store.text(p, "prodname"));
                addprods.add(add);
            }
        }
        String planid = r.store.newId("plan");
        String custname = r.str("custname").trim();
        JsonObject plan = new JsonObject();
        plan.addProperty("planid", planid);
        plan.addProperty("userid", r.userId());
        plan.addProperty("prodkey", Store.text(main, "prodkey"));
        plan.addProperty("prodname", Store.text(main, "prodname"));
        plan.addProperty("custname", custname);
        plan.addProperty("custid", r.str("custid"));
        plan.addProperty("age", r.str("age"));
        plan.addProperty("sex", r.str("sex"));
        plan.addProperty("fee", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        plan.addProperty("date", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()));
        plan.addProperty("description", ("2".equals(r.str("sex")) ? "女" : "男") + " " + r.str("age") + "岁 年交保费"
                + total.setScale(2, RoundingMode.HALF_UP).toPlainString() + "元");
        plan.addProperty("planurl", "{host}/files/plan/" + planid + ".html?planid=" + planid);
        // the record lists mark a plan book read (已读) when isread holds any text: none until read
        plan.addProperty("isread", "");
        plan.addProperty("sharecount", "0");
        plan.add("prodlist", list.deepCopy());
        plan.add("addprodlist", addprods);
        r.store.insert("plans", plan);
        JsonObject reply = Request.ok();
        reply.addProperty("planid", planid);
        reply.addProperty("planurl", Store.text(plan, "planurl"));
        return reply;
    }

    /** PLNS-04: {userid, keyword} -> planlist, newest first. */
    static JsonObject planList(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String keyword = r.str("keyword").trim();
        JsonArray planlist = new JsonArray();
        List<JsonObject> plans = r.store.rows("plans", "userid", r.userId());
        for (int i = plans.size() - 1; i >= 0; i--) {
            JsonObject plan = plans.get(i);
            if (!keyword.isEmpty() && !Store.text(plan, "custname").contains(keyword)
                    && !Store.text(plan, "prodname").contains(keyword)) {
                continue;
            }
            JsonObject o = new JsonObject();
            for (String f : new String[]{"planid", "date", "custname", "prodname", "planurl", "description", "isread"}) {
                o.addProperty(f, Store.text(plan, f));
            }
            o.add("addprodlist", plan.get("addprodlist"));
            planlist.add(o);
        }
        JsonObject reply = Request.ok();
        reply.add("planlist", planlist);
        return reply;
    }

    /** PLNS-03: {userid, planid} -> the plan's main product on a fresh page, as prds-01new. */
    static JsonObject openPlan(Request r) {
        JsonObject plan = r.store.find("plans", "planid", r.str("planid"));
        if (plan == null || !Store.text(plan, "userid").equals(r.userId())) {
            return Request.fail("1", "计划书不存在");
        }
        JsonObject option = new JsonObject();
        option.addProperty("userid", r.userId());
        option.addProperty("prodkey", Store.text(plan, "prodkey"));
        return detail(new Request(r.code, option, r.path, r.store));
    }

    /** PLNS-05: {userid, planid}: a share of the plan book is counted. */
    static JsonObject sharePlan(Request r) {
        JsonObject plan = r.store.find("plans", "planid", r.str("planid"));
        if (plan == null || !Store.text(plan, "userid").equals(r.userId())) {
            return Request.fail("1", "计划书不存在");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("sharecount", String.valueOf(Integer.parseInt(Store.text(plan, "sharecount")) + 1));
        r.store.update("plans", "planid", r.str("planid"), fields);
        return Request.ok();
    }
    /* ===== riders and main products on the calculation page ===== */

    /**
     * PRDS-01-4new: {prodlist:[{prodkey, pageid, parentprodkey}] (products already on the page),
     * mprodlist:[{prodkey}] (its main products)} -> prodlist:[{prodname (main), sprodlist: riders of
     * that main product, isselect "Y" with its pageid when already on the page}].
     */
    static JsonObject riders(Request r) {
        java.util.Map<String, String> onPage = new java.util.HashMap<>();
        JsonElement have = r.option.get("prodlist");
        if (have != null && have.isJsonArray()) {
            for (JsonElement e : have.getAsJsonArray()) {
                onPage.put(text(e.getAsJsonObject(), "prodkey"), text(e.getAsJsonObject(), "pageid"));
            }
        }
        JsonArray prodlist = new JsonArray();
        JsonElement mains = r.option.get("mprodlist");
        if (mains != null && mains.isJsonArray()) {
            for (JsonElement e : mains.getAsJsonArray()) {
                JsonObject main = r.store.find("products", "prodkey", text(e.getAsJsonObject(), "prodkey"));
                if (main == null) {
                    continue;
                }
                JsonArray sprodlist = new JsonArray();
                for (JsonObject rider : r.store.rows("riders", "parent", Store.text(main, "prodkey"))) {
                    String key = Store.text(rider, "prodkey");
                    JsonObject o = new JsonObject();
                    o.addProperty("prodkey", key);
                    o.addProperty("prodname", Store.text(rider, "prodname"));
                    o.addProperty("prodtag", Store.text(rider, "prodtags"));
                    o.addProperty("compkey", Store.text(rider, "compkey"));
                    o.addProperty("compname", Store.text(rider, "compname"));
                    o.addProperty("isrequired", "N");
                    o.addProperty("parentprodkey", Store.text(main, "prodkey"));
                    o.addProperty("isselect", onPage.containsKey(key) ? "Y" : "N");
                    o.addProperty("pageid", onPage.containsKey(key) ? onPage.get(key) : "");
                    sprodlist.add(o);
                }
                JsonObject group = new JsonObject();
                group.addProperty("prodname", Store.text(main, "prodname"));
                group.add("sprodlist", sprodlist);
                prodlist.add(group);
            }
        }
        JsonObject reply = Request.ok();
        reply.add("prodlist", prodlist);
        return reply;
    }

    /**
     * PRDS-01-2new: {prodlist:[{prodkey, pageid, option A|D, parentprodkey}], allprodlist, age, sex}:
     * "A" puts the product on a new calculation page priced for the given age and sex (a rider only
     * beside its main product), "D" takes its page away. Answers the added products (prodlist, as
     * prds-01new) and msg: why a price could not be made, or "".
     */
    static JsonObject changeProducts(Request r) {
        JsonElement list = r.option.get("prodlist");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Request.fail("1", "请选择产品");
        }
        Set<String> present = keys(r.option.get("allprodlist"), "prodkey");
        JsonArray added = new JsonArray();
        String msg = "";
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject change = e.getAsJsonObject();
            String key = text(change, "prodkey");
            if ("D".equalsIgnoreCase(text(change, "option"))) {
                r.store.delete("productPages", "pageid", text(change, "pageid"));
                continue;
            }
            JsonObject p = product(r.store, key);
            if (p == null) {
                return Request.fail("1", "产品不存在或已下架");
            }
            String parent = Store.text(p, "parent");
            if (!parent.isEmpty() && !present.contains(parent)) {
                return Request.fail("1", "请先添加主险");
            }
            JsonObject page = new JsonObject();
            page.addProperty("pageid", r.store.newId("pg"));
            page.addProperty("userid", r.userId());
            page.addProperty("prodkey", key);
            page.addProperty("parentprodkey", parent);
            page.addProperty("a", r.str("age").trim());
            page.addProperty("s", r.str("sex").isEmpty() ? "1" : r.str("sex"));
            page.addProperty("c", Store.text(p, "cover"));
            String why = price(p, page);
            if (!why.isEmpty() && msg.isEmpty()) {
                msg = why;
            }
            r.store.insert("productPages", page);
            JsonObject o = pageProduct(p, page);
            o.addProperty("parentprodkey", parent);
            added.add(o);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("msg", msg);
        reply.add("prodlist", added);
        return reply;
    }

    /** prd-table: {prodkey, tablename} -> content: the table a clause names ("{{name}}"). */
    static JsonObject ruleTable(Request r) {
        JsonObject p = product(r.store, r.str("prodkey"));
        JsonElement tables = p == null ? null : p.get("tables");
        String name = r.str("tablename");
        if (tables == null || !tables.isJsonObject() || !tables.getAsJsonObject().has(name)) {
            return Request.fail("1", "未找到" + name);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("content", tables.getAsJsonObject().get(name).getAsString());
        return reply;
    }

    /** HP-02: {pk_comp} -> prodlist: the recommended main products, of one company if pk_comp is set. */
    static JsonObject recommend(Request r) {
        String comp = r.str("pk_comp");
        JsonArray prodlist = new JsonArray();
        for (JsonObject p : r.store.rows("products", "recommend", "Y")) {
            if (!comp.isEmpty() && !comp.equals(Store.text(p, "compkey"))) {
                continue;
            }
            JsonObject o = new JsonObject();
            for (String f : new String[]{"prodkey", "prodname", "prodtags", "picurl", "weburl", "ishot", "isnew", "istingshou"}) {
                o.addProperty(f, Store.text(p, f));
            }
            prodlist.add(o);
        }
        JsonObject reply = Request.ok();
        reply.add("prodlist", prodlist);
        return reply;
    }

    /** planBook-01: {userid, type} -> url of the user's family plan page and its refresh time (s). */
    static JsonObject familyPlan(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject reply = Request.ok();
        reply.addProperty("url", "{host}/files/familyplan.html?userid=" + r.userId() + "&type=" + r.str("type"));
        reply.addProperty("time", "600");
        return reply;
    }

    /* ===== underwriting service ===== */

    /** The end (ms) of the user's paid underwriting service, 0 when none. */
    private static long underwritingEnd(Store store, String userId) {
        long end = 0;
        for (JsonObject o : store.rows("orders", "userid", userId)) {
            if ("hbb".equals(Store.text(o, "kind")) && "Y".equals(Store.text(o, "paid"))) {
                long paid = Long.parseLong(Store.text(o, "paytime"));
                end = Math.max(end, paid + 365L * 24 * 3600 * 1000);
            }
        }
        return end > System.currentTimeMillis() ? end : 0;
    }

    /**
     * qa-24: {userid} -> hbbUser: the service page (url), the check page (hbburl), share texts and
     * type "01" while the user holds a paid year of the service, "02" during the free trial
     * (livenew-148), else "00" (offer to buy); iftest "Y" once the trial was taken.
     */
    static JsonObject underwriting(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        JsonObject offer = r.store.object("underwritingOffer");
        JsonObject hbb = new JsonObject();
        hbb.addProperty("username", Store.text(user, "nickname"));
        JsonObject trial = r.store.find("hbbTrials", "userid", r.userId());
        boolean trying = trial != null && Store.toLong(Store.text(trial, "time"))
                + Store.toLong(Store.text(offer, "trialdays")) * 24 * 3600 * 1000 > System.currentTimeMillis();
        hbb.addProperty("type", underwritingEnd(r.store, r.userId()) > 0 ? "01" : trying ? "02" : "00");
        hbb.addProperty("iftest", trial != null ? "Y" : "N");
        hbb.addProperty("ifHaveGroup", "N");
        for (String f : new String[]{"url", "hbburl", "shareurl", "sharetitle", "sharedesc", "sharepic", "groupUrl"}) {
            hbb.addProperty(f, Store.text(offer, f));
        }
        JsonObject reply = Request.ok();
        reply.add("hbbUser", hbb);
        return reply;
    }

    /**
     * livenew-148: {userid, shareuserid} -> the free trial of the service (the "免费体验" of
     * UnderWritingActivity), once a user: an "hbbTrials" row; qa-24 then answers type "02" for
     * the underwritingOffer's trialdays and iftest "Y".
     */
    static JsonObject underwritingTrial(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        if (r.store.find("hbbTrials", "userid", r.userId()) != null) {
            return Request.fail("1", "您已领取过免费体验");
        }
        JsonObject trial = new JsonObject();
        trial.addProperty("userid", r.userId());
        trial.addProperty("shareuserid", r.str("shareuserid"));
        trial.addProperty("time", String.valueOf(System.currentTimeMillis()));
        r.store.insert("hbbTrials", trial);
        return Request.ok();
    }

    /** course-36: {userid} -> the service's prices, and the days left of a paid year (type "01"). */
    static JsonObject underwritingOffer(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject offer = r.store.object("underwritingOffer");
        JsonObject reply = Request.ok();
        for (String f : new String[]{"price", "oldprice", "dayprice", "economizeprice", "shareurl", "sharetitle", "sharedesc", "sharepic"}) {
            reply.addProperty(f, Store.text(offer, f));
        }
        long end = underwritingEnd(r.store, r.userId());
        reply.addProperty("type", end > 0 ? "01" : "00");
        reply.addProperty("dateInterval", end > 0 ? String.valueOf((end - System.currentTimeMillis()) / (24L * 3600 * 1000)) : "0");
        reply.add("groupbuydetaillist", new JsonArray());
        reply.addProperty("groupnum", "0");
        return reply;
    }

    /**
     * underwriting/orderPay.do: {userid, groupbuy Y|N, groupid} -> an unpaid order of a year of the
     * service (kind "hbb", group price or single price) and the WeChat pay fields; only the pay
     * platform's notice (VipHandlers.markPaid) makes it paid.
     */
    static JsonObject underwritingOrder(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject offer = r.store.object("underwritingOffer");
        String orderId = r.store.newId("hbb");
        JsonObject order = new JsonObject();
        order.addProperty("orderid", orderId);
        order.addProperty("userid", r.userId());
        order.addProperty("kind", "hbb");
        order.addProperty("groupid", r.str("groupid"));
        order.addProperty("amount", Store.text(offer, "Y".equals(r.str("groupbuy")) ? "price" : "oldprice"));
        order.addProperty("paid", "N");
        r.store.insert("orders", order);
        JsonObject reply = Request.ok();
        reply.addProperty("code", "0");
        reply.addProperty("orderid", orderId);
        return VipHandlers.wxPay(reply, orderId);
    }

    /* ===== medical and Hong Kong products ===== */

    /** MD-01: {userid} -> mdlists: the medical products (prodname, picurl, desurl = their page). */
    static JsonObject medicalList(Request r) {
        JsonObject reply = Request.ok();
        reply.add("mdlists", related(r.store.rows("medicalProducts"), "prodname", "picurl", "desurl"));
        return reply;
    }

    /** HKP-01: {userid} -> hkplist: the Hong Kong products. */
    static JsonObject hkList(Request r) {
        JsonObject reply = Request.ok();
        reply.add("hkplist", related(r.store.rows("hkProducts"), "prodname", "prodtags", "prodkey", "compkey",
                "prodtype", "classtype", "imgurl", "logourl"));
        return reply;
    }

    /**
     * HKP-02: {prodkey, lang} -> the Hong Kong product in the language asked (chs simplified, cht
     * traditional: "prodname_cht" when it has one) with its parameters; status "1" for an unknown product (the
     * app shows its retry page).
     */
    static JsonObject hkDetail(Request r) {
        JsonObject p = r.store.find("hkProducts", "prodkey", r.str("prodkey"));
        if (p == null) {
            return Request.fail("1", "产品不存在或已下架");
        }
        JsonObject reply = Request.ok();
        String name = Store.text(p, "prodname_" + r.str("lang")).isEmpty()
                ? Store.text(p, "prodname") : Store.text(p, "prodname_" + r.str("lang"));
        reply.addProperty("prodname", name);
        for (String f : new String[]{"classtype", "compkey", "prodtags", "complogo"}) {
            reply.addProperty(f, Store.text(p, f));
        }
        reply.addProperty("collected", "N");
        reply.addProperty("fee", "");
        reply.addProperty("isCal", Store.text(p, "iscal"));
        reply.add("param", p.has("param") ? p.get("param").deepCopy() : new JsonArray());
        return reply;
    }

    /**
     * HKP-03 (benefits: prodadv with the heading prodadvtag) and HKP-04 (clauses: prodlaw) of a Hong
     * Kong product: {prodkey, lang} -> [{name, detail, value}].
     */
    static JsonObject hkItems(Request r, String field, String replyField) {
        JsonObject p = r.store.find("hkProducts", "prodkey", r.str("prodkey"));
        if (p == null) {
            return Request.fail("1", "产品不存在或已下架");
        }
        JsonObject reply = Request.ok();
        reply.add(replyField, items(p.get(field), null));
        if ("prodadv".equals(replyField)) {
            reply.addProperty("prodadvtag", Store.text(p, "benefittag"));
        }
        return reply;
    }
}
