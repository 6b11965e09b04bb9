package com.taltavik.riextensions.pushmessage.mockStore;

public class MockStoreSpot {
}
