/*
 * Collects attribute values and rows of layout elements. build then turns them into a
 * LayoutContainer: the column count comes from the first row, and width and alignment come from
 * the attributes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutBuilder implements ContentNode {
    public Map<String, String> attributes = new HashMap<String, String>();
    public List<List<LayoutElement>> rows = new ArrayList<List<LayoutElement>>();
    public float[] columnWeights;

    public LayoutBuilder(Map<String, String> attributes) {
        this.attributes.putAll(attributes);
    }

    /**
     * Reverses the caller's list in place and stores that same list, so later changes to it show
     * up in the builder. Null rows are skipped.
     */
    public void addRow(List<LayoutElement> elements) {
        if (elements != null) {
            Collections.reverse(elements);
            this.rows.add(elements);
        }
    }

    public LayoutContainer build() {

        if (this.rows.isEmpty()) {
            return new LayoutContainer(1);
        }
        List<LayoutElement> columns = this.rows.get(0);

        // The column count is the sum of the element widths in the first row, e.g. widths 1, 2 and
        // 1 give 4 columns.
        int columnCount = 0;
        for (LayoutElement column : columns) {
            columnCount += column.getWidth();
        }

        LayoutContainer table = new LayoutContainer(columnCount);

        String width = this.attributes.get("width");
        // Width "50%" sets a 50 percent width, and "320" sets a fixed width of 320 with auto width
        // on. No width means 100 percent. A non-numeric value makes parseFloat throw.
        if (width == null) {
            table.setPercentWidth(100);
        } else if (width.endsWith("%")) {
            table.setPercentWidth(Float.parseFloat(width.substring(0, width.length() - 1)));
        } else {
            table.setWidth(Float.parseFloat(width));
            table.setAutoWidth(true);
        }

        String align = this.attributes.get("align");
        table.setAlign(align != null ? AlignmentParser.parse(align) : 0);

        // Any exception from applying the weights is dropped, so the table is still built without
        // them.
        try {
            if (this.columnWeights != null) {
                table.setColumnWeights(this.columnWeights);
            }
        } catch (Exception e) {
        }

        // Elements are added row by row, each row in its reversed order.
        for (List<LayoutElement> elements : this.rows) {
            for (LayoutElement element : elements) {
                table.addElement(element);
            }
        }

        return table;
    }

    @Override
    public ArrayList<ContentChunk> getChunks() {
        return null;
    }

    public void setColumnWeights(float[] weights) {
        this.columnWeights = weights;
    }

    @Override
    public boolean isContent() {
        return false;
    }

    @Override
    public boolean isNestable() {
        return false;
    }

    @Override
    public boolean process(ContentVisitor visitor) {
        return false;
    }

    @Override
    public int type() {
        return 0;
    }
}
