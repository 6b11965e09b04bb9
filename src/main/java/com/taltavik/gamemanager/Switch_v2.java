/*
 * Implements a map switch that turns on and off and pushes each change to named entities through
 * entitySwitchEvent. initialize, run from onCreate and on reset, parses the actorAttributes rules,
 * the activation and deactivation types and builds the collision. resolveActors must follow once
 * every object exists: it looks actors up by name, links belongsTo baskets and switches, then
 * deactivates. Each update handles collision exit and stay, timers, gravity and the check-entity
 * overlap. Collisions, player actions, buttons, timers, cinematics, external events and linked
 * switches' AND/OR/NOT logic then call activate or deactivate, which notify listening switches.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.RewardBasket;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A map object with ID 9992 that also listens to other switches, so switches linked through
 * belongsTo can drive its AND/OR/NOT logic.
 */
public class Switch_v2 extends GameObject implements SwitchActivationListener {

    /**
     * Created on the first addListener call and null until then. activate and deactivate notify
     * every entry after isActive has changed.
     */
    public ArrayList listeners;

    /**
     * Set only while _deallocateClass runs, so a nested call during the teardown returns at once.
     */
    public boolean isDeallocated = false;
    public boolean isDisabled = false; // When set, activation and deactivation are ignored
    /**
     * Codes kept in activationType. parseActivationTypes maps the activationType attribute to them
     * and falls back to proximity.
     */
    public static final int ACTIVATION_TYPE_PROXIMITY = 1;
    public static final int ACTIVATION_TYPE_PROJECTILE = 5;
    public static final int ACTIVATION_TYPE_TIMER = 10;
    public static final int ACTIVATION_TYPE_OTHER_SWITCH = 6;
    public static final int ANIMATION_TYPE_RECT = 2;
    public static final int ACTIVATION_TYPE_PLAYER_ACTION = 2;
    public static final int ACTIVATION_TYPE_BELONG_TO_BASKET = 3;
    public static final int ACTIVATION_TYPE_AUTOMATIC = 7;
    public static final int ACTIVATION_TYPE_BUTTON = 8;
    public static final int ACTIVATION_TYPE_PROXIMITY_STAY = 9;

    /**
     * Codes kept in deactivationType. The fallback for a missing or unknown attribute is
     * D_ACTIVATION_TYPE_EXIT.
     */
    public static final int D_ACTIVATION_TYPE_PROXIMITY = 1;
    public static final int D_ACTIVATION_TYPE_NEVER = 5;
    public static final int D_ACTIVATION_TYPE_TIMER = 3;
    public static final int D_ACTIVATION_TYPE_OTHER_SWITCH = 6;
    public static final int D_ACTIVATION_TYPE_PLAYER_ACTION = 2;
    public static final int D_ACTIVATION_TYPE_EXIT = 4;
    public static final int D_ACTIVATION_TYPE_AUTOMATIC = 7;
    public static final int D_ACTIVATION_TYPE_BUTTON = 8;

    /**
     * Codes for logicCondition, read from activationLogicCondition. They take effect only when
     * activationType is ACTIVATION_TYPE_OTHER_SWITCH.
     */
    public static final int LOGIC_CONDIION_AND = 1;
    public static final int LOGIC_CONDIION_OR = 2;
    public static final int LOGIC_CONDIION_NOT = 3;

    public int logicCondition; // and/or/not
    /**
     * Drawn on every activate. deactivate reuses it for random switches, so the rule that was
     * fired is the one undone.
     */
    public int activeRuleIndex;
    /**
     * One entry per '|' segment of actorAttributes. Each entry's actor is filled in by
     * resolveActors.
     */
    public SwitchRule_v2[] rules;
    public boolean isRandom; //  Determines if the activation rule is random
    /**
     * animationType is 1 for lights, ANIMATION_TYPE_RECT (2) for rect switches without an
     * animation, and 3 for lever.
     */
    public int activationType, deactivationType, animationType;					// Determines the type of activation required
    public Timer activationTimer; //  Delay before switch turn on if activcationType = timer
    public Timer deactivateTimer; //  Delay before the switch is switched off
    public boolean isActive; // Determines if this switch has been turned on
    public Entity checkCollisionEntity; // Entity used to check for collisions
    public String checkCollisionWith; // The name of the entity used to check collisions
    public boolean isCollidingWithCheck; // If checkCollisionEntity is not null, this flag determines if is being overlapped
    /**
     * Set by registerCollision and cleared by updateCollisionPending once the overlap ends, so
     * enter handling runs once per contact.
     */
    public boolean collisionPending; // Used for collisionEvents (handles the case where a single entity is trying to activate/deactivate this sensor)
    public float initX, initY; // Used to reset between levels
    public float initZ; // Used to reset between levels
    public DictionaryKeyValue attributes; // Used to reset between levels
    public float[] collisionPoints; // Used to reset between levels
    public boolean skipSound; // Used to skip sound when created
    public boolean activatedByEnemies;
    public boolean ignoreCollisions;
    public boolean applyGravity;

    /**
     * Switches whose states feed logicCondition. parseActivationTypes resets the array to empty,
     * and addOtherSwitch grows it by one per link.
     */
    public Switch_v2 otherSwitches[];

    /**
     * Only stores the spawn position, z rotation, attributes and bounds. Parsing and collision
     * creation wait for initialize, which runs from onCreate.
     */
    public Switch_v2(EntityMapInfo entityMapInfo) {
        super(9992, entityMapInfo);
        setInitialState(entityMapInfo.position[0], entityMapInfo.position[1], entityMapInfo.rotation[2], entityMapInfo.attributes, entityMapInfo.bounds);
    }

    /**
     * Adds 0.5 to velocity.y per update and caps it at 8, so the speed stops growing after 16
     * airborne updates. Grounded switches don't move.
     */
    private void applyGravity() {
        if (isOnGround) return;
        velocity.y += 0.5f;
        if (velocity.y > 8f) {
            velocity.y = 8f;
        }
        // Move by velocity
        position.y += velocity.y;
    }

    /**
     * Returns a new array holding the originals followed by extra null slots. original itself is
     * not changed and must not be null.
     */
    public static Switch_v2[] resizeSwitchArray(Switch_v2[] original, int extra) {
        Switch_v2[] result = new Switch_v2[original.length + extra];
        System.arraycopy(original, 0, result, 0, original.length);
        return result;
    }

    /**
     * Stops the timer before deactivating, so a completed timer deactivates once instead of on
     * every later frame.
     */
    public final void updateDeactivateTimer() {
        if ((deactivateTimer != null) && (deactivateTimer.isRunning())) {
            if (deactivateTimer.update()) {
                deactivateTimer.stop();
                this.deactivate();
            }
        }
    }

    /**
     * Plays the on animation and starts the deactivation timer. It then fires the rules, marks the
     * switch active and notifies listeners. A disabled switch returns after the log line with no
     * change.
     */
    public void activate() {
        Debug.logInfo("activate switch: " + name);
        if (isDisabled) return;
        if (animation != null) playOnAnimation();
        if (deactivateTimer != null) deactivateTimer.play();

        // A non-random switch fires every rule in array order. A random one fires only the rule at
        // this index, picked uniformly among all rules.
        activeRuleIndex = PlatformService.randomIntBelow(rules.length);
        if (!isRandom) {
            for (int i = 0; i < rules.length; i++)
                fireActivationRule(rules[i]);
        } else
            fireActivationRule(rules[activeRuleIndex]);

        // Set after the rules fire, so actors handling the event still see the old state.
        // Listeners are notified after it, so their AND/OR/NOT checks read the new one.
        isActive = true;

        if (this.listeners != null) {
            notifyActivated();
        }
    }

    /**
     * Activates the switch every frame while overlapping, for collisionStay switches
     */
    public final void tryActivateOnStay() {
        if ((activationType == ACTIVATION_TYPE_PROXIMITY_STAY) && isCollidingWithCheck) {
            // Runs on every frame of the overlap, so the rules fire again each frame while the
            // contact lasts.
            if (!ignoreCollisions) activate();
        }
    }


    /**
     * linkBelongsTo calls this on a linked switch with the owning switch as listener, so the owner
     * re-evaluates its logic on every change.
     */
    public final void addListener(Switch_v2 listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(listener);
    }

    /**
     * Others switches act as a condition for activating current switch - using the logic condition
     */
    public void addOtherSwitch(Switch_v2 other) {
        // Copies into a new array one slot longer, so the length always equals the number of
        // links.
        otherSwitches = resizeSwitchArray(otherSwitches, 1);
        otherSwitches[otherSwitches.length - 1] = other;
    }

    /**
     * Activates when every linked switch is on and deactivates as soon as one is off. With no
     * links the loop never runs, all stays true and the switch activates. Example: A on and B off
     * make all false, so an active switch turns off.
     */
    public final void updateAndLogic() {

        boolean all = true;
        for (int i = 0; i < otherSwitches.length; i++) {
            if (!otherSwitches[i].isActive) {
                all = false;
                break;
            }
        }

        if (all && !isActive) {
            activate();
        } else if (!all && isActive) {
            deactivate();
        }
    }


    /**
     * Inverts only the first linked switch and ignores the rest. It requires at least one link.
     */
    public final void updateNotLogic() {
        if (otherSwitches[0].isActive) {
            if (isActive) {
                deactivate();
            }
        } else {
            if (!isActive) {
                activate();
            }
        }

    }

    /**
     * Keeps the switch on while at least one linked switch is on. With no links, one stays false
     * and an active switch turns off.
     */
    public final void updateOrLogic() {
        boolean one = false;
        for (int i = 0; i < otherSwitches.length; i++) {
            if (otherSwitches[i].isActive) {
                one = true;
                break;
            }
        }

        if (one && !isActive) {
            activate();
        } else if (!one && isActive) {
            deactivate();
        }
    }

    /**
     * Used only when checkCollisionWith named an entity: then only that entity's overlap with this
     * switch's collision counts as contact.
     */
    public final void updateCollisionCheck() {
        checkCollisionEntity.clearCollisions();
        if (checkCollisionEntity.isCollisionWith(collision)) {
            registerCollision();
        } else {
            isCollidingWithCheck = false;
        }
    }

    /**
     * Detects collision exit: a pending contact with no overlap reported means the contact ended.
     * The flag is cleared even when ignoreCollisions suppresses the deactivation, so the next
     * contact counts as a new enter.
     */
    public final void updateCollisionPending() {
        if (collisionPending && !isCollidingWithCheck) {
            if (!ignoreCollisions) deactivateOnCollisionExit();
            collisionPending = false;
        }
    }

    /**
     * Runs only for otherSwitch activation. A logicCondition other than the three codes does
     * nothing.
     */
    public final void applyLogicCondition() {
        if (activationType == ACTIVATION_TYPE_OTHER_SWITCH) {
            if (logicCondition == LOGIC_CONDIION_AND) updateAndLogic();
            else if (logicCondition == LOGIC_CONDIION_OR) updateOrLogic();
            else if (logicCondition == LOGIC_CONDIION_NOT) updateNotLogic();
        }

    }

    /**
     * Called by a linked switch after its state changed. The whole condition is re-evaluated
     * rather than only the sender.
     */
    @Override
    public void onSwitchActivated(Switch_v2 activatingSwitch) {
        applyLogicCondition();
    }

    @Override
    public void onSwitchDeactivated(Switch_v2 deactivatingSwitch) {
        applyLogicCondition();
    }


    /**
     * Splits on commas without trimming, so names must match decorationsByName keys exactly. A
     * RewardBasket (ID 113) takes this as its collect switch and sets basket activation. A switch
     * (ID 9992) becomes a logic input and gets this switch as a listener. Unknown names and other
     * IDs are ignored.
     */
    public final void linkBelongsTo(String belongsToString) {
        String[] names = belongsToString.split(",");

        for (int i = 0; i < names.length; i++) {
            Entity e = (Entity) PolygonMap.decorationsByName.get(names[i]);
            if ((e != null) && (e.ID == 113)) {
                setBasketPosition((RewardBasket) e);
                activationType = ACTIVATION_TYPE_BELONG_TO_BASKET;
            } else if ((e != null) && (e.ID == 9992)) {
                Switch_v2 s = (Switch_v2) e;
                addOtherSwitch(s);
                s.addListener(this);
            }
        }
    }


    /**
     * Takes the basket effect offset from rules whose attribute is positionX or positionY, using
     * the fourth rule field, with Y negated. Example: rule 'basket,positionY,0,40' gives
     * effectPosition.y = -40.
     */
    public final void setBasketPosition(RewardBasket basket) {
        basket.collectSwitch = this;

        for (int i = 0; i < rules.length; i++) {
            if (rules[i].getAttr().equalsIgnoreCase("positionX")) {
                basket.effectPosition.x = rules[i].getOnTime();
            }
            if (rules[i].getAttr().equalsIgnoreCase("positionY")) {
                basket.effectPosition.y = -rules[i].getOnTime();
            }
        }
    }


    /**
     * This method fires all the deactivation rules
     */
    public void deactivate() {
        Debug.logInfo("switch deactivate: " + name);
        if (isDisabled) return;
        if (animation != null)
            playOffAnimation();
        // Random switches undo only the rule picked by the latest activate. Before any activate,
        // as in the deactivate at the end of resolveActors, the index is still 0.
        if (!isRandom) {
            for (int i = 0; i < rules.length; i++)
                fireDeactivationRule(rules[i]);
        } else
            fireDeactivationRule(rules[activeRuleIndex]);
        isActive = false;

        if (this.listeners != null) {
            notifyDeactivated();
        }

    }

    /**
     * A platform object (for non-rect switches) carries the switch. If the switch's bottom lies
     * below the platform's minimum y and the platform is not grounded, the switch stops, becomes
     * grounded and is attached as the platform's child. It is placed so its bottom sits 3 units
     * past that edge. Enemy contact counts as a triggering collision. The method returns false.
     */
    @Override
    public boolean onCollision(GameObject object) {
        if (Constants.isPlatformObject(object.ID) && animationType != ANIMATION_TYPE_RECT) {
            if ((position.y + collision.getHeight() / 2) > object.collision.getMinY() && !object.isOnGround) {
                velocity.y = 0f;
                isOnGround = true;
                object.addChild(this);
                position.y = -collision.getHeight() / 2 + object.collision.getMinY() + 3;
            }
        } else if (object.isEnemy) {
            registerCollision();
        }
        return false;
    }

    /**
     * Renders links to the entities affected by this switch
     */
    public void paintLinks(PolygonSpriteBatch polySprite, Point cameraOffset) {
        if (rules == null) return;

        for (int i = 0; i < rules.length; i++) {
            Entity entity = rules[i].getEntity();
            if (entity instanceof GlobalObject) {
                return;
            }

            if (entity != null) {
                float midX = (entity.position.x + position.x) / 2f;
                float midY = (entity.position.y + position.y) / 2f;

                Bitmap.drawLine(polySprite, position.x - cameraOffset.x, position.y - cameraOffset.y,
                        midX - cameraOffset.x, midY - cameraOffset.y, 3, 0, 255, 255, 255);

                Bitmap.drawLine(polySprite, midX - cameraOffset.x, midY - cameraOffset.y,
                        entity.position.x - cameraOffset.x, entity.position.y - cameraOffset.y, 3, 0, 153, 255, 255);

            }
        }
    }


    /**
     * Fire the deactivation rule of the switch
     *
     */
    public final void fireDeactivationRule(SwitchRule_v2 activationRule) {
        if (activationRule.getOffTime() == -999f)
            return;
        Entity actor = activationRule.getEntity();
        if (actor == null)
            return;
        if (actor.ID == 100)
            actor = ViewGameplay.player;
        if (activationRule.getOnAttr() == null) {
            actor.entitySwitchEvent(this, activationRule.getAttr(), activationRule.getOffTime());
        } else if (!activationRule.getOnAttr().equalsIgnoreCase("---"))
            actor.entitySwitchEvent(this, activationRule.getAttr(), activationRule.getOnAttr());
    }


    @Override
    public void takeDamage(Entity actor, float damage) {

    }

    @Override
    public boolean allowTakeDamageFromKnife() {
        return false;
    }


    public SwitchRule_v2[] getRules() {
        return this.rules;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }


    /**
     * Initialize the switch properties
     *
     */
    public final void initialize() {
        if (name.equals("Switch.025")) {
            Debug.logInfo("asdasdas");
        }

        ID = 9992;

        if (parent.ID == -1) {
            position = new Point(initX, initY);
        }

        velocity = new Point();
        collisionPending = false;
        isCollidingWithCheck = false;
        isOnGround = false;
        // Parses activation rules
        parseRules(attributes);
        // Parses activation type
        parseActivationTypes(attributes, initZ);
        // Creates the collision
        createCollision(attributes, collisionPoints);

        gameObject = this;
    }

    @Override
    public void update() {
        saveOldParameters();
        // Handles collision exit and collision stay
        updateCollisionPending();
        tryActivateOnStay();
        // The activation timer only advances while the switch overlaps PolygonMap.paintRect.
        if (activationType == ACTIVATION_TYPE_TIMER && isInsideTrigger()) {
            updateActivationTimer();
        }
        if (applyGravity) {
            applyGravity();
            snapToGround();
        }
        if (checkCollisionEntity != null) {
            updateCollisionCheck();
        } else {
            isCollidingWithCheck = false;
        }
        // Only timer-type deactivation advances this timer. shouldUpdateObject keeps the switch
        // updating while it runs.
        if (deactivationType == D_ACTIVATION_TYPE_TIMER) {
            updateDeactivateTimer();
        }

        if (animation != null) {
            animation.setIndex(3);
        }
        updateCollision();


        updateChildren();
    }

    public void updateCollision() {
        collision.updateBounds();
    }

    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            left = collision.getMinX();
            right = collision.getMaxX();
            top = collision.getMinY();
            bottom = collision.getMaxY();
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Keeps updating while the deactivation timer runs
        if (deactivateTimer != null && deactivateTimer.isRunning()) {
            return true;
        }
        return super.shouldUpdateObject(rect);
    }

    /**
     * Places the switch on the ground polygon below it
     */
    public final void snapToGround() {
        isOnGround = false;
        PolygonMap map = PolygonMap.getInstance();
        CollisionPoly poly = map.findPolygonAt(position.x, position.y + collision.getHeight() / 2 + 1, belowCollisionPoly);
        if (poly != null) {
            belowCollisionPoly = poly;
        }
        if (poly != null && !poly.skippable) {
            float[] groundYs = poly.getYRange(position.x);
            float groundY = groundYs[Utility.indexOfClosest(groundYs, position.y)];
            position.y = groundY - collision.getHeight() / 2;
            isOnGround = true;
        }
    }

    /**
     * Gates the activation timer, so timer switches count only while within PolygonMap.paintRect.
     */
    public final boolean isInsideTrigger() {

        return Utility.overlapsRect(this, PolygonMap.paintRect);
    }

    /**
     * Updates the activation timer and fire activation
     */
    public final void updateActivationTimer() {
        if (activationTimer != null) {
            if (!activationTimer.isRunning()) {
                if (!isActive) activationTimer.play();
            }

            if (activationTimer.update()) {
                activationTimer.stop();
                activate();
            }
        }
    }

    /**
     * Fire the activation rule of the switch
     *
     */
    public final void fireActivationRule(SwitchRule_v2 activationRule) {
        if (activationRule.getOnTime() == -999f) {
            return;
        }

        Entity actor = activationRule.getEntity();
        if (actor == null) {
            return;
        }
        // Rules aimed at the player (ID 100) go to the player of the moment, which a ride or a
        // respawn may have replaced since the actors were resolved.
        if (actor.ID == 100) {
            actor = ViewGameplay.player;
        }

        if (activationRule.getOffAttr() == null) {
            actor.entitySwitchEvent(this, activationRule.getAttr(), activationRule.getOnTime());
        } else if (!activationRule.getOffAttr().equalsIgnoreCase("---")) {
            actor.entitySwitchEvent(this, activationRule.getAttr(), activationRule.getOffAttr());
        }
    }


    @Override
    public void resetGameObject() {
        initialize();
        resolveActors();
    }

    @Override
    public void delayedUpdate() {
    }


    /**
     * Handles one contact. If both activation and deactivation are proximity, the switch toggles;
     * that branch takes both-proximity, so the two checks below never both fire. Otherwise a
     * proximity activation turns an off switch on, and a proximity deactivation turns an on switch
     * off.
     */
    public final void updateCollisionEvents() {
        if ((activationType == ACTIVATION_TYPE_PROXIMITY) && (deactivationType == D_ACTIVATION_TYPE_PROXIMITY)) {
            toggle();
        } else {
            if (activationType == ACTIVATION_TYPE_PROXIMITY && !isActive) activate();
            if (deactivationType == D_ACTIVATION_TYPE_PROXIMITY && isActive) deactivate();
        }

    }

    public final void toggle() {
        if (isActive) deactivate();
        else activate();
    }

    /**
     * Called when a contact ends. Only exit-type switches, the default deactivation, react.
     */
    public final void deactivateOnCollisionExit() {
        if (deactivationType == D_ACTIVATION_TYPE_EXIT) {
            deactivate();
        }
    }

    /**
     * Runs enter handling only on the first contact of an overlap; repeated contacts only refresh
     * isCollidingWithCheck. Under ignoreCollisions the contact is still recorded, so its end is
     * still tracked.
     */
    public final void registerCollision() {
        if ((!collisionPending) && !ignoreCollisions) {
            updateCollisionEvents();
        }
        isCollidingWithCheck = true;
        collisionPending = true;
    }

    /**
     * Follows a finished on or off transition with the matching idle animation. Other states,
     * including the lights clips, are left alone.
     */
    @Override
    public void animationStateComplete(int state) {
        if (state == Constants.SWITCH_ON) {
            animation.play(Constants.SWITCH_ON_IDLE, false, -1);
        } else if (state == Constants.SWITCH_OFF) {
            animation.play(Constants.SWITCH_OFF_IDLE, false, -1);
        }
    }

    /**
     * Event 608 turns an off button switch on, or turns an on switch off when its deactivation
     * code equals the button code (8). Other types ignore it.
     */
    public final void toggleButton() {
        if ((!isActive) && ((activationType == ACTIVATION_TYPE_BUTTON))) {
            activate();
        } else if ((isActive) && ((deactivationType == ACTIVATION_TYPE_BUTTON))) {
            deactivate();
        }
    }

    /**
     * Event 605 behaves like the button event but for player-action codes (2), and does nothing
     * under ignoreCollisions.
     */
    public final void handlePlayerAction() {
        if (ignoreCollisions) return;
        if ((!isActive) && ((activationType == ACTIVATION_TYPE_PLAYER_ACTION))) {
            activate();
        } else if ((isActive) && ((deactivationType == ACTIVATION_TYPE_PLAYER_ACTION))) {
            deactivate();
        }
    }

    /**
     * Event 603 counts as contact only without a check entity. With a check entity,
     * updateCollisionCheck alone decides contact.
     */
    public void handleCheckCollisionEvent() {
        if (checkCollisionEntity == null) {
            registerCollision();
        }
    }

    /**
     * skipSound swallows exactly one call: it clears itself and returns, so the call after it
     * plays normally.
     */
    public final void playSwitchSound() {
        if (skipSound) {
            skipSound = false;
            return;
        }
        // The sound plays only when the current animation id matches a lights state.
        if (animation != null && (animation.animationId == Constants.SWITCH_LIGHTS_ON || animation.animationId == Constants.SWITCH_LIGHTS_OFF)) {
            SoundManager.playSimple(379, false);
        }
    }

    /**
     * Keeps the spawn data that initialize re-reads on every reset. The attribute dictionary and
     * points array are stored by reference.
     */
    public final void setInitialState(float initX, float initY, float initZ, DictionaryKeyValue attributes, float[] collisionPoints) {
        this.initX = initX;
        this.initY = initY;
        this.initZ = initZ;
        this.attributes = attributes;
        this.collisionPoints = collisionPoints;
    }

    /**
     * Creates a spine collision, or a blender collision from the given points for rect switches.
     */
    public final void createCollision(DictionaryKeyValue dic, float[] hitPoints) {
        if (animationType != ANIMATION_TYPE_RECT) {
            // Non-rect switches get a Spine skeleton with a collision box built from it. They
            // start in the off animation and take the tint.
            BitmapCacher.loadSwitch();
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, BitmapCacher.switchSkeleton));
            collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
            playOffAnimation();
            applyTint(dic);
        } else {
            collision = new CollisionBlender(this, hitPoints);
        }

        // Enemy-activated switches use the switch_with_enemy layer and stay out of the enemy
        // bullet list; all others use the switch layer.
        if (activatedByEnemies) {
            canBeAddedToEnemyBulletList = false;
            collision.setLayerName("switch_with_enemy");
        } else {
            canBeAddedToEnemyBulletList = true;
            collision.setLayerName("switch");
        }
        collision.updateBounds();
    }

    /**
     * Lights switches (animationType 1) use the lights-off clip and may play the switch sound.
     * Other animated types use the off transition, which animationStateComplete follows with the
     * off idle. Requires animation to be set.
     */
    public final void playOffAnimation() {
        if (animationType == 1) {
            animation.play(Constants.SWITCH_LIGHTS_OFF, false, -1);
            playSwitchSound();
        } else {
            animation.play(Constants.SWITCH_OFF, false, 1);
        }
    }

    /**
     * Same split as playOffAnimation for the on state: the lights-on clip with sound, or the on
     * transition followed by its idle.
     */
    public final void playOnAnimation() {
        if (animationType == 1) {
            animation.play(Constants.SWITCH_LIGHTS_ON, false, -1);
            playSwitchSound();
        } else {
            animation.play(Constants.SWITCH_ON, false, 1);
        }
    }

    /**
     * Resolves all the actors associated to this switch
     * <p>
     * Note: This method must be called after all objects have been created.
     */
    public final void resolveActors() {
        if (name.equals("Switch.025")) {
            Debug.logInfo("asdasdas");
        }

        // This must run after all entities exist, because actors are looked up by name in the
        // decoration map. A missing actor is kept as null, and that rule is then skipped when fired.
        for (int i = 0; i < rules.length; i++) {
            String actorName = rules[i].getName();
            Entity actor = findActor(actorName);

            if (actor == null) {
                Debug.logInfo(name + " could not find actor: " + actorName);

                if (Debug.topLevelDebug)
					GameError.showError(name + " could not find actor: " + actorName);
            }

            rules[i].setEntity(actor);
        }

        // Parses the belongsTo attribute
        String belongsToString = (String) attributes.get("belongsTo");
        if (belongsToString != null)
            linkBelongsTo(belongsToString);

        // Look for a start entity
        if (attributes.containsKey("checkCollisionWith")) {
            checkCollisionWith = (String) attributes.get("checkCollisionWith");
            checkCollisionEntity = (Entity) PolygonMap.decorationsByName.get(checkCollisionWith);
        }

        // Finishing with deactivate sends every rule its off value and leaves the switch off.
        // skipSound then mutes the next switch sound.
        deactivate();
        skipSound = true;
    }

    /**
     * A name containing currentCam that is missing from decorationsByName gets a fresh
     * GlobalObject. paintLinks stops drawing at such actors.
     */
    public final Entity findActor(String actorName) {
        Entity actor = (Entity) PolygonMap.decorationsByName.get(actorName);

        if (actor == null && actorName.contains("currentCam")) {
            actor = new GlobalObject();
        }

        return actor;
    }


    @Override
    public boolean removeWithParent() {
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 sender, String attributeName, float value) {
        // Lets other switches turn this switch on/off or toggle its collision handling
        if (attributeName.contains("activate")) {
            if (value != 0) {
                activate();
            } else {
                deactivate();
            }
        } else if (attributeName.contains("ignoreCollisions"))
            ignoreCollisions = (value == 1);
    }

    /**
     * Defaults to opaque white. A tintColor attribute is parsed as floats read as r, g, b, a, so
     * it must give at least four values.
     */
    public final void applyTint(DictionaryKeyValue attributes) {
        float[] tint = new float[]{1f, 1f, 1f, 1f};

        if ((attributes != null) && (attributes.get("tintColor") != null)) {
            tint = Utility.parseFloatArray((String) attributes.get("tintColor"));
        }
        tintColor = new Color(tint[0], tint[1], tint[2], tint[3]);
        animation.skeleton.skeleton.setColor(tintColor);
    }

    /**
     * Calls onSwitchActivated on each listener in list order, with this switch as sender.
     */
    public final void notifyActivated() {
        if (listeners != null) {
            Iterator iterator = listeners.iterator();
            while (iterator.moveNext()) {
                ((SwitchActivationListener) iterator.getCurrent()).onSwitchActivated(this);
            }
        }
    }

    /**
     * Same walk as notifyActivated, calling onSwitchDeactivated on each listener.
     */
    public final void notifyDeactivated() {
        if (listeners != null) {
            Iterator iterator = listeners.iterator();
            while (iterator.moveNext()) {
                ((SwitchActivationListener) iterator.getCurrent()).onSwitchDeactivated(this);
            }
        }
    }


    /**
     * Reads actorAttributes as '|'-separated rules of the form 'name,attr,off,on', and each rule
     * needs all four fields. Numbers become the off and on times, and DONT_CARE or '---' becomes
     * -999. If parsing fails, both fields are kept as strings instead, the off field in onAttr and
     * the on field in offAttr, with '---' for don't-care. Example: 'lamp,color,red,blue' stores
     * onAttr 'red' and offAttr 'blue'.
     */
    public final void parseRules(DictionaryKeyValue actorAttributes) {
        String tempActivationRules = ((String) actorAttributes.get("actorAttributes")).trim();

        String[] rulesArray = Utility.splitKeepEmpty(tempActivationRules, "|");
        SwitchRule_v2[] rules = new SwitchRule_v2[rulesArray.length];

        for (int i = 0; i < rulesArray.length; i++) {
            String[] ruleTemp = Utility.splitString(rulesArray[i], ",");

            for (int j = 0; j < ruleTemp.length; j++) {
                // Creates one rule
                rules[i] = new SwitchRule_v2();

                // Sets entity name
                rules[i].setName(ruleTemp[0].trim());

                // Sets attribute to change
                rules[i].setAttr(ruleTemp[1].trim());

                String offType = ruleTemp[2].trim();
                String onType = ruleTemp[3].trim();
                // Values are first parsed as numbers; if that fails they are used as strings.
                try {
                    float offTime;
                    float onTime;

                    if (offType.equalsIgnoreCase("DONT_CARE") || offType.equalsIgnoreCase("---")) {
                        offTime = -999f;
                    } else {
                        offTime = Float.parseFloat(offType);
                    }
                    rules[i].setOffTime(offTime);

                    if (onType.equalsIgnoreCase("DONT_CARE") || onType.equalsIgnoreCase("---")) {
						onTime = -999f;
                    } else {
                        onTime = Float.parseFloat(onType);
                    }
                    rules[i].setOnTime(onTime);

                } catch (NumberFormatException et) {
                    if (offType.equalsIgnoreCase("DONT_CARE") || offType.equalsIgnoreCase("---")) {
                        rules[i].setOnAttr("---");
                    } else {
                        rules[i].setOnAttr(offType);
                    }
                    if (onType.equalsIgnoreCase("DONT_CARE") || onType.equalsIgnoreCase("---")) {
                        rules[i].setOffAttr("---");
                    } else {
                        rules[i].setOffAttr(onType);
                    }
                }
            }
        }


        this.rules = rules;
    }


    /**
     * Parses the activation types.
     * <p>
     * Activation types include:
     * <p>
     * - ACTIVATION_TYPE_PROXIMITY = 1
     * - ACTIVATION_TYPE_PLAYER_ACTION = 2
     * - ACTIVATION_TYPE_BELONG_TO_BASKET = 3
     * <p>
     * Deactivation types include:
     * <p>
     * - D_ACTIVATION_TYPE_PROXIMITY = 1
     * - D_ACTIVATION_TYPE_EXIT = 4
     * - D_ACTIVATION_TYPE_TIMER = 3
     * <p>
     * <p>
     * Default values:
     * - activationType = collisionEnter
     * - deactivationType = collisionExit
     */
    public final void parseActivationTypes(DictionaryKeyValue dic, float attackDelay) {
        String activationType = (String) dic.getOrDefault("activationType", "collisionEnter");
        // Missing or unknown strings fall back to proximity. 'lastWave' keeps proximity but sets
        // ignoreCollisions, and 'enemies' keeps proximity while activatedByEnemies is set below.
        this.activationType = ACTIVATION_TYPE_PROXIMITY;

        if (activationType.equals("collisionStay")) {
            this.activationType = ACTIVATION_TYPE_PROXIMITY_STAY;
        } else if (activationType.equals("playerAction")) {
            this.activationType = ACTIVATION_TYPE_PLAYER_ACTION;
        } else if (activationType.equals("rewardBasket")) {
            this.activationType = ACTIVATION_TYPE_BELONG_TO_BASKET;
        } else if (activationType.equals("bullet")) {
            this.activationType = ACTIVATION_TYPE_PROJECTILE;
        } else if (activationType.equals("otherSwitch")) {
            this.activationType = ACTIVATION_TYPE_OTHER_SWITCH;
        } else if (activationType.equals("automatic")) {
            this.activationType = ACTIVATION_TYPE_AUTOMATIC;
        } else if (activationType.equals("button")) {
            this.activationType = ACTIVATION_TYPE_BUTTON;
        } else if (activationType.equals("timer")) {
            this.activationType = ACTIVATION_TYPE_TIMER;
            // Activation and deactivation timers read the same timerSec key, default 1, so a
            // switch using both shares one duration.
            float time = Float.parseFloat((String) dic.getOrDefault("timerSec", "1"));
            activationTimer = new Timer(time);
        } else if (activationType.equals("lastWave")) {
            ignoreCollisions = true;
        }


        String deactivationType = (String) dic.getOrDefault("deactivationType", "collisionExit");
        this.deactivationType = D_ACTIVATION_TYPE_EXIT;

        if (deactivationType.equals("collisionEnter")) {
            this.deactivationType = D_ACTIVATION_TYPE_PROXIMITY;
        } else if (deactivationType.equals("never")) {
            this.deactivationType = D_ACTIVATION_TYPE_NEVER;
        } else if (deactivationType.equals("playerAction")) {
            this.deactivationType = D_ACTIVATION_TYPE_PLAYER_ACTION;
        } else if (deactivationType.equals("timer")) {
            this.deactivationType = D_ACTIVATION_TYPE_TIMER;
            float time = Float.parseFloat((String) dic.getOrDefault("timerSec", "1"));
            deactivateTimer = new Timer(time);
        } else if (deactivationType.equals("otherSwitch")) {
            this.deactivationType = D_ACTIVATION_TYPE_OTHER_SWITCH;
        } else if (deactivationType.equals("automatic")) {
            this.deactivationType = D_ACTIVATION_TYPE_AUTOMATIC;
        } else if (deactivationType.equals("button")) {
            this.deactivationType = D_ACTIVATION_TYPE_BUTTON;
        }

        // hp is parsed as a float and truncated, so '2.7' gives 2. Current HP starts full.
        if (entityMapInfo.attributes.containsKey("hp")) {
            maxHP = (int) Float.parseFloat(entityMapInfo.attributes.get("hp"));
            currentHP = maxHP;
        }

        // Only the key's presence counts; its value is never read, so 'false' enables random rules
        // too.
        if (entityMapInfo.attributes.containsKey("isRandom")) {
            isRandom = true;
        }

        if (((String) dic.getOrDefault("activationType", "collisionEnter")).equals("enemies")) {
            activatedByEnemies = true;
        }

        // A missing or unknown animationType means a rect switch with no animation; 'lights' gives
        // 1 and 'lever' gives 3.
        String animationType = (String) dic.getOrDefault("animationType", "false");
        this.animationType = ANIMATION_TYPE_RECT;
        if (animationType.equals("lights")) {
            this.animationType = 1;
        } else if (animationType.equals("lever")) {
            this.animationType = 3;
        }
        // Only the exact string 'true' enables gravity, and rect switches never fall.
        String applyGravity = (String) dic.getOrDefault("applyGravity", "true");
        if (applyGravity.equals("true")) {
            this.applyGravity = true;
        }
        if (this.animationType == ANIMATION_TYPE_RECT) {
            this.applyGravity = false;
        }

        setParentName(dic);

        // AND, OR and NOT match case-insensitively. Any other value leaves logicCondition as it
        // was.
        if (entityMapInfo.attributes.containsKey("activationLogicCondition")) {
            String key = entityMapInfo.attributes.get("activationLogicCondition");

            if (key.toUpperCase().equals("AND")) {
                this.logicCondition = LOGIC_CONDIION_AND;
            } else if (key.toUpperCase().equals("OR")) {
                this.logicCondition = LOGIC_CONDIION_OR;
            } else if (key.toUpperCase().equals("NOT")) {
                this.logicCondition = LOGIC_CONDIION_NOT;
            }
        }

        // Clears the links on every initialize. resolveActors then rebuilds them from belongsTo.
        otherSwitches = new Switch_v2[0];
    }


    @Override
    public void onCreatedAllObjects() {
        resolveActors();
    }

    /**
     * DEBUG ONLY
     */
    @Override
    public void paintDebug(PolygonSpriteBatch polySprite, Point cameraOffset) {
        super.paintDebug(polySprite, cameraOffset);
        drawBounds(polySprite, cameraOffset);

        collision.debugRender(polySprite, cameraOffset);
        drawString(polySprite, isActive ? "on " : "off ", -50, cameraOffset);

        if (activationTimer != null) {
            drawString(polySprite, "" + (int) (activationTimer.getElapsedSeconds() * 100) / 100f, -100, cameraOffset);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polySprite, Point cameraOffset) {
        if (animation != null) {
            SpineSkeleton.drawAt(polySprite, animation.skeleton.skeleton, cameraOffset);
        }
    }

    @Override
    public void onCreate() {
        initialize();
    }

    @Override
    public void onCinematicEvent(String event, String[] data, Cinematic cinematic) {
        if (event.equalsIgnoreCase("activate")) {
            activate();
        } else if (event.equalsIgnoreCase("deactivate")) {
            deactivate();
        } else if (event.equalsIgnoreCase("ignoreCollisions")) {
            if (data[1].equals("1")) {
                ignoreCollisions = true;
            } else {
                ignoreCollisions = false;
            }
        }
    }

    @Override
    public void onExternalEvent(int eventId, Entity sender) {
        switch (eventId) {

            case 604: {
                activate();
                break;
            }
            case 605: {
                handlePlayerAction();
                break;
            }
            case 608:
                toggleButton();
                break;

            case 603:
                handleCheckCollisionEvent();
                break;

        }
    }

    @Override
    public void onAwake() {
        if ((activationType == ACTIVATION_TYPE_AUTOMATIC) && (!isActive))
            activate();
    }

    @Override
    public void onSleep() {
        super.onSleep();
        if (deactivationType == D_ACTIVATION_TYPE_AUTOMATIC)
            deactivate();
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocated) return;
        isDeallocated = true;
        rules = null;
        applyGravity = false;
        if (deactivateTimer != null) deactivateTimer.dispose();
        deactivateTimer = null;

        if (checkCollisionEntity != null) {
            checkCollisionEntity._deallocateClass();
        }
        checkCollisionEntity = null;

        attributes = null;
        collisionPoints = null;

        super._deallocateClass();
        isDeallocated = false;
        return;
    }
}
