/*
 * Collects content-stream resources in a separate dictionary per category. Once reset has run,
 * each name passed to an add method is renamed to a generated Xi name that avoids every key of the
 * dictionaries found in the resources given to reset. toDictionary then combines the copied base
 * resources with the category dictionaries. The counter lives in a one-element array so that
 * several instances can share it through reset.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Named resources of a content stream, renaming new entries so that they do not clash with existing ones.
 */
public class PdfResources {

    public PdfDict resourceDict;
    public PdfDict fonts = new PdfDict();
    public PdfDict extGStates = new PdfDict();
    public PdfDict colorSpaces = new PdfDict();
    public PdfDict patterns = new PdfDict();
    public PdfDict shadings = new PdfDict();
    public PdfDict xObjects = new PdfDict();
    public PdfDict properties = new PdfDict();

    /**
     * Null until reset runs; while it is null, names are added unchanged.
     */
    public HashSet<PdfNameObject> reservedNames;
    /**
     * One map serves every category, so the same incoming name gets the same new name whether it
     * is added as a font, a pattern or any other kind.
     */
    public HashMap<PdfNameObject, PdfNameObject> nameMap;
    public int[] xiCounter = {0};

    public PdfNameObject addColorSpace(PdfNameObject ao, PdfIndirectRef array) {
        ao = mapName(ao);
        colorSpaces.put(ao, array);
        return ao;
    }

    /**
     * Stores the entry under the given name with no renaming; a null value or a PDF null removes
     * the entry.
     */
    public void putColorSpace(PdfNameObject name, PdfObj value) {
        if (value == null || value.isNull())
            colorSpaces.remove(name);
        else
            colorSpaces.put(name, value);
    }

    public PdfNameObject addXObject(PdfNameObject ao, PdfIndirectRef xobj) {
        ao = mapName(ao);
        xObjects.put(ao, xobj);
        return ao;
    }

    public PdfNameObject addFont(PdfNameObject ao, PdfIndirectRef font) {
        ao = mapName(ao);
        fonts.put(ao, font);
        return ao;
    }

    public PdfNameObject addPattern(PdfNameObject ao, PdfIndirectRef obj) {
        ao = mapName(ao);
        patterns.put(ao, obj);
        return ao;
    }

    public PdfNameObject addProperty(PdfNameObject ao, PdfIndirectRef obj) {
        ao = mapName(ao);
        properties.put(ao, obj);
        return ao;
    }

    public PdfNameObject addShading(PdfNameObject ao, PdfIndirectRef obj) {
        ao = mapName(ao);
        shadings.put(ao, obj);
        return ao;
    }

    public PdfNameObject addExtGState(PdfNameObject ao, PdfIndirectRef obj) {
        ao = mapName(ao);
        extGStates.put(ao, obj);
        return ao;
    }

    public PdfDict toDictionary() {
        PdfResourceDict r = new PdfResourceDict();
        if (resourceDict != null)
            r.addAll(resourceDict);
        r.put(PdfNameObject.PROCSET, new PdfLiteralObject("[/PDF /Text /ImageB /ImageC /ImageI]"));
        r.putSubDict(PdfNameObject.FONT, fonts);
        r.putSubDict(PdfNameObject.EXTGSTATE, extGStates);
        r.putSubDict(PdfNameObject.COLORSPACE, colorSpaces);
        r.putSubDict(PdfNameObject.PATTERN, patterns);
        r.putSubDict(PdfNameObject.SHADING, shadings);
        r.putSubDict(PdfNameObject.XOBJECT, xObjects);
        r.putSubDict(PdfNameObject.PROPERTIES, properties);
        return r;
    }

    /**
     * A null counter keeps the current one. A null resources argument turns renaming on with
     * nothing reserved and leaves resourceDict as it was.
     */
    public void reset(PdfDict resources, int[] counter) {
        if (counter != null) {
            xiCounter = counter;
        }
        reservedNames = new HashSet<>();
        nameMap = new HashMap<>();
        if (resources == null) {
            return;
        }
        resourceDict = new PdfDict();
        resourceDict.putAll(resources);
        // Each entry whose value, after com.itextpdf.text.pdf.k.p0, is a dictionary has all its
        // keys reserved, and in resourceDict it is replaced by a fresh PdfDict filled with its
        // entries.
        for (PdfNameObject key : resources.getKeys()) {
            PdfObj dict = com.itextpdf.text.pdf.k.p0(resources.get(key));
            if (dict == null || !dict.isDictionary())
                continue;
            for (PdfNameObject name : ((PdfDict) dict).getKeys())
                reservedNames.add(name);
            PdfDict copy = new PdfDict();
            copy.putAll((PdfDict) dict);
            resourceDict.put(key, copy);
        }
    }

    public PdfNameObject mapName(PdfNameObject ao) {
        if (reservedNames != null) {
            PdfNameObject mapped = nameMap.get(ao);
            if (mapped == null) {
                // Example: with Xi0 and Xi1 reserved and the counter at 0, the loop tries Xi0 and
                // Xi1, returns Xi2, and leaves the counter at 3.
                do {
                    mapped = new PdfNameObject("Xi" + xiCounter[0]++);
                } while (reservedNames.contains(mapped));
                nameMap.put(ao, mapped);
            }
            return mapped;
        } else {
            return ao;
        }
    }

    public void mergeColorSpaces(PdfDict newColorSpaces) {
        colorSpaces.putAll(newColorSpaces);
    }

    public void overwriteColorSpaces(PdfDict newColorSpaces) {
        colorSpaces.merge(newColorSpaces);
    }

    /**
     * Only the category dictionaries count; entries held in resourceDict do not.
     */
    public boolean hasResources() {
        return fonts.size() > 0 ||
                extGStates.size() > 0 ||
                colorSpaces.size() > 0 ||
                patterns.size() > 0 ||
                shadings.size() > 0 ||
                xObjects.size() > 0 ||
                properties.size() > 0;
    }

}
