// Stand-in for the Facebook SDK's Profile (no registry serves the Facebook SDK as a jar). Nobody
// signs in through the stand-in, so it makes no profile itself.
package com.facebook;

public final class Profile {
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return "Profile{id=" + id + ", name=" + name + "}";
    }
}
