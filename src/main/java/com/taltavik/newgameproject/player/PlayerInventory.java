/*
 * Keeps the player's guns and gadget counts in static state shared across the game. Guns sit in
 * three linked dictionaries keyed by gun id: one pistol slot, two primary slots and one temporary
 * slot. currentGun points at the gun in hand, and the equip and switch methods move it between
 * these lists while calling the guns' switch hooks and updating the player's goal alert and icon.
 * Gadget counts are keyed by a hashed name and written to Storage on every change. initGunLists
 * creates the gun lists, resetInventory creates gadgetCounts, and both must run before any other
 * method reads them.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.PlayerAbilitiesAndGuns;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.HandGun1;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedDictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerInventory {

	/**
	 * The gun in hand; every equip or switch marks the gun it replaces isAvailable false and the
	 * new one true.
	 */
	public static Gun currentGun;
	/**
	 * Fallback equipped by removeTemporaryGun when the selected gun is unset or is a pistol.
	 */
	public static Gun defaultGun;

	/**
	 * Order of insertion matters here: addPrimaryGun evicts the first key once two are held, and
	 * handleAction picks guns by their position in values().
	 */
	public static LinkedDictionaryKeyValue primaryGuns;
	public static LinkedDictionaryKeyValue temporaryGuns;
	/**
	 * Holds at most one gun when filled through addPistol.
	 */
	public static LinkedDictionaryKeyValue pistolGuns;
	/**
	 * Integer counts keyed by PlatformService.hashString of a gadget name, compared against the
	 * StoreConstants gadget ids.
	 */
	public static LinkedDictionaryKeyValue gadgetCounts;
	public static ArrayList allGuns;

	/**
	 * Millisecond time of the last air strike attempt; zero lets the first attempt skip the
	 * cooldown check.
	 */
	public static long lastAirStrikeTime;

	/**
	 * Mirrored to the Storage key "savedMeleeGunList1" by setSavedMeleeGunList.
	 */
	public static String savedMeleeGunList;

	/** Whether the help prompt for temporary guns has been shown. */
	public static boolean helpPromptShown = false;

	/**
	 * Reloads special-gun sprites and the player's melee sprite, re-equips a gun, then gives back
	 * the selected temporary weapon.
	 */
	public static void reloadGuns() {

		loadBitmapsFor(primaryGuns);
		loadBitmapsFor(pistolGuns);

		loadPlayerBitmap();

		//equip primary / pistol gun
		if ((primaryGuns == null) || primaryGuns.size() == 0) {
			// With no primary guns, the first pistol in insertion order is equipped; otherwise the
			// gun in primary slot 0 is looked up by its configKey.
			equipGun(PlayerInventory.getFirstGun(PlayerInventory.pistolGuns));
		} else {
			if (GunSlotAndEquip.getPrimaryGun(0) != null)
				equipGun(GunAndMeleeItems.getGunByName(GunSlotAndEquip.getPrimaryGun(0).configKey));
		}

		//restore the temp weapon
		if (PlayerAbilitiesAndGuns.getSelectedGun() != null && !PlayerAbilitiesAndGuns.getSelectedGun().contains("pistol") && PlayerAbilitiesAndGuns.getSelectedGun() != null) {
			// Selected gun names containing "pistol" are skipped; any other name is handed back
			// through PowerUps.giveWeaponToInventory.
			PowerUps.giveWeaponToInventory(PlayerAbilitiesAndGuns.getSelectedGun());

		}
	}

	/**
	 * Replaces the current gun. A temporary gun is replaced by a primary gun, or by the pistol if there is none.
	 */
	public static void replaceCurrentGun() {
		Gun nextGun;
		// Primaries are refilled first, so whichever gun is chosen next starts with full ammo.
		resetPrimaryGuns();
		if (currentGun != null)
			currentGun.onHolster();


		// Example: holding a temporary gun with no primaries falls through to the first pistol;
		// holding a primary or pistol keeps that same gun.
		nextGun = currentGun;
		//If temporary gun, first switch to a primary gun, if one is available
		if (temporaryGuns.containsKey(nextGun.id)) {
			nextGun = getFirstGun(primaryGuns);
			//If not use default pistols
			if (nextGun == null)
				nextGun = getFirstGun(pistolGuns);
		}


		// The temporary list is cleared only after the lookup above, which needs to see whether
		// the current gun is still in it.
		clearTemporaryGuns();
		nextGun.refillAmmo();
		switchGun(nextGun);

	}

	/**
	 * Same steps as equipGun, except the icon is looked up by the given iconName in lower case
	 * instead of the gun's name.
	 */
	public static void equipGunWithIcon(Gun newGun,String iconName) {
		// onEquip and the player's switch run while currentGun is still the outgoing gun.
		newGun.onEquip();

		if (ViewGameplay.player != null)
			ViewGameplay.player.switchGun(newGun);

		//If the gun isn't in any gun list, add it as a temp.
		if (!temporaryGuns.containsKey(newGun.id) && !primaryGuns.containsKey(newGun.id) && !pistolGuns.containsKey(newGun.id))
			PlayerInventory.addTemporaryGun(newGun);

		// The outgoing gun is told which gun replaces it, has its fire sound stopped and is marked
		// unavailable.
		if (currentGun != null) {
			currentGun.onSwitchedOut(newGun);
			currentGun.stopFireSound();
			currentGun.isAvailable = false;
			currentGun = null;
		}

		currentGun = newGun;

		// The goal alert is raised exactly when the new gun's clip is empty.
		if (ViewGameplay.player != null)
			ViewGameplay.player.setGoalAlert(currentGun.ammoInClip == 0 ? true : false);

		// Stats are reloaded from configKey here, which setCurrentGun does not do.
		currentGun.loadStats(currentGun.configKey);

		currentGun.isAvailable = true;

		Bitmap icon = (Bitmap) BitmapCacher.gunBitmaps.get(iconName.toLowerCase());
		if(icon!=null) {
			currentGun.icon = icon;
		}else{
			currentGun.icon = (Bitmap) BitmapCacher.gunBitmaps.get("handgun");
		}
	}

	/**
	 * Full equip: run onEquip, hand the gun to the player, file an unlisted gun as temporary,
	 * retire the old gun, reload stats and set the icon. The icon key is the lower-cased name, so
	 * a gun named "Shotgun" looks up "shotgun" and falls back to the "handgun" bitmap when no icon
	 * is found.
	 */
	public static void equipGun(Gun newGun) {
		newGun.onEquip();

		if (ViewGameplay.player != null)
			ViewGameplay.player.switchGun(newGun);

		//If the gun isn't in any gun list, add it as a temp.
		if (!temporaryGuns.containsKey(newGun.id) && !primaryGuns.containsKey(newGun.id) && !pistolGuns.containsKey(newGun.id))
			PlayerInventory.addTemporaryGun(newGun);

		if (currentGun != null) {
			currentGun.onSwitchedOut(newGun);
			currentGun.stopFireSound();
			currentGun.isAvailable = false;
			currentGun = null;
		}

		currentGun = newGun;

		if (ViewGameplay.player != null)
			ViewGameplay.player.setGoalAlert(currentGun.ammoInClip == 0 ? true : false);

		currentGun.loadStats(currentGun.configKey);

		currentGun.isAvailable = true;

		Bitmap icon = (Bitmap) BitmapCacher.gunBitmaps.get(newGun.name.toLowerCase());
		if(icon!=null) {
			currentGun.icon = icon;
		}else{
			currentGun.icon = (Bitmap) BitmapCacher.gunBitmaps.get("handgun");
		}
	}

	/**
	 * Switches to the gun with its own bullet spawners (onEquip) and icon, without loadStats or
	 * adding it to a gun list; use equipGun for a gun not yet set up.
	 */
	public static void setCurrentGun(Gun newGun) {
		newGun.onEquip();
		if (ViewGameplay.player != null)
			ViewGameplay.player.switchGun(newGun);

		if (currentGun != null) {
			currentGun.onSwitchedOut(newGun);
			currentGun.stopFireSound();
			currentGun.isAvailable = false;
			currentGun = null;
		}

		currentGun = newGun;

		if (ViewGameplay.player != null)
			ViewGameplay.player.setGoalAlert(currentGun.ammoInClip == 0 ? true : false);


		currentGun.isAvailable = true;

		Bitmap icon = (Bitmap) BitmapCacher.gunBitmaps.get(newGun.name.toLowerCase());
		currentGun.icon = icon != null ? icon : (Bitmap) BitmapCacher.gunBitmaps.get("handgun");
	}

	/**
	 * Refill the ammo of all primary guns.
	 */
	public static void resetPrimaryGuns() {
		// Walks every key in the dictionary and refills that gun.
		Iterator i = primaryGuns.keyIterator();
		Integer key;
		while (i.moveNext()) {
			key = (Integer) i.getCurrent();
			((Gun) primaryGuns.get(key)).refillAmmo();
		}
	}

	/** Removes all temporary guns. */
	public static void clearTemporaryGuns() {
		temporaryGuns.clear();
	}

	public static void clearGadgetCounts() {
		gadgetCounts.clear();
	}





	/**
	 * Maps a gadget id to a Storage key and stores the count as a decimal string. For example, an
	 * air strike in mode 7 outside a boss fight goes to "current_airstrike_7", while mode 1001 or
	 * a boss fight keeps "current_airstrike". loadGadgetCounts reads only the unsuffixed keys.
	 */
	public static void saveGadgetCount(int id, int count) {

		String newCount = count + "";
		String prefKey = null;

		if (id == StoreConstants.Gadgets.Adrenaline.adrenalineId) {
			prefKey = "current_adrenaline";
		} else if (id == StoreConstants.Gadgets.AirStrike.airStrikeId) {
			prefKey = "current_airstrike";
		} else if (id == StoreConstants.Gadgets.MachineGunDrone.machineGunDroneId) {
			prefKey = "current_MachineGunDrone";
		} else if (id == StoreConstants.Gadgets.ChaserDrone.chaserDroneId) {
			prefKey = "current_ChaserDrone";
		} else if (id == StoreConstants.Gadgets.HeavyDrone.heavyDroneId) {
			prefKey = "current_HeavyDrone";
		}

		//Outside story mode and boss fights the key is KEY_MODE
		if (LevelInfo.currentMode != null) {
			int modeID = LevelInfo.currentMode.modeId;
			if (1001 != modeID && !LevelInfo.currentMode.bossFight)
				prefKey = prefKey + "_" + modeID;
		}

		Storage.putString(prefKey, newCount);
	}

	/**
	 * The value is stored under "savedMeleeGunList" + 1, that is "savedMeleeGunList1".
	 */
	public static void setSavedMeleeGunList(String extras) {
		savedMeleeGunList = extras;
		Storage.putString("savedMeleeGunList" + 1, extras);
	}

	/**
	 * Dereferences currentGun and ViewGameplay.player without checks, so both must be set. The
	 * outgoing gun's onSwitchedOut runs before the incoming gun's onSwitchedIn, and each receives
	 * the other gun. No onEquip or loadStats is run, and no list is changed.
	 */
	public static void switchGun(Gun gun) {
		currentGun.stopFireSound();
		currentGun.isAvailable = false;
		currentGun.onSwitchedOut(gun);
		gun.onSwitchedIn(currentGun);

		currentGun = gun;

		ViewGameplay.player.setGoalAlert(currentGun.ammoInClip == 0 ? true : false);

		currentGun.isAvailable = true;

		// The switch sound plays only when the player is not a GUI entity.
		if (!ViewGameplay.player.isGUIEntity)
			SoundManager.playSimple(155, false);

		ViewGameplay.player.switchGun(currentGun);
	}

	/**
	 * If the given gun is temporary, the current gun's id is removed from the temporary list. The
	 * method then either re-grants the selected non-pistol gun or falls back to defaultGun. If the
	 * gun is not temporary, it only raises the goal alert.
	 */
	public static void removeTemporaryGun(Gun gun) {

		currentGun.stopFireSound();
		if (PlayerInventory.containsGun(gun, temporaryGuns)) {
			PlayerInventory.temporaryGuns.remove(currentGun.id);

			currentGun.isAvailable = false;
			currentGun.keepsAmmo = false;

			String selectedGun = PlayerAbilitiesAndGuns.getSelectedGun();
			if (selectedGun != null && !selectedGun.contains("pistol")) {
				PowerUps.giveWeaponToInventory(selectedGun);
			} else {
				// currentGun already equals defaultGun when switchGun runs, so that gun's
				// onSwitchedOut and onSwitchedIn both receive itself.
				currentGun = PlayerInventory.defaultGun;
				currentGun.onEquip();
				currentGun.isAvailable = true;
				switchGun(currentGun);
			}
		} else {
			ViewGameplay.player.setGoalAlert(true);
		}
	}

	/**
	 * Initialize the inventory.
	 */
	public static void initGunLists() {
		//Initialize gun lists
		currentGun = null;
		// gadgetCounts and the bitmap caches are left untouched here.
		defaultGun = null;
		primaryGuns = new LinkedDictionaryKeyValue();
		temporaryGuns = new LinkedDictionaryKeyValue();
		pistolGuns = new LinkedDictionaryKeyValue();
		allGuns = new ArrayList();

	}

	/**
	 * Membership is by gun id, so two Gun objects with the same id count as the same gun.
	 */
	public static boolean containsGun(Gun gun, DictionaryKeyValue dictionary) {
		return dictionary.containsKey(gun.id);
	}




	/**
	 * Uses the given gadget, if available.
	 */
	public static void useGadget(int gadgetId) {
		// A gadget with no entry counts as zero.
		int numGadgets = 0;
		if (gadgetCounts.containsKey(gadgetId)) {
			numGadgets = ((Integer) gadgetCounts.get(gadgetId)).intValue();
		}
		if (numGadgets > 0) {
			// The purchase counter is incremented and saved on every attempt made with stock, even
			// when activation fails and the stock is not reduced.
			Storage.putString("total_gadgets_purchased", "" + (++PlayerProfile.totalGadgetsPurchased));
			if (gadgetId == StoreConstants.Gadgets.Adrenaline.adrenalineId) {
				// Adrenaline is consumed only if activatePowerUp returns true.
				if (ViewGameplay.player.activatePowerUp()) {
					SoundManager.playSimple(120, false);
					numGadgets--;
				}
			} else if (gadgetId == StoreConstants.Gadgets.AirStrike.airStrikeId) {
				long currentTime = PlatformService.getCurrentTimeMillis();
				// Launches when screenId is 500 and more than 1300 ms have passed, or on the very
				// first attempt. Example: with the last attempt at 10000 and a press at 11000,
				// 1000 is not over 1300, so nothing launches. The line after this block still
				// moves lastAirStrikeTime to 11000, so presses during the cooldown restart it.
				if ((GameManager.currentView.screenId == 500 && currentTime - lastAirStrikeTime > 1300) || lastAirStrikeTime == 0) {
					EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), new AirStrikePlane(), null);
					numGadgets--;
				}
				lastAirStrikeTime = currentTime;
			} else if (gadgetId == StoreConstants.Gadgets.ChaserDrone.chaserDroneId) {
				// Each drone is consumed only when its spawn call returns true.
				if (ChaserDrone.spawn())
					numGadgets--;
			} else if (gadgetId == StoreConstants.Gadgets.MachineGunDrone.machineGunDroneId) {
				if (MachineGunDrone.spawn())
					numGadgets--;
			} else if (gadgetId == StoreConstants.Gadgets.HeavyDrone.heavyDroneId) {
				if (HeavyDrone.spawn())
					numGadgets--;
			}
			// The count is written back and saved even when it did not change.
			gadgetCounts.put(gadgetId, numGadgets);
			saveGadgetCount(gadgetId, numGadgets);
		} else {
			// With no stock, nothing happens in mode 1001 on the last level; otherwise the
			// gadget's cached name is passed to ShopManagerV2.getTimedCost.
			if(LevelInfo.currentMode.modeId==1001&&LevelInfo.getCurrentLevel().getLevelId()==Level.levelCount){

			}else{
				String gadgetName = PlatformService.getCachedString(gadgetId);
				// For example, "airstrike" becomes "airstrikeInGame" before the shop lookup.
				if (gadgetName.equals(StoreConstants.Gadgets.lifeItem) ||gadgetName.equals("adrenaline")|| gadgetName.equals("airstrike")) {
					gadgetName += "InGame";    //Use the in-game item name.
				}

				ShopManagerV2.getTimedCost(gadgetName, 100, 0);
			}


		}
	}

	/**
	 * Each of these wrappers adds num to the gadget whose id is the hash of a fixed name.
	 */
	public static void addAdrenaline(int num, boolean fromSave) {
		addGadgetCountByName("adrenaline", num, fromSave);
	}

	public static void addAirStrike(int num, boolean fromSave) {
		addGadgetCountByName("airstrike", num, fromSave);
	}

	public static void addChaserDrone(int num, boolean fromSave) {
		addGadgetCountByName("chaserDrone", num, fromSave);
	}

	public static void addMachineGunDrone(int num, boolean fromSave) {
		addGadgetCountByName("machineGunDrone", num, fromSave);
	}

	public static void addHeavyDrone(int num, boolean fromSave) {
		addGadgetCountByName("heavyDrone", num, fromSave);
	}

	/**
	 * Single slot: any pistol already held is removed before the new one is put in.
	 */
	public static void addPistol(Gun gun) {
		if (pistolGuns.size() >= 1) {
			Iterator i = pistolGuns.keyIterator();
			i.moveNext();
			pistolGuns.remove(i.getCurrent());
		}
		pistolGuns.put(gun.id, gun);
	}

	/**
	 * Two slots, first in first out: holding A then B, adding C removes A and leaves B, C.
	 */
	public static void addPrimaryGun(Gun gun) {
		if (primaryGuns.size() >= 2) {
			Iterator i = primaryGuns.keyIterator();
			i.moveNext();
			primaryGuns.remove(i.getCurrent());
		}

		primaryGuns.put(gun.id, gun);
	}

	/**
	 * A gun that is already temporary returns early. If one gun is held and the new gun is also a
	 * primary, the entry under currentGun's id is dropped and its keepsAmmo is cleared; otherwise
	 * the oldest temporary gun is evicted.
	 */
	public static void addTemporaryGun(Gun gun) {
		if (containsGun(gun, temporaryGuns))
			return;

		if (temporaryGuns.size() >= 1) {
			if (containsGun(gun, primaryGuns)) {
				//The new gun is a primary gun: drop the current temporary gun.
				currentGun.keepsAmmo = false;
				temporaryGuns.remove(currentGun.id);
			} else {
				Iterator i = temporaryGuns.keyIterator();
				i.moveNext();
				temporaryGuns.remove(i.getCurrent());
			}
		}

		temporaryGuns.put(gun.id, gun);
		// The help prompts show at most once while helpPromptShown stays true, and only while the
		// profile is not loaded.
		if (!PlayerProfile.profileLoaded && !helpPromptShown) {
			HUDHelpPrompts.showPrompts();
			helpPromptShown = true;
		}

	}

	/**
	 * Adds num to the stored count, treating a missing entry as 0, then saves it: a count of 1
	 * plus num 2 stores 3. There is no clamping, so a negative num lowers the count.
	 */
	public static void addGadgetCount(int id, int num, boolean fromSave) {
		int currentCount = 0;
		if (gadgetCounts.containsKey(Integer.valueOf(id))) {
			currentCount = ((Integer) gadgetCounts.get(Integer.valueOf(id))).intValue();
		}
		currentCount += num;
		gadgetCounts.put(id, currentCount);
		saveGadgetCount(id, currentCount);
	}

	/**
	 * The id is PlatformService.hashString(name); useGadget and saveGadgetCount compare it against
	 * the StoreConstants gadget ids.
	 */
	public static void addGadgetCountByName(String name, int num, boolean fromSave) {
		int id = PlatformService.hashString(name);
		addGadgetCount(id, num, fromSave);
	}

	/**
	 * USE_PRIMARY_GUN_1 picks the second primary in insertion order and USE_PRIMARY_GUN_2 the
	 * first. Each gun action does nothing when its list is too short, and actions not listed do
	 * nothing.
	 */
	public static void handleAction(AG2Action action) {
		Object[] array;
		switch (action) {
			case USE_TEMPORARY_GUN:
				array = temporaryGuns.values();
				if (array.length > 0) {
					switchGun((Gun) array[0]);
				}
				break;

			case USE_PRIMARY_GUN_1:
				array = primaryGuns.values();
				if (array.length > 1)
					switchGun((Gun) array[1]);
				break;
			case USE_PRIMARY_GUN_2:
				array = primaryGuns.values();
				if (array.length > 0)
					switchGun((Gun) array[0]);
				break;
			case USE_PISTOL:
				array = pistolGuns.values();
				if (array.length > 0) {
					switchGun((Gun) array[0]);
				}
				break;

			case USE_ADRENALINE:
				useGadget(StoreConstants.Gadgets.Adrenaline.adrenalineId);
				break;

			case USE_AIRSTRIKE:
				useGadget(StoreConstants.Gadgets.AirStrike.airStrikeId);
				break;
		}
	}

	/**
	 * Returns 0 for an id with no entry.
	 */
	public static int getGadgetCount(int id) {
		if (gadgetCounts.containsKey(Integer.valueOf(id))) {
			return ((Integer) gadgetCounts.get(Integer.valueOf(id))).intValue();
		}
		return 0;
	}

	public static int getGadgetCountByName(String name) {
		int id = PlatformService.hashString(name);
		return getGadgetCount(id);
	}

	public static String getSavedMeleeGunList() {
		return savedMeleeGunList;
	}

	/**
	 * Advances the key iterator once and returns the gun stored under the first key.
	 */
	public static Gun getFirstGun(DictionaryKeyValue list) {
		Iterator i = list.keyIterator();
		i.moveNext();
		return (Gun) list.get((Integer) i.getCurrent());
	}

	/**
	 * Sprites keyed by gun id, filled by loadGunBitmaps and disposed in deallocate.
	 */
	public static DictionaryKeyValue primaryBitmaps = new DictionaryKeyValue();
	public static DictionaryKeyValue secondaryBitmaps = new DictionaryKeyValue();
	public static Bitmap playerBitmap;

	/**
	 * Returns null when no sprite was loaded for the id.
	 */
	public static Bitmap getPrimaryBitmap(int id) {
		if (primaryBitmaps.containsKey(id)) {
			return (Bitmap) primaryBitmaps.get(id);
		}
		return null;
	}

	/**
	 * Load gadget counts from save storage or defaults.
	 */
	public static void loadGadgetCounts() {

		// Clearing first makes the stored values replace the counts instead of adding to them. A
		// missing key defaults to "1", and a non-numeric stored value makes Integer.parseInt throw
		// NumberFormatException.
		clearGadgetCounts();
		addAdrenaline(Integer.parseInt(Storage.getString("current_adrenaline", "1")), true);
		addChaserDrone(Integer.parseInt(Storage.getString("current_ChaserDrone", "1")), true);
		addHeavyDrone(Integer.parseInt(Storage.getString("current_HeavyDrone", "1")), false);
		addMachineGunDrone(Integer.parseInt(Storage.getString("current_MachineGunDrone", "1")), true);
		addAirStrike(Integer.parseInt(Storage.getString("current_airstrike", "1")), true);
	}

	/**
	 * Paths are relative to "Images/GameObjects/Player/"; a null name skips that sprite.
	 */
	public static void loadGunBitmaps(int gunId, String gunName, String backSpriteName) {
		if (gunName != null)
			primaryBitmaps.put(gunId, new Bitmap("Images/GameObjects/Player/" + gunName));
		if (backSpriteName != null)
			secondaryBitmaps.put(gunId, new Bitmap("Images/GameObjects/Player/" + backSpriteName));
	}

	/**
	 * Disposes each bitmap and removes its entry through the iterator, then disposes and nulls the
	 * player sprite.
	 */
	public static void deallocate() {

		if (primaryBitmaps != null) {
			Iterator i = primaryBitmaps.keyIterator();
			while (i.moveNext())
			{
				((Bitmap) primaryBitmaps.get((Integer) i.getCurrent())).dispose();
				i.remove();
			}
			primaryBitmaps.clear();
		}
		if (secondaryBitmaps != null) {
			Iterator i = secondaryBitmaps.keyIterator();
			while (i.moveNext())
			{
				((Bitmap) secondaryBitmaps.get((Integer) i.getCurrent())).dispose();
				i.remove();
			}
			secondaryBitmaps.clear();
		}
		if (playerBitmap != null)
			playerBitmap.dispose();
		playerBitmap = null;

	}

	/**
	 * Only TYPE_SPECIAL guns get sprites, using abilityName for the front sprite and backSprite
	 * for the back one.
	 */
	public static void loadBitmapsFor(DictionaryKeyValue inventoryList) {
		Iterator i = inventoryList.keyIterator();
		while (i.moveNext()) {
			Gun gun = (Gun) inventoryList.get((Integer) i.getCurrent());
			if (gun.gunType == Gun.TYPE_SPECIAL) {
				loadGunBitmaps(gun.id, gun.abilityName, gun.backSprite);
			}
		}
	}

	/**
	 * Needs ViewGameplay.player and its melee set; when the melee is not TYPE_SPECIAL,
	 * playerBitmap is left as it was.
	 */
	public static void loadPlayerBitmap() {
		if (ViewGameplay.player.melee.weaponType == Gun.TYPE_SPECIAL)
			playerBitmap = new Bitmap("Images/GameObjects/Player/" + ViewGameplay.player.melee.spritePath);
	}

	/**
	 * Adding 0 to an empty count creates an explicit zero entry and writes it to Storage; no item
	 * is granted.
	 */
	public static void giveDefaultGadgets() {

		if (PlayerInventory.getGadgetCount(StoreConstants.Gadgets.Adrenaline.adrenalineId) == 0)
			PlayerInventory.addAdrenaline(0, true);

		if (PlayerInventory.getGadgetCount(StoreConstants.Gadgets.AirStrike.airStrikeId) == 0)
			PlayerInventory.addAirStrike(0, true);
	}

	/**
	 * Resets the guns and gadgets for a level.
	 */
	public static void resetForLevel() {

		// Temporary guns are dropped and primaries refilled before the loadout is applied. A
		// pistol is then equipped, with the HandGun1 instance as the fallback.
		clearTemporaryGuns();
		resetPrimaryGuns();

		GunSlotAndEquip.applyLoadout();
		if (getFirstGun(pistolGuns) != null)
			Gun.equipGun(getFirstGun(pistolGuns));
		else
			Gun.equipGun(HandGun1.getInstance());

		// Counts are reloaded from Storage only in mode 1001.
		if (LevelInfo.currentMode != null && LevelInfo.currentMode.modeId == 1001)
			loadGadgetCounts();
		giveDefaultGadgets();
	}

	/**
	 * Creates new dictionaries instead of clearing the old ones, then reloads the gadget counts;
	 * currentGun, defaultGun and allGuns are not touched.
	 */
	public static void resetInventory() {

		primaryGuns = new LinkedDictionaryKeyValue();
		temporaryGuns = new LinkedDictionaryKeyValue();
		pistolGuns = new LinkedDictionaryKeyValue();
		gadgetCounts = new LinkedDictionaryKeyValue();
		loadGadgetCounts();
	}
}
