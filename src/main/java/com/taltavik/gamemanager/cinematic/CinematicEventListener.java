/*
 * Every method receives the cinematic itself, so one listener can follow several; named events
 * carry their string arguments as an array.
 */
package com.taltavik.gamemanager.cinematic;

/**
 * Told about the cinematics it acts in: start, finish, reversal and the named events that its
 * timelines raise.
 */
public interface CinematicEventListener {
    public void onCinematicStartEvent(Cinematic cinematic);

    public void onCinematicFinishEvent(Cinematic cinematic);

    public void cinematicReversed(Cinematic cinematic);

    public void onCinematicEvent(String event, String[] args, Cinematic cinematic);
}
