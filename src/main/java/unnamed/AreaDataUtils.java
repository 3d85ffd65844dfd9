package unnamed;

import android.content.Context;

import com.dalronia.carrytreasure.bean.City;
import com.dalronia.carrytreasure.bean.Comp;
import com.dalronia.carrytreasure.bean.Company;
import com.dalronia.carrytreasure.bean.Province;
import com.dalronia.carrytreasure.parserjson.GetCityParser;
import com.dalronia.carrytreasure.parserjson.GetCompParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the provinces, cities and insurance companies out of the cached common data (the
 * "Common" entry of the "Commonality" store, answer of sys-03). Every parse builds new lists, so
 * callers can mark entries as chosen without touching each other. Empty or bad text gives empty
 * lists.
 */
public final class AreaDataUtils {

    private AreaDataUtils() {
    }

    /** Provinces with their cities (a mutable list). */
    public static List<Province> parseProvinces(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new ArrayList<>();
        }
        return GetCityParser.getParser(json);
    }

    /** The company types, each with its companies. */
    public static List<Company> parseCompanies(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new ArrayList<>();
        }
        return GetCityParser.getCompParser(json);
    }

    public static List<Company> parseCompanyList(String json) {
        return parseCompanies(json);
    }

    public static List<Company> parseRecentCompanies(String json) {
        return parseCompanies(json);
    }

    public static List<Company> parseFirstCompanies(String json) {
        return parseCompanies(json);
    }

    public static List<Company> parseSecondCompanies(String json) {
        return parseCompanies(json);
    }

    /** All companies in one flat list. */
    public static List<Comp> parseComps(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new ArrayList<>();
        }
        return GetCompParser.getParser(json);
    }

    public static List<Comp> parseCompList(String json) {
        return parseComps(json);
    }

    /** The cities of the province with code {@code provinceCode}, or null when there is none. */
    public static List<City> getCityList(Context context, List<Province> provinces, String provinceCode) {
        Province province = findProvince(provinces, provinceCode);
        return province != null ? province.getList() : null;
    }

    /**
     * Index of the entry with code {@code code}: in {@code provinces} for type "province", else in
     * the cities of the province {@code provinceCode}. 0 when not found.
     */
    public static int findPosition(Context context, List<Province> provinces, String type,
                                   String provinceCode, String code) {
        if (provinces == null || code == null) {
            return 0;
        }
        if ("province".equals(type)) {
            for (int i = 0; i < provinces.size(); i++) {
                if (code.equals(provinces.get(i).getCitycode())) {
                    return i;
                }
            }
            return 0;
        }
        List<City> cities = getCityList(context, provinces, provinceCode);
        if (cities != null) {
            for (int i = 0; i < cities.size(); i++) {
                if (code.equals(cities.get(i).getCitycode())) {
                    return i;
                }
            }
        }
        return 0;
    }

    private static Province findProvince(List<Province> provinces, String code) {
        if (provinces == null || code == null) {
            return null;
        }
        for (Province p : provinces) {
            if (code.equals(p.getCitycode())) {
                return p;
            }
        }
        return null;
    }
}
