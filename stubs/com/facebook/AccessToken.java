// Stand-in for the Facebook SDK's AccessToken (no registry serves the Facebook SDK as a jar). No
// login succeeds in the stand-in, so it makes no token itself.
package com.facebook;

public final class AccessToken {
}
