/*
 * Wraps one image as a libGDX texture plus a vertically flipped sprite, and holds the static state
 * and helpers for drawing, atlas loading and runtime packing. The bitmap and shape helpers end in
 * drawBitmapInternal, which tints, places, rotates and scales either the bitmap's own sprite or a
 * shared temp sprite for a cropped part; lines, rectangles and filled boxes are the pixel bitmap
 * scaled and rotated. Loading a path first resolves it through fileLocations, then looks for a
 * region in the loaded TextureAtlases or the RuntimePacker, and only then builds a texture from
 * the file. GL work is done on the main thread: other threads post a Runnable with
 * Gdx.app.postRunnable and sleep in a loop on a flag (ready, disposed, a per-thread entry in
 * threadFlags, atlasUpdated or disposeDone) until the job sets it. initStatics has to run before
 * drawing or loading from a path, since it creates tintColor, tempSprite, pixel, gameFont and the
 * dictionaries.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectSet;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugDrawable;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.RuntimePacker;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Bitmap {

    /**
     * Filled from PlatformService in initStatics; createAtlasesInternal uses 4096-pixel atlas
     * pages only when this is at least 4096, otherwise 2048.
     */
    public static int maxTextureSize;
    /**
     * Completion flag for addPixmap: cleared before the packing job is posted, set by that job
     * through setAtlasUpdated, and polled by the caller until true.
     */
    public static boolean atlasUpdated = false;
    public static Bitmap selectionCorner;
    /**
     * Lock flag for loadTextureAtlas, taken only through the synchronized tryLockAtlasLoading and
     * cleared again in that method's finally block.
     */
    public static volatile boolean loadingAtlas = false;
    /**
     * Per-thread completion flags keyed by thread id: a waiting thread puts false for its own id,
     * the posted GL job puts true, and the waiter removes its entry once it has seen true.
     */
    public static DictionaryKeyValueConcurrent threadFlags;
    /**
     * Built by packTextures; findRegion and hasTexture consult it only while useRuntimePacker is
     * true.
     */
    public static RuntimePacker runtimePacker;
    /**
     * Set per image by the path constructor (paths starting with "map", not ending in ".tex", with
     * disableLowEnd false) and set back to false once used; findRegion reads it, so its value at
     * that moment decides whether the packer or the atlases are searched.
     */
    public static boolean useRuntimePacker = false;
    /**
     * Loaded from donotdelete/pixel in initStatics; pixel, line and rectangle helpers draw it with
     * their width and height passed as the scale.
     */
    public static Bitmap pixel;
    public static GameFont gameFont;
    public static boolean showDebugBounds;
    /**
     * Incremented for each debug bounds label, so labels carry a running number; nothing here
     * resets it.
     */
    public static int debugLabelCount;
    /**
     * Maps image keys to real file paths; when it is empty, preloadImages lists folders on disk
     * instead of filtering these keys.
     */
    public static DictionaryKeyValue fileLocations;
    public static boolean useMipMaps = false;
    public static GameGDX gameGDX;
    /**
     * Each constructor takes the current value and increments it; initStatics resets it to 0.
     */
    public static int nextId = 0;
    /**
     * Scratch colour overwritten by every drawBitmapInternal call, so its value only holds until
     * the next draw.
     */
    public static Color tintColor;
    /**
     * Scratch sprite reused by every cropped draw, so its origin, rotation and scale carry over
     * from the previous cropped draw.
     */
    public static Sprite tempSprite;
    /**
     * Loaded TextureAtlases keyed by their normalised ".atlas" path; findRegion and hasTexture
     * strip each key's folder from an image path before asking that atlas.
     */
    public static DictionaryKeyValue atlases;
    /**
     * Holds the atlas most recently built by loadAtlasFromBundle or loadAtlasDirect; off the main
     * thread the posted job writes it, so it is only read after the wait loop ends.
     */
    public static TextureAtlas currentAtlas;
    /**
     * Set true by the fetchRegion job once regionAr[0] is filled; nothing here sets it back to
     * false.
     */
    public static boolean dirtyFlag;
    /**
     * One PixmapAtlas per Packing value, DEFAULT and HUD, put in by createAtlasesInternal; NONE
     * never has an entry.
     */
    public static DictionaryKeyValue pixmapAtlases;
    /**
     * Completion flag shared by the waits in reloadAtlases and disposePixmapAtlas; each clears it
     * before posting and its job sets it through setDisposeDone.
     */
    public static boolean disposeDone = false;
    /**
     * While false, preloadGameData, setPacking, createAtlasesInternal, reloadAtlases and
     * disposePixmapAtlases return at once.
     */
    public static boolean useAtlases = false;
    /**
     * When true, map images skip the runtime packer in the path constructor, and loadTextureAtlas
     * keeps map regions at scale 1.
     */
    public static boolean disableLowEnd = false;
    /** Set by ScreenLoading while the bullet spawners load their bitmaps; nothing reads it yet. */
    public static boolean loadingSpawnerBitmaps = false;
    /**
     * Fixed pool of four workers; packTextures submits exactly four decoding tasks to it, one per
     * slice of the file list.
     */
    public static ExecutorService loadThreadPool = Executors.newFixedThreadPool(4);
    /**
     * A single thread, so the packing task in packTextures runs alone and packs pixmaps strictly
     * in file-list order.
     */
    public static ExecutorService finishThread = Executors.newSingleThreadExecutor();
    public Texture texture;
    /**
     * The region of texture that is drawn; loaders flip it vertically, and getWidth/getHeight
     * report its size, which the runtime-packer paths rescale.
     */
    public Sprite sprite;
    /**
     * Normalised path set by the path constructor: forward slashes, ending in ".png" or ".tex",
     * with no leading "/" or "Content/"; the debug bounds code skips paths containing "pixel.png"
     * or "font".
     */
    public String path;
    public int id;
    public boolean loaded;
    public float scale;
    /**
     * Copied from currentPacking at the end of the path constructor and from the source in
     * copyBitmap; dispose logs it.
     */
    public Packing packing;
    /**
     * Selects a PixmapAtlas in pixmapAtlases: HUD and DEFAULT have one, NONE does not.
     */
    public enum Packing
    {
        NONE,
        HUD,
        DEFAULT
    }

    /**
     * restorePacking copies previousPacking back into currentPacking, and resetPacking sets both
     * to NONE.
     */
    public static Packing currentPacking = Packing.NONE, previousPacking = Packing.NONE;

    /**
     * Completion flag for GL work posted for this bitmap: the path constructor, setWrap and
     * loadFromAtlas clear it before posting and the job sets it.
     */
    public boolean ready = false;
    /**
     * Once true, dispose returns at once; off the main thread it is also the flag the caller waits
     * on.
     */
    public boolean disposed = false;

    /**
     * Creates an empty bitmap with no texture or sprite, used by copyBitmap; unlike the other
     * constructors it does not register with ListsToDisposeLists.
     */
    public Bitmap()
    {
        id = nextId++;
    }

    public static void setDisposeDone(boolean value)
    {
        disposeDone = value;
    }

    public static void setDirtyFlag(boolean value)
    {
        dirtyFlag = value;
    }

    public static DictionaryKeyValueConcurrent getThreadFlags()
    {
        return threadFlags;
    }

    /**
     * Writes each runtime-packer texture to local storage as 1.png, 2.png and so on, preparing the
     * texture data first when it is not yet prepared.
     */
    public static void dumpTextures()
    {
        ObjectSet.ObjectSetIterator it = runtimePacker.getTextures().iterator();
        int i = 1;
        while(it.hasNext)
        {
            FileHandle outFile = Gdx.files.local(i++ + ".png");
            Texture tex = (Texture) it.next();
            if(!tex.getTextureData().isPrepared()) tex.getTextureData().prepare();
            PixmapIO.writePNG(outFile, tex.getTextureData().consumePixmap());
        }
    }

    /**
     * Passes the DEFAULT and HUD pixmap atlases to removeFromAtlas with the keys DEFAULT_ATLAS and
     * HUD_ATLAS, which calls exportPngs on each; an absent atlas is skipped.
     */
    public static void initAtlasNames()
    {
        removeFromAtlas((PixmapAtlas) pixmapAtlases.get(Packing.DEFAULT), "DEFAULT_ATLAS");
        removeFromAtlas((PixmapAtlas) pixmapAtlases.get(Packing.HUD), "HUD_ATLAS");
    }

    /**
     * Collects every .png under path, orders them with the DEFAULT atlas's packRegions whatever
     * packing is given, then adds them one by one to the atlas for packing; each addPixmap waits
     * for its main-thread job before the next starts.
     */
    public static void preloadGameData(String path, Packing packing)
    {
        if (!useAtlases)
            return;

        Debug.logWithLevel("Preloading GameData from: " + path, (short) 64);
        // Maps each Pixmap object back to its file path so names survive the reordering done by
        // sortPixmaps.
        DictionaryKeyValue<Pixmap, String> names = new DictionaryKeyValue<Pixmap, String>();
        Array<Pixmap> pixmaps = new Array<Pixmap>();
        preloadImages(path, pixmaps, names);

        Debug.logInfo("Sorting preloaded images.." );
        sortPixmaps(pixmaps);
        for (Pixmap p : pixmaps)
        {
            String n = names.get(p);
            Debug.logInfo("Adding to atlas: " + n);
            addPixmap((PixmapAtlas) pixmapAtlases.get(packing), n ,p);
        }
    }

    // Recursively collects every .png below the given folder into the array and records its path.
    public static void preloadImages(String folder, Array array, DictionaryKeyValue names)
    {
        Debug.logWithLevel("Preloading: Searching: " + folder, (short) 64);
        ArrayList list = new ArrayList<>();
        // With no fileLocations the folder is listed on disk and entries are names relative to it;
        // otherwise each key containing folder anywhere in its text is taken, so keys from other
        // folders holding the same text also match.
        if (fileLocations.size() == 0)
        {
            list.addAll(LoadResources.listFiles(folder));
        }
        else
        {
            Iterator keyIt = fileLocations.keyIterator();
            while (keyIt.moveNext())
            {
                String key = (String) keyIt.getCurrent();
                if (key.contains(folder))
                    list.add(key);
            }
        }
        Iterator it = list.iterator();
        while (it.moveNext())
        {
            String file;
            // Relative names are joined to folder; mapped keys are replaced by their stored
            // location.
            if (fileLocations.size() == 0)
                file = folder + "/" + (String) it.getCurrent();
            else
                file = (String) fileLocations.get((String) it.getCurrent());
            if (file.endsWith(".png"))
            {
                Debug.logWithLevel("Preloading: Loading: " + file, (short) 64);
                // Each decoded pixmap is registered with ListsToDisposeLists as well as added to
                // the output array and the name map.
                Pixmap pixmap = new Pixmap(Gdx.files.internal(file));
                ListsToDisposeLists.addPixmap(pixmap);
                array.add(pixmap);
                names.put(pixmap, file);
                continue;
            }
            // Other entries ending in ".tex", or whose path does not exist, are skipped; anything
            // else is treated as a folder and searched recursively.
            if (file.endsWith(".tex") || !LoadResources.exists(file))
                continue;
            preloadImages(file, array, names);
        }
    }

    public static void drawPixelColored(PolygonSpriteBatch sb, float x, float y, ColorRGBA color)
    {
        // Position is truncated to int and the pixel bitmap is scaled by 5 on both axes in the
        // given colour.
        drawColoredPixel(sb, (int)x,(int)y,5, 5, color.r, color.g, color.b, color.a);
    }

    public static void drawPixel(PolygonSpriteBatch sb, float x, float y)
    {
        // Same 5-by-5 scale as drawPixelColored, fixed to opaque red (255, 0, 0, 255).
        drawColoredPixel(sb, (int)x,(int)y,5, 5, 255, 0, 0, 255);
    }

    public static void drawPixelBetween(PolygonSpriteBatch sb, Point p1, Point p2)
    {
        // Draws at p1 minus p2, so p2 acts as the origin; p1 (30, 40) with p2 (10, 10) draws at
        // (20, 30).
        drawPixel(sb, p1.x-p2.x, p1.y-p2.y);
    }

    public static void drawPixelAtPoint(PolygonSpriteBatch sb, Point p)
    {
        drawPixel(sb, p.x, p.y);
    }

    public static void drawPixelAtOffsetColored(PolygonSpriteBatch sb, float x, float y, Point pos, ColorRGBA color)
    {
        // x and y are truncated to int before pos is subtracted; the colour comes from the
        // ColorRGBA's 0 to 255 channels.
        fillRect(sb, (int)x - pos.x, (int)y - pos.y, 5.0f, 5.0f, color.r, color.g, color.b, color.a);
    }

    public static void drawColoredPixel(PolygonSpriteBatch sb, int x, int y, int width, int height, int r, int g, int b, int a)
    {
        // width and height are the scale factors for the pixel bitmap, not a size in pixels of
        // some other image.
        drawBitmapInternal( sb, pixel, x, y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, width, height);
    }

    public static void fillRect(PolygonSpriteBatch sb, float x, float y, float width, float height, int r, int g, int b, int a)
    {
        // The position is truncated to int; width and height go in as the x and y scale of the
        // pixel bitmap.
        drawBitmapInternal( sb, pixel, (int)x, (int)y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, width, height);
    }

    public static void fillRectColored(PolygonSpriteBatch sb, float x, float y, float width, float height, ColorRGBA color)
    {
        drawBitmapInternal( sb, pixel, (int)x, (int)y, -1, -1, -1, -1, color.r, color.g, color.b, color.a, 0, 0, 0, width, height);
    }

    // The line is the pixel bitmap rotated to the line's angle and stretched to its length.
    public static void drawLine(PolygonSpriteBatch sb, float p1x, float p1y, float p2x, float p2y, int width, int color_r, int color_g, int color_b, int color_a)
    {
        // atan2 gives radians in y-down screen space; the value is negated in degrees because
        // drawBitmapInternal negates it again. For p1 (0, 0) and p2 (10, 10): atan2 is pi/4, angle
        // becomes -45, and the sprite ends up rotated by 45.
        double angle = Math.atan2((p2y-p1y), (p2x-p1x));
        angle = -(angle * 180.0 / Math.PI);
        // Line length becomes the x scale and width the y scale, with origin (0, 0), so the pixel
        // turns about the line's start; (0, 0) to (10, 10) gives a length of about 14.14.
        float dist = (float)Math.sqrt(Math.pow((p2x-p1x), 2) + Math.pow((p2y-p1y), 2));
        drawBitmapInternal( sb, pixel, (int)p1x, (int)p1y, -1, -1, -1, -1, color_r, color_g, color_b, color_a, 0, 0, (float)angle, dist, width);
    }

    public static void drawLineWithPoint(PolygonSpriteBatch sb, float p1x, float p1y, float p2x, float p2y, int width, int color_r, int color_g, int color_b, int color_a, Point camPoint)
    {
        // The camera point is taken off both ends first; the rest matches drawLine.
        p1x -= camPoint.x;
        p1y -= camPoint.y;
        p2x -= camPoint.x;
        p2y -= camPoint.y;
        double angle = Math.atan2((p2y-p1y), (p2x-p1x));
        angle = -(angle * 180.0 / Math.PI);
        float dist = (float)Math.sqrt(Math.pow((p2x-p1x), 2) + Math.pow((p2y-p1y), 2));
        drawBitmapInternal( sb, pixel, (int)p1x, (int)p1y, -1, -1, -1, -1, color_r, color_g, color_b, color_a, 0, 0, (float)angle, dist, width);
    }

    // Draws a line of the given length starting at (x, y), rotated by angle around its start.
    public static void drawLineWithOffset(PolygonSpriteBatch sb, float x, float y, float angle, float length, Point camPoint, int color_r, int color_g, int color_b)
    {
        // The end starts at length pixels to the right of (x, y) and is rotated about (x, y) by
        // Utility.rotateX/rotateY; the camera offset is applied to both ends and the width is
        // fixed at 4 with full alpha.
        float endX = x + length;

        final float _p2x = Utility.rotateX(x, y, endX, y, angle);
        final float _p2y = Utility.rotateY(x, y, endX, y, angle);

        drawLine(sb, x - camPoint.x, y - camPoint.y, _p2x - camPoint.x, _p2y - camPoint.y, 4, color_r, color_g, color_b, 255);
    }

    public static void drawRect(PolygonSpriteBatch sb, float x, float y, float width, float height, int color_r, int color_g, int color_b, int color_a, int lineWidth)
    {

        drawRectQuad(sb, (int) x, (int) y, (int) width, (int) height, color_r, color_g, color_b, color_a, lineWidth);
    }
    /**
     * Corners go (x, y), (x+w, y), (x+w, y+h), (x, y+h), and drawPolygonOutline adds the closing
     * edge back to the first.
     */
    public static void drawRectQuad(PolygonSpriteBatch spriteBatch, int x, int y, int w, int h, int red, int green, int blue, int alpha, int lineWidth)
    {
        float x1 = x, y1 = y, x2 = x+w, y2 = y+h;
        drawPolygonOutline(spriteBatch, new float[] {x1, y1, x2, y1, x2, y2, x1, y2}, lineWidth, 4, red, green, blue, alpha, 0, 0);
    }



    /**
     * Draws a single yellow (255, 255, 0) line of the given length and angle from (x, y), shifted
     * by p through drawLineWithOffset.
     */
    public static void drawRectAtPoint(PolygonSpriteBatch sb, float x, float y, float angle, float length, Point p)
    {
        Bitmap.drawLineWithOffset(sb, x, y, angle, length, p, 255, 255, 0);
    }

    /**
     * Joins vertex c to c+1 for each pair, then closes from the last vertex to the first; a count
     * of 0 draws nothing, and vector needs at least vertexCount entries.
     */
    public static void drawVectorPolygon(PolygonSpriteBatch sb, Vector2 vector[], int width, int vertexCount, int r, int g, int b, int a) {
        if (vertexCount > 0) {
            for(int c = 0; c < vertexCount-1; c++) {
                drawLine(sb, vector[c].x, vector[c].y, vector[c+1].x, vector[c+1].y, width, r, g, b, a);
            }
            drawLine(sb, vector[vertexCount-1].x, vector[vertexCount-1].y, vector[0].x, vector[0].y, width, r, g, b, a);
        }
    }

    /**
     * Places vertexCount points evenly around the centre starting at angle 0; for 4 they sit at 0,
     * 90, 180 and 270 degrees, giving a diamond. A count of 0 builds an empty array and draws
     * nothing.
     */
    public static void drawCircle(PolygonSpriteBatch pb, Vector2 centre, float radius, int width, int vertexCount, int r, int g, int b, int a)
    {
        Vector2[] vector = new Vector2[vertexCount];
        double angle = 0;
        double incremental = 2*Math.PI/vertexCount;
        for (int i = 0; i < vertexCount; i++)
        {
            vector[i] = new Vector2((float)Math.cos(angle)*radius + centre.x, (float)Math.sin(angle)*radius + centre.y);
            angle += incremental;
        }

        drawVectorPolygon(pb, vector, width, vertexCount, r, g, b, a);
    }

    /**
     * Each point is shifted by (px, py); with connectFirst false the last vertex is not joined to
     * the first, leaving an open path.
     */
    public static void drawPointPolygon(PolygonSpriteBatch sb, Point vector[], int width, int vertexCount, int r, int g, int b, int a, float px, float py, boolean connectFirst)
    {
        if (vertexCount > 0) {
            for(int c = 0; c < vertexCount-1; c++) {
                drawLine(sb, vector[c].x+px, vector[c].y+py, vector[c+1].x+px, vector[c+1].y+py, width, r, g, b, a);
            }
            if (connectFirst)
                drawLine(sb, vector[vertexCount-1].x+px, vector[vertexCount-1].y+py, vector[0].x+px, vector[0].y+py, width, r, g, b, a);
        }
    }

    /**
     * pointArray holds x, y pairs and c steps by 2 through them; for vertexCount 4 the edges are
     * 0-1, 1-2, 2-3, then the closing edge uses indices 6, 7 and 0, 1.
     */
    public static void drawPolygonOutline(PolygonSpriteBatch sb, float[] pointArray, int width, int vertexCount, int r, int g, int b, int a, float px, float py)
    {
        if (vertexCount > 0) {
            for(int c = 0; c < 2*vertexCount-2; c+=2)
                drawLine(sb, pointArray[c]+px, pointArray[c+1]+py, pointArray[c+2]+px, pointArray[c+3]+py, width, r, g, b, a);
            drawLine(sb, pointArray[2*vertexCount-2]+px, pointArray[2*vertexCount-1]+py, pointArray[0]+px,pointArray[1]+py, width, r, g, b, a);
        }
    }

    public static void drawPixelAtOffset(PolygonSpriteBatch sb, float x, float y, Point pos)
    {
        drawPixel(sb, x-pos.x, y-pos.y);
    }

    public static void drawFontText(PolygonSpriteBatch sb, String text, float x, float y, float scale)
    {
        // Opaque red at the given scale.
        gameFont.drawTinted(text, sb, x, y, 255, 0, 0, 255, scale);
    }

    public static void drawFontColored(PolygonSpriteBatch sb, String text, float x, float y, int alpha_r, int alpha_g, int alpha_b, int alpha_a)
    {
        gameFont.drawColored(text, sb, (int)x, (int)y, alpha_r, alpha_g, alpha_b, alpha_a);
    }

    public static void drawFontScaled(PolygonSpriteBatch sb, String text, float x, float y, int alpha_r, int alpha_g, int alpha_b, int alpha_a, float scale)
    {
        gameFont.drawTinted(text, sb, x, y, alpha_r, alpha_g, alpha_b, alpha_a, scale);
    }

    public static void drawFontWithScale(PolygonSpriteBatch sb, String text, float x, float y, int alpha_r, int alpha_g, int alpha_b, int alpha_a, float rotation, float rotX, float scaleX, float scaleY)
    {
        gameFont.drawRotatedAroundPoint(text, sb, x, y, alpha_r, alpha_g, alpha_b, alpha_a, rotation, rotX, scaleX, scaleY);
    }

    /**
     * Rebuilds all shared state and must run before bitmaps are loaded from paths or drawn. The
     * dictionaries are created before the pixel bitmap is loaded, so its constructor finds
     * fileLocations and atlases present. An IOException is only logged, so any fields after the
     * failing step stay unset.
     */
    public static void initStatics()
    {
        loadingAtlas = false;
        threadFlags = new DictionaryKeyValueConcurrent<>();
        nextId = 0;
        tintColor = new Color(Color.WHITE);
        fileLocations = new DictionaryKeyValue<>();
        maxTextureSize = PlatformService.getMaxTextureSize();
        setPacking(Packing.NONE);
        pixmapAtlases = new DictionaryKeyValue<Packing, PixmapAtlas>();
        atlases = new DictionaryKeyValue<String, TextureAtlas>();

        try {
            pixel = new Bitmap("donotdelete/pixel");
            gameFont = new GameFont("/donotdelete/font");
            selectionCorner = new Bitmap("selectionCorner.png");
            gameGDX = GameGDX.instance;
            tempSprite = new Sprite();
            showDebugBounds = false;
        }
        catch (IOException e) {
            Debug.logException("Bitmap->static initializer", e);
        }
    }

    public static void drawString(PolygonSpriteBatch sb, String text, float x, float y)
    {
        // Position truncated to int, text in opaque red.
        drawStringInt(sb, text, (int)x, (int)y, 255, 0, 0, 255);
    }

    public static void drawStringColored(PolygonSpriteBatch sb, String text, float x, float y, ColorRGBA color)
    {
        drawStringInt(sb, text, (int)x, (int)y, color.r, color.g, color.b, color.a);
    }

    public static void drawStringColoredScaled(PolygonSpriteBatch sb, String text, float x, float y, ColorRGBA color, float scale)
    {
        // Goes through drawFontScaled, so unlike drawStringColored it takes a scale.
        drawFontScaled(sb, text, (int)x, (int)y, color.r, color.g, color.b, color.a, scale);
    }

    public static void drawStringInt(PolygonSpriteBatch sb, String text, int x, int y, int alpha_r, int alpha_g, int alpha_b, int alpha_a)
    {
        gameFont.drawColored(text, sb, x, y, alpha_r, alpha_g, alpha_b, alpha_a);
    }

    public static void drawStringBetween(PolygonSpriteBatch sb, String text, Point p1, Point p2)
    {
        // Draws at p1 minus p2, with p2 acting as the origin.
        drawString(sb, text, p1.x-p2.x, p1.y-p2.y);
    }

    public static void drawStringAtOffset(PolygonSpriteBatch sb, String text, float x, float y, Point pos)
    {
        drawFontColored(sb, text, (int)x-pos.x, (int)y-pos.y, 255, 0, 0, 255);
    }

    public static int getFontWidth( String text ) {
        return gameFont.measureWidth(text);
    }

    public static int getFontCount( ) {
        // Returns the font's line height.
        return gameFont.getLineHeight();
    }

    public static void drawBitmapCentered(PolygonSpriteBatch sb, float x, float y, float scaleX, float scaleY, Bitmap bitmap )
    {
        // Shifts the top-left back by half the size and rotates and scales about the centre;
        // halves use integer division, so a 15-pixel width shifts by 7.
        drawBitmapFloat( sb, bitmap, x - ( bitmap.getWidth() / 2 ), y - ( bitmap.getHeight() / 2 ),  bitmap.getWidth() / 2, bitmap.getHeight() / 2, 0, scaleX, scaleY );
    }

    public static void drawBitmapCenteredTinted(PolygonSpriteBatch sb, Bitmap b, float x, float y, int transparent) {
        // Only the rotation origin is centred; (x, y) stays the top-left corner, and transparent
        // is the alpha.
        float oX = b.getWidth() / 2;
        float oY = b.getHeight() / 2;
         drawBitmapRotated( sb, b, x, y, oX, oY, 0, 1.0f, 1.0f, transparent);
    }

    public static void drawBitmap(PolygonSpriteBatch sb, Bitmap bitmap, float x, float y)
    {
        // Untinted and unscaled; x and y go through as floats, unlike the helpers that truncate to
        // int.
        drawBitmapInternal( sb, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    public static void drawBitmapUniform(PolygonSpriteBatch sb, Bitmap bitmap, float x, float y, float scale)
    {
        drawBitmapInternal( sb, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, scale, scale);
    }

    public static void drawBitmapInt(PolygonSpriteBatch sb, Bitmap bitmap, int x, int y, int alpha_r, int alpha_g, int alpha_b, int alpha_a)
    {
        drawBitmapInternal( sb, bitmap, x, y, -1, -1, -1, -1, alpha_r, alpha_g, alpha_b, alpha_a, 0, 0, 0, 1, 1);
    }


    public static void drawBitmapFloat(PolygonSpriteBatch sb, Bitmap bitmap, float x, float y, float rotationX, float rotationY, float angleInDegrees, float scaleX, float scaleY)
    {
        // Position truncated to int, full white tint, with explicit origin, angle and scale.
        drawBitmapInternal( sb, bitmap, (int)x, (int)y, -1, -1, -1, -1, 255, 255, 255, 255, rotationX, rotationY, angleInDegrees, scaleX, scaleY);
    }

    public static void drawBitmapOffset(PolygonSpriteBatch sb, Bitmap bitmap, float x, float y, int croppingTLX, int croppingTLY, int croppingBRX, int croppingBRY, float rotationX, float rotationY, float angleInDegrees, float scaleX, float scaleY, Point pos)
    {
        // Position is shifted by pos and truncated; the four cropping values are passed straight
        // through as the source rectangle.
        drawBitmapInternal( sb, bitmap, (int)(x - pos.x), (int)(y - pos.y), croppingTLX, croppingTLY, croppingBRX, croppingBRY, 255, 255, 255, 255, rotationX, rotationY, angleInDegrees, scaleX, scaleY);
    }

    public static void drawBitmapRotated(PolygonSpriteBatch sb, Bitmap bitmap, float x, float y, float rotationX, float rotationY, float angleInDegrees, float scaleX, float scaleY, float transparent)
    {
        // transparent is cast to int and used as the 0 to 255 alpha.
        drawBitmapInternal( sb, bitmap, (int)x, (int)y, -1, -1, -1, -1, 255, 255, 255, (int)transparent, rotationX, rotationY, angleInDegrees, scaleX, scaleY);
    }

    public static void drawBitmapTinted(PolygonSpriteBatch sb, Bitmap bitmap, float x, float y, float rotationX, float rotationY, float angleInDegrees, float scaleX, float scaleY, int alpha_r, int alpha_g, int alpha_b, int alpha_a)
    {
        drawBitmapInternal(sb, bitmap, (int)x, (int)y, -1, -1, -1, -1, alpha_r, alpha_g, alpha_b, alpha_a, rotationX, rotationY, angleInDegrees, scaleX, scaleY);
    }

    // A source rectangle of -1 values draws the whole bitmap, anything else draws that part through the shared temp sprite.
    public static void drawBitmapInternal(PolygonSpriteBatch sb, Bitmap bitmap, float destX, float destY, int srcLeft, int srcTop, int srcRight, int srcBottom, int r, int g, int b, int a, float rotationX, float rotationY, float angleInDegrees, float scaleX, float scaleY)
    {
        // While an RIShader is active and valid it draws on its own: cropping, rotation origin,
        // debug bounds and fill stats are skipped.
        if ( RIShader.active != null && RIShader.active.isValid() )
        {
            RIShader.active.renderBitmap( sb, bitmap, destX, destY, scaleX, scaleY, angleInDegrees, r, g, b, a );
            return;
        }

        // Angles are negated before reaching the sprite; drawLine pre-negates its atan2 angle so
        // the line lands on the true direction.
        angleInDegrees = -angleInDegrees;
        // Channels are scaled from 0 to 255 into 0 to 1; 255 gives 1.0 and 128 about 0.502.
        tintColor.r = r / 255f;
        tintColor.g = g / 255f;
        tintColor.b = b / 255f;
        tintColor.a = a / 255f;

        if (srcLeft == -1 && srcTop == -1 && srcRight == -1 && srcBottom == -1)
        {
            bitmap.sprite.setColor( tintColor );
            bitmap.sprite.setPosition( destX, destY );
            // Sprite setters mark its vertices for recomputation, so each is only called when the
            // value differs from what the sprite already holds.
            if( bitmap.sprite.getOriginX() != rotationX || bitmap.sprite.getOriginY() != rotationY )
                bitmap.sprite.setOrigin( rotationX, rotationY );
            if( bitmap.sprite.getRotation() != angleInDegrees )
                bitmap.sprite.setRotation( angleInDegrees );
            if( bitmap.sprite.getScaleX() != scaleX || bitmap.sprite.getScaleY() != scaleY )
                bitmap.sprite.setScale( scaleX, scaleY );
            // With no batch nothing is drawn; with topLevelDebug on, the texture and vertices are
            // queued for DebugScreenDisplay instead.
            if (sb == null)
            {
                if (Debug.topLevelDebug) {
                    DebugScreenDisplay.drawables.add( new DebugDrawable( bitmap.sprite.getTexture(), bitmap.sprite.getVertices() ) );
                }
            }
            else
                bitmap.sprite.draw( sb );

            // Bounds are turned off while the outline and label are drawn, since those draws call
            // back in here and would draw bounds of their own, then turned on again.
            if (showDebugBounds && sb != null && !bitmap.path.contains( "pixel.png" )&& !bitmap.path.contains( "font" )) {
                showDebugBounds = false;
                // The sprite stores 5 floats per corner (x, y, colour, u, v), so indices 0, 5, 10
                // and 15 with the next index give the four corner positions.
                float[] vertices = bitmap.sprite.getVertices();
                if (srcLeft != -1 || srcTop != -1 || srcRight != -1 || srcBottom != -1)
                    vertices = tempSprite.getVertices();
                // Outline width is the rounded inverse of camera zoom; zoom 0.5 gives 2, zoom 2
                // gives 1 after rounding 0.5 up.
                int lW = Math.round( 1 / GameManager.camera.zoom );
                drawPolygonOutline( sb, new float[] {
                        vertices[0], vertices[1],
                        vertices[5], vertices[6],
                        vertices[10], vertices[11],
                        vertices[15], vertices[16],
                }, lW, 4, 226, 70, 226, 255, 0, 0 );
                String name = bitmap.path;
                if (name != null)
                    drawFontScaled( sb, (debugLabelCount++) + ": " + name, destX, destY, 0, 0, 255, 255, 0.5f );
                showDebugBounds = true;
            }
            if ( DebugScreenDisplay.showFillStats && sb != null) {
                if (srcLeft == -1 && srcTop == -1 && srcRight == -1 && srcBottom == -1) {
                    // A 100 by 50 bitmap drawn at scale 2, 2 adds 20000 to pixelFill and 5000 to
                    // textureFill.
                    GameGDX.pixelFill += bitmap.getWidth() * scaleX * bitmap.getHeight() * scaleY;
                }
                else
                    GameGDX.pixelFill += srcRight * srcBottom;
                GameGDX.textureFill += bitmap.getWidth() * bitmap.getHeight();
            }
        }
        else {
            // The source's flips are cleared while its region is read, because on a flipped sprite
            // getRegionY reports the bottom edge; they are restored straight after.
            boolean flippedX = bitmap.sprite.isFlipX();
            boolean flippedY = bitmap.sprite.isFlipY();
            bitmap.sprite.setFlip( false, false);

            tempSprite.setTexture(bitmap.texture);
            // srcRight and srcBottom serve as width and height, not edges: 10, 0, 32, 32 takes a
            // 32 by 32 area starting 10 pixels right of the region's left.
            tempSprite.setRegion( bitmap.sprite.getRegionX() + srcLeft, bitmap.sprite.getRegionY() + srcTop, srcRight, srcBottom );
            // Absolute values keep the drawn size positive when a negative width or height is
            // passed to flip the region.
            tempSprite.setSize( Math.abs(srcRight), Math.abs(srcBottom) );
            // Flipped vertically to match the y-down convention of the other sprites.
            tempSprite.flip( false, true );

            bitmap.sprite.setFlip( flippedX, flippedY );

            tempSprite.setColor( tintColor );
            tempSprite.setPosition( destX, destY );
            if( tempSprite.getOriginX() != rotationX || tempSprite.getOriginY() != rotationY )
                tempSprite.setOrigin( rotationX, rotationY );
            if( tempSprite.getRotation() != angleInDegrees )
                tempSprite.setRotation( angleInDegrees );
            if( tempSprite.getScaleX() != scaleX || tempSprite.getScaleY() != scaleY )
                tempSprite.setScale( scaleX, scaleY );
            if (sb != null) tempSprite.draw( sb );
            else {
                if (Debug.topLevelDebug) {
                    DebugScreenDisplay.drawables.add( new DebugDrawable( tempSprite.getTexture(), tempSprite.getVertices() ) );
                }
            }
        }
    }

    public Bitmap(Texture texture) throws Exception {
        // Registers with ListsToDisposeLists before the null check, so a null texture leaves the
        // instance registered when the exception is thrown.
        ListsToDisposeLists.addBitmap(this);
        if(texture == null) {
            throw new Exception("texture2d null");
        }
        this.texture = texture;
        // The sprite covers the whole texture and is flipped vertically, as for path-loaded
        // bitmaps.
        this.sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
        this.sprite.flip( false, true );
        this.id = nextId++;
    }

    public void setFilter(int minFilter, int magFilter) {
        // Codes go through toTextureFilter: 1 means nearest, anything else linear.
        texture.setFilter(toTextureFilter(minFilter), toTextureFilter(magFilter));
    }

    /**
     * With useMipMaps, 1 maps to MipMapNearestNearest and anything else to MipMapLinearNearest;
     * without it, 1 maps to Nearest and anything else to Linear.
     */
    public final Texture.TextureFilter toTextureFilter(int filter) {
        if (useMipMaps)
        {
            if (filter == 1)
                return Texture.TextureFilter.MipMapNearestNearest;
            return Texture.TextureFilter.MipMapLinearNearest;
        }
        if (filter == 1)
            return Texture.TextureFilter.Nearest;
        return Texture.TextureFilter.Linear;
    }

    public void setWrap(int u, int v) {
        // Codes: 1 means Repeat, anything else ClampToEdge. On the main thread the wrap is set at
        // once; otherwise ready is cleared, the change is posted, and this thread sleeps until the
        // job sets ready.
        if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
            if (texture == null)
                Debug.logInfo("IMAGE NULL " + path);
            this.texture.setWrap(u == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, v == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
        } else {
            ready = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    texture.setWrap(u == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, v == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
                    ready = true;
                }
            });
            while (!ready) {
                PlatformService.sleepThread(1);
            }
        }
    }

    public void dispose() {
        // Returns early when there is no texture or it has been disposed already.
        if (texture == null) return;
        if (disposed) return;

        if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
            Debug.logInfo("Disposing: " + path + " packing: " + packing);
            try {
                texture.dispose();
                disposed = true;
            } catch (GdxRuntimeException ex) {
                disposed = true;
                Debug.logInfo("Pixmap Already Disposed !!");
            }
        } else {
            // Off the main thread, disposal is posted and this thread sleeps until the job sets
            // disposed, which it does even when the texture throws.
            disposed = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Debug.logInfo("Disposing: " + path + " packing: " + packing);
                    try {
                        texture.dispose();
                    } catch (GdxRuntimeException ex) {
                        Debug.logInfo("Already disposed");
                    }
                    disposed = true;
                }
            });
            while (!disposed) {
                PlatformService.sleepThread(1);
            }
        }
    }

    public static void setShowDebugBounds(boolean show)
    {
        showDebugBounds = show;
    }

    @Override
    public void finalize()
    {
    }


    /**
     * getwidth
     *
     * @return returns the sprite's width
     */
    public int getWidth() {
        // Truncated sprite width, which includes any rescaling applied by the runtime-packer
        // paths.
        return (int) sprite.getWidth();
    }

    /**
     * getheight
     *
     * @return returns the sprite's height
     */
    public int getHeight() {
        return (int) sprite.getHeight();
    }

    /**
     * Shared output buffer for drawMesh, grown to the largest vertex array seen and never shrunk;
     * each draw only writes and submits the first vertices.length floats.
     */
    public static float[] meshVertices = new float[0];

    /**
     * Draws textured triangles whose vertices are 5 floats each (x, y, packed colour, u, v), as
     * decoration faces store them: scaled, then rotated by angle (y down, so positive angles turn
     * the way rotateX/rotateY do), then moved to (x, y). The face u, v (0..1 over the image) are
     * mapped into the bitmap's region of its texture, and every vertex takes the r, g, b, a tint.
     */
    public static void drawMesh(PolygonSpriteBatch pb, float[] vertices, float x, float y, float angle, float scaleX, float scaleY, short[] triangles, Bitmap bitmap, int r, int g, int b, int a, float sinAngle, float cosAngle)
    {
        // Sine and cosine both 0 means none were supplied, so they come from angle in degrees.
        // With angle 90 (sin 1, cos 0), face vertex (1, 0) at scale 1 lands at (x, y - 1).
        if (sinAngle == 0 && cosAngle == 0) {
            sinAngle = Utility.sinDeg(angle);
            cosAngle = Utility.cosDeg(angle);
        }
        if (meshVertices.length < vertices.length) meshVertices = new float[vertices.length];
        Sprite region = bitmap.sprite;
        // When the sprite is flipped the region's u or v ends are swapped, so face u, v 0..1 keep
        // their orientation; a flipped region spanning v 0.25 to 0.5 gives v0 0.5 and v1 0.25, and
        // face v 0.5 maps to 0.375.
        float u0 = region.isFlipX() ? region.getU2() : region.getU();
        float u1 = region.isFlipX() ? region.getU() : region.getU2();
        float v0 = region.isFlipY() ? region.getV2() : region.getV();
        float v1 = region.isFlipY() ? region.getV() : region.getV2();
        float color = Color.toFloatBits(r, g, b, a);
        // The i + 4 bound skips a trailing partial vertex; the colour slot of every vertex is
        // replaced by the one packed tint.
        for (int i = 0; i + 4 < vertices.length; i += 5) {
            float vx = vertices[i] * scaleX;
            float vy = vertices[i + 1] * scaleY;
            meshVertices[i] = x + vx * cosAngle + vy * sinAngle;
            meshVertices[i + 1] = y - vx * sinAngle + vy * cosAngle;
            meshVertices[i + 2] = color;
            meshVertices[i + 3] = u0 + vertices[i + 3] * (u1 - u0);
            meshVertices[i + 4] = v0 + vertices[i + 4] * (v1 - v0);
        }
        // triangles holds vertex numbers rather than float offsets, and all of them are submitted
        // with the region's texture.
        pb.draw(region.getTexture(), meshVertices, 0, vertices.length, triangles, 0, triangles.length);
    }

    public static void drawSpriteDebug(PolygonSpriteBatch pb, float[] vertices, float x, float y, float rotX, float rotY, float scaleX, float scaleY, short[] indexArray, Bitmap bitmap, int r, int g, int b, int a)
    {
        // rotY is the angle handed to drawMesh, with no precomputed sine or cosine.
        drawMesh( pb, vertices, x, y, rotY, scaleX, scaleY, indexArray, bitmap, r, g, b, a, 0, 0 );
        if (showDebugBounds && !bitmap.path.contains( "pixel.png" )) {
            showDebugBounds = false;
            int lW = Math.round( 1 / GameManager.camera.zoom );

            // The outline is the min and max of the face's raw x (from index 0) and y (from index
            // 1) in steps of 5, shifted by (x, y) with no scale or rotation applied.
            float minX = vertices[0];
            float maxX = vertices[0];

            for (int i = 5; i < vertices.length; i += 5) {
                if (vertices[i] < minX)
                    minX = vertices[i];
                if (vertices[i] > maxX)
                    maxX = vertices[i];
            }

            float minY = vertices[1];
            float maxY = vertices[1];

            for (int i = 6; i < vertices.length; i += 5) {
                if (vertices[i] < minY)
                    minY = vertices[i];
                if (vertices[i] > maxY)
                    maxY = vertices[i];
            }

            minX += x;
            maxX += x;
            minY += y;
            maxY += y;

            drawPolygonOutline( pb, new float[] {
                    minX, minY,
                    maxX, minY,
                    maxX, maxY,
                    minX, maxY
            }, lW, 4, 226, 70, 226, 255, 0, 0 );
            String name = bitmap.path;
            // Unlike drawBitmapInternal, the label is drawn even when path is null, in which case
            // the text reads null.
            drawFontScaled( pb, (debugLabelCount++) + ": " + name, x, y, 0, 0, 255, 255, 0.5f );
            showDebugBounds = true;
        }
    }

    /**
     * Same as drawSpriteDebug, with the rotation also given as its sine and cosine (both 0 means
     * use the angle).
     */
    public static void drawSpriteDebugScaled(PolygonSpriteBatch pb, float[] vertices, float x, float y, float rotX, float rotY, float scaleX, float scaleY, short[] indexArray, Bitmap bitmap, int r, int g, int b, int a, float sinAngle, float cosAngle)
    {
        drawMesh( pb, vertices, x, y, rotY, scaleX, scaleY, indexArray, bitmap, r, g, b, a, sinAngle, cosAngle );
        // Bounds and label are found the same way as in drawSpriteDebug, from the unscaled,
        // unrotated face coordinates.
        if (showDebugBounds && !bitmap.path.contains( "pixel.png" )) {
            showDebugBounds = false;
            int lW = Math.round( 1 / GameManager.camera.zoom );

            float minX = vertices[0];
            float maxX = vertices[0];

            for (int i = 5; i < vertices.length; i += 5) {
                if (vertices[i] < minX)
                    minX = vertices[i];
                if (vertices[i] > maxX)
                    maxX = vertices[i];
            }

            float minY = vertices[1];
            float maxY = vertices[1];

            for (int i = 6; i < vertices.length; i += 5) {
                if (vertices[i] < minY)
                    minY = vertices[i];
                if (vertices[i] > maxY)
                    maxY = vertices[i];
            }

            minX += x;
            maxX += x;
            minY += y;
            maxY += y;

            drawPolygonOutline( pb, new float[] {
                    minX, minY,
                    maxX, minY,
                    maxX, maxY,
                    minX, maxY
            }, lW, 4, 226, 70, 226, 255, 0, 0 );
            String name = bitmap.path;
            drawFontScaled( pb, (debugLabelCount++) + ": " + name, x, y, 0, 0, 255, 255, 0.5f );
            showDebugBounds = true;
        }
    }

    @Override
    public String toString() {
        return super.toString() + " : " + path;
    }
    public Bitmap(String path)
    {
        // Registers with ListsToDisposeLists before any loading, so the instance is registered
        // even when the constructor returns early.
        ListsToDisposeLists.addBitmap(this);
        // Backslashes become slashes so the path matches the fileLocations and atlas keys.
        String pathStr = path.replace( "\\", "/" );
        String locationStr = pathStr.substring( 0 );

        // Lookup order: the exact path, then path plus ".png", then for a ".tex" path the ".png"
        // key with the same base; for example "ui/button" with key "ui/button.png" takes that
        // key's stored location.
        if (fileLocations != null)
            if (fileLocations.containsKey( locationStr )) {
                locationStr = (String) fileLocations.get( locationStr );
                Debug.logInfo( "/*-/*-/*-/-" + pathStr + " found on location " + locationStr + ".tex" );
            }
            else if (fileLocations.containsKey( locationStr + ".png" ))
                locationStr = (String) fileLocations.get( locationStr + ".png" );
            else if (locationStr.endsWith( ".tex" ))
                locationStr = (String) fileLocations.get( locationStr.replace( ".tex", "" ) + ".png" );

        // A null result from the ".tex" lookup leaves pathStr as it was.
        if (locationStr != null)
            pathStr = locationStr;
        // A path with no ".png" or ".tex" ending gets ".png", so "ui/button" becomes
        // "ui/button.png".
        if (!(pathStr.endsWith(".png") || pathStr.endsWith(".tex")))
            pathStr = pathStr + ".png";

        if (!(pathStr.endsWith( ".png" ) || pathStr.endsWith( ".tex" )))
            pathStr = pathStr + ".png";

        // Paths are made relative to the asset root: "Content/ui/a.png" and "/ui/a.png" both
        // become "ui/a.png".
        if( pathStr.startsWith( "Content/" ) )
            pathStr = pathStr.replace( "Content/", "" );
        if( pathStr.startsWith( "/" ) )
            pathStr = pathStr.substring( 1 );

        Debug.logWithLevel("Loading Bitmap..." + pathStr, (short) 64);
        this.path = pathStr;
        pathStr.replace('/', '\\');

        boolean exit = false;

        // The packer is only used for paths starting with "map" that are not ".tex", and only when
        // disableLowEnd is false.
        useRuntimePacker = (pathStr.startsWith( "map" ) && !disableLowEnd && !pathStr.endsWith(".tex"));
        System.nanoTime();
        TextureAtlas.AtlasRegion region;
        // An existing region in the packer or the loaded atlases is used instead of loading a
        // file.
        if (sprite == null && (region = findRegion( pathStr )) != null ) {
            sprite = new Sprite( region );
            texture = sprite.getTexture();
            if (useRuntimePacker) {
                // Regions come from the packer at the asset scale, so the sprite is resized by its
                // inverse: a 50 by 50 region at asset scale 0.5 is sized to 100 by 100.
                float scale = 1.0f / LowEndDeviceConfigManager.getAssetScale(pathStr);
                useRuntimePacker = false;
                Debug.printToConsole( "useRuntimePacker: " + pathStr );
                texture = sprite.getTexture();
                sprite.setSize( sprite.getWidth() * scale, sprite.getHeight() * scale );
            }
            exit = true;
        }
        System.nanoTime();

        if (!exit) {

            // When checkBundle reports the path the constructor returns here, before any texture,
            // sprite, id or packing is set.
            if (AssetsBundleManager.checkBundle( pathStr ))
                return;

            if (Thread.currentThread().getId() == GameGDX.mainThreadId)
            {
                // On the main thread the texture is made at once in the format getPixmapFormat
                // picks, without mipmaps, and with linear filtering unless useMipMaps is set.
                texture = new Texture( AssetsBundleManager.resolveBundleFile( pathStr ), getPixmapFormat(pathStr), false );
                sprite = new Sprite( texture, 0, 0, texture.getWidth(), texture.getHeight() );
                setFilter( 2, 2 );
            }
            else
            {
                // Off the main thread, map images come from the runtime packer. If no region is
                // found, the image is created on the GL thread below like other images.
                if ( useRuntimePacker )
                {
                    float scale = 1.0f / LowEndDeviceConfigManager.getAssetScale(pathStr);
                    Debug.printToConsole( "useRuntimePacker: " + pathStr );
                    useRuntimePacker = false;
                    TextureAtlas.AtlasRegion packedRegion = runtimePacker.findRegion( pathStr );
                    if( packedRegion != null )
                    {
                        sprite = new Sprite( packedRegion );
                        texture = sprite.getTexture();
                        sprite.setSize( sprite.getWidth() * scale, sprite.getHeight() * scale );
                    }
                }
                if ( sprite == null )
                {
                    // ready is cleared before posting so the wait below cannot pass on a true left
                    // over from before; the job creates the texture and sprite on the GL thread.
                    ready = false;
                    final String atlasName = pathStr;
                    Gdx.app.postRunnable( new Runnable() {
                        @Override
                        public void run()
                        {
                            FileHandle fileHandle = AssetsBundleManager.resolveBundleFile( atlasName );
                            texture = new Texture( fileHandle, getFormat(atlasName), false );

                            sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight() );
                            setFilter( 2, 2 );
                            ready = true;
                        }
                    } );

                    while( !ready )
                    {
                        PlatformService.sleepThread(1);
                    }

                }
            }
        }
        // Sprites that reach this point are flipped vertically, atlas regions included, and only
        // then do they take an id and the current packing.
        sprite.flip( false, true );
        id = nextId++;
        packing = currentPacking;
    }

    public static void removeFromAtlas(PixmapAtlas atlas, String key)
    {
        // A null atlas is ignored; otherwise the key goes to the atlas's exportPngs.
        if(atlas == null) return;
        atlas.exportPngs(key);
    }

    public static void removeDefaultAtlasNamed(String key)
    {
        // The key gets the suffix " DEFAULT_ATLAS" before going to the DEFAULT atlas.
        removeFromAtlas((PixmapAtlas) pixmapAtlases.get(Packing.DEFAULT), key+" DEFAULT_ATLAS");
    }

    public static void addToDefault(String name, Pixmap pixmap)
    {
        // Blocks, through addPixmap, until the DEFAULT atlas has packed the pixmap on the main
        // thread.
        addPixmapToAtlas((PixmapAtlas) pixmapAtlases.get(Packing.DEFAULT), name, pixmap);
    }

    public static void addPixmapToAtlas(PixmapAtlas atlas, String name, Pixmap pixmap)
    {
        addPixmap(atlas, name, pixmap);
    }
    public static void setPacking(Packing packing)
    {
        // When useAtlases is false the packing state is left untouched.
        if(!useAtlases) return;
        if(packing == currentPacking) return;
        if(packing == currentPacking) return;
        previousPacking = currentPacking;
        currentPacking = packing;
        currentPacking = Packing.NONE;
    }

    public static void resetPacking()
    {
        // Sets both packings to NONE, so a later restorePacking also yields NONE.
        previousPacking = currentPacking = Packing.NONE;
    }

    public static void restorePacking()
    {
        // Returns to whatever setPacking saved as previousPacking.
        currentPacking = previousPacking;
    }

    public static Pixmap.Format getFormat(String path)
    {
        // Same result as getPixmapFormat.
        return getPixmapFormat(path);
    }

    public static void clearPixmapAtlases()
    {
        pixmapAtlases.clear();
    }

    public static void loadAtlas(String name)
    {
        // The dictionary is rebuilt here because disposeAllAtlases sets it to null.
        if(atlases == null) atlases = new DictionaryKeyValue<String, TextureAtlas>();
        // Names are normalised as in disposeAtlas: "/ui/icons.png" becomes "ui/icons.atlas"; a
        // name already loaded is not loaded twice.
        if(name.endsWith(".png")) name = name.replace(".png", "");
        if(!name.endsWith(".atlas")) name = name.concat(".atlas");
        if(name.startsWith("/")) name = name.substring(1);

        if(atlases.containsKey(name)) return;

        // Nothing loads when checkBundle reports the name or the bundle has no such file.
        if( AssetsBundleManager.checkBundle( name ) || !LoadResources.existsInBundle( name ) ) return;

        if (Thread.currentThread().getId() == GameGDX.mainThreadId)
        {
            atlases.put(name, new TextureAtlas(AssetsBundleManager.resolveBundleFile( name ) ));
        }
        else
        {
            // Atlas textures must be created on the GL thread; this thread waits for its flag.
            final long threadId = Thread.currentThread().getId();
            threadFlags.put(threadId, false);
            final String atlasName = name;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run()
                {
                    FileHandle fileHandle = AssetsBundleManager.resolveBundleFile( atlasName );
                    atlases.put( atlasName, new TextureAtlas( fileHandle ));
                    getThreadFlags().put(threadId, true);
                }
            } );

            while(!((Boolean) threadFlags.get(threadId))) {
                PlatformService.sleepThread(1);
            }

            // Each thread removes its own entry once done, so the next wait from that thread
            // starts from a fresh false.
            threadFlags.remove(threadId);
        }
        // Registered for disposal on both the main-thread and posted paths, after the atlas is in
        // the dictionary.
        ListsToDisposeLists.addTextureAtlas((TextureAtlas) atlases.get(name), name);
    }

    public static boolean isMapFile( String path )
    {
        // Only the "map" prefix counts; "maps/x.png" matches too.
        return path.startsWith( "map" );
    }

    public static TextureAtlas.AtlasRegion findRegion(String imgPath)
    {
        imgPath = imgPath.replace( '\\', '/' );
        // While useRuntimePacker is set, only the packer is searched and the atlases are not
        // consulted.
        if (useRuntimePacker)
            return (runtimePacker).findRegion( imgPath );
        imgPath = imgPath.replace(".png", "");
        if (atlases == null) return null;
        Object[] keys = atlases.keys();
        for (int i = 0; i < keys.length; i++)
        {
            TextureAtlas atlas = (TextureAtlas) atlases.get( (String) keys[i] );
            // The atlas key's folder is removed from the image path: image "ui/button" with key
            // "ui/main.atlas" is looked up as "button"; a key with no "/" leaves the path
            // unchanged. The first atlas that has the region wins, in the order atlases.keys()
            // gives.
            String lookupKey = imgPath.replace( ((String) keys[i]).substring( 0, ((String) keys[i]).lastIndexOf( "/" ) + 1 ), "" );
            if (atlas.findRegion( lookupKey ) != null)
            {
                Debug.logWithLevel("***Found in package: Bitmap: " + imgPath + ", Package:" + keys[i] , (short) 64);
                return atlas.findRegion( lookupKey );
            }
        }
        return null;
    }

    public static void disposeAtlas(String name)
    {
        // Same name normalisation as loadAtlas, so either call accepts "x.png", "x" or "x.atlas"
        // with or without a leading slash.
        if(name.endsWith(".png")) name = name.replace(".png", "");
        if(!name.endsWith(".atlas")) name = name.concat(".atlas");
        if(name.startsWith("/")) name = name.substring(1);
        if(!atlases.containsKey(name))
        {
            Debug.logWithLevel("***Package not found: " + name, (short) 2);
        }
        else
        {
            // The atlas is removed from the dictionary before dispose is called, so it is gone
            // even if dispose throws.
            try
            {
                ((TextureAtlas) atlases.remove(name)).dispose();
                Debug.logInfo("***Removed package");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The packer is disposed first; then every atlas is disposed and the dictionary is set to
     * null, so until loadAtlas rebuilds it findRegion returns null and hasTexture false from the
     * atlas side.
     */
    public static void disposeAllAtlases() {
        if (runtimePacker != null)
            runtimePacker.dispose();
        if (atlases == null) return;
        Object[] keys = atlases.keys();
        for(int i = 0; i < keys.length; i++)
        {
            disposeAtlas((String)keys[i]);
        }
        atlases = null;
    }

    /**
     * Decodes every .png under rootDir on four workers, packs them in order on finishThread into a
     * new RuntimePacker, then creates the packer's textures on the GL thread, returning false only
     * when checkBundle reports rootDir. The calling thread blocks throughout, so it must not be
     * the GL thread that runs the final posted job.
     */
    public static boolean packTextures( String rootDir )
    {
        if (AssetsBundleManager.checkBundle( rootDir )) return false;

        final long[] start = new long[1];
        final long[] end = new long[1];

        System.currentTimeMillis();
        ArrayList<FileHandle> files = new ArrayList<FileHandle>();
        runtimePacker = new RuntimePacker();

        GameGDX.instance.platform.listPngFiles( rootDir, files, true );
        // Paths containing "gameObjects/grid" are dropped; i is stepped back after each removal so
        // the entry that shifts into slot i is still checked.
        for(int i = 0 ; i < files.count(); i++) {
            if((files.get( i )).path().contains("gameObjects/grid")) {
                files.removeAt( i );
                i--;
            }
        }

        System.currentTimeMillis();


        // Shared hand-off slots: a decoder fills slot i, the packer waits until it is non-null,
        // packs it, disposes it and sets it back to null.
        final Pixmap[] pixmaps = new Pixmap[files.count()];

        final int tcount = 4;
        // Each worker takes load files and the last one takes the remainder: 10 files give slices
        // 0-2, 2-4, 4-6 and 6-10. With no files every task finishes at once.
        final int load = files.count() / tcount;

        // One flag per decoding thread plus one for the packing thread.
        final boolean[] done = new boolean[]{
                false, false, false, false, false
        };

        for (int i = 0; i < tcount; i++) {
            final int threadIndex = i;
            loadThreadPool.submit(new Runnable() {
                @Override
                public void run()
                {
                    int l1 = (threadIndex * load);
                    int l2 = threadIndex + 1 >= tcount ? files.count() : (threadIndex * load + load);
                    for (int i = l1; i < l2; i++)
                    {
                        long pstart = System.currentTimeMillis();
                        FileHandle fileHandle = files.get( i );
                        String path = fileHandle.path();
                        Pixmap pixmap = new Pixmap(fileHandle);
                        if (path.toLowerCase().contains("layer"))
                            System.out.println("ship");
                        // Images needing compression, unless their path contains "texture", are
                        // redrawn into a new pixmap of the format getFormat picks, and the decoded
                        // source is disposed.
                        if (!path.contains("texture") && Game.shouldCompressTexture(path)) {
                            Pixmap compressed = new Pixmap( pixmap.getWidth(), pixmap.getHeight(), getFormat( fileHandle.path() ) );
                            compressed.drawPixmap(pixmap, 0, 0);
                            pixmap.dispose();
                            pixmaps[i] = compressed;
                        } else pixmaps[i] = pixmap;
                        end[0] += System.currentTimeMillis() - pstart;
                    }
                    done[threadIndex] = true;
                }
            });
        }

        // Packs the decoded pixmaps in file order as soon as each one is ready.
        finishThread.submit( new Runnable() {
            @Override
            public void run()
            {
                for(int i = 0; i < files.count(); i++)
                {
                    long pstart = System.currentTimeMillis();
                    while (pixmaps[i] == null)
                        PlatformService.sleepThread(2);
                    String currentFilePath = (files.get(i)).path();
                    String[] splitPath = currentFilePath.split( "/" );
                    // The base name is the parent folder name without "_skeleton":
                    // "map/forest_skeleton/tree.png" gives "forest".
                    String baseFileName = splitPath[splitPath.length - 2].replace( "_skeleton", "" );
                    float scaleFactor = LowEndDeviceConfigManager.getAssetScale(currentFilePath);
                    if( currentFilePath.contains( "coinSprites" ))
                        scaleFactor = 1.0f;
                    if(!LowEndDeviceConfigManager.isIncluded( baseFileName ) )
                    {
                        // Packed only when isIncluded returns false for the base name, under the
                        // path with "assets_bundles_extracted/" removed; either way the pixmap is
                        // disposed and its slot cleared below.
                        runtimePacker.pack( (files.get(i)).path().replace( "assets_bundles_extracted/", "" ), pixmaps[i], scaleFactor );
                    }
                    pixmaps[i].dispose();
                    pixmaps[i] = null;
                    start[0] += System.currentTimeMillis() - pstart;
                }
                done[4] = true;
            }
        } );
        // Waits for all four decoders and the packer; the packer only finishes after consuming
        // every slot.
        while( !(done[0] && done[1] && done[2] && done[3] && done[4]))
            PlatformService.sleepThread(5);

        System.currentTimeMillis();

        // done[0] is reused as the completion flag for the GL job that turns the packed pages into
        // textures.
        done[0] = false;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run()
            {
                runtimePacker.createTextures();
                // Packed pixmaps are kept when textures are optimised, since dumpTextures reads
                // the texture data afterwards.
                if( !Game.isTextureOptimized )
                    runtimePacker.disposePixmaps();
                done[0] = true;
            }
        });
        while( !done[0] )
            PlatformService.sleepThread(5);

        System.currentTimeMillis();

        if( Game.isTextureOptimized )
            dumpTextures();

        return true;
    }

    public static Pixmap.Format getPixmapFormat( String filePath )
    {
        // RGBA4444 for images Game.shouldCompressTexture selects, RGBA8888 for all others.
        if (Game.shouldCompressTexture( filePath ))
            return Pixmap.Format.RGBA4444;
        else
            return Pixmap.Format.RGBA8888;
    }

    public static void createAtlases()
    {
        createAtlasesInternal();
    }

    public static void createAtlasesInternal()
    {
        if(!useAtlases) return;
        // Existing PixmapAtlas entries are dropped from the map before the new pair is put in.
        pixmapAtlases.clear();
        // 4096 only when the device allows at least 4096: a limit of 8192 gives 4096, a limit of
        // 2048 gives 2048. The HUD atlas stays at 2048 either way.
        int size = maxTextureSize < 4096 ? 2048 : 4096;
        Debug.logInfo( "Using Atlas Size Of : " + size );
        Debug.logInfo("Creating ATLAS: DEFAULT");
        PixmapAtlas defaultAtlas = new PixmapAtlas("DEFAULT", size, size, 25, true, true);
        Debug.logInfo("Creating ATLAS: HUD");
        PixmapAtlas hudAtlas = new PixmapAtlas("HUD", 2048, 2048, 4, false, false);
        pixmapAtlases.put(Packing.DEFAULT, defaultAtlas);
        pixmapAtlases.put(Packing.HUD, hudAtlas);
    }

    /**
     * Ordering comes from the DEFAULT atlas's packRegions, so createAtlases must have run first.
     */
    public static void sortPixmaps(Array<Pixmap> pixmaps)
    {
        ((PixmapAtlas) pixmapAtlases.get(Packing.DEFAULT)).packRegions(pixmaps);
    }

    public static void clearScreen()
    {
        // 16384 is GL_COLOR_BUFFER_BIT, so only colour is cleared, not depth or stencil.
        Gdx.gl.glClear(16384);
    }

    public static void setClearColor(ColorRGBA color)
    {
        // Channels scaled from 0 to 255 into 0 to 1 for glClearColor.
        Gdx.gl.glClearColor((float)color.r/255.0f, (float)color.g/255.0f, (float)color.b/255.0f, (float)color.a/255.0f);
    }

    public static void addPixmap(final PixmapAtlas atlas, final String name, final Pixmap source)
    {
        // Cleared before the job is queued so the wait cannot pass on an earlier true; a null
        // source packs the image by name, otherwise the pixmap is packed.
        atlasUpdated = false;
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run()
            {
                if(source == null)
                    atlas.packImage(name);
                else
                    atlas.packPixmap(name, source);
                setAtlasUpdated(true);
            }
        });

        while(!atlasUpdated)
        {
            PlatformService.sleepThread(5);
        }
    }

    public static void reloadAtlases()
    {
        if(!useAtlases) return;
        // A non-empty map only raises an error display; loading then goes on and clears the map
        // anyway.
        if(!atlasesEmpty())
        {
            GameError.showError("ATLAS INITIALZIED WITHOUT DEALLOCATING PREVIOUS");
        }
        pixmapAtlases.clear();

        // Off the main thread atlas creation is posted and this thread waits on disposeDone, the
        // same flag disposePixmapAtlas uses.
        if(Thread.currentThread().getId() != GameGDX.mainThreadId)
        {
            disposeDone = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run()
                {
                    createAtlases();
                    setDisposeDone(true);
                }
            });
            while(!disposeDone) PlatformService.sleepThread(5);
        }
        else
        {
            createAtlasesInternal();
        }
    }

    public static boolean atlasesEmpty()
    {
        return (pixmapAtlases.size() == 0);
    }

    public static void disposePixmapAtlases()
    {
        if(!useAtlases) return;
        // Each atlas is disposed in its own try so a GdxRuntimeException from DEFAULT does not
        // stop HUD; the map is cleared afterwards either way.
        try {
            disposePixmapAtlas((PixmapAtlas) pixmapAtlases.get(Packing.DEFAULT));
        }catch (GdxRuntimeException ex)
        {
            Debug.logInfo("already Disposed");
        }
        try {
            disposePixmapAtlas((PixmapAtlas) pixmapAtlases.get(Packing.HUD));
        }catch (GdxRuntimeException ex)
        {
            Debug.logInfo("already Disposed");
        }
        pixmapAtlases.clear();
    }

    public static void disposePixmapAtlas(final PixmapAtlas atlas)
    {
        if(atlas == null) return;
        // Off the main thread the dispose is posted and this thread sleeps until the job sets
        // disposeDone; on the main thread it runs at once.
        if(Thread.currentThread().getId() != GameGDX.mainThreadId)
        {
            disposeDone = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run()
                {
                    Debug.logInfo("Disposing Atlas: " + atlas.getName());
                    atlas.dispose();
                    setDisposeDone(true);
                }
            });
            while(!disposeDone) PlatformService.sleepThread(1);
        }
        else
        {
            Debug.logInfo("Disposing Atlas: " + atlas.getName());
            atlas.dispose();
        }

    }

    public static Bitmap copyBitmap(Bitmap source, int x, int y, int width, int height) {
        // The copy shares the source's texture object and path, and as it comes from the empty
        // constructor it is not registered with ListsToDisposeLists.
        Bitmap bitmap = new Bitmap();
        bitmap.path = source.path;
        bitmap.texture = source.texture;
        // The source sprite is flipped, so its getRegionY reports the bottom edge; subtracting its
        // height gives the top. A source at region y 100, height 50 reports 150, so a copy at y 5
        // starts at 150 - 50 + 5 = 105.
        bitmap.sprite = new Sprite(source.texture, source.sprite.getRegionX() + x, source.sprite.getRegionY() - source.getHeight() + y, width, height);
        bitmap.sprite.flip(false, true);
        bitmap.packing = source.packing;
        return bitmap;
    }

    public static void drawFrameAtOffset(PolygonSpriteBatch sb, SpriteFrame frame, float x, float y, float rotX, float rotY, float angle, float scaleX, float scaleY, Point cam) {
        // The frame offset is scaled but not rotated, then the camera point is subtracted.
        x += frame.offsetX * scaleX;
        y += frame.offsetY * scaleY;
        drawBitmapInternal( sb, frame.croppedImage, (int)(x - cam.x), (int)(y - cam.y), -1, -1, -1, -1, 255, 255, 255, 255, rotX, rotY, angle, scaleX, scaleY);
    }

    public static void drawFrameScaled(PolygonSpriteBatch sb, SpriteFrame frame, float x, float y, float rotX, float rotY, float scaleX, float scaleY, float angleInDegrees) {
        // The scaled frame offset is rotated by the angle in the same y-down sense as drawMesh;
        // with angle 90, offsetX 10 and scale 1, x is unchanged and y drops by 10.
        x += scaleX * frame.offsetX * Utility.cosDeg(angleInDegrees) + scaleY * frame.offsetY * Utility.sinDeg(angleInDegrees);
        y -= scaleX * frame.offsetX * Utility.sinDeg(angleInDegrees) - scaleY * frame.offsetY * Utility.cosDeg(angleInDegrees);
        drawBitmapInternal( sb, frame.croppedImage, (int)x , (int)y, -1, -1, -1, -1, 255, 255, 255, 255, rotX, rotY, angleInDegrees, scaleX, scaleY );
    }

    public static void drawFrameRotated(PolygonSpriteBatch sb, SpriteFrame frame, float x, float y, float rotX, float rotY, float scaleX, float scaleY, float angleInDegrees) {
        // Same rotation as drawFrameScaled, but the offset is not scaled.
        x += frame.offsetX * Utility.cosDeg(angleInDegrees) + frame.offsetY * Utility.sinDeg(angleInDegrees);
        y -= frame.offsetX * Utility.sinDeg(angleInDegrees) - frame.offsetY * Utility.cosDeg(angleInDegrees);
        drawBitmapInternal( sb, frame.croppedImage, (int)x , (int)y, -1, -1, -1, -1, 255, 255, 255, 255, rotX, rotY, angleInDegrees, scaleX, scaleY );
    }

    public static void drawFrameTinted(PolygonSpriteBatch sb, SpriteFrame frame, float x, float y, int croppingTLX, int croppingTLY, int croppingBRX, int croppingBRY, float rotX, float rotY, float angleInDegrees, float scaleX, float scaleY, Point position) {
        // Offset scaled, camera position subtracted and cropping passed through; the colour is
        // fixed at opaque white.
        x += frame.offsetX * scaleX;
        y += frame.offsetY * scaleY;
        drawBitmapInternal( sb, frame.croppedImage, (int) (x - position.x), (int) (y - position.y), croppingTLX, croppingTLY, croppingBRX, croppingBRY, 255, 255, 255, 255, rotX, rotY, angleInDegrees, scaleX, scaleY );
    }

    public static void setAtlasUpdated(boolean atlasUpdated) {
        Bitmap.atlasUpdated = atlasUpdated;
    }

    public static TextureAtlas loadTextureAtlas(String path)
    {
        String pathStr = path;
        // Doubled slashes are collapsed so the path matches bundle and atlas keys.
        if( pathStr.contains( "//" ) )
            pathStr = pathStr.replace( "//", "/" );

        Debug.logInfo("loadTextuerAtlas: " + path);
        // Spins until this thread holds the loading lock; the finally block releases it on every
        // exit, including the early null return.
        while(!tryLockAtlasLoading())
        {
            PlatformService.sleepThread(2);
        }

        TextureAtlas atlas;
        try {
        if(Bitmap.hasTexture(pathStr.replace(".atlas", ".png")))
        {
            // The atlas image is already packed elsewhere: point every region into that packed image.
            atlas = loadAtlasFromBundle( pathStr );
            if (atlas == null)
                return null;
            TextureRegion atlasBaseRegion = Bitmap.findRegion(pathStr.replace(".atlas", ".png"));
            Array<TextureAtlas.AtlasRegion> regions = atlas.getRegions();

            String[] pathArr = pathStr.split( "/" );
            String baseFileName = pathArr[pathArr.length - 2].replace( "_skeleton", "" );

            for (int i = 0; i < regions.size; i++ )
            {
                TextureAtlas.AtlasRegion ar = regions.get( i );
                float scaleFactor = 1.0f;
                // Only map paths get the low-end asset scale, and only when disableLowEnd is
                // false; others stay at 1.
                if ( Bitmap.isMapFile( pathStr ) && !disableLowEnd )
                    scaleFactor = LowEndDeviceConfigManager.getAssetScale(pathStr);
                // The region's position goes through Utility.rotateScaledX/Y with angle 0 and the
                // scale factor, is added to the base region's position, and is rounded up.
                float offX = Utility.rotateScaledX( 0, 0, ar.getRegionX(), ar.getRegionY(), 0, scaleFactor, scaleFactor );
                float offY = Utility.rotateScaledY( 0, 0, ar.getRegionX(), ar.getRegionY(), 0, scaleFactor, scaleFactor );
                int intoX = (int) Math.ceil( atlasBaseRegion.getRegionX() + offX );
                int intoY = (int) Math.ceil( atlasBaseRegion.getRegionY() + offY );

                float widthPreScaled = ar.getRegionWidth();
                float heightPreScaled = ar.getRegionHeight();

                // Sides of 50 pixels or less get an extra factor of min(1, scale * 0.96 / 0.5): at
                // scale 0.5 a 40-pixel side becomes ceil(40 * 0.5 * 0.96) = 20, while a 100-pixel
                // side becomes 50. At scale 1 the extra factor is 1.
                int srcWidth = (int) Math.ceil( ar.getRegionWidth() * scaleFactor * ( widthPreScaled > 50 ? 1.0 : Math.min( 1.0d, ( scaleFactor * 0.96d ) / 0.5 ) ) );
                int srcHeight = (int) Math.ceil( ar.getRegionHeight() * scaleFactor * ( heightPreScaled > 50 ? 1.0 : Math.min( 1.0d, ( scaleFactor * 0.96d ) / 0.5 ) ) );

                // The atlas's own regions are changed in place to point into the texture that
                // holds the base region.
                ar.setTexture( atlasBaseRegion.getTexture() );
                ar.setRegion( intoX, intoY, srcWidth, srcHeight );
            }
            loadingAtlas = false;
        }
        else
        {
            atlas = loadAtlasDirect( pathStr );
            loadingAtlas = false;
        }
        } finally {
            loadingAtlas = false;
        }
        return atlas;
    }

    /**
     * Synchronized check-and-set, so only one caller at a time gets true; the rest poll.
     */
    private static synchronized boolean tryLockAtlasLoading()
    {
        if (loadingAtlas)
            return false;
        loadingAtlas = true;
        return true;
    }

    /**
     * Builds the atlas with its images taken from the donotdelete bundle folder and no flip,
     * returning null when checkBundle reports the path. Off the main thread it waits on its
     * threadFlags entry, and the result is registered with ListsToDisposeLists.
     */
    public static TextureAtlas loadAtlasFromBundle(String resAtlasPath )
    {
        currentAtlas = null;

        if( AssetsBundleManager.checkBundle( resAtlasPath ) )
        {
            return null;
        }

        if (Thread.currentThread().getId() == GameGDX.mainThreadId)
        {
            currentAtlas = new TextureAtlas(AssetsBundleManager.resolveBundleFile( resAtlasPath ), AssetsBundleManager.resolveBundleFile( "donotdelete"), false );
        }
        else
        {
            final long threadId = Thread.currentThread().getId();
            threadFlags.put( threadId, false );
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run()
                {
                    currentAtlas = new TextureAtlas(AssetsBundleManager.resolveBundleFile( resAtlasPath ), AssetsBundleManager.resolveBundleFile( "donotdelete" ), false );
                    getThreadFlags().put( threadId, true );
                }
            } );

            while( !((Boolean) threadFlags.get(threadId)) )
                PlatformService.sleepThread( 1 );

            threadFlags.remove( threadId );
        }
        ListsToDisposeLists.addTextureAtlas( currentAtlas, resAtlasPath );

        return currentAtlas;
    }

    /**
     * Like loadAtlasFromBundle, but TextureAtlas looks for the page images beside the atlas file.
     */
    public static TextureAtlas loadAtlasDirect( String resAtlasPath )
    {
        currentAtlas = null;

        if( AssetsBundleManager.checkBundle( resAtlasPath ) )
        {
            return null;
        }

        if (Thread.currentThread().getId() == GameGDX.mainThreadId)
        {
            currentAtlas = new TextureAtlas(AssetsBundleManager.resolveBundleFile( resAtlasPath ));
        }
        else
        {
            final long threadId = Thread.currentThread().getId();
            threadFlags.put( threadId, false );
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run()
                {
                    currentAtlas = new TextureAtlas(AssetsBundleManager.resolveBundleFile( resAtlasPath ) );
                    getThreadFlags().put( threadId, true );
                }
            } );

            while( !((Boolean) threadFlags.get(threadId)) )
                PlatformService.sleepThread( 1 );

            threadFlags.remove( threadId );
        }
        ListsToDisposeLists.addTextureAtlas( currentAtlas, resAtlasPath );

        return currentAtlas;
    }

    public static boolean hasTexture(String imgName)
    {
        imgName = imgName.replace( '\\', '/' );
        // Unlike findRegion, a miss in the packer falls through to the atlases, so this can return
        // true for an image findRegion would not find while the packer is in use.
        if (useRuntimePacker && ((runtimePacker).findRegion( imgName ) != null)) return true;
        if (atlases == null) return false;
        imgName = imgName.replace(".png", "");
        Object[] keys = atlases.keys();
        for(int i = 0; i < keys.length; i++)
        {
            TextureAtlas atlas = (TextureAtlas)atlases.get((String)keys[i]);
            String lookupKey = imgName.replace( ((String) keys[i]).substring( 0, ((String) keys[i]).lastIndexOf( "/" ) + 1 ), "" );
            if(atlas.findRegion(lookupKey) != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * On the GL thread, points this bitmap at the atlas region for key and then sets ready for
     * whoever waits on it. The atlas must be able to return a region for key.
     */
    public final void loadFromAtlas(final PixmapAtlas atlas, final String key) {
        // Cleared before posting so a waiter cannot pass on a true left from an earlier load; the
        // method itself returns without waiting.
        ready = false;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                TextureAtlas.AtlasRegion region = atlas.getRegion(key);
                sprite = new Sprite(region);
                texture = sprite.getTexture();
                ready = true;
            }
        });
    }

    /**
     * On the GL thread, reads the region named actor from the atlas into regionAr[0] and marks
     * the shared state dirty, which is the signal the caller waits on.
     */
    public static void fetchRegion(final PixmapAtlas atlas, final String actor, final TextureAtlas.AtlasRegion[] regionAr) {
        // The flag is not cleared here, so a true left from earlier satisfies a waiter at once
        // unless the caller resets it first.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                regionAr[0] = atlas.getRegion(actor);
                setDirtyFlag(true);
            }
        });
    }
}
