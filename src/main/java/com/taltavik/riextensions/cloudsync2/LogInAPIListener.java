package com.taltavik.riextensions.cloudsync2;

public interface LogInAPIListener {
}
