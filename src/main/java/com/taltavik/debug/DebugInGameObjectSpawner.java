/*
 * Spawns an object by name at runtime: the new name is the given name without its last four
 * characters plus five digits taken from the middle of the current time in milliseconds. It is
 * placed at the world point for screen coordinate (device width, device height), shifted in X by x
 * * y.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.platform.PlatformService;

public class DebugInGameObjectSpawner
{
    public static void spawn(int x, int y, String name)
    {
        float wx = Debug.screenToWorldX(GameManager.getDeviceWidth());
        float wy = Debug.screenToWorldY(GameManager.getDeviceHeight());

        String nameId = PlatformService.getCurrentTimeMillis() + "";
        String mid = nameId.substring(nameId.length()/2, nameId.length()/2 + 5);
        nameId = mid;

        EntityCreatorAlphaGuns2 creator = new EntityCreatorAlphaGuns2();
        creator.createGameObjectOnRuntime(PolygonMap.getInstance(), name.substring(0, name.length() - 4) + nameId, wx + (x * y), wy);
    }
}
