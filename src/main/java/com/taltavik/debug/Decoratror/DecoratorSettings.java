/*
 * Parsed settings of one decoration group plus its placement points. The constructor runs the
 * parse helpers, and most of them catch and print their own errors, leaving defaults. Ranges are
 * written "min_max", offsets "x,y" in percent, groups "count-spacing" and tint "r,g,b,a". Random
 * rotation, scale and draw-order jitter are rolled once here, so a group's decorations share them
 * until placeDecorations overwrites rotation and position. computePlacements turns terrain
 * collider edges into screen-space points, and placeDecorations then consumes those points.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

class DecoratorSettings
{
    public float scaleMin;
    public float scaleMax;
    public float drawOrderMin;
    public float drawOrderMax;
    public float drawOrderJitter;
    public Point position;
    /**
     * scale starts at 0.4 and rotation at 0, values that remain when their settings entries are
     * missing or fail to parse.
     */
    public float rotation = 0, scale = 0.4f, positionOffsetX, positionOffsetY, distance, halfDistance, rotationMin, rotationMax, groupCount, groupSpacing;
    public boolean aboveTerrain, bossLevel, encapsulate, topRight, topLeft, ignoreTerrainRotation;
    public ArrayList points;
    public Color tintColor;
    public boolean attachFromBottom;

    /**
     * Substrings of collider names that computePlacements must skip.
     */
    public String[] ignoredColliders;


    /**
     * header is not read. aboveTerrain and attachFromBottom are read without a null check. Only
     * NumberFormatException is caught at this level, so any other exception from these lines
     * leaves the constructor.
     */
    public DecoratorSettings(String header, JsonValue settings)
    {
        try
        {
            parseRotation(settings);
            parseTintColor(settings);
            parseIgnoredColliders(settings);
            parsePositionOffset(settings);
            parseScale(settings);
            parseDistance(settings);
            parseAttachGroups(settings);
            parseDrawOrder(settings);

            // Boolean.parseBoolean is true only for "true" in any letter case; every other string
            // gives false.
            aboveTerrain = Boolean.parseBoolean(settings.get("aboveTerrain").asString());
            attachFromBottom = Boolean.parseBoolean(settings.get("attachFromBottom").asString());

            if (settings.get("ignoreTerrainRotation") != null)
            {
                ignoreTerrainRotation = Boolean.parseBoolean(settings.get("ignoreTerrainRotation").asString());
            }

            parseBossLevel(settings);

        } catch (NumberFormatException nfe)
        {
            nfe.printStackTrace();
        }
    }

    public final void parseBossLevel(JsonValue settings)
    {
        try
        {
            // The mere presence of "BossLevel" sets bossLevel. Its sub-flags are optional and stay
            // false when absent.
            JsonValue bossLevel1 = settings.get("BossLevel");
            if (bossLevel1 != null)
            {
                bossLevel = true;
                if (bossLevel1.get("encapsulate") != null)
                    encapsulate = Boolean.parseBoolean(bossLevel1.get("encapsulate").asString());

                if (bossLevel1.get("topLeft") != null)
                    topLeft = Boolean.parseBoolean(bossLevel1.get("topLeft").asString());

                if (bossLevel1.get("topRight") != null)
                    topRight = Boolean.parseBoolean(bossLevel1.get("topRight").asString());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void parseDistance(JsonValue settings)
    {
        try
        {
            // Only the part after "_" is used. For example, "20_60" gives distance 60 and
            // halfDistance 30. If the entry is missing or malformed, both stay 0.
            String[] distanceRaw = settings.get("Distance").asString().split("_");
            halfDistance = Float.parseFloat(distanceRaw[1]) / 2;
            distance = Float.parseFloat(distanceRaw[1]);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void parseAttachGroups(JsonValue settings)
    {
        try
        {
            if (settings.get("attachInGroups") != null)
            {
                String attachInGroups = settings.get("attachInGroups").asString();
                // "3-10" gives groupCount 3 and groupSpacing 10. Without the entry, one decoration
                // per placement is spawned, spaced by one point.
                String[] attachInGroupsRaw = attachInGroups.split("-");

                groupCount = Float.parseFloat(attachInGroupsRaw[0]);
                groupSpacing = Float.parseFloat(attachInGroupsRaw[1]);
            } else
            {
                groupCount = 1;
                groupSpacing = 1;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void parseDrawOrder(JsonValue settings)
    {
        try
        {
            if (settings.get("drawOrder") != null)
            {
                String drawOrderRaw = settings.get("drawOrder").asString();
                String[] draworder = drawOrderRaw.split("_");

                drawOrderMin = Float.parseFloat(draworder[0]);
                drawOrderMax = Float.parseFloat(draworder[1]);

                // The jitter is drawn once between the two bounds. For example, "0_2" adds a value
                // from that range to every z this group places.
                drawOrderJitter = PlatformService.randomFloatRange(drawOrderMin, drawOrderMax);
            } else
            {
                drawOrderMin = 0;
                drawOrderMax = 0;
                drawOrderJitter = 0;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void parseIgnoredColliders(JsonValue settings)
    {
        try
        {
            if (settings.get("ignoredCollider") != null)
            {
                // Without the entry an empty array is used, so the ignore loop in
                // computePlacements runs zero times.
                ignoredColliders = settings.get("ignoredCollider").asString().split(",");
            } else
            {
                ignoredColliders = new String[0];
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void parsePositionOffset(JsonValue settings)
    {
        try
        {
            String positionOffsetRaw = settings.get("positionOffset").asString();
            String[] positionOffset = positionOffsetRaw.split(",");
            // Percent becomes a fraction of asset width or height. For example, "10,-5" gives 0.1
            // and -0.05.
            positionOffsetX = Float.parseFloat(positionOffset[0]) / 100;
            positionOffsetY = Float.parseFloat(positionOffset[1]) / 100;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void parseRotation(JsonValue settings)
    {
        try
        {
            String rotationRaw = settings.get("rotation").asString();
            String[] rotations = rotationRaw.split("_");
            rotationMin = Float.parseFloat(rotations[0]);
            rotationMax = Float.parseFloat(rotations[1]);
            // Degrees rolled once between the two bounds; a missing or malformed entry leaves
            // rotation at 0.
            rotation = PlatformService.randomFloatRange(rotationMin, rotationMax);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void parseTintColor(JsonValue settings)
    {
        try
        {
            if (settings.get("tintColor") != null)
            {
                // The four comma-separated floats are taken in r, g, b, a order. If parsing
                // throws, tintColor stays null.
                String tintColorString = settings.get("tintColor").asString();
                String[] tintColorRaw = tintColorString.split(",");
                float r = Float.parseFloat(tintColorRaw[0]);
                float g = Float.parseFloat(tintColorRaw[1]);
                float b = Float.parseFloat(tintColorRaw[2]);
                float a = Float.parseFloat(tintColorRaw[3]);

                tintColor = new Color(r, g, b, a);

            } else
            {
                tintColor = new Color(255, 255, 255, 255);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void parseScale(JsonValue settings)
    {
        try
        {
            String scaleRaw = settings.get("scale").asString();
            String[] scales = scaleRaw.split("_");
            scaleMin = Float.parseFloat(scales[0]);
            scaleMax = Float.parseFloat(scales[1]);
            // The bounds are percentages. For example, "30_50" gives a scale between 0.30 and
            // 0.50, while a missing entry keeps 0.4.
            scale = PlatformService.randomFloatRange(scaleMin, scaleMax) / 100;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void computePlacements(ArrayList terrainColliders)
    {
        // Points are rebuilt on every call, replacing whatever placeDecorations left behind.
        points = new ArrayList();

        for (int i = 0; i < terrainColliders.count(); i++)
        {
            CollisionPoly collisionPoly = (CollisionPoly) terrainColliders.get(i);

            //Prevent spawning decorations on ignored Colliders
            boolean ignore = false;
            // A collider is skipped when its name contains any listed substring.
            for (String ignoredCollider : this.ignoredColliders)
            {
                if (collisionPoly.name.contains(ignoredCollider))
                {
                    ignore = true;
                }
            }

            if (ignore)
                continue;

            float decHeight = getTerrainHeight(collisionPoly);

            // Each vertex pairs with the next, and the last wraps to the first, so the closing
            // edge is sampled too. Vertices are offset by the collider position and converted to
            // screen coordinates.
            for (int r = 0; r < collisionPoly.vertices.length; r++)
            {
                Point a = new Point(Utility.worldToScreenX(collisionPoly.position[0] + collisionPoly.vertices[r].x), Utility.worldToScreenY(collisionPoly.position[1] + collisionPoly.vertices[r].y), collisionPoly.position[2]);
                Point b;

                if (r == collisionPoly.vertices.length - 1)
                {
                    b = new Point(Utility.worldToScreenX(collisionPoly.position[0] + collisionPoly.vertices[0].x), Utility.worldToScreenY(collisionPoly.position[1] + collisionPoly.vertices[0].y), collisionPoly.position[2]);
                } else
                {
                    b = new Point(Utility.worldToScreenX(collisionPoly.position[0] + collisionPoly.vertices[r + 1].x), Utility.worldToScreenY(collisionPoly.position[1] + collisionPoly.vertices[r + 1].y), collisionPoly.position[2]);
                }

                // The angle is negated into screen orientation. For example, a flat edge gives 0
                // and is kept, while a vertical edge gives ±90 and is skipped.
                float angle = (float) (Math.atan2((b.y - a.y), (b.x - a.x)) * 180 / Math.PI);
                angle = -angle;

                //Skip edges steeper than 45 degrees
                if (((angle > 45) && (angle < 135)) || ((angle > 225) && (angle < 315)) || ((angle < -45) && (angle > -135)) || ((angle > -225) && (angle < -315)))
                {
                    continue;
                }

                float length = (float) Math.sqrt(Math.pow(b.x - a.x, 2) + Math.pow(b.y - a.y, 2));
                float xStep = (b.x - a.x);
                float yStep = (b.y - a.y);

                // Samples are about 40 screen units apart. A 130-unit edge gives step 3 and points
                // at 1/3, 2/3 and 3/3 of it, so the start vertex is left out and the end vertex is
                // included. An edge under 40 units gives step 0 and no points.
                int step = (int) ((length / 40));

                for (int j = 1; j <= step; j++)
                {

                    float xOffset = xStep / step * j;
                    float yOffset = yStep / step * j;

                    //Skip points whose offset position lies inside the collider
                    if (!Utility.pointInPolygon(Utility.screenToWorldX(a.x + xOffset), Utility.screenToWorldY(a.y + yOffset - 15), collisionPoly.vertices, collisionPoly.position[0], collisionPoly.position[1]))
                        points.add(new Point(a.x + xOffset, a.y + yOffset, decHeight));
                }
            }
        }

    }

    public final float getTerrainHeight(CollisionPoly cp)
    {
        ArrayList mapEntities = PolygonMap.getInstance().mapEntities;

        // The collider name must contain "_collider", or substring throws. For example,
        // "RI_Terrain3_collider" gives "RI_Terrain3".
        String terrainName = cp.name.substring(0, cp.name.indexOf("_collider"));

        // The first map entity whose name contains the terrain name supplies z; with no match the
        // height is 0.
        for (int j = 0; j < mapEntities.count(); j++)
        {
            if (((Entity) mapEntities.get(j)).name.contains(terrainName))
            {
                return ((Entity) mapEntities.get(j)).position.z;
            }
        }
        return 0;
    }
}
