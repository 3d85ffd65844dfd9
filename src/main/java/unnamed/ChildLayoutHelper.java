/*
 * Places danmaku items vertically according to their type. layoutChild sends each item to one of
 * four lazily created Strategy objects, each keeping its own list of placed items to test new ones
 * against for collisions. BaseStrategy scans rows from the top, and EndStrategy uses the same scan
 * but resets only on bottom overflow. StartStrategy scans its own list from a start at the bottom.
 * A MoveListener sees each proposed y first and can veto placement. clearAll empties the lists but
 * keeps the strategies, while reset also drops them.
 */
package unnamed;

public class ChildLayoutHelper {

    public Strategy generalStrategy = null;
    public Strategy endStrategy = null;
    public Strategy centerStrategy = null;
    public Strategy startStrategy = null;

    /**
     * 定位弹幕
     */

    public void layoutChild(DanmakuItem child, DanmakuTimer timer, MoveListener i) {
        // Types 1 and 6 both use BaseStrategy but in separate instances, so their items never
        // collide with each other. Type 5 uses EndStrategy, type 4 uses StartStrategy, type 7 is
        // pinned at (0, 0), and any other type is left unplaced.
        switch (child.getType()) {
            case 1:
                if (generalStrategy == null)
                    generalStrategy = new BaseStrategy();
                generalStrategy.apply(child, timer, i);
                break;
            case 4:
                if (startStrategy == null)
                    startStrategy = new StartStrategy();
                startStrategy.apply(child, timer, i);
                break;
            case 6:
                if (endStrategy == null)
                    endStrategy = new BaseStrategy();
                endStrategy.apply(child, timer, i);
                break;
            case 5:
                if (centerStrategy == null)
                    centerStrategy = new EndStrategy();
                centerStrategy.apply(child, timer, i);
                break;
            case 7:
                child.setPosition(timer, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 清理弹幕
     */
    public void clearAll() {
        if (generalStrategy != null)
            generalStrategy.clear();

        if (endStrategy != null)
            endStrategy.clear();
        if (centerStrategy != null)
            centerStrategy.clear();
        if (startStrategy != null)
            startStrategy.clear();
    }

    /**
     * 重置定位策略
     */
    public void reset() {
        // Clearing first marks the old strategies as cleared and empties their lists before they
        // are dropped; fresh strategies are created on the next layoutChild.
        clearAll();
        generalStrategy = null;
        startStrategy = null;
        endStrategy = null;
        centerStrategy = null;
    }

    /**
     * 定位策略
     */
    public interface Strategy {
        /**
         *
         * @param child current item
         * @param timer danmaku timer
         * @param i next step listener
         */
        void apply(DanmakuItem child, DanmakuTimer timer, MoveListener i);

        void clear();
    }

    /**
     * 监听器
     */
    public interface MoveListener {

        /**
         * @param child current item
         * @param y     current y
         * @param position  number of rows checked
         * @param reset     whether a collision is expected or the position was reset
         * @return true to skip placing the item
         */
        boolean onStep(DanmakuItem child, float y, int position, boolean reset);
    }

    /**
     * 基本
     */
    public static class BaseStrategy implements Strategy {

        public ItemList items;
        public boolean cleared;

        public BaseStrategy() {
            items = new ItemList(1);
            cleared = false;
        }

        @Override
        public void apply(DanmakuItem item, DanmakuTimer timer,
                          MoveListener i) {
            if (item.isHidden())
                return;
            int position = 0;
            // A hit is possible only when the item is not locked and at least one item is already
            // placed.
            boolean willHit = !item.isLocked() && !items.isEmpty();
            boolean isLocked = item.isLocked();
            float top = 0;
            boolean overwriteInsert;
            if (!isLocked) {
                cleared = false;
                // The loop walks the placed items in list order. It stops when a non-colliding
                // slot is found, when the item itself is met again, or when a placed item sits too
                // low for this one to fit.
                ItemIterator it = items.iterator();
                DanmakuItem insertItem = null, firstAt = null, removeItem = null, collisionItem = null;
                boolean tooHigh = false;
                // walk the rows until one is found that the item does not collide with
                while (!cleared && it.hasNext()) {
                    position++;
                    DanmakuItem current = it.next();
                    // The item is already in the list, so it keeps that slot and is locked so that
                    // it is not added a second time.
                    if (current == item) {
                        insertItem = current;
                        collisionItem = null;
                        willHit = false;
                        isLocked = true;
                        break;
                    }
                    if (firstAt == null) {
                        firstAt = current;
                    }
                    // Example: margin 10 and a placed height of 95 on a timer height of 100 give
                    // 105 > 100, so the scan stops.
                    if (item.margin + current.getHeight() > timer.getHeight()) {
                        tooHigh = true;
                        break;
                    }
                    // Tracks the item with the lowest getPriority value; >= lets a later item with
                    // equal priority replace an earlier one.
                    if (removeItem == null || removeItem.getPriority() >= current.getPriority()) {
                        removeItem = current;
                    }
                    willHit = ItemHelper.checkCollision(timer, current, item, item.getTime(), item.getTimeRange().start);
                    if (!willHit) {
                        insertItem = current;
                        break;
                    }
                    collisionItem = current;
                }
                boolean checkEdge = true;
                // top is chosen in this order: the first free slot, whose item is replaced in the
                // list; else the lowest-priority item's height when the scan stopped on a too-low
                // item; else the last colliding item's y; else 0 for an empty list; else the first
                // item's height, and that item is removed.
                if (insertItem != null) {
                    top = collisionItem != null ? collisionItem.getY() : insertItem.getHeight();
                    if (insertItem != item) {
                        items.remove(insertItem);
                        isLocked = false;
                    }
                } else if (tooHigh && removeItem != null) {
                    top = removeItem.getHeight();
                    checkEdge = false;
                    isLocked = false;
                } else if (collisionItem != null) {
                    top = collisionItem.getY();
                    willHit = false;
                } else if (firstAt == null) {
                    top = 0;
                } else {
                    top = firstAt.getHeight();
                    items.remove(firstAt);
                    isLocked = false;
                }
                // The edge check is skipped when the slot came from removeItem. On a switch the
                // item moves to 0, and the list is cleared further down, after the listener has
                // been consulted.
                overwriteInsert = checkEdge && needsSwitch(tooHigh, item, timer, top, firstAt, collisionItem);
                if (overwriteInsert) {
                    top = 0;
                    willHit = true;
                }
                // A top of 0 clears the lock, so the item is added to the list below.
                if (top == 0) {
                    isLocked = false;
                }
            } else {
                overwriteInsert = false;
            }
            // When the listener returns true, the item is left unplaced and the list is unchanged.
            if (i != null && i.onStep(item, top, position, willHit))
                return;
            if (overwriteInsert) {
                clear();
            }
            item.setPosition(timer, item.getX(), top);
            if (!isLocked) {
                items.add(item);
            }
        }

        /**
         * Whether the computed position lies outside the usable area.
         */
        public boolean needsSwitch(boolean willHit, DanmakuItem item, DanmakuTimer timer, float y, DanmakuItem randomItem, DanmakuItem collisionItem) {
            // Example: y 92 with margin 10 on height 100 gives 102 > 100, so the item moves to 0.
            // A positive height on the first placed item also forces the switch.
            return y < 0 || (randomItem != null && randomItem.getHeight() > 0) || y
                    + item.margin > timer.getHeight();
        }

        @Override
        public void clear() {
            // The flag ends any scan that checks it; apply sets it back to false before scanning.
            cleared = true;
            items.clear();
        }

    }

    public static class EndStrategy extends BaseStrategy {
        @Override
        public boolean needsSwitch(boolean willHit, DanmakuItem item, DanmakuTimer timer,
                                      float y, DanmakuItem removeItem, DanmakuItem collisionItem) {
            // Only overflow past the bottom forces a reset here, unlike BaseStrategy.
            return y
                    + item.margin > timer.getHeight();
        }
    }

    public static class StartStrategy extends EndStrategy {
        /**
         * A separate list from the inherited items, so clear here leaves that list untouched.
         */
        public ItemList items2 = new ItemList(2);

        @Override
        public void apply(DanmakuItem item, DanmakuTimer timer, MoveListener i) {
            if (item.isHidden())
                return;
            boolean isLocked = item.isLocked();
            // Starts from the item's own height; a negative value falls back to the timer height
            // minus the margin.
            float top = item.getHeight();
            boolean reset = true;
            int position = 0;
            boolean willHit = !item.isLocked() && !items2.isEmpty();
            if (top < 0) {
                top = timer.getHeight() - item.margin;
            }
            DanmakuItem removeItem = null;
            boolean overwriteInsert;
            if (!isLocked) {
                cleared = false;
                ItemIterator it = items2.iterator();
                DanmakuItem firstAtBottom = null;
                // item used to decide whether the position has to be reset
                DanmakuItem firstAt = null;
                // Only the first item is checked for sitting at the bottom edge; if it is not
                // there, the scan ends with it as firstAt. Each colliding item then moves top to
                // its height minus the margin, until a non-colliding item is found and marked for
                // replacement.
                while (!cleared && it.hasNext()) {
                    position++;
                    DanmakuItem current = it.next();
                    if (current == item) {
                        firstAt = firstAtBottom;
                        willHit = false;
                        break;
                    }
                    if (firstAtBottom == null) {
                        if (current.getY() != timer.getHeight()) {
                            firstAt = current;
                            break;
                        }
                        firstAtBottom = current;
                    }
                    firstAt = firstAtBottom;
                    if (top < 0) {
                        break;
                    }
                    willHit = ItemHelper.checkCollision(timer, current, item, item.getTime(), item.getTimeRange().start);
                    if (!willHit) {
                        removeItem = current;
                        break;
                    }
                    top = current.getHeight() - item.margin;
                }
                // Example: timer height 100 and margin 10 give a reset top of 90. A non-negative
                // top without a switch means no collision is reported.
                overwriteInsert = needsSwitch(false, item, timer, top, firstAt, null);
                if (overwriteInsert) {
                    top = timer.getHeight() - item.margin;
                } else if (top >= 0) {
                    reset = false;
                } else {
                    reset = willHit;
                }
            } else {
                reset = willHit;
                overwriteInsert = false;
            }
            if (i == null || !i.onStep(item, top, position, reset)) {
                if (overwriteInsert) {
                    clear();
                }
                item.setPosition(timer, item.getX(), top);
                if (!isLocked) {
                    // removeItem is the non-colliding item the new one replaces, or null when none
                    // was found.
                    items2.remove(removeItem);
                    items2.add(item);
                }
            }
        }

        @Override
        public boolean needsSwitch(boolean willHit, DanmakuItem item, DanmakuTimer timer, float y,
                                      DanmakuItem removeItem, DanmakuItem collisionItem) {
            // Resets when y is negative or when the first tracked item is no longer at the bottom
            // edge.
            return (y < 0)
                    || (removeItem != null && removeItem.getY() != timer.getHeight());
        }

        @Override
        public void clear() {
            cleared = true;
            items2.clear();
        }
    }
}
