/*
 * Holds one map entity's placement, tint, attributes and render data, parsed from a dictionary of
 * string fields. A loader fills it: loadSimple for plain entities with optional textures and font,
 * loadMesh for one or more textured meshes, or loadSpineAttachment for an entity tied to an
 * animation path. Each loader reads mapPath from the source first, because bitmap and font lookups
 * on the PolygonMap resolve names against it. Results are stored through set or direct field
 * writes, and the source dictionary is kept for toString. Arrays are stored by reference, so
 * instances built by the copy constructor share them with the original.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class EntityMapInfo {
    public boolean disposed = false;
    public String name;
    public float[] position;
    public float[] rotation;

    public float[] scale;
    public float[] tintColor;

    /**
     * One color per mesh, filled only by loadMesh when the tintColor attribute starts with "[" and
     * has no "),(".
     */
    public float[][] tintColors;
    /**
     * Colors per mesh and per vertex, filled only by loadMesh when the tintColor attribute
     * contains "),(".
     */
    public float[][][] tintVertices;
    public float[] bounds;
    public DictionaryKeyValue<String, String> attributes;

    public String type;

    public String attachedAnimationPath;
    public DictionaryKeyValue sourceData;
    public Bitmap[] bitmaps;

    /**
     * Indexed as mesh, vertex, component; component 2 is the z that loadMesh sorts meshes by.
     */
    public float[][][] vertices;
    /**
     * One index list per mesh, kept at the same mesh index as vertices, uvs and bitmaps.
     */
    public int[][] triangles;
    public float[][][] uvs;

    public GameFont font;
    public boolean lowEndDevice;

    public String mapPath;

    /**
     * Copies only the six placement fields, as references; render data, type, bounds and mapPath
     * keep their defaults.
     */
    public EntityMapInfo(EntityMapInfo srcg) {
        this.name = srcg.name;
        this.position = srcg.position;
        this.rotation = srcg.rotation;
        this.scale = srcg.scale;
        this.tintColor = srcg.tintColor;
        this.attributes = srcg.attributes;
    }

    public EntityMapInfo() {
    }

    /**
     * The disposed flag is true only while the body runs, so a nested call made during font
     * disposal returns at once, while a later call runs the body again. Only the font is released
     * explicitly; the other fields are just dropped.
     */
    public void dispose() {
        if(disposed) return;
        disposed = true;
        position = null;
        rotation = null;
        bounds = null;
        scale = null;
        tintColor = null;

        bitmaps = null;
        if (font != null)
            font.dispose();
        font = null;
        attributes = null;
        sourceData = null;
        vertices = null;
        triangles = null;
        uvs = null;
        disposed = false;
    }

    /**
     * Splits the texture field on commas and resolves each name through the map against mapPath,
     * so mapPath must be set first; for example "a,b" gives two bitmaps in that order.
     */
    public Bitmap[] loadBitmaps(PolygonMap map, DictionaryKeyValue source) {
        String[] textureNames = Utility.splitString((String) source.get("texture"), ",");
        Bitmap[] b = new Bitmap[textureNames.length];
        for (int j = 0; j < textureNames.length; j++) {

            b[j] = map.getBitmap(textureNames[j], mapPath);
        }
        return b;
    }

    public void loadSimple(PolygonMap map, DictionaryKeyValue source) {
        String name = (String) source.get("name");
        mapPath = (String) source.get("mapPath");
        float[] position = Utility.parseFloatArray((String) source.get("position"));
        float[] rotation = null;
        if (source.containsKey("rotation")) {
            rotation = Utility.parseFloatArray((String) source.get("rotation"));
        }
        float[] bounds = null;
        if (source.containsKey("bounds")) {
            bounds = Utility.parseFloatArray((String) source.get("bounds"));
        }
        // Scale falls back to one on all three axes when absent, while rotation and bounds stay
        // null.
        float[] scale = new float[]{1, 1, 1};
        if (source.containsKey("scale")) {
            scale = Utility.parseFloatArray((String) source.get("scale"));
        }
	float[] tintColor;
        // Attributes arrive as "key=value" pairs separated by semicolons; a tintColor entry
        // replaces the default tint of four ones.
        DictionaryKeyValue attributes = Utility.parseKeyValues(Utility.splitKeepEmpty((String) source.get("attributes"), ";"), "=");
	if (attributes != null && attributes.get("tintColor") != null) {
            tintColor = Utility.parseFloatArray((String) attributes.get("tintColor"));
        } else {
            tintColor = new float[]{1, 1, 1, 1};
        }

        Bitmap[] bitmaps = null;
        if (source.containsKey("texture")) {
            bitmaps = loadBitmaps(map, source);
        }

        // Trimmed and uppercased, so " sprite" is stored as "SPRITE".
        String type = ((String) source.get("type")).trim().toUpperCase();

        if (source.containsKey("font")) {
            // A font that cannot be found is only logged; font stays null and loading carries on.
            font = map.getFont((String) source.get("font"), mapPath);
            if(font == null)
                Debug.logInfo("TSOP");
        }

        this.set(name, position, rotation, scale, tintColor, attributes);
        this.bounds = bounds;
        // Clears per-mesh tints that an earlier loadMesh on this instance may have left.
        tintVertices = null;
        tintColors = null;

        this.type = type;

        sourceData = source;
        this.bitmaps = bitmaps;
        // Only the presence of the key matters; its value is ignored.
        lowEndDevice = attributes.containsKey("lowEndDevice");
    }

    public void set(String name, float[] pos, float[] rot, float[] scale, float[] col, DictionaryKeyValue attributes) {
        this.name = name;
        this.position = pos;
        this.rotation = rot;
        this.scale = scale;
        this.tintColor = col;
        this.attributes = attributes;
    }

    public void loadMesh(PolygonMap map, DictionaryKeyValue source) {
        String name = (String) source.get("name");
        mapPath = (String) source.get("mapPath");
        float[] position = Utility.parseFloatArray((String) source.get("position"));
        float[] bounds = Utility.parseFloatArray((String) source.get("bounds"));
        float[][][] vertices;
        // A leading "[" marks several meshes separated by "],["; within a mesh, vertices are
        // separated by "),(" and parsed into rows. Without it the whole string is one mesh.
        if (((String) source.get("vertices")).startsWith("[")) {
            String arr[] = Utility.splitKeepEmpty((String) source.get("vertices"), "],[");
            vertices = new float[arr.length][][];
            for (int k = 0; k < arr.length; k++) {
                vertices[k] = Utility.parseFloatMatrix(Utility.splitKeepEmpty(arr[k], "),("));
            }
        } else {
            vertices = new float[1][][];
            vertices[0] = Utility.parseFloatMatrix(Utility.splitKeepEmpty((String) source.get("vertices"), "),("));
        }
        int[][] triangles;

        // The triangle split follows the vertices format, not the triangles string. The flat index
        // list is cut into runs as long as each mesh's vertex count, starting at m times that
        // count; for example two 3-vertex meshes with "0,1,2,0,2,1" get {0,1,2} and {0,2,1}.
        if (((String) source.get("vertices")).startsWith("[")) {
            triangles = new int[vertices.length][];
            int[] temptriangles = Utility.parseInts(Utility.splitKeepEmpty((String) source.get("triangles"), ","));
            for (int m = 0; m < vertices.length; m++) {
                triangles[m] = new int[vertices[m].length];
                for (int k = 0; k < triangles[m].length; k++) {
                    triangles[m][k] = temptriangles[k + m * triangles[m].length];
                }
            }

        } else {
            triangles = new int[1][];
            triangles[0] = Utility.parseInts(Utility.splitKeepEmpty((String) source.get("triangles"), ","));
        }

        float[][][] uvs;
        if (((String) source.get("uvs")).startsWith("[")) {
            String arr[] = Utility.splitKeepEmpty((String) source.get("uvs"), "],[");
            uvs = new float[arr.length][][];
            for (int l = 0; l < arr.length; l++) {
                uvs[l] = Utility.parseFloatMatrix(Utility.splitKeepEmpty(arr[l], "),("));
            }
        } else {
            uvs = new float[1][][];
            uvs[0] = Utility.parseFloatMatrix(Utility.splitKeepEmpty((String) source.get("uvs"), "),("));
        }

	Bitmap[] bitmaps;
        // A comma-separated texture list assigns bitmaps to meshes by position; a single name is
        // shared by every mesh.
        if (((String) source.get("texture")).contains(",")) {

            String[] textureNames = Utility.splitString((String) source.get("texture"), ",");
            bitmaps = new Bitmap[textureNames.length];
            for (int j = 0; j < textureNames.length; j++) {
                bitmaps[j] = map.getBitmap(textureNames[j], mapPath);
            }
        } else {
            Bitmap bitmap = map.getBitmap((String) source.get("texture"), mapPath);
            bitmaps = new Bitmap[vertices.length];
            for (int k = 0; k < bitmaps.length; k++) {
                bitmaps[k] = bitmap;
            }
        }

        DictionaryKeyValue attributes = Utility.parseKeyValues(Utility.splitKeepEmpty((String) source.get("attributes"), ";"), "=");

	float[] tintColor;
        tintColor = new float[]{1, 1, 1, 1};
        // Three tint forms: text containing "),(" gives per-vertex colors per mesh, otherwise a
        // leading "[" gives one color per mesh, otherwise one color for all. In the first two
        // forms tintColor stays four ones.
        if (attributes.containsKey("tintColor")) {

            String tintValue = (String) attributes.get("tintColor");

            if (tintValue.contains("),(")) {
                String arr[] = Utility.splitKeepEmpty((String) attributes.get("tintColor"), "],[");
                tintVertices = new float[arr.length][][];
                for (int k = 0; k < arr.length; k++) {
                    tintVertices[k] = Utility.parseFloatMatrix(Utility.splitKeepEmpty(arr[k], "),("));
                }
            } else {
                if (tintValue.startsWith("[")) {
                    String arr[] = Utility.splitKeepEmpty((String) attributes.get("tintColor"), "],[");
                    tintColors = new float[arr.length][];
                    for (int k = 0; k < arr.length; k++) {
                        tintColors[k] = Utility.parseFloatArray(arr[k]);
                    }
                } else {
                    tintColor = Utility.parseFloatArray((String) attributes.get("tintColor"));
                }
            }
        }

        // order the meshes by the z of their first vertex
        for (int l = 0; l < vertices.length - 1; l++) {
            for (int k = l + 1; k < vertices.length; k++) {
                // Swaps whenever an earlier mesh has a greater first-vertex z, leaving meshes in
                // ascending z; for example z values 5, 2, 8 end as 2, 5, 8. Vertices, uvs,
                // triangles and bitmaps are swapped together so each mesh's parts stay at one
                // index.
                if (vertices[l][0][2] > vertices[k][0][2]) {
                    float a[][] = vertices[l];
                    vertices[l] = vertices[k];
                    vertices[k] = a;

                    float a1[][] = uvs[l];
                    uvs[l] = uvs[k];
                    uvs[k] = a1;

                    int a2[] = triangles[l];
                    triangles[l] = triangles[k];
                    triangles[k] = a2;

                    Bitmap a3 = bitmaps[l];
                    bitmaps[l] = bitmaps[k];
                    bitmaps[k] = a3;
                }
            }
        }

        // Meshes get zero rotation and unit scale, so only position places them.
        this.set(name, position, new float[]{0, 0, 0}, new float[]{1, 1, 1}, tintColor, attributes);

        this.vertices = vertices;
        this.triangles = triangles;
        this.uvs = uvs;

        this.bounds = bounds;
        this.tintColor = tintColor;
        this.attributes = attributes;
        sourceData = source;
        this.bitmaps = bitmaps;
        lowEndDevice = attributes.containsKey("lowEndDevice");

    }

    public void loadSpineAttachment(PolygonMap map, DictionaryKeyValue source) {
        String name = (String) source.get("name");
        mapPath = (String) source.get("mapPath");
        // Unlike loadSimple, rotation and scale have no fallback values, and no bitmaps or font
        // are loaded.
        float[] position = Utility.parseFloatArray((String) source.get("position"));
        float[] rotation = Utility.parseFloatArray((String) source.get("rotation"));

        float[] bounds = null;
        if (source.containsKey("bounds")) {
            bounds = Utility.parseFloatArray((String) source.get("bounds"));
        }
        float[] scale = Utility.parseFloatArray((String) source.get("scale"));
        DictionaryKeyValue attributes = Utility.parseKeyValues(Utility.splitKeepEmpty((String) source.get("attributes"), ";"), "=");
	float[] tintColor;
		if (attributes != null && attributes.get("tintColor") != null) {
            tintColor = Utility.parseFloatArray((String) attributes.get("tintColor"));
        } else {
            tintColor = new float[]{1, 1, 1, 1};
        }

        String spine_anim_name = (String) source.get("texture");

        // When present, this attribute replaces the texture field as the animation path.
        if (attributes.containsKey("attached_spine_animation_path")) {
            spine_anim_name = (String) attributes.get("attached_spine_animation_path");
        }

        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.bounds = bounds;
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attributes;
        sourceData = source;
        attachedAnimationPath = spine_anim_name;
    }

    /**
     * Restores placement defaults with fresh arrays and an empty attribute dictionary; render
     * data, type, bounds, mapPath and source are left as they are.
     */
    public void reset() {
        name = "";
        position = new float[]{0, 0, 0};
        rotation = new float[]{0, 0, 0};
        scale = new float[]{1, 1, 1};
        tintColor = new float[]{255, 255, 255, 255};
        attributes = new DictionaryKeyValue();
    }

    @Override
    public String toString() {
        // Prints the source dictionary once a loader has stored it, otherwise the default object
        // text.
        if (sourceData == null)
            return super.toString();
        else {
            return sourceData.toString();
        }
    }
}
