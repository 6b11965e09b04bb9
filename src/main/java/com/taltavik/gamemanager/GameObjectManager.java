/*
 * Static holder for the list of game objects and the message queue. deallocateAll tears down each
 * non-null entry through _deallocateClass, then releases the queue and nulls both. reset only
 * drops the references, with no release.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;

public class GameObjectManager
{
    public static ArrayList objects;
    public static MessageQueue messageQueue;


    public static void deallocateAll()
    {
        if (objects != null)
        {
            for (int i = 0; i < objects.count(); i++)
            {
                if (objects.get(i) != null){ ((GameObject) objects.get(i))._deallocateClass(); }
            }
            objects.clear();
        }
        objects = null;

        if (messageQueue != null){ messageQueue.releaseResources(); }
        messageQueue = null;
    }


    public static void reset()
    {
        objects = null;

        messageQueue = null;
    }
    public void deallocate()
    {
        objects.clear();

        messageQueue.messages.clear();
        messageQueue.font=null;
        messageQueue=null;
    }
}
