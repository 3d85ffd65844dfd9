/*
 * Builds a PDF page dictionary. The constructor records the content and resources, adds a rotation
 * when it is nonzero, and adds any crop, trim, art or bleed box present in the boxes map.
 * BOX_NAMES and BOX_KEYS are matched by index, so the two arrays must stay in the same order.
 */
package unnamed;

import java.util.HashMap;

public class PdfPage extends PdfDict {

    public static final String BOX_NAMES[] = { "crop", "trim", "art", "bleed" };
    public static final PdfKey BOX_KEYS[]
            = { PdfKey.CROP, PdfKey.TRIM, PdfKey.ART, PdfKey.BLEED };

    public PdfRect content;

    //处理旋转
    public static final PdfInt ROTATION_0 = new PdfInt(0);
    public static final PdfInt ROTATION_90 = new PdfInt(90);
    public static final PdfInt ROTATION_180 = new PdfInt(180);
    public static final PdfInt ROTATION_270 = new PdfInt(270);

    public PdfPage(PdfRect content, HashMap<String, PdfRect> boxes, PdfDict resources, int rotate)
    {
        super(PdfDict.PAGE);
        this.content = content;
        put(PdfKey.CONTENT, content);
        put(PdfKey.RESOURCES, resources);
        // A rotation of 0 is left out of the dictionary.
        if (rotate != 0) {
            put(PdfKey.ROTATE, new PdfInt(rotate));
        }

        PdfValue rect;
        for (int i = 0; i < BOX_NAMES.length; ++i) {
            rect = boxes.get(BOX_NAMES[i]);
            if (rect != null) {
                put(BOX_KEYS[i], rect);
            }
        }
    }

    /**
     * Replaces content with a copy and puts that copy back under CONTENT, so the field and the
     * dictionary entry stay the same object.
     */
    public PdfRect copyContent(){
        content = content.copy();
        put(PdfKey.CONTENT, content);
        return content;
    }

    public PdfPage(PdfRect content, HashMap<String, PdfRect> boxes, PdfDict resources)
    {
        this(content, boxes, resources, 0);
    }

    public void setGroup(PdfGroupRef group)
    {
        put(PdfKey.GROUP, group);
    }

    public PdfRect getContent()
    {
        return content;
    }

    public boolean isParent()
    {
        return false;
    }

}
