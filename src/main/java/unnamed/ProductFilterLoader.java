package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalronia.carrytreasure.bean.Levelone;
import com.dalronia.carrytreasure.bean.Leveltwo;
import com.dalronia.carrytreasure.bean.Prodtype;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The product filter tree of the value picker, read from the "prodtype" list of the common data
 * the server sends at start (MMKV "Commonality" / "Common"). Left column: product types; for each
 * type its level-one kinds; for each kind its level-two option groups. The level-two groups of a
 * "全部" kind are keyed "全部" + type name, those of any other kind by the kind's name.
 */
public class ProductFilterLoader {

    private String[] leftNames = new String[0];
    private String[] leftCodes = new String[0];
    private final Map<String, List<Levelone>> levelOneMap = new HashMap<>();
    private final Map<String, List<Leveltwo>> levelTwoMap = new HashMap<>();

    public ProductFilterLoader(Context context) {
        MMKV store = MmkvHelper.getMmkv("Commonality");
        String common = store != null ? store.decodeString("Common", "") : "";
        load(common);
    }

    private void load(String common) {
        if (common == null || common.isEmpty()) return;
        List<Prodtype> types;
        try {
            JSONObject json = JSON.parseObject(common);
            JSONArray array = json != null ? json.getJSONArray("prodtype") : null;
            if (array == null) return;
            types = array.toJavaList(Prodtype.class);
        } catch (RuntimeException e) {
            return;
        }
        List<String> names = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        for (Prodtype type : types) {
            if (type == null || type.getTypename() == null) continue;
            names.add(type.getTypename());
            codes.add(type.getTypecode() == null ? "" : type.getTypecode());
            List<Levelone> levelOnes = type.getLevelone() != null ? type.getLevelone() : new ArrayList<Levelone>();
            levelOneMap.put(type.getTypename(), levelOnes);
            for (Levelone one : levelOnes) {
                if (one == null || one.getTypename() == null) continue;
                String key = "全部".equals(one.getTypename()) ? "全部" + type.getTypename() : one.getTypename();
                levelTwoMap.put(key, one.getLeveltwo() != null ? one.getLeveltwo() : new ArrayList<Leveltwo>());
            }
        }
        leftNames = names.toArray(new String[0]);
        leftCodes = codes.toArray(new String[0]);
    }

    public String[] getLeftNames() {
        return leftNames;
    }

    public String[] getLeftCodes() {
        return leftCodes;
    }

    public Map<String, List<Levelone>> getLevelOneMap() {
        return levelOneMap;
    }

    public Map<String, List<Leveltwo>> getLevelTwoMap() {
        return levelTwoMap;
    }
}
