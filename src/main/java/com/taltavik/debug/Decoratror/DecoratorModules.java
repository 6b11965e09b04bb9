/*
 * Shared base for decorator modules. loadDecorations maps each group folder's settings object to
 * its asset handles. getTerrainPolygons selects the terrain colliders that settings objects sample
 * into points. placeDecorations spends those points spawning entities through DebugDecorator, and
 * removeEntities takes the spawned entities back out of the map. Subclasses supply load, onEvent
 * and release.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

abstract class DecoratorModules
{
    public abstract void load(String mainDecorationPath);

    public abstract void onEvent(int keyCode);

    public abstract void release();

    /**
     * Every child of the folder becomes an asset except names containing "setting" in any letter
     * case. A folder holding "<name>.png" is returned as the extensionless "<name>/<name>" handle,
     * so createDecoration treats that folder as the asset's parent; for example, folder "tree"
     * with tree.png gives "tree/tree".
     */
    public static ArrayList listAssets(String path)
    {
        //Note: returns FileHandle for Directories with same name and ending with .png
        FileHandle fh = Gdx.files.internal(path);
        ArrayList<FileHandle> fhs = new ArrayList<>();

        if (fh.exists())
        {
            for (int i = 0; i < fh.list().length; i++)
            {
                FileHandle fh2 = fh.list()[i];

                if(fh2.name().toLowerCase().contains("setting"))
                {
                    continue;
                }

                if (fh2.child(fh2.name() + ".png").exists())
                {
                    fhs.add(fh2.child(fh2.name()));
                } else
                {
                    fhs.add(fh2);
                }
            }
        }
        return fhs;
    }

    /**
     * Returns the "settings" child of the parsed file, or null when the file has no such child.
     */
    public static JsonValue readSettings(String file)
    {
        String contents = Gdx.files.internal(file).readString();
        JsonValue fileJson = new JsonReader().parse(contents);

        return fileJson.get("settings");
    }

    public static DecoratorSettings createSettings(String header, JsonValue value)
    {
        return new DecoratorSettings(header, value);
    }

    /**
     * Matching is by name, so any map entity that shares a spawned entity's name is removed too.
     * The backwards scan keeps removeAt from shifting entries not yet visited. Each match is
     * flagged for removal and moved far from the playfield.
     */
    public void removeEntities(DictionaryKeyValue spawnedEntities)
    {
        Object[] keys = spawnedEntities.keys();

        for (Object key : keys)
        {
            Entity entity = (Entity) spawnedEntities.get((String) key);

            for (int j = PolygonMap.getInstance().mapEntities.count() - 1; j >= 0; j--)
            {
                Entity entity2 = (Entity) PolygonMap.getInstance().mapEntities.get(j);
                if (entity2.name.equals(entity.name))
                {
                    PolygonMap.getInstance().mapEntities.removeAt(j);
                    entity2.setRemove(true);
                    entity2.position.x = -999999;
                    entity2.position.y = -999999;
                }
            }
        }
    }

    public DictionaryKeyValue placeDecorations(DictionaryKeyValue decorationSources)
    {
        DictionaryKeyValue spawnedEntities = new DictionaryKeyValue();
        Object[] keys = decorationSources.keys();

        for (Object key : keys)
        {
            DecoratorSettings ds = (DecoratorSettings) key;

            // Points are used from the end toward the start. Before each placement, i moves back
            // by a random amount between halfDistance and distance, truncated to int, on top of
            // the loop's own decrement. For example, from 99 with distance 10, i lands roughly
            // between 89 and 94.
            for (int i = ds.points.count() - 1; i >= 0; i--)
            {
                i = (int) (i - PlatformService.randomFloatRange(ds.halfDistance, ds.distance));

                ArrayList assets = (ArrayList) decorationSources.get(ds);

                float groupSize = ds.groupCount;

                //groupSize is the average, so randomize slightly
                if (groupSize > 1)
                {
                    // Above 1, groupCount is treated as an average and nudged by a random integer
                    // in the range -1 to 1.
                    groupSize += PlatformService.randomIntRange(-1, 1);
                }

                for (int j = 0; j < groupSize; j++)
                {
                    Point p = null;
                    // An index that has run out of range yields no point, so that group member is
                    // skipped.
                    if (i < ds.points.count() && i >= 0)
                    {
                        p = (Point) ds.points.get(i);
                    }

                    if (p != null)
                    {
                        try
                        {
                            // Rotation follows the direction to the previous point, with the angle
                            // negated. Angles beyond ±100 degrees are turned by 180 so decorations
                            // stay upright on reversed edges. If reading the previous point
                            // throws, the last rotation stays.
                            if (!ds.ignoreTerrainRotation)
                            {
                                Point p2 = (Point) ds.points.get(i - 1);
                                float angle = (float) (Math.atan2((p2.y - p.y), (p2.x - p.x)) * 180 / Math.PI);
                                angle = -angle;

                                if (angle > 100 || angle < -100)
                                    angle += 180;

                                ds.rotation = angle;
                            }


                        } catch (Exception e)
                        {

                        }

                        // ds.position and ds.rotation are written on the shared settings object
                        // right before createDecoration reads them, so this order matters. z is
                        // the terrain height plus 5 above the terrain, or minus 1 below it, plus
                        // the draw-order jitter.
                        if (ds.aboveTerrain)
                        {
                            ds.position = new Point(p.x, p.y, p.z + 5 + ds.drawOrderJitter);
                        } else
                        {
                            ds.position = new Point(p.x, p.y, p.z - 1 + ds.drawOrderJitter);
                        }

                        Entity e = DebugDecorator.createDecoration(((FileHandle) assets.get(PlatformService.randomIntBelow(assets.count()))).path(), ds);

                        if (e != null)
                            spawnedEntities.put(e.name, e);

                        //Remove the point from the ArrayList to prevent double or more spawning at the same or too close point
                        ds.points.removeAt(i);

                        // Near neighbours are dropped too. Each removeAt shifts later points down,
                        // so each call addresses the already shifted list, and the first removal
                        // that throws stops the rest.
                        try
                        {
                            ds.points.removeAt(i - 1);
                            ds.points.removeAt(i + 1);
                            ds.points.removeAt(i - 2);
                            ds.points.removeAt(i + 2);
                        } catch (Exception e2)
                        {

                        }

                        // The next group member moves back groupSpacing points along the list.
                        i = (int) (i - ds.groupSpacing);
                    }
                }
            }
        }

        return spawnedEntities;
    }

    /**
     * Terrain colliders are the collision polygons whose name contains "RI_Terrain".
     */
    public ArrayList getTerrainPolygons()
    {
        ArrayList<CollisionPoly> colls = new ArrayList<>();
        ArrayList arrayList = PolygonMap.getInstance().collisionPolys;

        for (int i = 0; i < arrayList.count(); i++)
        {
            if (((CollisionPoly) arrayList.get(i)).name.contains("RI_Terrain"))
                colls.add((CollisionPoly) arrayList.get(i));
        }
        return colls;
    }

    /**
     * Each child folder of the main path is one decoration group: its settings.json becomes the
     * DecoratorSettings key, and its listed assets become the value.
     */
    public DictionaryKeyValue loadDecorations(String moduleName, String mainDecorationPath)
    {
        DictionaryKeyValue settings_and_sources = new DictionaryKeyValue();
        FileHandle mainFileHandle = new FileHandle(mainDecorationPath);

        if (mainFileHandle.exists())
        {
            for (int i = 0; i < mainFileHandle.list().length; i++)
            {
                FileHandle fh2 = mainFileHandle.list()[i];
                JsonValue settings = readSettings(fh2.path() + "/settings.json");

                ArrayList assets = listAssets(fh2.path());

                settings_and_sources.put(createSettings(moduleName, settings), assets);
            }
        }

        return settings_and_sources;
    }
}
