package com.taltavik.riextensions.utilities;

public class RadialCircleBitmapFill {
}
