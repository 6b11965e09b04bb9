/*
 * Shared static helpers: degree-based trigonometry and point rotation, clamping and stepping of
 * values, random numbers from one lazily created Random, time formatting, and string splitting and
 * name-range expansion. Each method stands alone, apart from the random helpers sharing the random
 * field and the range expanders using stripTrailingDigits.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.riextensions.utilities.collections.ArrayList;

import java.util.Random;

public class GameManagerUtility {
	/**
	 * Created on first use by any random helper and shared by all of them afterwards.
	 */
	public static Random random;

	public static float clamp(float number, float min, float max) {
		if (number < min) {
			return min;
		}
		if (number > max) {
			return max;
		}
		return number;
	}

	public static boolean containsIgnoreCase(String[] list, String value) {
		for (int i = 0; i < list.length; i++) {
			// Matches a case-insensitive substring, not whole entries: "Walk" is found in
			// "run_walk".
			if (list[i].toLowerCase().contains(value.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public static float cosDeg(float angle) {
		return (float) (Math.cos(Math.toRadians(angle)));
	}

	public static float distance(float x, float y, float outX, float outY) {
		float a = x - outX;
		float b = y - outY;
		float hyp = (float) Math.sqrt((a * a) + (b * b));
		return hyp;
	}

	public static float rotatePointX(float x, float y, float px, float py, float angle, float scaleX, float scaleY) {
		// Scales the offset of px, py from x, y, then rotates it by angle degrees: with angle 90
		// and an offset of (1, 0), X stays x and rotatePointY gives y - 1.
		return x + ((px - x) * scaleX) * cosDeg(angle) + ((py - y) * scaleY) * sinDeg(angle);
	}

	/**
	 * Same formula as rotatePointX, with sin and cos passed in so they can be computed once for
	 * many points.
	 */
	public static float rotateXPrecomputed(float x, float y, float px, float py, float angleSin, float angleCos,
										   float scaleX, float scaleY) {
		return x + ((px - x) * scaleX) * angleCos + ((py - y) * scaleY) * angleSin;
	}

	public static float rotatePointY(float x, float y, float px, float py, float angle, float scaleX, float scaleY) {
		return y + -((px - x) * scaleX) * sinDeg(angle) + ((py - y) * scaleY) * cosDeg(angle);
	}

	public static float rotateYPrecomputed(float x, float y, float px, float py, float angleSin, float angleCos,
										   float scaleX, float scaleY) {
		return y - ((px - x) * scaleX) * angleSin + ((py - y) * scaleY) * angleCos;
	}

	/**
	 * NaN fails both comparisons and so returns 0.
	 */
	public static int sign(float n) {
		if (n < 0) {
			return -1;
		}
		if (n > 0) {
			return 1;
		} else
			return 0;
	}

	public static float sinDeg(float angle) {
		return (float) (Math.sin(Math.toRadians(angle)));
	}

	public static float sinDegrees(float angle) {
		return (float) (Math.sin(Math.toRadians(angle)));
	}

	/**
	 * Shows only the two largest non-zero units: 3,725,000 ms gives 3725 s, which is 1 h, 2 m and
	 * 5 s, shown as "1h: 2m".
	 */
	public static String formatTime(long miliSeconds) {
		int t = (int) (miliSeconds / 1000);

		int dias, horas, minuto, segundos;
		int hTot, mTot, sTot;

		sTot = t;

		hTot = sTot / 60 / 60;
		mTot = (sTot - hTot * 60 * 60) / 60;
		sTot = (sTot - (hTot * 60 * 60 + mTot * 60));

		dias = hTot / 24;

		horas = hTot - dias * 24;
		minuto = mTot;
		segundos = sTot;

		if (dias == 0) {
			if (horas == 0) {
				if (minuto == 0) {
					if (segundos == 0) {
						return "0s";
					} else {
						return segundos + "s";
					}
				} else {
					return minuto + "m: " + segundos + "s";
				}
			} else {
				return horas + "h: " + minuto + "m";
			}
		} else {
			return dias + "d: " + horas + "h";
		}
	}

	/**
	 * Moves a toward b by the fraction speed of the gap, and snaps to b once that step is no
	 * larger than speed: a 0, b 10, speed 0.5 gives 5.
	 */
	public static float moveTowards(float a, float b, float speed) {
		float diff = (b - a) * speed;

		if (Math.abs(diff) <= speed) {
			return b;
		}

		return a + diff;
	}

	public static float approachZero(float current, float step) {
		return moveTowards(current, 0, step);
	}

	public static boolean randomBoolean() {
		// Each random helper creates the shared Random when it is still null.
		if (random == null) {
			random = new Random();
		}
		return random.nextBoolean();
	}

	public static double randomDouble() {
		if (random == null) {
			random = new Random();
		}
		return random.nextDouble();
	}

	public static int randomInt(int Bound) {
		if (random == null) {
			random = new Random();
		}
		return random.nextInt(Bound);
	}

	public static int randomIntRange(int min, int max) {
		if (random == null) {
			random = new Random();
		}
		// The result lies from min up to but not including max; Random.nextInt throws when max is
		// not greater than min.
		return (random.nextInt(max - min) + min);
	}

	/**
	 * Walks back from the last character over digits and keeps the rest: "run12" gives "run".
	 */
	public static String stripTrailingDigits(String s) {
		int c = s.length() - 1;
		char t = s.charAt(c);
		while (t >= '0' && t <= '9') {
			c--;
			t = s.charAt(c);
		}
		return s.substring(0, c + 1);
	}

	/**
	 * The key is a regular expression, and String.split drops trailing empty strings.
	 */
	public static String[] splitBy(String value, String key) {
		return value.split(key);
	}

	/**
	 * "run2-run4" gives run2, run3 and run4; without a dash the text is split on commas instead.
	 */
	public static String[] expandDashRange(String a) {
		ArrayList<Object> out = new ArrayList<>();
		if (a.contains("-")) {
			String[] split = a.split("-");
			String s1 = split[0];
			String s2 = split[1];
			//strip the trailing digits to get the prefix
			String digPart = stripTrailingDigits(s1);
			//convert whatever remains
			int d1 = Integer.parseInt(s1.substring(digPart.length()));
			// The end part is cut at the same prefix length as the start, so it must repeat the
			// prefix.
			int d2 = Integer.parseInt(s2.substring(digPart.length()));
			for (int i = d1; i <= d2; i++) {
				out.add(digPart + i);
			}
		} else {
			String[] split = a.split(",");
			for (int j = 0; j < split.length; j++) {
				out.add(split[j]);
			}
		}
		String[] anims = new String[out.size()];
		for (int i = 0; i < anims.length; i++) {
			anims[i] = (String) out.get(i);
		}
		return anims;
	}

	/**
	 * Same expansion as expandDashRange with a semicolon as the range mark, so "a1;a3" gives a1,
	 * a2 and a3.
	 */
	public static String[] expandSemicolonRange(String a) {
		ArrayList<Object> out = new ArrayList<>();
		if (a.contains(";")) {
			String[] split = a.split(";");
			String s1 = split[0];
			String s2 = split[1];
			//strip the trailing digits to get the prefix
			String digPart = stripTrailingDigits(s1);
			//convert whatever remains
			int d1 = Integer.parseInt(s1.substring(digPart.length()));
			int d2 = Integer.parseInt(s2.substring(digPart.length()));
			for (int i = d1; i <= d2; i++) {
				out.add(digPart + i);
			}
		} else {
			String[] split = a.split(",");
			for (int j = 0; j < split.length; j++) {
				out.add(split[j]);
			}
		}
		String[] anims = new String[out.size()];
		for (int i = 0; i < anims.length; i++) {
			anims[i] = (String) out.get(i);
		}
		return anims;
	}

	/**
	 * Splits on a literal delimiter and keeps empty tokens: "a,,b," gives "a", "", "b" and ""; a
	 * null source gives one empty token.
	 */
	public static String[] splitString(String stringSource, String delimeter) {
		ArrayList<Object> tokens = new ArrayList<>();
		String currentString;
		if (stringSource == null) {
			stringSource = "";
		}

		int pos;
		while ((pos = stringSource.indexOf(delimeter)) != -1) {
			currentString = stringSource.substring(0, pos);
			tokens.add(currentString);
			stringSource = stringSource.substring(pos + delimeter.length());
		}
		tokens.add(stringSource);
		String[] splitString = new String[tokens.size()];
		for (int i = 0; i < tokens.size(); i++) {
			splitString[i] = (String) tokens.get(i);
		}
		return splitString;
	}

	/**
	 * Returns a longer copy whose added slots are null.
	 */
	public static Object[] resizeArray(Object[] source, int growBy) {
		Object[] output = new Object[source.length + growBy];
		System.arraycopy(source, 0, output, 0, source.length);
		return output;
	}

	/**
	 * Copies the row references only, so the rows are shared and the added rows are null.
	 */
	public static int[][] resizeIntArray2D(int[][] source, int growBy) {
		int[][] output = new int[source.length + growBy][];
		System.arraycopy(source, 0, output, 0, source.length);
		return output;
	}
}
