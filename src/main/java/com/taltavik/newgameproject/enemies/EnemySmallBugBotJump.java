/*
 * Jumping small bug bot. Type 2 makes the base constructor zero its horizontal speed, and this
 * constructor never sets it again, so movement is left to the jump patrol state. Config comes from
 * a CSV loaded once into a static shared by all jumpers. Per-instance overrides from map
 * attributes are parsed only after the base constructor has played the idle animation and entered
 * the starting state.
 */
package com.taltavik.newgameproject.enemies;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateJumpPatrol;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemySmallBugBotJump extends EnemySmallBugBot {

    public static ConfigrationAttributes jumpConfig;
    public boolean isJumpDeallocating = false;

    public EnemySmallBugBotJump(EntityMapInfo mapInfo) {
        super(mapInfo, 2);
        loadConfigValues(mapInfo.attributes);
        // speedScale holds the dieBlinkTime value and sizes the flicker timer; destroyTime always
        // comes from the CSV.
        this.flickerTimer = new Timer(speedScale);
        this.actionTimer = new Timer(jumpConfig.destroyTime);
        initFromAttributes(jumpConfig);
        actionTimer.play();
    }

    private void initStateMachine() {
        // StateJumpPatrol is stored under dieState and entered first; StateDieNormal sits under
        // 11, the state handleCollision skips.
        dieState = 27;
        deathState = 11;
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(dieState, new StateJumpPatrol(this));
        stateMap.put(deathState, new StateDieNormal(this));
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    /**
     * A present key wins over the CSV value. Each value is cast to String and parsed, and
     * jumpHeight and range must be whole numbers for Integer.parseInt.
     */
    private void loadConfigValues(DictionaryKeyValue map) {

        maxHP = map.containsKey("HP") ? Float.parseFloat((String) map.get("HP")) : jumpConfig.hp;
        currentHP = maxHP;
        damage = map.containsKey("damage") ? Float.parseFloat((String) map.get("damage")) : jumpConfig.damage;
        movementSpeed = map.containsKey("speed") ? Float.parseFloat((String) map.get("speed")) : jumpConfig.speed;
        gravity = map.containsKey("gravity") ? Float.parseFloat((String) map.get("gravity")) : jumpConfig.gravity;
        speedScale = map.containsKey("dieBlinkTime") ? Float.parseFloat((String) map.get("dieBlinkTime")) : jumpConfig.dieBlinkTime;
        maxVelocityY = map.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) map.get("maxDownwardVelocity")) : jumpConfig.maxDownwardVelocity;
        jumpSpeedY = map.containsKey("jumpHeight") ? Integer.parseInt((String) map.get("jumpHeight")) : jumpConfig.jumpHeight;
        range = map.containsKey("range") ? Integer.parseInt((String) map.get("range")) : jumpConfig.range;

    }

    private void applySpriteConstants() {
        idleAnim = Constants.SMALL_BUG_BOT.IDLE_ANIM_ID;
        bounceAnim = Constants.SMALL_BUG_BOT.IDLE_ANIM_ID;
        stunAnim = Constants.SMALL_BUG_BOT.STUN_ANIM_NAME;

    }

    /**
     * Nulling after release makes the next jumper's loadConfig reload the CSV.
     */
    public static void _deallocateStatic() {
        if (jumpConfig != null) {
            jumpConfig.release();
        }
        jumpConfig = null;
    }

    public static void _initStatic() {
        jumpConfig = null;
    }

    @Override
    public void loadConfig() {
        // Only the first jumper constructed after a reset reads the file.
        if (jumpConfig != null) return;

        jumpConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemySmallBugBotJump.csv");

    }

    @Override
    public void setupAnimation(){
        animation.play(Constants.SMALL_BUG_BOT.IDLE_ANIM_ID, false, 1);
        applySpriteConstants();
        initStateMachine();

    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float time, String key) {
        currentState.onAnimationEvent(trackIndex, time, key);
    }

    @Override
    public void onAnimStateComplete(int trackId) {
        currentState.onAnimationComplete(trackId);
    }

    @Override
    public void _deallocateClass() {
        // This guard covers this level only; the base class keeps its own flag.
        if(isJumpDeallocating)
            return;

        isJumpDeallocating = true;

        super._deallocateClass();
        isJumpDeallocating = false;
    }
}
