/*
 * Runs timed builds for shop items. The builds live in a static list and are mirrored in storage
 * under "buildQueue" as records of colon-separated fields, each record ending in "|". startBuild
 * adds a task due at now plus the build time and appends its record. loadQueue rebuilds the list
 * from storage, marks each queued item as owned, then completes any task whose time has passed.
 * completeFinishedTasks drops expired tasks from both the list and storage and passes each to
 * InformationCenter.useItem. finishTask makes a task due now. The queue is null until initQueue or
 * loadQueue has run, so one of them must come first.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class ItemBuilder {

    /**
     * Holds BuildQueueTask objects. Tasks are matched by item name plus slot, and startBuild
     * refuses a second task with the same pair.
     */
    public static ArrayList queue;

    public static void initQueue(){
        queue = new ArrayList();
    }

    /**
     * Scans the whole queue even after a hit and returns true if any task has the same name and
     * slot; an empty queue gives false.
     */
    public static boolean isQueued(String itemName, int slot) {
        boolean match = false;
        for (int i = 0; i < queue.count(); i++)
            if (((BuildQueueTask) queue.get(i)).itemName.equals(itemName) && ((BuildQueueTask) queue.get(i)).slot == slot)
                match = true;
        return match;
    }

    public static void completeFinishedTasks() {
        for (int i = 0; i < queue.count(); i++) {
            // The test is strictly less-than, so a task whose finishTime equals the current time
            // waits for a later call.
            if (((ItemBuilder.BuildQueueTask) queue.get(i)).finishTime < PlatformService.getSystemTimeMillis()) {//check if complete
                //Remove from storage
                BuildQueueTask temp = ((ItemBuilder.BuildQueueTask) queue.get(i));
                queue.removeAt(i);
                // removeAt shifts later tasks left by one, so the index steps back to look at the
                // task that moved into this position; without it that task would be skipped in
                // this pass.
                i--;
                // The stored record is dropped before the item is used, so a finished task is not
                // read back by a later loadQueue.
                removeFromStorage(temp);
                InformationCenter.useItem(temp.itemName, temp.slot, temp.attribute, temp.state);
            }
        }
    }

    public static void loadQueue() {
        queue = new ArrayList();
        // An absent key reads as the empty string, which leaves an empty queue.
        String queueFromStore = Storage.getString("buildQueue", "");
        if (queueFromStore.length() < 1)
            return;
        String[] queueTokens = Utility.splitString(queueFromStore, "\\|");
        for (int i = 0; i < queueTokens.length; i++) {
            BuildQueueTask temp = new BuildQueueTask(queueTokens[i]);
            queue.add(temp);
            // A queued item counts as owned while it is still building.
            InformationCenter.addOwnedEntry(temp.itemName, temp.slot);
        }
        // Tasks that became due while nothing was running complete here, right after loading.
        completeFinishedTasks();
    }

    /**
     * Every task matching the name and slot gets state 2 and a finishTime of now, but it stays
     * queued. A later completeFinishedTasks call removes it once the clock has moved past that
     * time.
     */
    public static void finishTask(String itemName, int slot) {
        for (int i = 0; i < queue.count(); i++)
            if (((BuildQueueTask) queue.get(i)).itemName.equals(itemName) && ((BuildQueueTask) queue.get(i)).slot == slot) {
                ((BuildQueueTask) queue.get(i)).state = 2;
                ((BuildQueueTask) queue.get(i)).finishTime = PlatformService.getSystemTimeMillis();
            }
    }

    /**
     * Rewrites the stored queue without the record whose first two fields match the task's name
     * and slot. matchId starts at 99999999, so when nothing matches every record is written back.
     * If several records match, only the last one is dropped. Removing the only record leaves an
     * empty string.
     */
    public static void removeFromStorage(BuildQueueTask temp) {
        int matchId = 99999999;
        String newQueueValues = "";
        String queueFromStore = Storage.getString("buildQueue", "");
        if (queueFromStore.length() < 1)
            return;
        String[] queueTokens = Utility.splitString(queueFromStore, "\\|");
        for (int i = 0; i < queueTokens.length; i++) {
            String[] tokens = Utility.splitString(queueTokens[i], ":");
            String itemName;
            int slot;
            itemName = tokens[0];
            slot = Integer.parseInt(tokens[1]);
            if (itemName.equals(temp.itemName) && slot == temp.slot) //we found the item to remove
                matchId = i;
        }
        for (int i = 0; i < queueTokens.length; i++)
            if (i != matchId)
                newQueueValues += queueTokens[i] + "|";
        Storage.putString("buildQueue", newQueueValues);
    }

    /**
     * Appends the task in its toString form plus the "|" terminator that loadQueue and
     * removeFromStorage split on.
     */
    public static void saveTask(BuildQueueTask newBuild) {
        String oldBuilds = Storage.getString("buildQueue", "");
        Storage.putString("buildQueue", oldBuilds + newBuild + "|");
    }

    /**
     * Example: a buildTime of 60000 at a clock of 1000000 gives finishTime 1060000. A buildTime of
     * 0 is due immediately and completes on the next completeFinishedTasks call after the clock
     * advances.
     */
    public static void startBuild(String itemName, int slot, int attribute, long buildTime, int nextState) {
        if (!isQueued(itemName, slot)) {
            if (buildTime != 0) {
                InformationCenter.getItemTitle(itemName);
                 Debug.logInfo("BUILD SCHEDULED:::: " + buildTime);
            }
            Debug.logInfo("Started Building " + itemName + " attribute " + attribute + " with build time " + buildTime);
            BuildQueueTask temp = new BuildQueueTask(itemName, slot, attribute, PlatformService.getSystemTimeMillis() + buildTime,nextState);
            queue.add(temp);
            saveTask(temp);
        }
    }

    /**
     * One queued build. state is the value handed to InformationCenter.useItem on completion, and
     * finishTime is an absolute clock time in milliseconds.
     */
    public static class BuildQueueTask {
        public String itemName;
        public int slot;
        public long finishTime;
        public int attribute;
        public int state;

        public BuildQueueTask(String itemName, int slot, int attribute, long finishTime,int nextState) {
            this.itemName = itemName;
            this.slot = slot;
            this.finishTime = finishTime;
            this.attribute = attribute;
            state = nextState;
        }

        /**
         * Writes name:slot:attribute:finishTime:state, for example "gun:3:1:1060000:2". The
         * parsing constructor reads the fields in this order.
         */
        public String toString() {
            return itemName + ":" + slot + ":" + attribute + ":" + finishTime+":"+state;
        }

        /**
         * Parses the stored record form, the fifth field being the state.
         */
        public BuildQueueTask(String ref) {
            // Every field after the first must be numeric and all five must be present, or parsing
            // throws.
            String[] tokens = Utility.splitString(ref, ":");
            this.itemName = tokens[0];
            this.slot = Integer.parseInt(tokens[1]);
            this.attribute = Integer.parseInt(tokens[2]);
            this.finishTime = Long.parseLong(tokens[3]);
            this.state = Integer.parseInt(tokens[4]);
        }
    }
}
