/*
 * Holds a color id, the caller's color array (kept by reference, not copied) and two stops.
 * Equality and hashing use colorId alone.
 */
package unnamed;

public final class ColorRange {
      public final int colorId;
      public final int[] colors;
      public final ColorStop[] stops;

      public ColorRange(int colorId, int[] colors, int offset1, int end, int offset2) {
        this.colorId = colorId;
        this.colors = colors;
        // Both stops get offset2 as their float value, e.g. (7, c, 0, 10, 3) gives stops (0, 3.0)
        // and (10, 3.0).
        this.stops = new ColorStop[]{new ColorStop(offset1, (float) offset2), new ColorStop(end, (float) offset2)};
      }

      public ColorStop[] getStops() {
        return this.stops;
      }

      public int[] getColors() {
        return this.colors;
      }

      public int getColorId() {
        return this.colorId;
      }

      @Override
      public int hashCode() {
        return this.colorId;
      }

      @Override
      public boolean equals(Object obj) {
        return obj instanceof ColorRange ? this.colorId == ((ColorRange) obj).colorId : false;
      }
    }
