/*
 * Models both a line through two points and the segment between them, keeping its own copies of
 * the endpoints. The constructor derives slope and intercept, which yAt and xAt use. intersect,
 * angleBetween and isCrossing work from the endpoint vectors instead, so vertical lines need no
 * special case there. indexOfBadAngle uses the same cross product to check the turn direction
 * around a polygon of corners.
 */
package com.valteza.student.opencv;

import org.opencv.core.Point;

/**
 * 过两点的直线 y = slope * x + intercept（竖直线 vertical 为 true，slope 为无穷大）。
 * 两个点同时当作线段的端点，用于 length() 和 isCrossing()。
 */
public class LineEquation {

    public double slope;
    public double intercept;
    public boolean vertical;

    private final Point start;
    private final Point end;

    public LineEquation(Point p1, Point p2) {
        // These are copies of the points, so later changes to the caller's Point objects do not
        // move this line.
        start = new Point(p1.x, p1.y);
        end = new Point(p2.x, p2.y);
        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        vertical = dx == 0;
        if (vertical) {
            slope = Double.POSITIVE_INFINITY;
            // A vertical line has no intercept, so it is NaN; yAt and xAt fall back to the start
            // point instead of using it.
            intercept = Double.NaN;
        } else {
            slope = dy / dx;
            intercept = p1.y - slope * p1.x;
        }
    }

    /**
     * 过点 p 且与 line 平行的直线（线段长度与 line 相同）
     */
    public LineEquation(LineEquation line, Point p) {
        // The second point is p shifted by the direction of line; for example, line from (0,0) to
        // (4,2) and p at (1,5) give a segment from (1,5) to (5,7).
        this(p, new Point(p.x + line.end.x - line.start.x, p.y + line.end.y - line.start.y));
    }

    /**
     * 直线上横坐标为 x 的点的纵坐标；竖直线没有唯一值，返回起点的纵坐标
     */
    public double yAt(double x) {
        if (vertical) {
            return start.y;
        }
        return slope * x + intercept;
    }

    /**
     * 直线上纵坐标为 y 的点的横坐标（水平线 slope == 0 时无意义，由调用方排除）
     */
    public double xAt(double y) {
        if (vertical) {
            return start.x;
        }
        return (y - intercept) / slope;
    }

    /**
     * 两个端点间的距离
     */
    public double length() {
        double dx = end.x - start.x;
        double dy = end.y - start.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 两条直线的交点，平行（或重合）时返回 null
     */
    public static Point intersect(LineEquation a, LineEquation b) {
        double d1x = a.end.x - a.start.x;
        double d1y = a.end.y - a.start.y;
        double d2x = b.end.x - b.start.x;
        double d2y = b.end.y - b.start.y;
        // The cross product of the two direction vectors is 0 exactly when they are parallel. The
        // test is exact, so nearly parallel lines still get an intersection, possibly very far
        // away.
        double denominator = d1x * d2y - d1y * d2x;
        if (denominator == 0) {
            return null;
        }
        // a.start + t * d1 落在 b 上
        double t = ((b.start.x - a.start.x) * d2y - (b.start.y - a.start.y) * d2x) / denominator;
        // t is not limited to 0..1, so the point may lie outside either segment.
        return new Point(a.start.x + t * d1x, a.start.y + t * d1y);
    }

    /**
     * 两条直线的夹角（弧度，0 到 π/2）
     */
    public static double angleBetween(LineEquation a, LineEquation b) {
        double angleA = Math.atan2(a.end.y - a.start.y, a.end.x - a.start.x);
        double angleB = Math.atan2(b.end.y - b.start.y, b.end.x - b.start.x);
        // atan2 gives angles from -π to π. As a worked case, 170° and -170° differ by 340°; mod
        // 180° that gives 160°, and the next line folds it to 180° − 160° = 20°.
        double angle = Math.abs(angleA - angleB) % Math.PI;
        return angle > Math.PI / 2 ? Math.PI - angle : angle;
    }

    /**
     * 两条线段（各自的两个端点之间）是否相交（端点互相跨过对方所在直线）
     */
    public static boolean isCrossing(LineEquation a, LineEquation b) {
        double o1 = cross(a.start, a.end, b.start);
        double o2 = cross(a.start, a.end, b.end);
        double o3 = cross(b.start, b.end, a.start);
        double o4 = cross(b.start, b.end, a.end);
        // Strict < 0 means segments that only touch, or where an endpoint lies on the other line,
        // do not count as crossing.
        return o1 * o2 < 0 && o3 * o4 < 0;
    }

    /**
     * 沿 pts 的顺序检查四边形的各个角（count 个点，角点在偶数下标，奇数下标是边的中点），
     * 返回第一个在屏幕上逆时针转弯（y 轴向下时叉积小于 0）的角的下标；
     * 全部顺时针转弯时返回 -1，表示各点是按顺时针排列的。
     */
    public static int indexOfBadAngle(Point[] pts, int count) {
        for (int i = 0; i < count; i += 2) {
            // Adding count before % keeps the index non-negative; with count 8 and i at 0, prev is
            // pts[6] and next is pts[2].
            Point prev = pts[(i - 2 + count) % count];
            Point cur = pts[i];
            Point next = pts[(i + 2) % count];
            if (cross(prev, cur, next) < 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 向量 (o→p) 与 (p→q) 的叉积：正为顺时针（屏幕坐标），负为逆时针
     */
    private static double cross(Point o, Point p, Point q) {
        return (p.x - o.x) * (q.y - p.y) - (p.y - o.y) * (q.x - p.x);
    }
}
