package unnamed;

import com.dalronia.carrytreasure.bean.ParamChange;
import com.dalronia.carrytreasure.bean.SprdsDetail;
import com.dalronia.carrytreasure.parserjson.GetParamsParser;

import java.util.List;

/** Reads a product detail answer; see {@link GetParamsParser}. */
public final class PrdsJsonParser {

    private PrdsJsonParser() {
    }

    /** The products with their premium parameters. */
    public static List<SprdsDetail> parseProds(String json) {
        return GetParamsParser.getPrdsJson(json);
    }

    /** The parameter changes (what a changed parameter does to the others). */
    public static List<ParamChange> parseChangelist(String json) {
        return GetParamsParser.getParamChange(json);
    }
}
