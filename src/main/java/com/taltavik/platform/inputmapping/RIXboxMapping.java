/*
 * Holds gamepad button and axis codes in static fields, set once when the class is first used from
 * one of four tables chosen by the platform flags of libGDX's SharedLibraryLoader. Other classes
 * compare incoming codes against these fields; Mapper reads buttonA and buttonLeftStick.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.utils.SharedLibraryLoader;

public class RIXboxMapping {
	/**
	 * Writable statics with no initializer; they get their values only from the static block
	 * below.
	 */
	public static int buttonA;
	public static int buttonB;
	public static int buttonX;
	public static int buttonY;

	public static int buttonLeftBumper;
	public static int buttonBack;
	public static int buttonStart;

	public static int axisLeftX;
	public static int axisLeftY;

	public static int buttonLeftStick;
	public static int buttonRightStick;

	public static int dpadUp;
	public static int dpadDown;
	public static int dpadLeft;
	public static int dpadRight;

	public static int axisRightX;
	public static int axisRightY;

	public static int buttonGuide;

	public static int triggerLeft;
	public static int triggerRight;
	public static int buttonSpecial;

	static {
		// The branches are tested in order isAndroid, then isARM, then is64Bit. The first flag that is true decides
		// the whole table.
		if (SharedLibraryLoader.isAndroid) {
			// The Android table gives no codes for the dpad, stick axes, triggers or left bumper;
			// those fields are -1.
			buttonA = 0;
			buttonB = 1;
			buttonX = 2;
			buttonY = 3;
			buttonLeftBumper = -1;
			buttonBack = 4;
			buttonStart = 5;
			buttonLeftStick = 6;
			buttonRightStick = 7;

			dpadUp = -1;
			dpadDown = -1;
			dpadLeft = -1;
			dpadRight = -1;

			axisLeftX = -1;
			axisLeftY = -1;
			axisRightX = -1;
			axisRightY = -1;

			buttonGuide = 8;
			triggerLeft = -1;
			triggerRight = -1;
			buttonSpecial = 9;
		} else {
			if (SharedLibraryLoader.isARM) {
				buttonA = 0;
				buttonB = 1;
				buttonX = 2;
				buttonY = 3;
				buttonLeftBumper = 8;
				buttonBack = 4;
				buttonStart = 5;
				buttonLeftStick = 6;
				buttonRightStick = 7;

				dpadUp = -1;
				dpadDown = -1;
				dpadLeft = -1;
				dpadRight = -1;

				axisLeftX = 2;
				axisLeftY = 5;
				axisRightX = 1;
				axisRightY = 0;

				buttonGuide = 9;
				triggerLeft = 4;
				triggerRight = 3;
				buttonSpecial = 10;
			} else {
				if (SharedLibraryLoader.is64Bit) {
					// Of the four tables, only this one gives dpad codes; it has no guide or
					// special button.
					buttonA = 11;
					buttonB = 12;
					buttonX = 13;
					buttonY = 14;
					buttonLeftBumper = 10;
					buttonBack = 8;
					buttonStart = 9;
					buttonLeftStick = 5;
					buttonRightStick = 4;

					dpadUp = 0;
					dpadDown = 1;
					dpadLeft = 2;
					dpadRight = 3;

					axisLeftX = 0;
					axisLeftY = 1;
					axisRightX = 3;
					axisRightY = 2;

					buttonGuide = -1;
					triggerLeft = 5;
					triggerRight = 4;
					buttonSpecial = -1;
				} else {
					// Used when none of the three flags is set: every field is -1, so comparisons
					// against these fields in Mapper match only an incoming -1.
					buttonA = -1;
					buttonB = -1;
					buttonX = -1;
					buttonY = -1;
					buttonLeftBumper = -1;
					buttonBack = -1;
					buttonStart = -1;

					axisLeftX = -1;
					axisLeftY = -1;

					buttonLeftStick = -1;
					buttonRightStick = -1;

					dpadUp = -1;
					dpadDown = -1;
					dpadLeft = -1;
					dpadRight = -1;

					axisRightX = -1;
					axisRightY = -1;

					buttonGuide = -1;

					triggerLeft = -1;
					triggerRight = -1;
					buttonSpecial = -1;
				}
			}
		}
	}
}
