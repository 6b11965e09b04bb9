// Stand-in for AppLovin's AppLovinSdkConfiguration (no registry serves the AppLovin SDK as a jar):
// what the SDK reports after initialising. The stand-in learns nothing from a server, so it has
// nothing to report beyond that initialising ended.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
