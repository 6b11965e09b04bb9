package com.taltavik.multispine.ri_spine;

public class SkeletonDataRI {
}
