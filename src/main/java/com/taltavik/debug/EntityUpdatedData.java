/*
 * Keeps the state an entity had when editing began so debug-editor changes can be undone, measured
 * and saved. The constructor records the entity's position, rotation, scale and tint as a
 * baseline. restoreInitialState puts that baseline back, while saveState and restoreState hold a
 * second, movable checkpoint that covers transform only. The getters read stored scene values from
 * the entity's "scene_0_values" attribute, falling back to the baseline. serialize and toString
 * apply the edit made since construction on top of those stored values.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.DictionaryKeyValue;

public class EntityUpdatedData {
	/**
	 * The edited entity; the constructor fills in its null name, entityMapInfo and attributes
	 * before storing it here.
	 */
	public Entity entity;

	public float initialX, initialY, initialZ, initialRotation, initialScaleX, initialScaleY;
	public float initialTintR, initialTintG, initialTintB, initialTintA;

	/**
	 * Checkpoint written by saveState and read by restoreState; tint is not part of it.
	 */
	public float snapshotX, snapshotY, snapshotZ, snapshotRotation, snapshotScaleX, snapshotScaleY;
	/**
	 * Appended verbatim after the tint field in serialize output.
	 */
	public String suffix = "";
	/**
	 * Any non-null value makes isUnchanged report a change even when the transform and tint match
	 * the baseline.
	 */
	public String extraInfo = null;

	public EntityUpdatedData(Entity entity) {
		// Missing map info and attributes are created here so every getter can call attributes.get
		// without its own null checks.
		if (entity.name == null) {
			entity.name = "null";
		}

		if (entity.entityMapInfo == null) {
			entity.entityMapInfo = new EntityMapInfo();
		}

		if (entity.entityMapInfo.attributes == null) {
			entity.entityMapInfo.attributes = new DictionaryKeyValue<>();
		}

		initialX = entity.position.x;
		initialY = entity.position.y;
		initialZ = entity.position.z;
		initialRotation = entity.rotation;
		initialScaleX = entity.getScaleX();
		initialScaleY = entity.getScaleY();
		initialTintR = entity.tintColor.r;
		initialTintG = entity.tintColor.g;
		initialTintB = entity.tintColor.b;
		initialTintA = entity.tintColor.a;

		this.entity = entity;
	}

	public void restoreInitialState() {
		entity.position.x = initialX;
		entity.position.y = initialY;
		// Draw order is kept equal to z, and applyParallax runs only after position and draw order
		// hold the restored values.
		entity.drawOrder = entity.position.z = initialZ;
		DebugEntityEditor.applyParallax(entity);

		entity.rotation = initialRotation;
		entity.setScale(initialScaleX, initialScaleY);

		entity.tintColor.r = initialTintR;
		entity.tintColor.g = initialTintG;
		entity.tintColor.b = initialTintB;
		entity.tintColor.a = initialTintA;
	}

	public float getX() {
		// The attribute is a pipe-separated list read by index: 0 x, 1 y, 2 z, 3 rotation, 4
		// scaleX, 5 scaleY. The baseline is used only when the attribute is absent.
		if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
			String[] values = Utility.splitKeepEmpty(entity.entityMapInfo.attributes.get("scene_0_values"), "|");
			return Float.parseFloat(values[0]);
		}

		return initialX;
	}

	public float getY() {
		if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
			String[] values = Utility.splitKeepEmpty(entity.entityMapInfo.attributes.get("scene_0_values"), "|");
			return Float.parseFloat(values[1]);
		}

		return initialY;
	}

	public float getZ() {
		if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
			String[] values = Utility.splitKeepEmpty(entity.entityMapInfo.attributes.get("scene_0_values"), "|");
			return Float.parseFloat(values[2]);
		}

		return initialZ;
	}


	public float getRotation() {
		if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
			String[] values = Utility.splitKeepEmpty(entity.entityMapInfo.attributes.get("scene_0_values"), "|");
			return Float.parseFloat(values[3]);
		}

		return initialRotation;
	}


	public float getScaleX() {
		if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
			String[] values = Utility.splitKeepEmpty(entity.entityMapInfo.attributes.get("scene_0_values"), "|");
			return Float.parseFloat(values[4]);
		}

		return initialScaleX;
	}


	public float getScaleY() {
		if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
			String[] values = Utility.splitKeepEmpty(entity.entityMapInfo.attributes.get("scene_0_values"), "|");
			return Float.parseFloat(values[5]);
		}

		return initialScaleY;
	}

	/**
	 * Offsets are added to the stored value: stored x 100, baseline 40, current 55 gives 115.
	 * Scale uses a ratio instead: stored 2, baseline 1, current 1.5 gives 3. The output order is
	 * x, y, rotation, scaleX, scaleY, z, then tint as r|g|b|a.
	 */
	public String serialize() {
		// we add changes over the original values
		float fx = getX() + entity.position.x - initialX;
		float fy = getY() + entity.position.y - initialY;
		float frot = getRotation() + entity.rotation - initialRotation;

		// scale is multiplied by the ratio between the current and the initial value
		float fsx = getScaleX() * (entity.getScaleX() / initialScaleX);
		float fsy = getScaleY() * (entity.getScaleY() / initialScaleY);

		float fsz = getZ() + entity.position.z - initialZ;

		String tintColor = entity.tintColor.r + "|" + entity.tintColor.g + "|" + entity.tintColor.b + "|" + entity.tintColor.a;

		return "positionX=" + fx + ",positionY=" + fy + ",rotation=" + frot + ",scaleX=" + fsx + ",scaleY=" + fsy + ",positionZ=" + fsz + ",tintColor=" + tintColor + suffix;
	}

	/**
	 * Transform differences are rounded to two decimals, so a drift of 0.004 rounds to 0 and still
	 * counts as unchanged. Tint must match exactly. A null position counts as unchanged without
	 * any further checks.
	 */
	public boolean isUnchanged() {
		return entity.position == null || (roundToTwoDecimals(entity.position.x - initialX) == 0 && roundToTwoDecimals(entity.position.y - initialY) == 0 && roundToTwoDecimals(entity.position.z - initialZ) == 0 && roundToTwoDecimals(entity.rotation - initialRotation) == 0 && roundToTwoDecimals(entity.getScaleX() - initialScaleX) == 0 && roundToTwoDecimals(entity.getScaleY() - initialScaleY) == 0 && entity.tintColor.r == initialTintR && entity.tintColor.g == initialTintG && entity.tintColor.b == initialTintB && entity.tintColor.a == initialTintA && extraInfo == null);
	}

	//Save the current State of the entity
	public void saveState() {
		snapshotX = entity.position.x;
		snapshotY = entity.position.y;
		snapshotZ = entity.position.z;

		snapshotRotation = entity.rotation;

		snapshotScaleX = entity.getScaleX();
		snapshotScaleY = entity.getScaleY();
	}

	/**
	 * Tint is left as it is because saveState never records it.
	 */
	public void restoreState() {
		entity.position.x = snapshotX;
		entity.position.y = snapshotY;
		entity.drawOrder = entity.position.z = snapshotZ;
		DebugEntityEditor.applyParallax(entity);

		entity.rotation = snapshotRotation;

		entity.setScale(snapshotScaleX, snapshotScaleY);
	}

	/**
	 * Math.round on a float yields an int, so 1.236 becomes 123.6, then 124, then 1.24.
	 */
	public float roundToTwoDecimals(float d) {
		return Math.round(d * 100) / 100f;
	}

	@Override
	public String toString() {
		// Uses the same formulas as serialize but rounds each value and leaves out tint and
		// suffix.
		return	"x = " + roundToTwoDecimals(getX() + entity.position.x - initialX) + " "
				+ "y = " + roundToTwoDecimals(getY() + entity.position.y - initialY) + " "
				+ "z = " + roundToTwoDecimals(getZ() + entity.position.z - initialZ) + " "
				+ "rot = " + roundToTwoDecimals(getRotation() + entity.rotation - initialRotation) + " "
				+ "sx = " + roundToTwoDecimals(getScaleX() * (entity.getScaleX() / initialScaleX)) + " "
				+ "sy = " + roundToTwoDecimals(getScaleY() * (entity.getScaleY() / initialScaleY));
	}
}
