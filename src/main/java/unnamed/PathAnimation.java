/*
 * Moves a danmaku item along a straight line or a polyline over time and can also rotate it.
 * setLine sets the endpoints, duration and delay. setPath then splits that duration across the
 * segments in proportion to their lengths, so the duration must be set first. computeFrame turns
 * the time since the item's own time into a position and a rotation and stores the item's box in
 * bounds, which the edge getters read. drawAt only recomputes the frame.
 */
package unnamed;

public class PathAnimation extends DanmakuItem {
    public Segment[] segments;

    public float startX, startY;// 开始点的坐标。

    public float endX, endY;// 结束点的坐标。

    public long duration;// 动画持续时间。

    public long delay;

    public float deltaX, deltaY;// 移动总长度X和Y。

    public float[] bounds = new float[4];// 当前移动位置的边界框坐标。

    public int startAngle, endAngle, angleDelta;

    public long angleDuration;

    public void setSpeed(float speed) {
    }

    // 设置匀旋转速度。
    public void setAngles(int angleA, int angleB, long aDuration) {
        startAngle = angleA;
        endAngle = angleB;
        angleDelta = endAngle - startAngle;
        angleDuration = aDuration;

        // Rotation starts at startAngle only when the angles differ and startAngle is not
        // DanmakuConstants.INVALID_VALUE.
        if (angleDelta != 0 && startAngle != DanmakuConstants.INVALID_VALUE)
            rotation = startAngle;
    }

    // 设置移动轨迹。
    public void setPath(float[][] points) {
        // A null path changes nothing. A single point sets start and end but leaves segments as
        // they were.
        if (points != null) {
            // 用来连接路径两个点之间xy坐标。
            startX = points[0][0];
            startY = points[0][1];

            endX = points[points.length - 1][0];
            endY = points[points.length - 1][1];

            if (points.length > 1) {
                this.segments = new Segment[points.length - 1];

                for (int i = 0; i < segments.length; ++i) {
                    segments[i] = new Segment();
                    segments[i].init(new Point(points[i][0], points[i][1]), new Point(points[i + 1][0], points[i + 1][1]));
                }

                // 计算所有线段总长度。
                float totalLength = 0f;
                for (Segment segment : segments) {
                    totalLength += segment.getLength();
                }

                // 最后计算每条线段的持续时间，开始和结束的时间确定。
                Segment prev = null;
                for (Segment segment : segments) {
                    // For example, segment lengths 30 and 10 with a duration of 1000 give
                    // durations of 750 and 250, spanning 0-750 and 750-1000. The cast truncates,
                    // so the last end can fall a little short of the duration.
                    segment.duration = (long) (segment.getLength() / totalLength * duration);

                    segment.startTime = (prev == null ? 0 : prev.endTime);
                    segment.endTime = segment.startTime + segment.duration;

                    prev = segment;
                }
            }
        }
    }

    // 设置直线移动轨迹。
    public void setLine(float startX, float startY, float endX, float endY, long duration, long delay) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.deltaX = endX - startX;
        this.deltaY = endY - startY;
        this.duration = duration;
        this.delay = delay;
    }

    // 计算所有上的点。
    @Override
    public float[] computeFrame(DanmakuTimer timer, long sTime) {
        if (!isShown())
            return null;

        // This is the time elapsed since the item's time. Rotation uses it directly, while
        // position uses it only after the delay.
        long realTime = sTime - time;

        if (angleDuration > 0 && angleDelta != 0) {
            if (realTime >= angleDuration) {
                rotation = endAngle;
            } else {
                // For example, rotating from 0 to 90 over 1000 gives a rotation of 45 at a
                // realTime of 500.
                rotation = startAngle + (int) (angleDelta * ((float) realTime / angleDuration));
            }
        }

        float currentX = startX, currentY = startY;
        long rt = realTime - delay;

        // Before the delay has passed the item stays at the start, and past the duration it snaps
        // to the end.
        if (duration > 0 && rt >= 0 && rt <= duration) {
            float ratio = (float) rt / duration;

            if (segments != null) {
                Segment currentSegment = null;
                // Each segment already passed moves the position to that segment's end, so a time
                // that falls inside no segment leaves the item at the last finished segment's end.
                for (Segment segment : segments) {
                    if (rt >= segment.startTime && rt < segment.endTime) {
                        currentSegment = segment;
                        break;
                    } else {
                        currentX = segment.getEndXY()[0];
                        currentY = segment.getEndXY()[1];
                    }
                }

                if (currentSegment != null) {
                    float deltaX = currentSegment.dx;
                    float deltaY = currentSegment.dy;
                    // r is the fraction of the current segment already covered. For example, 100
                    // into a segment lasting 250 gives 0.4.
                    float r = (float) (rt - currentSegment.startTime) / currentSegment.duration;
                    float startX = currentSegment.getStartXY()[0];
                    float startY = currentSegment.getStartXY()[1];

                    if (deltaX != 0f)
                        currentX = startX + deltaX * r;

                    if (deltaY != 0f)
                        currentY = startY + deltaY * r;
                }
            } else {// 没有路径直接使用直线。

                // Straight-line mode uses deltaX and deltaY as set by setLine.
                if (deltaX != 0f)
                    currentX += deltaX * ratio;

                if (deltaY != 0f)
                    currentY += deltaY * ratio;
            }
        } else if (rt > duration) {
            currentX = endX;
            currentY = endY;
        }

        // bounds holds left, top, right and bottom. Right and bottom add the item's paint size to
        // the position.
        bounds[0] = currentX;
        bounds[1] = currentY;
        bounds[2] = currentX + paintWidth;
        bounds[3] = currentY + paintHeight;

        // Visibility turns off once isTimeOut reports that the item has expired.
        setVisibility(!isTimeOut());

        return bounds;
    }
    ///////////////////////////////////////////////////////////////////////////
    // inner class
    ///////////////////////////////////////////////////////////////////////////
    public class Point {

        public float x, y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float distanceTo(Point point) {
            float dx = Math.abs(this.x - point.x);
            float dy = Math.abs(this.y - point.y);

            return (float) Math.sqrt(dx * dx + dy * dy);
        }
    }

    public class Segment {
        public Point start, end;
        public float dx, dy;
        public long startTime, endTime, duration;

        public void init(Point start, Point end) {
            this.start = start;
            this.end = end;

            // dx and dy are the segment's full displacement, which computeFrame scales by the
            // fraction of the segment elapsed.
            this.dx = this.end.x - this.start.x;
            this.dy = this.end.y - this.start.y;
        }

        public float getLength() {
            return this.end.distanceTo(this.start);
        }

        public float[] getStartXY() {
            return new float[]{this.start.x, this.start.y};
        }

        public float[] getEndXY() {
            return new float[]{this.end.x, this.end.y};
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    // getter/setters && abs && interface
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public float getBottom() {
        return bounds[3];
    }

    @Override
    public float getLeft() {
        return bounds[0];
    }

    @Override
    public float getRight() {
        return bounds[2];
    }

    @Override
    public float getTop() {
        return bounds[1];
    }

    @Override
    public int getKind() {
        return 7;
    }

    @Override
    public void drawAt(DanmakuTimer timer, float x, float y) {
        // The x and y arguments are not used; the position comes from the playback timer's current
        // time.
        computeFrame(timer, playbackTimer.currentTime);
    }

}
