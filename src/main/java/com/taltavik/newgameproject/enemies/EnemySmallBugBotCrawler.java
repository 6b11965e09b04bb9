/*
 * Crawling small bug bot whose config CSV is loaded once into a static shared by every crawler;
 * each instance then overrides single values from its map attributes. Construction order matters.
 * The base constructor loads the config and runs setupAnimation, which starts the crawl animation
 * and enters the crawl state. Only after that does this constructor parse the attributes, reset
 * the speed and start the action timer.
 */
package com.taltavik.newgameproject.enemies;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateCrawl;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieNormal;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Crawling variant: type 1, so it starts with its horizontal speed at once.
 */
public class EnemySmallBugBotCrawler extends EnemySmallBugBot {

    public static ConfigrationAttributes crawlerConfig;
    public boolean isCrawlerDeallocating = false;


    public EnemySmallBugBotCrawler(EntityMapInfo mapInfo) {
        super(mapInfo, 1);
        loadConfigValues(mapInfo.attributes);
        // The base constructor set the starting speed before the speed above was read.
        velocity.x = movementSpeed;
        // The blink time read from dieBlinkTime sizes the flicker timer; the action timer uses the
        // CSV destroyTime, which attributes cannot override.
        this.flickerTimer = new Timer(speedScale);
        this.actionTimer = new Timer(crawlerConfig.destroyTime);
        initFromAttributes(crawlerConfig);
        actionTimer.play();
    }

    private void initStateMachine() {
        // The starting state is the crawl state stored under dieState; state 11 is the death state
        // the base class checks in handleCollision.
        dieState = 137;
        deathState = 11;
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(dieState, new StateCrawl(this));
        stateMap.put(deathState, new StateDieNormal(this));
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    /**
     * Each key present in the attributes is parsed from its string; otherwise the CSV value is
     * used. For example, attributes holding only HP "40" give maxHP and currentHP 40, with every
     * other value taken from the CSV. jumpHeight and range go through Integer.parseInt, so a value
     * like "2.5" throws NumberFormatException.
     */
    private void loadConfigValues(DictionaryKeyValue map) {

        maxHP = map.containsKey("HP") ? Float.parseFloat((String) map.get("HP")) : crawlerConfig.hp;
        currentHP = maxHP;
        damage = map.containsKey("damage") ? Float.parseFloat((String) map.get("damage")) : crawlerConfig.damage;
        movementSpeed = map.containsKey("speed") ? Float.parseFloat((String) map.get("speed")) : crawlerConfig.speed;
        gravity = map.containsKey("gravity") ? Float.parseFloat((String) map.get("gravity")) : crawlerConfig.gravity;
        speedScale = map.containsKey("dieBlinkTime") ? Float.parseFloat((String) map.get("dieBlinkTime")) : crawlerConfig.dieBlinkTime;
        maxVelocityY = map.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) map.get("maxDownwardVelocity")) : crawlerConfig.maxDownwardVelocity;
        jumpSpeedY = map.containsKey("jumpHeight") ? Integer.parseInt((String) map.get("jumpHeight")) : crawlerConfig.jumpHeight;
        range = map.containsKey("range") ? Integer.parseInt((String) map.get("range")) : crawlerConfig.range;
    }

    private void applySpriteConstants() {
        idleAnim = Constants.SMALL_BUG_BOT.CRAWL_ANIM_ID;
        walkAnim2 = Constants.SMALL_BUG_BOT.CRAWL_ANIM_ID;
        stunAnim = Constants.SMALL_BUG_BOT.STUN_ANIM_NAME;

    }

    /**
     * Releases the shared config and nulls it so the next constructor's loadConfig reads the CSV
     * again; _initStatic only nulls the field without releasing it.
     */
    public static void _deallocateStatic() {
        if (crawlerConfig != null) {
            crawlerConfig.release();
        }
        crawlerConfig = null;
    }

    public static void _initStatic() {
        crawlerConfig = null;
    }

    @Override
    public void loadConfig() {
        // Only the first crawler constructed after a reset reads the file.
        if (crawlerConfig != null) return;

        crawlerConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemySmallBugBotCrawler.csv");

    }

    @Override
    public void setupAnimation(){
        animation.play(Constants.SMALL_BUG_BOT.CRAWL_ANIM_ID,false,-1);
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
        if(isCrawlerDeallocating)
            return;

        // This flag is separate from the base class's, so each level keeps its own re-entry check.
        isCrawlerDeallocating = true;

        super._deallocateClass();
        isCrawlerDeallocating = false;
    }
}
