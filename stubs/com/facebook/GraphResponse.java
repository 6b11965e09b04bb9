// Stand-in for the Facebook SDK's GraphResponse (no registry serves the Facebook SDK as a jar).
package com.facebook;

public final class GraphResponse {
    private final String error;

    GraphResponse(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "{GraphResponse: error: " + error + "}";
    }
}
