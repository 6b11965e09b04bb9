/*
 * Swaps which entity is ViewGameplay.player: into a vehicle made from an enemy, back to a saved
 * Player entity, or into a new Player built from map info. The request methods only write a state
 * code into transferInfo; applyTransfer later runs the matching sequence and resets it. Each
 * sequence runs saveFromPlayer, then the swap, then applyToPlayer, so position, facing, clamp
 * locks, draw order, player mode and drones carry over. Animation and collision bounds are then
 * refreshed, and the controller listener and camera target move to the new player.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.player.drone.Drone;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

/**
 * Manages the player.
 */
public class PlayerManager {
	/**
	 * The single transfer record; clearTransfer sets it to null unless isTransferLocked is true.
	 */
	public TransferInfo transferInfo = new TransferInfo();
    public boolean isTransferLocked = false;

	/**
	 * An inner, non-static class, so its methods can read the owning manager's transferInfo
	 * through PlayerManager.this.
	 */
	public class TransferInfo {
		public int state;

		/**
		 * Positions of the outgoing player in allEntities and gameObjects, used to remove it and
		 * to put its replacement into the same slots.
		 */
		public int entityIndex;
		public int collisionIndex;
		public boolean savedHorizontalLock, savedVerticalLock;
		public int  savedEntryState;
        public Point savedPosition;
		public Entity entity;
		public int savedFacingDirection;
		public float drawOrder;
		public ArrayList drones;

		public int typeId;
		public boolean isActive;
		public boolean isHidden;
		public EntityMapInfo mapInfo;
		/**
		 * When set, applyToPlayer uses this position instead of savedPosition.
		 */
		public Point overridePosition;

		/**
		 * Sets every field back to its empty value; state -1 matches no case in applyTransfer, so
		 * nothing is pending.
		 */
		public void reset() {
			entityIndex = -1;
			collisionIndex = -1;
			savedHorizontalLock = false;
			savedVerticalLock =  false;
			savedEntryState= -1;
            savedPosition = null;
			drawOrder = -1;
			savedFacingDirection = -1;

			entity = null;

			typeId = -1;
			isActive = false;
			isHidden = false;

			mapInfo = null;
			overridePosition = null;

			state = -1;
			drones = null;
		}

		/**
		 * entity must be an Enemy, and entityIndex and collisionIndex must already hold the
		 * current player's positions. The vehicle class is chosen from entity.ID: tank, then
		 * submarine, otherwise aircraft; only the tank gets map info and the tutorial flag. The
		 * controller is paused while its listener is swapped.
		 */
		public void convertEnemyToVehicle() {

			//Remove the player from the collision handler
			PolygonMap.getInstance().removeFromGrid(ViewGameplay.player);
			PolygonMap.getInstance().allEntities.removeAt(entityIndex);
			PolygonMap.getInstance().gameObjects.removeAt(collisionIndex);

			// This runs after saveFromPlayer, so the vehicle ends up facing the enemy's direction
			// rather than the player's.
			savedFacingDirection = ((Enemy) entity).facingDirection;

			int vehicleId = ((Enemy) entity).rideEntityId;
			BulletData vehicleBulletData = ((Enemy) entity).bulletData;

			EntityMapInfo vehicleMapInfo = ((Enemy) entity).entityMapInfo;
			if (PlayerTank.isVehicleType(entity.ID)) {

				ViewGameplay.player = new PlayerTank(entity.ID, vehicleId, vehicleBulletData, vehicleMapInfo);
				((PlayerTank) ViewGameplay.player).showTutorial = ((Enemy) entity).showTutorial;
			} else if (PlayerSubmarine.isSubmarineType(entity.ID)) {
				ViewGameplay.player = new PlayerSubmarine(entity.ID, vehicleId, vehicleBulletData);
			} else {
				ViewGameplay.player = new PlayerAircraft(entity.ID, vehicleId, vehicleBulletData);
			}
			ViewGameplay.player.setScale(entity.getScaleX());
			ControllerManager.pause();
			ControllerManager.setListener(ViewGameplay.player);
			ControllerManager.resume();

			//If the camera follows a player, make it follow the new vehicle.
			if (CameraController.getTarget() instanceof Player) {
				CameraController.setTarget(ViewGameplay.player);
			}
		}

		/**
		 * The outgoing player gets restoreFromTransfer with the manager's transferInfo before it
		 * is replaced. Unlike the other paths, it is not removed from the map lists here.
		 */
		public void createPlayerFromMapInfo() {
			ViewGameplay.player.restoreFromTransfer(transferInfo);
			ViewGameplay.player = new Player(mapInfo);
			if (mapInfo != null)
				ViewGameplay.player.applyMapInfo(mapInfo, false);

			ControllerManager.pause();
			ControllerManager.setListener(ViewGameplay.player);
			ControllerManager.resume();

			//If the camera follows a player, make it follow the new player.
			if (CameraController.getTarget() instanceof Player) {
				CameraController.setTarget(ViewGameplay.player);
			}
		}

		/**
		 * Drones are copied into a new list and then cleared from the outgoing player, so
		 * applyToPlayer can attach them to the incoming one.
		 */
		public void saveFromPlayer() {
			entityIndex = PolygonMap.getInstance().allEntities.indexOf(ViewGameplay.player);
			collisionIndex = PolygonMap.getInstance().gameObjects.indexOf(ViewGameplay.player);
			savedHorizontalLock = ViewGameplay.player.isHorizontallyLocked();
			savedVerticalLock = ViewGameplay.player.isVerticallyLocked();
			savedEntryState = ViewGameplay.player.playerMode;
			drawOrder = ViewGameplay.player.drawOrder;
            savedPosition = new Point(ViewGameplay.player.position);
			savedFacingDirection = ViewGameplay.player.facingDirection;

			drones = new ArrayList();
			for (int i = 0; i < ViewGameplay.player.drones.count(); i++) {
				Drone drone = (Drone) ViewGameplay.player.drones.get(i);
				drones.add(drone);
			}
			ViewGameplay.player.clearDrones();
		}

		/**
		 * entity must be a Player. The current player is removed from the grid and from both lists
		 * at the saved indexes, and facing comes from the restored entity.
		 */
		public void restoreFromEntity() {
			savedFacingDirection = ((Player) entity).facingDirection;

			PolygonMap.getInstance().removeFromGrid(ViewGameplay.player);
			PolygonMap.getInstance().allEntities.removeAt(entityIndex);
			PolygonMap.getInstance().gameObjects.removeAt(collisionIndex);

			ViewGameplay.player = null;
			ViewGameplay.player = (Player) entity;


			ControllerManager.pause();
			ControllerManager.setListener(ViewGameplay.player);
			ControllerManager.resume();
		}

		/**
		 * applyToPlayer runs after the swap, so every write here lands on the new player.
		 */
		public void applyToPlayer() {

			ViewGameplay.player.drawOrder = drawOrder;

            if (overridePosition == null)
            {
                ViewGameplay.player.position.set(savedPosition);
            }
           else
            {
                ViewGameplay.player.position.set(overridePosition);
            }
			ViewGameplay.player.facingDirection = savedFacingDirection;

			ViewGameplay.player.saveHealthToProfile();

			ViewGameplay.player.setClampHorizontally(savedHorizontalLock);
			ViewGameplay.player.setClampVertically(savedVerticalLock);


			ViewGameplay.player.gameObject= ViewGameplay.player;
			ViewGameplay.player.playerMode = savedEntryState;

			// Drones are re-added only if the new player does not already have them, so none are
			// attached twice.
			for (int i = 0; i < transferInfoOf(PlayerManager.this).drones.count(); i++) {
				Drone drone = (Drone) transferInfoOf(PlayerManager.this).drones.get(i);
				if (! ViewGameplay.player.drones.contains(drone))
					 ViewGameplay.player.addDrone(drone);
			}
		}


	}

	/**
	 * Static accessors used by the manager's methods to read and set TransferInfo fields.
	 */
	public static TransferInfo transferInfoOf(PlayerManager caller) {
		return caller.transferInfo;
	}

	public static int getState(TransferInfo caller) {
		return caller.state;
	}
	public static int getEntityIndex(TransferInfo caller) {
		return caller.entityIndex;
	}
	public static int getCollisionIndex(TransferInfo caller) {
		return caller.collisionIndex;
	}
	public static void setState(TransferInfo caller, int value) {
		caller.state = value;
	}


	/**
	 * State codes that the request methods write and applyTransfer reads.
	 */
	private final static int STATE_TRANSFER_TO_VEHICLE = 1;
	private final static int STATE_TRANSFER_TO_PLAYER = 2;
	private final static int STATE_RESTORE_PLAYER = 3;

	/**
	 * Vehicle transfer: the enemy is marked for removal and the vehicle is put in at the player's
	 * old indexes. Example: a player at allEntities index 4 is replaced by a vehicle inserted at
	 * index 4.
	 */
	public void removeCurrentEntity() {
		//Remove the enemy that becomes the vehicle
		transferInfo.entity.setRemove(true);

		ViewGameplay.player.saveHealthToProfile();

		transferInfo.saveFromPlayer();
		transferInfo.convertEnemyToVehicle();
		transferInfo.applyToPlayer();
		ViewGameplay.player.animation.update();
		ViewGameplay.player.collision.updateBounds();
		PolygonMap.getInstance().allEntities.insert(getEntityIndex(transferInfo), ViewGameplay.player);
		PolygonMap.getInstance().gameObjects.insert(getCollisionIndex(transferInfo), ViewGameplay.player);

	}

    /**
     * Returns control to the Player saved in transferInfo.entity and ends by calling onReady.
     */
    public void reinitPlayer() {

    	//Save the health before switching.
    	ViewGameplay.player.saveHealthToProfile();

		transferInfo.saveFromPlayer();
		transferInfo.restoreFromEntity();
		transferInfo.applyToPlayer();
		ViewGameplay.player.animation.update();
		ViewGameplay.player.collision.updateBounds();
		ViewGameplay.player.onReady();
	}

	/**
	 * Builds a new Player and refreshes its state. The new player is added through
	 * addtoEntityAndCollisionList instead of index inserts, then gets restoreFromTransfer with the
	 * now-filled transferInfo.
	 */
	public final void restorePlayer() {

		transferInfo.saveFromPlayer();
		transferInfo.createPlayerFromMapInfo();
		transferInfo.applyToPlayer();

		ViewGameplay.player.animation.update();
		ViewGameplay.player.collision.updateBounds();
		ViewGameplay.player.stateManager.refreshState();
		EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), ViewGameplay.player, null);
		ViewGameplay.player.restoreFromTransfer(transferInfo);

	}

	/**
	 * Set the transfer info to null, unless the transfer is locked.
	 */
	public void clearTransfer() {
		if(isTransferLocked)return;
		transferInfo = null;
        isTransferLocked = false;
	}

	/**
	 * Requests that the player be restored.
	 */
    public void requestRestore() {
		setState(transferInfo, STATE_RESTORE_PLAYER);
	}

    /**
     * Ignored while the player is locked; requestRestore has no such check.
     */
    public void requestVehicleTransfer() {
        if ((ViewGameplay.player.isLocked())) return;

		setState(transferInfo, STATE_TRANSFER_TO_VEHICLE);
	}

	public void requestPlayerTransfer() {
        if ((ViewGameplay.player.isLocked())) return;

		setState(transferInfo, STATE_TRANSFER_TO_PLAYER);
	}

    public TransferInfo getTransferInfo(){
       return transferInfo;
    }
	/**
	 * Performs the requested transfer, then resets the transfer info.
	 */
	public void applyTransfer() {
		// Any other state, including -1 after reset, matches no case, and nothing happens.
		switch (PlayerManager.getState(transferInfo)) {

			case STATE_RESTORE_PLAYER:
				restorePlayer();
				transferInfo.reset();
				break;

			case STATE_TRANSFER_TO_VEHICLE:
				removeCurrentEntity();
				transferInfo.reset();
				break;

			case STATE_TRANSFER_TO_PLAYER:
				reinitPlayer();
				transferInfo.reset();
				break;
		}
	}
}
