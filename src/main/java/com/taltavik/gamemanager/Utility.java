/*
 * Static helpers used across the game for angles, pairing keys, segment-chain ordering, area and
 * hit tests, array growth, text parsing, projectile velocities, world-to-screen conversion and
 * Spine slot textures. Most methods depend only on their arguments. The coordinate converters and
 * randomPointInView read global state from GameManager, CameraController and PolygonMap.
 * convexHull and convexHullWithIndices call findEndpoints to pick a start, then call
 * findRowContaining repeatedly, marking each used segment by writing -99 into it.
 * getClearedTempList clears the single shared tempList, so its contents last only until the next
 * such call.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

public class Utility {

    /**
     * Scratch list shared by every caller of getClearedTempList; anything kept in it must be
     * copied out before another caller clears it.
     */
    public static ArrayList tempList = new ArrayList();

    /**
     * Unsigned shortest separation of two angles in degrees, from 0 to 180. Math.abs runs before
     * %, so dist is never negative. Example: a1=350, b1=10 gives |−340|=340, which is above 180,
     * so the result is 360−340=20.
     */
    public static float angleDistance(float a1, float b1) {
        float dist = Math.abs(b1 - a1) % 360;
        float result = dist > 180 ? 360 - dist : dist;

        return result;
    }

    /**
     * Signed shortest turn from a to b. Java's % keeps the dividend's sign, so adding 540 moves
     * the value into positive range before the second %. Example: a=350, b=10 gives −340%360=−340,
     * plus 540 is 200, 200%360=200, minus 180 is 20.
     */
    public static float angleDifference(float a, float b) {
        return ((b - a) % 360 + 540) % 360 - 180; // result is [-180, +180)
    }

    /**
     * Orders the pair so that (a,b) and (b,a) give the same key. Example: (2,5) becomes
     * cantorPair(5,2)=(7*8)/2+2=30.
     */
    public static int pairUnordered(int a, int b) {
        int bigger = a > b ? a : b;
        int smaller = a == bigger ? b : a;

        return cantorPair(bigger, smaller);
    }

    /**
     * Cantor pairing: distinct non-negative pairs map to distinct results. (a+b)*(a+b+1) is
     * computed in int, so it overflows once a+b exceeds 46340.
     */
    public static int cantorPair(int a, int b) {
        return (a + b) * (a + b + 1) / 2 + b;
    }

    // Returns the two point indices that belong to exactly one segment
    public static int[] findEndpoints(float[][] segments) {
        // If fewer than two points occur in exactly one segment, the unfilled slots stay 0.
        int[] endpoints = new int[2];
        int count = 0;

        // Point indices are tried from 0 upward. The loop stops after two endpoints are found or
        // after index segments.length has been checked, which covers a chain of n segments over
        // points numbered 0..n.
        for (int i = 0; ; i++) {
            int segmentsContainingPointi = 0;

            for (int i2 = 0; i2 < segments.length; i2++) {
                // Segment entries are floats compared against the int index, so point indices must
                // be stored as whole numbers.
                if (segments[i2][0] == i || segments[i2][1] == i) {
                    segmentsContainingPointi++;
                    // Only whether the count is exactly one matters, so scanning stops at the
                    // second hit.
                    if (segmentsContainingPointi > 1) break;
                }
            }

            // Example: segments {0,1},{1,2}. Point 0 is in one segment, point 1 in two, point 2 in
            // one, so the result is {0,2}.
            if (segmentsContainingPointi == 1) {
                endpoints[count] = i;

                count++;
                if (count == 2)
                    break;
            }
            if (i >= segments.length)
                break;
        }
        return endpoints;
    }

    /**
     * Returns the row array itself, not a copy, so the caller can mark it visited.
     */
    public static float[] findRowContaining(float[][] array, int targetValue) {
        for (int i = 0; i < array.length; i++) {
            float firstElement = array[i][0];
            float secondElement = array[i][1];

            if (firstElement == targetValue || secondElement == targetValue) {
                // A row whose first entry is -99 counts as visited and is skipped, even when its
                // second entry matches.
                if (firstElement != -99) {
                    return array[i];
                }
            }
        }

        return null; // Return null if no unvisited row contains the target value
    }

    public static float pointDistance(Point p1, Point p2) {
        return distance(p1.x, p1.y, p2.x, p2.y);
    }

    public static float squaredPointDistance(Point p1, Point p2) {
        return squaredDistance(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * Orders the points by walking the segment chain from one end to the other, so the order comes
     * from the segments, not from the point geometry. The result has one row per point. Rows the
     * walk does not reach stay {0,0}.
     */
    public static float[][] convexHull(float[][] points, float[][] segments) {
        float[][] out = new float[points.length][2];
        float[][] s2 = new float[segments.length][2];

        // System.arraycopy copies row references, so the rows allocated above are discarded. The
        // -99 marks written during the walk land in the caller's segments rows.
        System.arraycopy(segments, 0, s2, 0, segments.length);

        int[] endpoints = findEndpoints(s2);

        // start from the leftmost endpoint
        int traversal = endpoints[1];
        // The start is the endpoint with the smaller x. On a tie, endpoints[1] is used.
        if (points[endpoints[0]][0] < points[endpoints[1]][0]) {
            traversal = endpoints[0];
        }

        // the traversal
        for (int i = 0; i < points.length; i++) {
            // Stores a reference to the point's row, so later changes to points show through out.
            out[i] = points[traversal];

            // find row that contains traversal as a number
            float[] rowContainingTraversal = findRowContaining(s2, traversal);

            // if no unvisited row contains this number, it is the end of the trace
            if (rowContainingTraversal == null) break;

            // Moves to the segment's other end. Example with segments {0,1},{1,2} starting at 0:
            // row {0,1} leads to 1 and is marked. Row {1,2} is then the first unmarked match,
            // leading to 2.
            traversal = (int) (rowContainingTraversal[0] == traversal ? rowContainingTraversal[1] : rowContainingTraversal[0]);

            // set the visited row so it isn't reevaluated on the next iteration
            rowContainingTraversal[0] = -99;
        }

        return out;
    }

    /**
     * Performs the same chain walk as convexHull, also recording each visited point index. Returns
     * a dictionary with "verts" (the point rows in walk order) and "indices" (their positions in
     * points). The caller's segments rows receive the -99 marks in the same way.
     */
    public static DictionaryKeyValue convexHullWithIndices(float[][] points, float[][] segments) {
        DictionaryKeyValue out = new DictionaryKeyValue();

        int[] indices = new int[points.length];
        float[][] verts = new float[points.length][2];
        float[][] s2 = new float[segments.length][2];

        System.arraycopy(segments, 0, s2, 0, segments.length);

        int[] endpoints = findEndpoints(s2);

        // start from the leftmost endpoint
        int traversal = endpoints[1];
        if (points[endpoints[0]][0] < points[endpoints[1]][0]) {
            traversal = endpoints[0];
        }

        // the traversal
        for (int i = 0; i < points.length; i++) {
            verts[i] = points[traversal];
            indices[i] = traversal;

            // find row that contains traversal as a number
            float[] rowContainingTraversal = findRowContaining(s2, traversal);

            // if no unvisited row contains this number, it is the end of the trace
            if (rowContainingTraversal == null) break;

            traversal = (int) (rowContainingTraversal[0] == traversal ? rowContainingTraversal[1] : rowContainingTraversal[0]);

            // set the visited row so it isn't reevaluated on the next iteration
            rowContainingTraversal[0] = -99;
        }

        out.put("verts", verts);
        out.put("indices", indices);

        return out;
    }

    /**
     * Vertex v has x at v*stride+offset and y at v*stride+offset+1. Each group of three entries
     * in triangles is one triangle, and each triangle's absolute area is added, so winding never
     * cancels. triangles.length must be a multiple of 3.
     */
    public static float meshArea(float vertices[], int stride, short triangles[], int offset) {
        float totalArea = 0;

        for (int i = 0; i < triangles.length; i += 3) {

            float[] xPoints = new float[]{
                    vertices[(triangles[i]) * stride + offset],
                    vertices[(triangles[i + 1]) * stride + offset],
                    vertices[(triangles[i + 2]) * stride + offset]
            };
            float[] yPoints = new float[]{
                    vertices[(triangles[i]) * stride + 1 + offset],
                    vertices[(triangles[i + 1]) * stride + 1 + offset],
                    vertices[(triangles[i + 2]) * stride + 1 + offset]
            };

            // polygonArea already returns an absolute value, so triangles of either winding add
            // positive area.
            float area = polygonArea(xPoints, yPoints);

            totalArea += area;
        }

        return totalArea;
    }

    /**
     * Shoelace sum over edges from the previous vertex j to i, halved and made positive. Example:
     * unit square (0,0),(1,0),(1,1),(0,1) sums to −2, giving area 1. Empty arrays skip the loop
     * and give 0.
     */
    public static float polygonArea(float[] xPoints, float[] yPoints) {
        float totalArea = 0;
        int j = xPoints.length - 1;

        for (int i = 0; i < xPoints.length; i++) {
            totalArea += (xPoints[j] + xPoints[i]) * (yPoints[j] - yPoints[i]);
            j = i;
        }

        return Math.abs(totalArea / 2F);
    }


    /**
     * Treats pos as the centre of the bitmap scaled by scale, with edges included. Example: width
     * 100, scale 0.5, pos.x 200 accepts x from 175 to 225.
     */
    public static boolean pointInBitmap(Bitmap bitmap, Point pos, int x, int y, float scale) {
        float scaleOffsetTopY = pos.y - ((bitmap.getHeight() * scale) / 2);
        float scaleOffsetLeftX = pos.x - ((bitmap.getWidth() * scale) / 2);

        float scaleOffsetBottomY = pos.y + ((bitmap.getHeight() * scale) / 2);
        float scaleOffsetRightX = pos.x + ((bitmap.getWidth() * scale) / 2);

        if (x >= scaleOffsetLeftX && x <= scaleOffsetRightX && y >= scaleOffsetTopY && y <= scaleOffsetBottomY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The new length is array.length plus the signed shift, so a negative shift shrinks the array.
     * Example: length 5 and shift −2 give length 3. keepValues copies elements 0..2; otherwise
     * elements 2..4 are copied into 0..2, dropping the first two.
     */
    public static Object[] shiftArray(Object[] array, int shiftAmount, boolean keepValues) {
        Object[] newArray = new Object[array.length + shiftAmount];

        if (shiftAmount < 0) shiftAmount = -shiftAmount;

        if (keepValues) {
            System.arraycopy(array, 0, newArray, 0, Math.min(newArray.length, array.length));
        } else {
            System.arraycopy(array, shiftAmount, newArray, 0, Math.min(newArray.length, array.length));
        }

        return newArray;
    }

    /**
     * When the points coincide, length is 0 and both components become NaN from 0/0.
     */
    public static Point normalizedVector(float x1, float y1, float x2, float y2) {
        Point output = new Point();
        output.x = (x2 - x1);
        output.y = (y2 - y1);

        float length = (float) Math.sqrt((output.x * output.x) + (output.y * output.y));

        output.x /= length;
        output.y /= length;

        return output;
    }

    public static Point normalizedVector(Point p1, Point p2) {
        Point output = new Point();
        output.x = (p2.x - p1.x);
        output.y = (p2.y - p1.y);

        float length = (float) Math.sqrt((output.x * output.x) + (output.y * output.y));

        output.x /= length;
        output.y /= length;

        return output;
    }

    /**
     * The vertical speed sqrt(2·g·h) reaches peak height h. The flight lasts 2v/g, so the
     * horizontal speed is distance·g/(2v). Example: h=100, g=2 gives v=20, and distance 200 gives
     * (10, −20). Upward is negative y in the result.
     */
    public static Point launchVelocity(float height, float distance, float gravity) {
        float velo_lengthToTopOfTrajectory = (float) Math.sqrt(gravity * 2 * height);

        return new Point(distance * gravity / (2 * velo_lengthToTopOfTrajectory), -velo_lengthToTopOfTrajectory);
    }

    /**
     * New trailing slots are null. Existing elements are copied as references.
     */
    public static Object[] growObjectArray(Object[] array, int growAmount) {
        Object[] clone = new Object[array.length + growAmount];
        System.arraycopy(array, 0, clone, 0, array.length);

        return clone;
    }

    public static Entity[] growEntityArray(Entity[] array, int growAmount) {
        Entity[] clone = new Entity[array.length + growAmount];
        System.arraycopy(array, 0, clone, 0, array.length);

        return clone;
    }

    /**
     * Only the outer array grows. Row arrays are shared with the input and new rows are null.
     */
    public static SpriteFrame[][] growFrameMatrix(SpriteFrame[][] array, int growAmount) {
        SpriteFrame[][] clone = new SpriteFrame[array.length + growAmount][];
        System.arraycopy(array, 0, clone, 0, array.length);

        return clone;
    }

    public static int[][] growIntMatrix(int[][] array, int growAmount) {
        int[][] clone = new int[array.length + growAmount][];
        System.arraycopy(array, 0, clone, 0, array.length);

        return clone;
    }

    public static float toRadians(float degrees) {
        return  (float) (Math.PI * degrees / 180);
    }

    public static float lerp(float x0, float x1, float alpha) {
        return x0 + alpha * (x1 - x0);
    }

    // Moves the value towards zero and snaps it to zero once it gets small
    public static float lerpToZero(float value, float alpha) {
        float result = lerp(value, 0, alpha);

        if (Math.abs(result) < 0.3f) {
            return 0;
        }

        return result;
    }

    /**
     * Blends along the shorter arc and returns a value in [0,360) for inputs in that range.
     * Example: a=350, b=10, t=0.5 gives shortestDistance 20, and (350+10+360)%360=0.
     */
    public static float lerpAngle(float a, float b, float t) {
        float shortestDistance = (((b - a + 360 + 180) % 360) - 180);
        return (a+shortestDistance*t+360)%360;
    }

    /**
     * Maps any angle into [0,360). Example: 725 drops 2·360 to give 5, and −30 adds 360 to give
     * 330.
     */
    public static float normalizeAngle(float angle) {
        if (angle >= 360) angle -= (int) (angle / 360) * 360;
        if (angle < 0) {
            angle += (int)((-angle/360)+1)*360;
            // Whole negative multiples overshoot to exactly 360. Example: −360 adds 2·360 to give
            // 360, which is folded to 0.
            if(angle == 360.0f) return  0;
        }
        return angle;
    }

    /**
     * Correct while startAngle+offset stays above −360. Example: 350+20 gives 730%360=10.
     */
    public static float wrapAngleSum(float startAngle, float offset) {
        return (startAngle + offset + 360) % 360;
    }


    public static float moveTowards(float position, float target, float step) {
        if (position == target) return position;

        int dir = target < position ? -1 : 1;
        float nextPostion = (position + (step * dir));

        // A step that would pass the target snaps to it. Example: position 5, target 6, step 2
        // returns 6, not 7.
        if ((dir == 1 && nextPostion >= target) || (dir == -1 && nextPostion <= target)) {
            return target;
        }

        return nextPostion;
    }


    /**
     * The argument order is min, max, then value.
     */
    public static float clamp(float min, float max, float value) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        } else {
            return value;
        }
    }

    public static float smootherStep(float edge0, float edge1, float x) {
        // Example: x halfway between the edges scales to 0.5, and 0.125·(0.5·(3−15)+10)=0.5. The
        // curve 6x⁵−15x⁴+10x³ has zero slope and zero curvature at both ends.
        x = clamp(0, 1, (x - edge0) / (edge1 - edge0)); // Scale, and clamp x to 0..1 range
        // Evaluate polynomial
        return x * x * x * (x * (x * 6 - 15) + 10);
    }

    /**
     * Each string is parsed separately, so rows may differ in length.
     */
    public static float[][] parseFloatMatrix(String[] strMatrix) {
        float[][] value = new float[strMatrix.length][];

        for (int i = 0; i < value.length; i++) {
            value[i] = parseFloatArray(strMatrix[i]);
        }

        return value;
    }

    /**
     * Brackets are removed, then commas split the text with empty fields kept. Blank fields stay
     * 0. Example: "(1, ,3)" gives [1,0,3], and "" gives [0]. A non-numeric field throws
     * NumberFormatException.
     */
    public static float[] parseFloatArray(String str) {
        str = str.replace("(", "");
        str = str.replace(")", "");
        str = str.replace("[", "");
        str = str.replace("]", "");

        String[] strValues = splitKeepEmpty(str, ",");

        float[] output = new float[strValues.length];

        for (int i = 0; i < output.length; i++) {
            if (!strValues[i].trim().equalsIgnoreCase("")) {
                output[i] = Float.parseFloat(strValues[i].trim());
            }

        }

        return output;
    }

    /**
     * Entries are not trimmed, and Integer.parseInt rejects surrounding spaces, so " 3" throws.
     */
    public static int[] parseInts(String[] strValues) {

        int[] output = new int[strValues.length];

        for (int i = 0; i < output.length; i++) {
            output[i] = Integer.parseInt(strValues[i]);
        }

        return output;
    }

    public static float[] parseFloats(String[] strValues) {

        float[] output = new float[strValues.length];

        for (int i = 0; i < output.length; i++) {
            output[i] = Float.parseFloat(strValues[i]);
        }

        return output;
    }


    /**
     * Needs at least one value, since values[0] on an empty array throws. minOfAll returns
     * Float.MAX_VALUE instead.
     */
    public static float minOf(float[] values) {
        float min = values[0];
        for (int i = 1; i < values.length; i++) {
            min = Math.min(min, values[i]);
        }

        return min;
    }

    public static float maxOf(float... values) {
        // An empty input returns -Float.MAX_VALUE.
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < values.length; i++) {
            if (values[i] >= max) max = values[i];
        }

        return max;
    }

    public static float minOfAll(float... values) {
        float min = Float.MAX_VALUE;
        for (int i = 0; i < values.length; i++) {
            if (values[i] <= min) min = values[i];
        }

        return min;
    }

    public static float midpoint(float firstValue, float secondValue) {
        return (firstValue + secondValue) / 2;
    }

    /**
     * delimiter is a regular expression, so "." or "|" must be escaped. String.split drops
     * trailing empty pieces.
     */
    public static DictionaryKeyValue splitToDictionary(String value, String delimiter) {
        String[] valueStrings = value.split(delimiter);

        DictionaryKeyValue output = new DictionaryKeyValue();

        for (int i = 0; i < valueStrings.length; i++) {
            output.put(valueStrings[i], 1);
        }

        return output;
    }

    public static String[] splitString(String string, String reg) {
        return string.split(reg);
    }

    /**
     * Splits on the literal text delim, not a regex, and keeps empty pieces. Example: "a,,b" with
     * "," gives ["a","","b"]. The pieces are gathered in the shared tempList and copied into a new
     * array before returning.
     */
    public static String[] splitByDelimiter(String str, String delim, boolean trim) {

        ArrayList arr = getClearedTempList();

        int offset = str.indexOf(delim);
        while (offset != -1) {
            String head = str.substring(0, offset);

            arr.add(head);

            str = str.substring(offset + delim.length());

            offset = str.indexOf(delim);
        }
        arr.add(str);

        String[] strs = new String[arr.count()];

        for (int i = 0; i < strs.length; i++) {
            strs[i] = ((String) arr.get(i));
        }

        return strs;
    }

    /**
     * Null input is treated as "", which yields [""]. This method uses its own list, so it leaves
     * tempList alone. Example: ",a," with "," gives ["","a",""].
     */
    public static String[] splitKeepEmpty(String data, String delims) {
        ArrayList arr = new ArrayList();

        if (data == null) data = "";

        int offset = data.indexOf(delims);
        while (offset != -1) {
            String head = data.substring(0, offset);

            arr.add(head);

            data = data.substring(offset + delims.length());
            offset = data.indexOf(delims);

        }
        arr.add(data);

        String[] strings = new String[arr.count()];

        for (int i = 0; i < arr.count(); i++) {
            strings[i] = (String) arr.get(i);
        }

        return strings;
    }

    public static String[] concatArrays(String[]... arrays) {
        // Determine the length of the result array
        int totalLength = 0;

        for (int i = 0; i < arrays.length; i++) {
            totalLength += arrays[i].length;
        }

        // create the result array and copy source arrays into it
        String[] result = new String[totalLength];
        int currentIndex = 0;

        for (int i = 0; i < arrays.length; i++) {
            System.arraycopy(arrays[i], 0, result, currentIndex, arrays[i].length);
            currentIndex += arrays[i].length;
        }

        return result;
    }

    /**
     * "max" is replaced with Integer.MAX_VALUE first. Example: "3-max" gives [3, 2147483647], and
     * "7" gives [7,7]. Only non-negative bounds can be written, because any "-" is taken as the
     * separator.
     */
    public static int[] parseIntRange(String levelPlay_range) {
        int[] levelRange = new int[2];

        levelPlay_range = levelPlay_range.replace("max", "" + Integer.MAX_VALUE);

        if (levelPlay_range.contains("-")) {
            String[] d = levelPlay_range.split("-");

            levelRange[0] = Integer.parseInt(d[0].trim());
            levelRange[1] = Integer.parseInt(d[1].trim());
        } else {
            int levelPlayValue = Integer.parseInt(levelPlay_range.trim());

            levelRange[0] = levelRange[1] = levelPlayValue;
        }

        return levelRange;
    }

    /**
     * Builds names like parseStringList does and returns PlatformService.hashString of each name,
     * not numbers read from the text. Comma-separated entries are not trimmed, so "a, b" hashes "
     * b".
     */
    public static int[] parseIntList(String levelPlay_list) {
        ArrayList intList = new ArrayList();

        if (levelPlay_list.contains("-")) {
            String[] d = levelPlay_list.split("-");

            String levelNamePrefix = d[0];
            String end = d[1];

            String rootName = Utility.stripTrailingDigits(levelNamePrefix);

            // Example: "lvl3-lvl5" gives rootName "lvl", start 3 and end 5. The end's first
            // rootName.length() characters are skipped without being compared to the prefix.
            int startValue = Integer.parseInt(levelNamePrefix.substring(rootName.length()));
            int finalValue = Integer.parseInt(end.substring(rootName.length()));

            for (int i = startValue; i <= finalValue; i++) {
                intList.add("" + rootName + i);
            }
        } else {
            String[] levelIDListStr = levelPlay_list.split(",");

            for (int i = 0; i < levelIDListStr.length; i++) {
                intList.add(levelIDListStr[i]);
            }
        }

        int[] intOutput = new int[intList.count()];

        for (int i = 0; i < intOutput.length; i++) {
            intOutput[i] = PlatformService.hashString(((String) intList.get(i)));
        }

        return intOutput;
    }

    /**
     * Either expands a name range such as "lvl3-lvl5" into lvl3, lvl4 and lvl5, or splits a comma
     * list with entries kept untrimmed.
     */
    public static String[] parseStringList(String levelPlay_list) {
        ArrayList strList = new ArrayList();

        if (levelPlay_list.contains("-")) {
            String[] d = levelPlay_list.split("-");

            String levelNamePrefix = d[0];
            String end = d[1];

            String rootName = Utility.stripTrailingDigits(levelNamePrefix);

            int startValue = Integer.parseInt(levelNamePrefix.substring(rootName.length()));
            int finalValue = Integer.parseInt(end.substring(rootName.length()));

            for (int i = startValue; i <= finalValue; i++) {
                strList.add("" + rootName + i);
            }
        } else {
            String[] levelIDListStr = levelPlay_list.split(",");

            for (int i = 0; i < levelIDListStr.length; i++) {
                strList.add(levelIDListStr[i]);
            }
        }

        String[] output = new String[strList.count()];

        for (int i = 0; i < output.length; i++) {
            output[i] = (String) strList.get(i);
        }

        return output;
    }

    /**
     * Scans back from the last character while it is a digit. Example: "level12" gives "level".
     * str must be non-empty and contain a non-digit, or charAt runs out of range.
     */
    public static String stripTrailingDigits(String str) {
        int i = str.length() - 1;
        char c = str.charAt(i);

        while (c >= '0' && c <= '9') {
            c = str.charAt(--i);
        }

        return str.substring(0, i + 1);
    }


    /**
     * Strict < keeps the earliest of equally close values. An empty array throws at array[0].
     */
    public static float closestValue(float[] array, float wantedValue) {
        int offset = 0;
        float diff = Math.abs(wantedValue - array[offset]);

        for (int i = 1; i < array.length; i++) {
            float nextDiff = Math.abs(wantedValue - array[i]);

            if (nextDiff < diff) {
                offset = i;
                diff = nextDiff;
            }
        }

        return array[offset];
    }

    public static int indexOfClosest(float[] array, float wantedValue) {
        int offset = 0;
        float diff = Math.abs(wantedValue - array[offset]);

        for (int i = 1; i < array.length; i++) {
            float nextDiff = Math.abs(wantedValue - array[i]);

            if (nextDiff < diff) {
                offset = i;
                diff = nextDiff;
            }
        }

        return offset;
    }

    /**
     * Compares squared distances, which give the same order as true distances without a square
     * root. Ties keep the earliest row.
     */
    public static int indexOfNearest(float[][] array, Point p) {
        int offset = 0;
        float diff = squaredPointDistance(p, new Point(array[offset][0], array[offset][1]));

        for (int i = 0; i < array.length; i++) {
            float nextDiff = squaredPointDistance(p, new Point(array[i][0], array[i][1]));

            if (nextDiff < diff) {
                offset = i;
                diff = nextDiff;
            }
        }

        return offset;
    }

    /**
     * Only even indices are compared, for example the x entries of an interleaved x,y array. The
     * returned index is always even.
     */
    public static int closestEvenIndex(float[] array, float wantedValue) {
        int offset = 0;
        float diff = Math.abs(wantedValue - array[offset]);

        for (int i = 2; i < array.length; i += 2) {
            float nextDiff = Math.abs(wantedValue - array[i]);

            if (nextDiff < diff) {
                offset = i;
                diff = nextDiff;
            }
        }

        return offset;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) (Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)));
    }

    public static float squaredDistance(float x1, float y1, float x2, float y2) {
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }

    /**
     * Rotates (a2,b2) about (a1,b1) by angle degrees. Example: (1,0) about the origin by 90 gives
     * x 0 here, and rotateY gives y −1.
     */
    public static float rotateX(float a1, float b1, float a2, float b2, float angle) {
        return a1 + (a2 - a1) * cosDeg(angle) + (b2 - b1) * sinDeg(angle);
    }

    /**
     * Takes precomputed sine and cosine, so a caller rotating many points by one angle avoids
     * repeated trig.
     */
    public static float rotateXSinCos(float a1, float b1, float a2, float b2, float sinAngle, float cosAngle) {
        return a1 + (a2 - a1) * cosAngle + (b2 - b1) * sinAngle;
    }

    public static float rotateY(float a1, float b1, float a2, float b2, float angle) {
        return b1 - (a2 - a1) * sinDeg(angle) + (b2 - b1) * cosDeg(angle);
    }

    public static float rotateYSinCos(float a1, float b1, float a2, float b2, float sinAngle, float cosAngle) {
        return b1 - (a2 - a1) * sinAngle + (b2 - b1) * cosAngle;
    }

    /**
     * scaleX multiplies the x offset and scaleY the y offset before the rotation is applied.
     */
    public static float rotateScaledX(float a1, float b1, float a2, float b2, float angle, float scaleX, float scaleY) {
        return a1 + (a2 - a1) * scaleX * cosDeg(angle) + (b2 - b1) * scaleY * sinDeg(angle);
    }

    public static float rotateScaledXSinCos(float a1, float b1, float a2, float b2, float sinAngle, float cosAngle, float scaleX, float scaleY) {
        return a1 + (a2 - a1) * scaleX * cosAngle + (b2 - b1) * scaleY * sinAngle;
    }

    public static float rotateScaledY(float a1, float b1, float a2, float b2, float angle, float scaleX, float scaleY) {
        return b1 - (a2 - a1) * scaleX * sinDeg(angle) + (b2 - b1) * scaleY * cosDeg(angle);
    }

    public static float rotateScaledYSinCos(float a1, float b1, float a2, float b2, float sinAngle, float cosAngle, float scaleX, float scaleY) {
        return b1 - (a2 - a1) * scaleX * sinAngle + (b2 - b1) * scaleY * cosAngle;
    }

    // Rotates every point around the center and writes the result into out
    public static void rotatePoints(Point center, Point[] points, float angle, Point[] out) {
        // Rotated unit axes are computed once. Each point is then their combination weighted by
        // its offset, which is the same rotation rotateX and rotateY give.
        float axisXx = rotateX(0, 0, 1, 0, angle);
        float axisXy = rotateY(0, 0, 1, 0, angle);
        float axisYx = rotateX(0, 0, 0, 1, angle);
        float axisYy = rotateY(0, 0, 0, 1, angle);

        for (int i = 0; i < points.length; i++) {
            float centerX = center.x;
            float centerY = center.y;
            // dx and dy are read before out[i] is written, so out may be the points array itself.
            // out must hold at least points.length existing Point objects.
            float dx = points[i].x - centerX;
            float dy = points[i].y - centerY;

            out[i].x = dx * axisXx + dy * axisYx + centerX;
            out[i].y = dx * axisXy + dy * axisYy + centerY;
        }
    }

    public static void rotatePointsAroundZero(Point[] points, float angle, Point[] out) {
        rotatePoints(Point.ZERO, points, angle, out);
    }

    public static float sinDeg(float angle) {
        return (float) Math.sin(Math.toRadians(angle));
    }

    public static float cosDeg(float angle) {
        return (float) Math.cos(Math.toRadians(angle));
    }

    public static float atanDeg(float x) {
        return (float) Math.toDegrees(Math.atan(x));
    }

    /**
     * The arguments are swapped before Math.atan2, so a is the x part and b the y part. Example:
     * atan2Deg(0,1) is 90.
     */
    public static float atan2Deg(float a, float b) {
        return (float) Math.toDegrees(Math.atan2(b, a));
    }

    /**
     * Folds atan(|y/x|) into the quadrant given by the component signs, then returns 360 minus it.
     * Example: direction (1,1) gives 315, (−1,1) gives 225, and (1,−1) gives 45.
     */
    public static double directionAngle(Point p1, Point p2) {
        Point direction = new Point(p2.x - p1.x, p2.y - p1.y);

        int quadrant;

        if (direction.x < 0 && direction.y > 0) {
            quadrant = 2;
        } else if (direction.x < 0 && direction.y < 0) {
            quadrant = 3;
        } else if (direction.x > 0 && direction.y < 0) {
            quadrant = 4;
        } else {
            quadrant = 1;
        }

        float sqrdDirectionMagnitude = direction.x * direction.x + direction.y * direction.y;

        // Coincident points return 0 before the division by the magnitude.
        if (sqrdDirectionMagnitude == 0) {
            return 0;
        }

        float invMag = 1 / (float) Math.sqrt(sqrdDirectionMagnitude);

        direction.x *= invMag;
        direction.y *= invMag;

        float baseAngle;

        if (direction.x == 0 || Float.isNaN(invMag)) {
            baseAngle = 90;
        } else {
            baseAngle = (float) Math.atan(Math.abs(direction.y / direction.x));
            baseAngle = (float) Math.toDegrees(baseAngle);
        }
        switch (quadrant) {
            case 1:
                break;
            case 2:
                baseAngle = 180 - baseAngle;
                break;
            case 3:
                baseAngle = 180 + baseAngle;
                break;
            case 4:
                baseAngle = 360 - baseAngle;
                break;
            default:
                break;
        }

        return 360 - baseAngle;
    }

    public static int sign(float x) {
        if (x < 0) return -1;
        if (x > 0) return 1;

        return 0;
    }

    /**
     * Zero counts as positive and returns 1.
     */
    public static int signNonZero(float x) {
        if (x < 0) return -1;
        else
            return 1;
    }


    /**
     * Takes worldX's offset from the camera view centre, scales it by zoom, then adds half the
     * screen width. Example: view x 100, width 800, zoom 2 and screen width 800 map world 600 to
     * (600−500)·2+400=600.
     */
    public static float worldToScreenX(float worldX) {

        float camX = CameraController.getViewX();
        float camWidth = CameraController.getViewWidth();
        float zoom = GameManager.camera.zoom;

        // Get the world X offset relative to the camera center
        float worldOffsetX = (worldX - (camX + camWidth / 2)) * zoom;

        // Return the screen X position (centered based on screen width)
        return worldOffsetX + (GameManager.screenWidth / 2);
    }

    public static float worldToScreenY(float worldY) {

        float camY = CameraController.getViewY();
        float camHeight = CameraController.getViewHeight();
        float zoom = GameManager.camera.zoom;

        // Get the world Y offset relative to the camera center
        float worldOffsetY = (worldY - (camY + camHeight / 2)) * zoom;

        // Return the screen Y position (centered based on screen height)
        return worldOffsetY + (GameManager.screenHeight / 2);
    }


    /**
     * With angle 0, rotateScaledX reduces to centerX+(screenX−centerX)/zoom, then the map's paint
     * offset is added. Example: zoom 2 and screen width 800 map screenX 600 to 500 plus
     * paintOffset.x.
     */
    public static float screenToWorldX(float screenX) {
        float centerScreenX = GameManager.screenWidth / 2;
        float centerScreenY = GameManager.screenHeight / 2;
        float screenOrigin = 0;
        float paintOriginX = PolygonMap.getInstance().paintOffset.x;

        return rotateScaledX(centerScreenX, centerScreenY, screenX, screenOrigin, screenOrigin, 1 / GameManager.camera.getZoom(), 1 / GameManager.camera.getZoom()) + paintOriginX;
    }

    /**
     * With angle 0, this reduces to centerY+(screenY−centerY)/zoom plus paintOffset.y.
     */
    public static float screenToWorldY(float screenY) {
        float centerScreenX = GameManager.screenWidth / 2;
        float centerScreenY = GameManager.screenHeight / 2;
        float screenOrigin = 0;
        float paintOriginY = PolygonMap.getInstance().paintOffset.y;

        return rotateScaledY(centerScreenX, centerScreenY, screenOrigin, screenY, 0, 1 / GameManager.camera.getZoom(), 1 / GameManager.camera.getZoom()) + paintOriginY;
    }

    /**
     * Equals −degrees(atan2(dy,dx)). Example: (0,0) to (0,1) gives −90.
     */
    public static double negatedAngle(float x1, float y1, float x2, float y2) {
        return -atan2Deg(x2 - x1, y2 - y1);

    }

    public static double negatedAngleBetween(Point p1, Point p2) {
        return -atan2Deg(p2.x - p1.x, p2.y - p1.y);
    }

    /**
     * Integer division truncates, so 15999 gives "15K". Values below 10000, including all
     * negatives, are returned unabbreviated.
     */
    public static String abbreviateNumber(int value) {
        if (value < 10000) return value + "";
        if (value < 1000000) return (value / 1000) + "K";
        if (value < 1000000000) return (value / 1000000) + "M";

        return (value / 1000000000) + "B";
    }

    /**
     * Float division keeps the fraction, so "15500" gives "15.5K". Values below 10000 print
     * through float formatting, so "42" gives "42.0".
     */
    public static String abbreviateFloat(String floatString) {
        float value = Float.parseFloat(floatString);

        if (value < 10000) return value + "";
        if (value < 1000000) return (value / 1000) + "K";
        if (value < 1000000000) return (value / 1000000) + "M";

        return (value / 1000000000) + "B";
    }

    public static String abbreviateClean(String floatString) {
        String out = abbreviateFloat(floatString);

        // Every ".0" substring is removed. Example: "42.0" becomes "42" and "15.0K" becomes "15K".
        if (out.contains(".0")) {
            out = out.replace(".0", "");
        }

        return out;
    }

    /**
     * Uses only the first two points of the array.
     */
    public static Point midpointOf(Point[] points) {
        return new Point(midpoint(points[0].x, points[1].x), midpoint(points[0].y, points[1].y));
    }

    /**
     * Each line is split on the literal text regex. Lines that do not split into exactly two
     * pieces are skipped, including "a=b=c" and lines without the delimiter. Keys and values are
     * trimmed.
     */
    public static DictionaryKeyValue parseKeyValues(String[] list, String regex) {
        DictionaryKeyValue keyValues = new DictionaryKeyValue();

        for (int i = 0; i < list.length; i++) {
            String[] eachLine = Utility.splitKeepEmpty(list[i], regex);

            if (eachLine.length != 2) continue;

            keyValues.put(eachLine[0].trim(), eachLine[1].trim());
        }

        return keyValues;
    }

    // Makes sure the path uses forward slashes and starts and ends with one
    public static String normalizeFolderPath(String path) {
        // Example: "a\b" becomes "/a/b/", and "" becomes "/".
        String out = path.replace("\\", "/");

        if (!out.endsWith("/")) {
            out = out + "/";
        }

        return !out.startsWith("/") ? "/" + out : out;
    }

    // One spelling per file path, so paths hash the same however they were written: forward
    // slashes and no leading or trailing slash, e.g. "\Images\a\" gives "Images/a".
    public static String normalizePath(String path) {
        String out = path.replace('\\', '/');
        while (out.startsWith("/")) {
            out = out.substring(1);
        }
        while (out.endsWith("/")) {
            out = out.substring(0, out.length() - 1);
        }
        return out;
    }

    // Logs the points one per line as x,y, for checking generated geometry
    public static void printPoints(float[][] points) {
        for (int i = 0; i < points.length; i++) {
            Debug.logInfo("point " + i + ": " + points[i][0] + "," + points[i][1]);
        }
    }

    // Points the slot's region attachment at the bitmap's texture
    public static void setSlotRegion(Slot slot, Bitmap bitmap) {
        // The slot's current attachment must be a RegionAttachment, or the cast throws.
        RegionAttachment attachment = (RegionAttachment) slot.getAttachment();
        TextureRegion region = attachment.getRegion();
        region.setTexture(bitmap.texture);

        // An unpacked bitmap uses its whole texture. A packed one takes its region from
        // bitmap.sprite.
        if (bitmap.packing == Bitmap.Packing.NONE) {
            region.setRegion(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            bitmap.sprite.flip(false, false);
            region.setRegion(bitmap.sprite);
        }

        attachment.setRegion(region);
    }

    /**
     * On the main thread r runs before this returns. From any other thread, Gdx.app.postRunnable
     * queues it for the render thread, so it runs later.
     */
    public static void runOnMainThread(Runnable r) {
        long runningThreadId = Thread.currentThread().getId();
        if (runningThreadId == GameGDX.mainThreadId)
            r.run();
        else Gdx.app.postRunnable(r);
    }

    /**
     * View bounds are truncated to int before the random pick.
     */
    public static Point randomPointInView(){
        return new Point(PlatformService.randomIntRange((int)CameraController.getViewX(),(int)  CameraController.getViewEndX()),PlatformService.randomIntRange((int)CameraController.getViewY(), (int) CameraController.getViewBottom()));
    }

    /**
     * Samples divisions+1 vertical lines across minX..maxX and the same number of horizontal lines
     * across minY..maxY. Returns false as soon as any line crosses more than 4 edges. Example:
     * minX 0, maxX 100 and 4 divisions test x at 0, 25, 50, 75 and 100.
     */
    public static boolean isSegmentClear(CollisionPoly cPoly, int divisions) {
        float xStart = cPoly.minX;
        float xEnd = cPoly.maxX;
        float yStart = cPoly.minY;
        float yEnd = cPoly.maxY;

        float xStep = (xEnd - xStart) / divisions;
        float yStep = (yEnd - yStart) / divisions;

        // Test each division point
        for (int i = 0; i <= divisions; i++) {
            float x = xStart + (i * xStep);
            float y = yStart + (i * yStep);

            // Check X crossings
            if (countXCrossings(cPoly, x) > 4) {
                return false;
            }

            // Check Y crossings
            if (countYCrossings(cPoly, y) > 4) {
                return false;
            }
        }

        return true;
    }

    /**
     * Counts edges whose ends lie strictly on opposite sides of the line x=parameter, with
     * vertices shifted by position[0]. A vertex exactly on the line is not counted. The last edge
     * wraps back to vertex 0.
     */
    public static int countXCrossings(CollisionPoly cPoly, float parameter) {
        int crossings = 0;
        for (int i = 0; i < cPoly.vertices.length; i++) {
            Point p1 = cPoly.vertices[i];
            Point p2 = cPoly.vertices[(i + 1) % cPoly.vertices.length];

            if ((p1.x + cPoly.position[0] < parameter && p2.x + cPoly.position[0] > parameter) ||
                    (p1.x + cPoly.position[0] > parameter && p2.x + cPoly.position[0] < parameter)) {
                crossings++;
            }
        }
        return crossings;
    }

    public static int countYCrossings(CollisionPoly cPoly, float parameter) {
        int crossings = 0;
        for (int i = 0; i < cPoly.vertices.length; i++) {
            Point p1 = cPoly.vertices[i];
            Point p2 = cPoly.vertices[(i + 1) % cPoly.vertices.length];

            if ((p1.y + cPoly.position[1] < parameter && p2.y + cPoly.position[1] > parameter) ||
                    (p1.y + cPoly.position[1] > parameter && p2.y + cPoly.position[1] < parameter)) {
                crossings++;
            }
        }
        return crossings;
    }


    /**
     * Uses tan θ = 4h/R for apex height h over range R, and R = v²·sin2θ/g for the speed. vX is
     * non-negative whichever side endX lies on, so the caller sets the horizontal direction.
     */
    public static Point projectileVelocityFromRange(float height, float startX, float endX, float gravity) {
        // 1. Calculate horizontal distance between start and end
        float xDistance = Math.abs(startX - endX);

        // 2. Determine the launch angle that reaches the given height (tangent function)
        float launchAngle = (float) Math.toDegrees(Math.atan(4 * height / xDistance));

        // 3. Calculate the required speed to reach the target
        float speed = (float) Math.sqrt(
                (xDistance * gravity) /
                        Math.sin(Math.toRadians(2 * launchAngle))
        );

        // 4. Calculate horizontal (X) and vertical (Y) velocity components
        float vX = Utility.cosDeg(launchAngle) * speed;
        float vY = -speed * Utility.sinDeg(launchAngle);

        // Example: h=25, R=100, g=1 gives θ=45° and speed 10, so the result is about (7.07,
        // −7.07). The apex is vY²/(2g)=25, matching h.
        return new Point(vX, vY);
    }

    public static boolean segmentsIntersect(Point p1, Point p2, Point q1, Point q2) {
        int o1 = orientation(p1, p2, q1);
        int o2 = orientation(p1, p2, q2);
        int o3 = orientation(q1, q2, p1);
        int o4 = orientation(q1, q2, p2);

        // General case
        if (o1 != o2 && o3 != o4) {
            return true;
        }

        // Special cases
        if (o1 == 0 && isOnSegmentBounds(p1, p2, q1)) return true;
        if (o2 == 0 && isOnSegmentBounds(p1, p2, q2)) return true;
        if (o3 == 0 && isOnSegmentBounds(q1, q2, p1)) return true;
        if (o4 == 0 && isOnSegmentBounds(q1, q2, p2)) return true;

        return false;
    }

    public static boolean isOnSegmentBounds(Point start, Point end, Point testPoint) {
        return testPoint.x <= Math.max(start.x, end.x) &&
                testPoint.x >= Math.min(start.x, end.x) &&
                testPoint.y <= Math.max(start.y, end.y) &&
                testPoint.y >= Math.min(start.y, end.y);
    }
    /**
     * Sign of the cross product, compared exactly with 0: 0 means collinear, and 1 and 2 are the
     * two turn directions. Example: (0,0),(1,0),(1,1) gives −1 and so 2.
     */
    public static int orientation(Point start, Point mid, Point end) {
        float val = (mid.y - start.y) * (end.x - mid.x) -
                (mid.x - start.x) * (end.y - mid.y);

        if (val == 0) return 0;
        return (val > 0) ? 1 : 2;
    }

    public static Point segmentIntersectionPoints(Point test1, Point test2, Point test3, Point test4){
        return segmentIntersection(test1.x, test1.y, test2.x, test2.y, test3.x, test3.y, test4.x, test4.y);
    }

    public static Point segmentIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4){
        // The products are computed in float and only then widened to double.
        double tNumerator = (x1 - x3) * (y3 - y4) - (y1 - y3) * (x3 - x4);
        double uNumerator = -((x1 - x2) * (y1 - y3) - (y1 - y2) * (x1 - x3));
        double denominator = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);

        // Parallel or collinear segments return null, even when they overlap.
        if (denominator == 0) {
            return null;
        }

        double t = tNumerator / denominator;
        double u = uNumerator / denominator;

        // t and u run along the first and second segment, with ends included. Example: (0,0)-(2,2)
        // against (0,2)-(2,0) gives t=u=0.5, so the point is (1,1).
        if (t >= 0 && t <= 1 && u >= 0 && u <= 1) {
            double x = x1 + t * (x2 - x1);
            double y = y1 + t * (y2 - y1);
            return new Point((float)x, (float)y);
        }

        return null;
    }

    /**
     * Each vertex triple votes by the sign of its cross product. Example: (0,0),(1,0),(0,1) votes
     * +3 and returns −1. A tie returns 0.
     */
    public static int polygonWinding(float[][] points) {

        int n = points.length;
        if (n < 3) return 0; // degenerate

        int vote = 0;

        for (int i = 0; i < n; i++) {

            int i1 = (i + 1) % n;
            int i2 = (i + 2) % n;

            double crossProduct = (double) ((points[i1][0] - points[i][0]) * (points[i2][1] - points[i1][1])) - (points[i1][1] - points[i][1]) * (points[i2][0] - points[i1][0]);

            if (crossProduct < 0) vote--;
            else if (crossProduct > 0) vote++;
        }

        return vote > 0 ? -1 : vote < 0 ? 1 : 0;
    }

    public static boolean containsIgnoreCase(String mainString, String searchString) {
        // Convert both strings to uppercase and use contains()
        return mainString.toUpperCase().contains(searchString.toUpperCase());
    }

    public static boolean pointInPolygon(float x, float y, Point[] polygon, float xMovement, float yMovement) {
        int numVertices = polygon.length;
        boolean inside = false;

        // Iterate through each edge of the polygon
        for (int i = 0, j = numVertices - 1; i < numVertices; j = i++) {
            float yi = polygon[i].y + yMovement;
            float yj = polygon[j].y + yMovement;
            float xi = polygon[i].x + xMovement;
            float xj = polygon[j].x + xMovement;

            // Check if the point's y-coordinate is between the y-coordinates of the current edge's vertices
            if ((yi <= y && y < yj) || (yj <= y && y < yi)) {

                // Apply ray casting algorithm to check if the ray intersects the edge
                if (x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                    inside = !inside;
                }
            }
        }
        // Return true if the point is inside the polygon, false otherwise
        return inside;
    }

    /**
     * Comparisons are strict, so points on the border are outside. top is expected to be less than
     * bottom.
     */
    public static boolean rectContainsPoint(float px, float py, Rect r) {
        return ((r.left < px) && (r.right > px) && (r.top < py) && (r.bottom > py));
    }

    public static boolean entityContainsPoint(Entity r, float px, float py) {
        return ((r.left < px) && (r.right > px) && (r.top < py) && (r.bottom > py));
    }

    public static ArrayList getClearedTempList() {
        tempList.clear();
        return tempList;
    }

    /**
     * Compares upper-cased copies of the two strings.
     */
    public static boolean equalsIgnoreCase(String s1, String s2) {
        return s1.toUpperCase().equals(s2.toUpperCase());
    }
    //This checks if an entity's bounds overlap the rect
    public static boolean overlapsRect(Entity e1, Rect e2) {
        // Strict comparisons, so rectangles that only touch edges do not overlap.
        return ((e1.left < e2.right) && (e1.right > e2.left) && (e1.top < e2.bottom) && (e1.bottom > e2.top));
    }
}
