/*
 * Background decoration module. load reads one settings object and one asset list per group folder
 * under the "background" subfolder. Key code 113 rebuilds the decorations along the terrain
 * polygons, and key code 167 removes them. The spawned entities are kept in a static map keyed by
 * entity name.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class BackgroundDecorator extends DecoratorModules
{
	public DictionaryKeyValue decorationSources;
	/**
	 * Static, so every instance shares it and release leaves it in place; each refresh replaces it
	 * with the map that placeDecorations returns.
	 */
	public static DictionaryKeyValue spawnedEntities = new DictionaryKeyValue();

	public static BackgroundDecorator instance;

	@Override
	public void release()
	{
		instance = null;
	}

	@Override
	public void load(String mainDecorationPath)
	{
		decorationSources = loadDecorations("Background Decorator", mainDecorationPath + "/background");
	}

	@Override
	public void onEvent(int keyCode)
	{
		if (keyCode == 113)
		{
			try
			{
				refreshDecorations();
			}catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		if(keyCode == 167)
		{
			removeEntities(spawnedEntities);
		}
	}

	public final void refreshDecorations()
	{
		// Nothing is rebuilt while the entity editor has any entity selected.
		if (DebugEntityEditor.getInstance().selectedEntities.count() > 0)
			return;

		if(spawnedEntities.size() > 0)
		{
			removeEntities(spawnedEntities);
			spawnedEntities = new DictionaryKeyValue();
		}

		ArrayList polygons = getTerrainPolygons();

		for (int i = 0; i < decorationSources.keys().length; i++)
		{
			// Each key of decorationSources is a DecoratorSettings object, and its value is that
			// group's asset list. Placement points must be computed for every group before
			// placeDecorations reads them.
			DecoratorSettings ds = (DecoratorSettings) decorationSources.keys()[i];
			ds.computePlacements(polygons);
		}

		spawnedEntities = placeDecorations(decorationSources);
	}
}
