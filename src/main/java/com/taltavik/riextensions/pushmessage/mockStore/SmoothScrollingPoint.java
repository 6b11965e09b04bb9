package com.taltavik.riextensions.pushmessage.mockStore;

public class SmoothScrollingPoint {
    /**
     * Spring strength pulling back past a bound: velocity equals 1.5 times the overshoot.
     */
    public final float overscrollFactor = 1.5f;
    public final boolean enabled = true;

    public final float deceleration = (2000f); // units/sec^2 deceleration while past the bounds
    public float stopSpeed = (100f);           // deceleration while coasting; below one frame's worth the scroll stops
    public float snapFactor = 1f;            // fraction of velocity kept on release (0..1)
    public final float bounceDistance = 200f;   // pixels beyond bounds for full overscroll effect
    public float smoothing = 0.5f;     // smoothing factor for the velocity while dragging
    public boolean isPressed = false;
    ;       // is the first pressed down, helps us determine if we have really stoped dragging
    //or it's just the drag effect while scrollbar slowly comes to a stop
    public int current;                // current touch coordinate
    public int previous;               // previous touch coordinate
    public float totalMovement; // movement from touch down to up, helps decide whether to drag or not
    public boolean isReversed;        // is it a vertical or horizontal srollbar


    public float position = (0f);       // current position
    public float velocity;             // current velocity (units/sec)

    public float frameDelta;
    public float lastPosition;
    public boolean started;

    public float viewLength;    // length of the view (vertical or horizontal)
    public float smoothedVelocity;
    public float prevSmoothedVelocity;

    public boolean skipClamp;
    public boolean releasePending;
    public float maxBound, minBound;

    public boolean isDragging;  // true while the scroller is being dragged or still coasting

    public void scrollBy(float amount) {
        // Shifts the position with no clamping; the shift shows up as the next frame delta.
        position += amount;
    }

    public float getFrameDelta() {
        return frameDelta;
    }

    public float getPosition() {
        return position;
    }

    // units: seconds
    public float frameTime = (1f / 15f);

    /**
     * Only the first pointer drives scrolling; other touches are ignored.
     */
    public void onPress(int pointer, int screenX, int screenY) {
        if (pointer == 0) {

            isPressed = true;
            isDragging = true;
            releasePending = false;

            prevSmoothedVelocity = 0;   // Initialize on press
            totalMovement = 0;
            if (isReversed) {
                current = screenX;
                previous = screenX;
            }
            else {
                current = screenY;
                previous = screenY;
            }
            updateVelocity();
        }
    }

    public void onRelease(int pointer, int screenX, int screenY) {
        if (pointer == 0 && this.isPressed) {

            if (isReversed)
                current = screenX;
            else
                current = screenY;
            // The release takes effect on the next update(), so the final drag delta is still
            // counted.
            releasePending = true;
        }
    }

    public final void resetTouch() {
        // finger up: apply smoothed velocity, reset
        isPressed = false;

        totalMovement = 0;
        // Sentinel used while no finger is down.
        previous = -999;
        current = -999;

        // if scrolled past bounds, stop completely (no snap, no bounce)
        if (position >= maxBound || position + viewLength < minBound) {
            velocity = 0;
        }
        else {
            //fling: use smoothed velocity and scrolled with it, scaled down by snap factor
            velocity = smoothedVelocity * snapFactor;
        }
    }

    public final void updateVelocity() {
        int delta = current - previous; //hold delta in pixel units
        // velocity = units/sec: we track pixels per touch -> convert to units/sec by dividing by frameTime
        velocity = delta / frameTime;
        previous = current;
        totalMovement += Math.abs(delta);
    }

    public final void clampPosition() {
        if (position >= maxBound) {
            position = maxBound;
        }
        else if (position + viewLength < minBound) {
            position = minBound - viewLength;
        }
    }

    public void startScroll(float max, float min, float length, boolean isReversed, boolean skipClamp) {
        setBounds(max, min, length);
        this.isReversed = isReversed;
        position = maxBound;
        this.skipClamp = skipClamp;
        started = true;
        lastPosition = getPosition();
    }

    public void setBounds(float max, float min, float length) {
        maxBound = max;
        minBound = min;
        viewLength = length;
    }

    public void setSmoothing(float s) {
        smoothing = s;
    }

    public void update() {

        float currentPosition = getPosition();
        frameDelta = currentPosition - lastPosition;
        lastPosition = currentPosition;

        if (isDragging) {
            if (isPressed) {

                updateVelocity();

                if (position > maxBound && velocity > 0) {
                    // Drag past maxBound is damped linearly; at 200 units of overshoot the
                    // velocity reaches zero, and beyond that it reverses sign.
                    velocity *= (1.0 - Math.abs(position - maxBound) / bounceDistance);
                }
                else if (position + viewLength < minBound && velocity < 0) {
                    velocity *= (1.0 - Math.abs(minBound - (position + viewLength)) / bounceDistance);
                }
                else {
                    // Smooth velocity
                    smoothedVelocity = (smoothing * velocity) + ((1 - smoothing) * prevSmoothedVelocity);
                    // Only in-bounds frames feed the smoothed velocity, so overscroll drag does
                    // not affect the fling.
                    prevSmoothedVelocity = smoothedVelocity;
                }
            }
            else {
                // ---- Frictional deceleration ----
                if (position > maxBound) {
                    // not moving outward: pull back with a spring-like velocity
                    if (velocity <= 0) {
                        velocity = -overscrollFactor * Math.abs(position - maxBound);
                    }
                    else {
                        // still moving outward: decelerate
                        velocity -= deceleration * frameTime;
                    }
                }
                else if (position + viewLength < minBound) {
                    if (velocity >= 0) {
                        velocity = overscrollFactor * Math.abs(minBound - (position + viewLength));
                    }
                    else {
                        velocity += deceleration * frameTime;
                    }
                }
                else {
                /* normal coasting:*/
                    float decel = stopSpeed * frameTime;
                    // Stops once one frame of deceleration (100 × 1/15 ≈ 6.7) exceeds the speed,
                    // so velocity never flips sign.
                    if (decel > Math.abs(velocity)) {
                        isDragging = false;
                        velocity = 0;
                    }
                    else {
                        velocity -= decel * (velocity > 0 ? 1 : -1);
                    }
                }
            }

            position += velocity * frameTime;

            // RowInfo sets skipClamp, so its rows rely on the bounce logic here instead of a hard
            // clamp.
            if (!skipClamp) clampPosition();

            if (releasePending) {
                resetTouch();

                releasePending = false;
            }
        }
    }
}
