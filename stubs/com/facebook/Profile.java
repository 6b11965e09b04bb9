// Stand-in for the Facebook SDK's Profile (no registry serves the Facebook SDK as a jar). Nobody
// signs in through the stand-in, so it makes no profile itself.
package com.facebook;

public final class Profile {
}
