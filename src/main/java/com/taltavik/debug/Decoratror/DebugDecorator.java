/*
 * Debug view that owns the decorator modules and the static factory that turns an asset path plus
 * a DecoratorSettings into a placed map entity. onEnable rebuilds the module map and loads each
 * module from one base folder. onKeyDown forwards keys to every module, and onDisable releases
 * them and drops the map. createDecoration picks image or animation handling from the path and the
 * files next to it. Each builder writes a key-value description, has PolygonMap create the entity,
 * inserts it into the grid and its cells, and records it in DebugEntityEditor.entityData.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugView;
import com.taltavik.debug.EntityUpdatedData;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.File;

import javax.swing.JOptionPane;

public class DebugDecorator extends DebugView
{
	//ModuleList
	public DictionaryKeyValue modules;

	//Bounds
	public float minX, maxX, minY, maxY;

	//Instance
	public static DebugDecorator instance = null;

	/**
	 * Modules are filled at construction, so the instance from getInstance can take key events
	 * straight away.
	 */
	public DebugDecorator()
	{
		initModules();
	}

	public static Entity createAnimationDecoration(String path, DecoratorSettings settings)
	{
		// The path's parent folder is the animation folder, and its last segment becomes the
		// texture key. For example, "a/b/tree/tree" gives parentPath "a/b/tree" and folderName
		// "tree".
		int parentPathIndex = path.lastIndexOf("/");
		String parentPath = path.substring(0, parentPathIndex);
		String folderName = parentPath.substring(parentPath.lastIndexOf("/") + 1);
		File[] files = new File(parentPath).listFiles();

		String skeletonFilePath = null;
		String referenceName = null;
		if (files != null)
		{
			// When several .json or .skel files exist, the last one in listing order wins.
			// referenceName likewise ends as the last file whose path relative to parentPath lacks
			// "skeleton".
			for (File file : files)
			{
				if (file.getAbsolutePath().endsWith(".json"))
				{
					skeletonFilePath = file.getAbsolutePath();
				} else if (file.getAbsolutePath().endsWith(".skel"))
				{
					skeletonFilePath = file.getAbsolutePath();
				}

				// Backslashes are turned into slashes so the strip of parentPath, which
				// createDecoration has already normalised, can match.
				if (!file.getAbsolutePath().replace("\\", "/").replace(parentPath, "").contains("skeleton"))
				{
					referenceName = file.getName();
				}
			}
		}

		//Create skeleton
		SkeletonResources sr = null;
		if (skeletonFilePath != null)
		{
			try
			{
				// The flag tells SkeletonResources whether the skeleton is JSON (true) or a .skel
				// file (false). The group's scale is applied here rather than in the entity's
				// scale entry.
				sr = new SkeletonResources(parentPath, settings.scale, skeletonFilePath.endsWith(".json") ? true : false);
			} catch (Exception e)
			{
				e.printStackTrace();
				// On a load failure the user gets a dialog and null is returned; placeDecorations
				// then skips storing the entity.
				JOptionPane.showMessageDialog(null, "decorationAnimation could not be loaded. Look in console...");

				return null;
			}
		}

		//Determine animation to spawn
		String animationName = null;
		float charHeight = 0;
		if (sr != null)
		{
			// The first animation in the skeleton data is the one set on the entity. Half the
			// skeleton height is kept for the attachFromBottom shift below.
			animationName = sr.skeletonData.getAnimations().get(0).getName();
			charHeight = sr.skeletonData.getHeight() / 2.0F;
		}

		// positionOffsetX is a fraction of the skeleton width. For example, width 200 and offset
		// 0.1 move x by 20 screen units before conversion to world space. With attachFromBottom, y
		// also drops by charHeight times scale.
		float posX = Utility.screenToWorldX(settings.position.x + (sr.skeletonData.getWidth() * settings.positionOffsetX));
		float posY = settings.attachFromBottom ? Utility.screenToWorldY(settings.position.y - (charHeight * settings.scale) + (sr.skeletonData.getHeight() * settings.positionOffsetY)) : Utility.screenToWorldY(settings.position.y + (sr.skeletonData.getHeight() * settings.positionOffsetY));
		float z = settings.position.z;

		int i = 0;
		String uniqueName = referenceName;
		// The name is made unique by appending a counter: if "bush" is taken, "bush1" is tried,
		// then "bush2", and so on.
		while (PolygonMap.decorationsByName.get(uniqueName) != null)
		{
			uniqueName = referenceName + ++i;
		}

		DictionaryKeyValue data = new DictionaryKeyValue();
		data.put("type", "decorationAnimation");
		data.put("name", uniqueName);
		data.put("position", "(" + posX + "," + posY + "," + z + ")");
		data.put("rotation", "(0,0,0)");
		data.put("scale", "(1,1,1)");
		data.put("tint", "(0.733226,0.733226,0.733226,1.0)");
		data.put("texture", folderName);
		data.put("attributes", "animToSet=" + animationName);
		data.printEntries();

		// The skeleton is stored under the same key that data gives as its texture, before the
		// entity is created from data.
		PolygonMap.getInstance().skeletons.put(folderName, sr);

		Entity decoration = PolygonMap.getInstance().createDecorationAnimation(data);
		decoration.create();
		// After the grid registers the entity, it is appended to every cell in cellID by growing
		// that cell's array by one. A failing cell only prints its stack trace and the rest still
		// get the entity.
		PolygonMap.getInstance().grid.addEntity(decoration);
		decoration.tintColor = settings.tintColor;
		decoration.rotation = settings.rotation;

		//Add decoration to the grid cells its overlapped with
		for (int j = 0; j < decoration.cellID.length; j++)
		{
			try
			{
				PolygonMap.getInstance().grid.cells[decoration.cellID[j]].entities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[decoration.cellID[j]].entities, 1);
				PolygonMap.getInstance().grid.cells[decoration.cellID[j]].entities[PolygonMap.getInstance().grid.cells[decoration.cellID[j]].entities.length - 1] = decoration;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		EntityUpdatedData eud = new EntityUpdatedData(decoration);
		// The suffix records type, texture, animation, reference file and hash code for the editor
		// entry; extraInfo keeps the folder path.
		eud.suffix = ",type=decorationAnimation,texture=" + folderName + ",animToSet=" + animationName + ",ref=" + referenceName + ",hashCode=" + decoration.hashCode();
		eud.extraInfo = parentPath;
		DebugEntityEditor.entityData.put(decoration, eud);

		return decoration;
	}

	public static Entity createImageDecoration(String path, DecoratorSettings settings)
	{
		//Create bitmap
		Bitmap bitmap = new Bitmap(path);

		//Place the entity on the terrain? Place it above the terrain?
		float posX = Utility.screenToWorldX(settings.position.x + (bitmap.getWidth() * settings.positionOffsetX));
		// With attachFromBottom, y drops by half the scaled bitmap height. For example, height
		// 100, scale 0.5 and offsetY 0 give position.y - 25.
		float posY = settings.attachFromBottom ? Utility.screenToWorldY(settings.position.y - ((bitmap.getHeight() / 2.0F) * settings.scale) + (bitmap.getHeight() * settings.positionOffsetY)) : Utility.screenToWorldY(settings.position.y + (bitmap.getHeight() * settings.positionOffsetY));
		float z = settings.position.z;

		// Unique names here come from the full path plus a counter, not from the file name.
		String uniqueName = path;
		int suffix = 0;
		while (PolygonMap.decorationsByName.get(uniqueName) != null)
		{
			uniqueName = path + ++suffix;
		}

		String textureName = path.substring(path.lastIndexOf("/") + 1);

		DictionaryKeyValue data = new DictionaryKeyValue();
		data.put("type", "decorationImage");
		data.put("name", uniqueName);
		data.put("position", "(" + posX + "," + posY + "," + z + ")");
		data.put("rotation", "(0,0,0)");
		// Image decorations carry the group scale in their scale entry, whereas animations write
		// (1,1,1) and scale through SkeletonResources instead.
		data.put("scale", "(" + settings.scale + "," + settings.scale + "," + settings.scale + ")");
		data.put("texture", textureName);
		data.put("attributes", "");
		data.printEntries();

		// The bitmap is registered under the file name that data uses as texture, before the
		// entity is created.
		PolygonMap.getInstance().bitmaps.put(textureName, bitmap);

		Entity decoration = PolygonMap.getInstance().createDecorationImage(data);
		decoration.create();
		PolygonMap.getInstance().grid.addEntity(decoration);
		decoration.rotation = settings.rotation;
		//Add decoration to the grid cells its overlapped with
		for (int j = 0; j < decoration.cellID.length; j++)
		{
			try
			{
				PolygonMap.getInstance().grid.cells[decoration.cellID[j]].entities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[decoration.cellID[j]].entities, 1);
				PolygonMap.getInstance().grid.cells[decoration.cellID[j]].entities[PolygonMap.getInstance().grid.cells[decoration.cellID[j]].entities.length - 1] = decoration;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		decoration.tintColor = settings.tintColor;

		EntityUpdatedData eud = new EntityUpdatedData(decoration);
		eud.suffix = ",type=decorationImage,texture=" + textureName + ",hashCode=" + decoration.hashCode();
		eud.extraInfo = path;
		DebugEntityEditor.entityData.put(decoration, eud);

		return decoration;
	}

	public static Entity createDecoration(String path, DecoratorSettings settings)
	{
		// Nothing is spawned unless top-level debug is on, a map exists and the entity editor is
		// enabled; otherwise null is returned.
		if (!Debug.topLevelDebug || PolygonMap.getInstance() == null)
			return null;

		if(!DebugEntityEditor.editorEnabled) return null;

		// Backslashes are normalised so lastIndexOf("/") finds the parent on Windows-style paths.
		path = path.replace("\\", "/");

		int parentPathIndex = path.lastIndexOf("/");
		String parentPath = path.substring(0, parentPathIndex);
		File[] files = new File(parentPath).listFiles();

		String decorationType = "default";
		if (path.endsWith(".png"))
		{
			decorationType = "decorationImage";
		} else
		{
			// A .png path is always an image. Otherwise the first sibling file in listing order
			// decides: .json or .skel means animation, .xml means VFX.
			if (files != null)
			{
				for (File file : files)
				{
					if (file.getAbsolutePath().endsWith(".json") || file.getAbsolutePath().endsWith(".skel"))
					{
						decorationType = "decorationAnimation";
						break;
					} else if (file.getAbsolutePath().endsWith(".xml"))
					{
						decorationType = "decorationVFX";
						break;
					}
				}
			}
		}

		// Only the animation and image cases create an entity; "default" and VFX fall through to
		// null.
		switch (decorationType)
		{
			case "default":
				break;

			case "decorationAnimation":
				return createAnimationDecoration(path, settings);

			case "decorationVFX":
				break;

			case "decorationImage":
				return createImageDecoration(path, settings);
		}

		return null;
	}

	@Override
	public void paint(PolygonSpriteBatch spriteBatch, float dt)
	{

	}

	@Override
	public void render3D(ModelBatch modelBatch)
	{

	}

	@Override
	public void render(PolygonSpriteBatch spriteBatch)
	{

	}

	@Override
	public void onEnter()
	{

	}

	@Override
	public void onPointerDrag(int i, int i1, int i2)
	{

	}

	@Override
	public void onPointerDown(int i, int i1, int i2)
	{

	}

	@Override
	public void onPointerUp(int i, int i1, int i2)
	{

	}

	@Override
	public void onExit()
	{

	}

	@Override
	public void onRefresh()
	{

	}

	@Override
	public void onMessage(String s)
	{

	}

	@Override
	public void onCommand(int i, int i1, String[] strings)
	{

	}

	@Override
	public void onEnable(String s)
	{
		// Each module gets the same base folder, and a module may add its own subfolder to it, as
		// BackgroundDecorator does with "/background".
		initModules();

		for (Object key : modules.keys())
		{
			((DecoratorModules) modules.get((String) key)).load("C:/Users/designer/Desktop/automated");
		}
	}

	@Override
	public void onDisable(String s)
	{
		// Modules are released and the map is dropped; onEnable rebuilds it through initModules.
		for (Object key : modules.keys())
		{
			((DecoratorModules) modules.get((String) key)).release();
		}

		modules = null;
	}

	public void setBounds(float minX, float maxX, float minY, float maxY)
	{
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	public final void initModules()
	{
		modules = new DictionaryKeyValue();
		// A fresh map is built on every call, so modules from an earlier map are no longer
		// reached.
		modules.put("Path Decorator", PathDecorator.getInstance());
	}

	@Override
	public void deallocate()
	{

	}

	@Override
	public void onUpdateEnd()
	{

	}

	@Override
	public void onKeyEvent(int x, int y) {

	}

	@Override
	public void onKeyDown(int keyCode)
	{
		// Every key code goes to all modules, and each module checks the codes it handles.
		for (Object key : modules.keys())
		{
			((DecoratorModules) modules.get((String) key)).onEvent(keyCode);
		}
	}

	@Override
	public void onKeyUp(int keyCode)
	{

	}

	/**
	 * The instance is created lazily on first call.
	 */
	public static DebugDecorator getInstance()
	{
		if (instance == null)
		{
			instance = new DebugDecorator();
		}

		return instance;
	}
}
