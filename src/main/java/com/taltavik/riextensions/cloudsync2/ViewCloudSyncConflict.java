package com.taltavik.riextensions.cloudsync2;

public class ViewCloudSyncConflict {
}
