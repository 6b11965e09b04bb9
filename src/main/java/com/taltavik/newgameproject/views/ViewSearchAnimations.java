/*
 * Builds a console report of which Spine animations in one skeleton group the game references and
 * which it does not. The constructor does all the work, in a fixed order. It gathers names from
 * every file under Configs/GameObjects/ and loads the skeleton animations for the type held in
 * animationType. It then adds loaded animations named by decoration attributes in each level map,
 * loaded animations named in the configs, and every name quoted in a hard-coded list of
 * hash-constant declarations. Finally it prints the sorted used list and the unused remainder.
 * usedAnimNames is the shared accumulator each collector appends to without duplicates; the view
 * draws nothing, and clearSubViews and deallocate drop the lists afterwards.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;

import java.io.IOException;
import java.util.Arrays;

public class ViewSearchAnimations extends GameView {
    /**
     * Paths of every non-directory entry found under Configs/GameObjects/, all collected by
     * collectConfigFiles before any file is parsed.
     */
    public ArrayList<String>  configFiles;
    /**
     * Unique names taken from the second semicolon-separated field of each config line; they are
     * plain strings here and are not yet checked against any skeleton.
     */
    public ArrayList<String>  gameObjectAnimNames;
    /**
     * Animations of the skeleton or skeletons for the current animationType; both match steps and
     * the unused report compare against it. In the bullet case it holds enemy and player bullet
     * animations together, with no de-duplication.
     */
    public Array<Animation> animations;
    /**
     * Names counted as used, kept unique by a contains check before each add. Names from the
     * constant lists enter without being checked against animations, so this can hold names that
     * no loaded skeleton defines.
     */
    public ArrayList<String>  usedAnimNames;
    public FileHandle[] fileHandles;
    /**
     * Type selectors for animationType; they drive the matching switches in
     * loadSkeletonAnimations, getHashConstantsForType and printAnimationType.
     */
    private final int ADDITIVE_ANIMATION = 1;
    private final int BULLET_ANIMATION = 2;
    private final int VFX_ANIMATION = 3;
    /**
     * Owner passed to every SkeletonAnimation built in loadSkeletonAnimations; each override is
     * empty, so animation events and completions from those skeletons have no effect.
     */
    public Entity dummyEntity = new Entity() {
        @Override
        public void update() {

        }

        @Override
        public void delayedUpdate() {

        }

        @Override
        public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        }

        @Override
        public void resetEntity() {

        }

        @Override
        public void animationEvent(int id, float time, String action) {

        }

        @Override
        public void animationStateComplete(int id) {

        }
    };

    public int animationType;

    public ViewSearchAnimations() {
        super("");
        screenId = 520;
        configFiles = new ArrayList<>();
        gameObjectAnimNames = new ArrayList<>();
        animations = new Array<>();
        usedAnimNames = new ArrayList<>();
        // The whole scan runs inside this constructor, so this assignment decides which skeleton
        // folder and which constant list are checked; setting the field after construction changes
        // nothing already collected or printed.
        animationType = ADDITIVE_ANIMATION;

        // Order matters: loadSkeletonAnimations must run before collectLevelAnimations and
        // markMatchedAnimations, because both count only names equal to a loaded animation, and
        // with an empty animations array nothing would match. printUnusedAnimations must come
        // last, so that every collector has already filled usedAnimNames.
        loadConfigFiles();
        loadSkeletonAnimations();
        collectLevelAnimations();
        // The first three banners are printed after their stage and close it; the last two are
        // printed before their list and head it.
        System.out.println("--------------Map Animations Added--------------");
        markMatchedAnimations();
        System.out.println("--------------CSV Animations Added--------------");
        collectHashConstantNames();
        System.out.println("--------------Class Animations Added--------------");
        printAnimationType();
        System.out.println("--------------Final Animation List--------------");
        printUsedAnimations();
        System.out.println("--------------Final Unused Animation List--------------");
        printUnusedAnimations();
    }

    /**
     * Walks the folder tree depth-first, building child paths by appending each listed name to the
     * parent path. For example, under Configs/GameObjects/ the entry Enemies becomes
     * Configs/GameObjects/Enemies/ and is listed in turn, while a.txt becomes
     * Configs/GameObjects/a.txt and, on its own recursive call, reaches the add branch. A folder
     * path passed in must end with a slash, because names are appended directly.
     */
    private void collectConfigFiles(String path) {
        if (new FileHandle(path).isDirectory()) {
            String[] files = LoadResources.listFiles(path);
            for (int i = 0; i < files.length; i++) {
                // The dot test only chooses whether a trailing slash is appended. Whether an entry
                // is a file or a folder is decided by isDirectory on the next recursive call, so a
                // folder whose name contains a dot is joined without a slash.
                if (files[i].contains(".")) {
                    files[i] = path + files[i];
                } else {
                    files[i] = path + files[i] + "/";
                }
                collectConfigFiles(files[i]);
            }
        } else {
            configFiles.add(path);
        }
    }

    /**
     * The drawing, lifecycle and input callbacks of this view are all empty; the view's whole
     * output is the console text printed during construction.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onPointerDrag(int i, int i1, int i2) {

    }

    @Override
    public void onPointerDown(int i, int i1, int i2) {

    }

    @Override
    public void onPointerUp(int i, int i1, int i2) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onCommand(int i, int i1, String[] strings) {

    }

    /**
     * Returns Java declaration text rather than data. collectHashConstantNames reads only the
     * quoted argument of each declaration and ignores the constant name on the left, so
     * ZODIAC_BOSS_IMPACT contributes shipBoss_impact.
     */
    public final String getAdditiveAnimHashes(){
        {
            // Each declaration must end with its own semicolon, the separator
            // collectHashConstantNames splits on, and must hold one quoted name with no semicolon
            // or quote inside it. The tabs and line breaks between entries are discarded when the
            // name is cut out by its quotes.
            String s = "public static final int WEAK_SPOT_1 = PlatformService.getHashCode(\"weakSpot1\");\n" +
                    "\tpublic static final int BOSS_MUZZLE_3 = PlatformService.getHashCode(\"bossMuzzle3\");\n" +
                    "\tpublic static final int BOSS_MUZZLE_6 = PlatformService.getHashCode(\"bossMuzzle6\");\n" +
                    "\tpublic static final int BOSS_MUZZLE_7 = PlatformService.getHashCode(\"bossMuzzle7\");\n" +
                    "\tpublic static final int BOSS_MUZZLE_8 = PlatformService.getHashCode(\"bossMuzzle8\");\n" +
                    "\tpublic static final int BOSS_MUZZLE_RAY = PlatformService.getHashCode(\"bossMuzzleRay\");\n" +
                    "\tpublic static final int BOSS_RAY_MUZZLE1_ORANGE = PlatformService.getHashCode(\"bossRayMuzzle1_orange\");\n" +
                    "\tpublic static final int BOSS_RAY_MUZZLE1_PURPLE = PlatformService.getHashCode(\"bossRayMuzzle1_parpul\");\n" +
                    "\tpublic static final int BOSS_RAY_MUZZLE2_ORANGE = PlatformService.getHashCode(\"bossRayMuzzle2_orange\");\n" +
                    "\tpublic static final int BOSS_RAY_MUZZLE2_PURPLE = PlatformService.getHashCode(\"bossRayMuzzle2_parpul\");\n" +
                    "\tpublic static final int DASH = PlatformService.getHashCode(\"dash\");\n" +
                    "\tpublic static final int ENERGY_BALL_8 = PlatformService.getHashCode(\"energyBall8\");\n" +
                    "\tpublic static final int ENERGY_BALL_9 = PlatformService.getHashCode(\"energyBall9\");\n" +
                    "\tpublic static final int ENERGY_BALL_10 = PlatformService.getHashCode(\"energyBall10\");\n" +
                    "\tpublic static final int ENERGY_BALL_11 = PlatformService.getHashCode(\"energyBall11\");\n" +
                    "\tpublic static final int ENERGY_BALL_13 = PlatformService.getHashCode(\"energyBall13\");\n" +
                    "\tpublic static final int ENERGY_BALL_14 = PlatformService.getHashCode(\"energyBall14\");\n" +
                    "\tpublic static final int ENERGY_BALL_19 = PlatformService.getHashCode(\"energyBall19\");\n" +
                    "\tpublic static final int ENERGY_BALL_26 = PlatformService.getHashCode(\"energyBall26\");\n" +
                    "\tpublic static final int ENERGY_BALL_27 = PlatformService.getHashCode(\"energyBall27\");\n" +
                    "\tpublic static final int ANT_TANK_ENERGY_BALL_1 = PlatformService.getHashCode(\"antTank_energyBall1\");\n" +
                    "\tpublic static final int BUG_BOSS_ENERGY_BALL_12 = PlatformService.getHashCode(\"bugBoss_energyBall12\");\n" +
                    "\tpublic static final int ENERGY_STORE_1 = PlatformService.getHashCode(\"energyStore1\");\n" +
                    "\tpublic static final int ENERGY_STORE_2 = PlatformService.getHashCode(\"energyStore2\");\n" +
                    "\tpublic static final int ENERGY_STORE_5 = PlatformService.getHashCode(\"energyStore5\");\n" +
                    "\tpublic static final int FIRE_BALL_1 = PlatformService.getHashCode(\"fireBall1\");\n" +
                    "\tpublic static final int IMPACT = PlatformService.getHashCode(\"impact\");\n" +
                    "\tpublic static final int IMPACT_5 = PlatformService.getHashCode(\"impact5\");\n" +
                    "\tpublic static final int KOMODO_LASER_IMPACT = PlatformService.getHashCode(\"komodo_laserImpact\");\n" +
                    "\tpublic static final int IMPACT_21_1 = PlatformService.getHashCode(\"impact21.1\");\n" +
                    "\tpublic static final int IMPACT_22 = PlatformService.getHashCode(\"impact22\");\n" +
                    "\tpublic static final int IMPACT_23 = PlatformService.getHashCode(\"impact23\");\n" +
                    "\tpublic static final int IMPACT_26_1 = PlatformService.getHashCode(\"impact26.1\");\n" +
                    "\tpublic static final int IMPACT_26_2 = PlatformService.getHashCode(\"impact26.2\");\n" +
                    "\tpublic static final int IMPACT_26_3 = PlatformService.getHashCode(\"impact26.3\");\n" +
                    "\tpublic static final int IMPACT_32 = PlatformService.getHashCode(\"impact32\");\n" +
                    "\tpublic static final int IMPACT_33_WALL_CRAWLER = PlatformService.getHashCode(\"impact33_wallCrawler\");\n" +
                    "\tpublic static final int IMPACT_METAL_BODY = PlatformService.getHashCode(\"impact_metalBody\");\n" +
                    "\tpublic static final int FLYINGBOT_1_IMPACT = PlatformService.getHashCode(\"flyingBot1-1_impact6\");\n" +
                    "\tpublic static final int FLYINGBOT_2_IMPACT = PlatformService.getHashCode(\"flyingBot1-2_impact6\");\n" +
                    "\tpublic static final int HELICOPTER_1_IMPACT = PlatformService.getHashCode(\"helicopter1_impact6\");\n" +
                    "\tpublic static final int ROBOT_WITH_SHIELD_IMPACT_6 = PlatformService.getHashCode(\"robotWithShield_impact6\");\n" +
                    "\tpublic static final int T5_MG_IMPACT_6 = PlatformService.getHashCode(\"t5_MG_impact6\");\n" +
                    "\tpublic static final int WALL_TURRET_IMPACT_6 = PlatformService.getHashCode(\"wallTurret_impact6\");\n" +
                    "\tpublic static final int WALL_TURRET_IMPACT_22 = PlatformService.getHashCode(\"wallTurret_impact22\");\n" +
                    "\tpublic static final int HUMAN_TURRET_IMPACT_6 = PlatformService.getHashCode(\"humanTurret_impact6\");\n" +
                    "\tpublic static final int SUBMARINE_1_IMPACT_6 = PlatformService.getHashCode(\"submarine1_impact6\");\n" +
                    "\tpublic static final int SUBMARINE_2_IMPACT_6 = PlatformService.getHashCode(\"submarine2_impact6\");\n" +
                    "\tpublic static final int ANT_TANK_IMPACT_6 = PlatformService.getHashCode(\"antTank_impact6\");\n" +
                    "\tpublic static final int ANT_TANK_IMPACT_22 = PlatformService.getHashCode(\"antTank_impact22\");\n" +
                    "\tpublic static final int ANT_TANK_MUZZLE_5 = PlatformService.getHashCode(\"antTank_muzzle5\");\n" +
                    "\tpublic static final int BUG_BOSS_IMPACT_21 = PlatformService.getHashCode(\"bugBoss_impact21\");\n" +
                    "\tpublic static final int DANCINGBOT_IMPACT_22 = PlatformService.getHashCode(\"dancingbot_impact22\");\n" +
                    "\tpublic static final int CRAWLER_IMPACT_6 = PlatformService.getHashCode(\"crawler_impact6\");\n" +
                    "\tpublic static final int MOTHERTANK_IMPACT6 = PlatformService.getHashCode(\"mother tank_impact6\");\n" +
                    "\tpublic static final int JET_11 = PlatformService.getHashCode(\"jet11\");\n" +
                    "\tpublic static final int MACHINE_GUN = PlatformService.getHashCode(\"machineGun\");\n" +
                    "\tpublic static final int MUZZLE_14 = PlatformService.getHashCode(\"muzzle14\");\n" +
                    "\tpublic static final int MUZZLE_16 = PlatformService.getHashCode(\"muzzle16\");\n" +
                    "\tpublic static final int MUZZLE_23 = PlatformService.getHashCode(\"muzzle23\");\n" +
                    "\tpublic static final int MUZZLE_24 = PlatformService.getHashCode(\"muzzle24\");\n" +
                    "\tpublic static final int MUZZLE_25 = PlatformService.getHashCode(\"muzzle25\");\n" +
                    "\tpublic static final int MUZZLE_26 = PlatformService.getHashCode(\"muzzle26\");\n" +
                    "\tpublic static final int MOTHER_TANK_MUZZLE = PlatformService.getHashCode(\"motherTank_muzzle\");\n" +
                    "\tpublic static final int TELEPORT = PlatformService.getHashCode(\"teleport\");\n" +
                    "\tpublic static final int WEAK_SPOT_6 = PlatformService.getHashCode(\"weakSpot6\");\n" +
                    "\tpublic static final int FORM_CHANGING = PlatformService.getHashCode(\"formChanging\");\n" +
                    "\tpublic static final int FORM_CHANGING_1 = PlatformService.getHashCode(\"formChanging1\");\n" +
                    "\tpublic static final int FORM_CHANGING_2 = PlatformService.getHashCode(\"formChanging2\");\n" +
                    "\tpublic static final int FORM_CHANGING_3 = PlatformService.getHashCode(\"formChanging3\");\n" +
                    "\tpublic static final int FORM_CHANGING_4 = PlatformService.getHashCode(\"formChanging4\");\n" +
                    "\tpublic static final int ARROW_1 = PlatformService.getHashCode(\"arrow_1\");\n" +
                    "\tpublic static final int ARROW_5 = PlatformService.getHashCode(\"arrow_5\");\n" +
                    "\tpublic static final int ARROW_MULTI = PlatformService.getHashCode(\"arrow_multi\");\n" +
                    "\tpublic static final int GROUND_RAY_1 = PlatformService.getHashCode(\"groundRay1\");\n" +
                    "\tpublic static final int WAVE = PlatformService.getHashCode(\"wave\");\n" +
                    "\tpublic static final int IMPACT_10 = PlatformService.getHashCode(\"impact10\");\n" +
                    "\tpublic static final int PLAYER_POWER_UP = PlatformService.getHashCode(\"playerPowerUp\");\n" +
                    "\tpublic static final int ZODIAC_BOSS_IMPACT = PlatformService.getHashCode(\"shipBoss_impact\");\n" +
                    "\tpublic static final int ZODIAC_BOSS_MUZZLE = PlatformService.getHashCode(\"shipBoss_muzzle\");\n" +
                    "\tpublic static final int DANCING_BOT_BOUNCE_IMPACT = PlatformService.getHashCode(\"dancingBot_BounceImpact\");\n" +
                    "\tpublic static final int SCORPIO_ENERGY_STORE = PlatformService.getHashCode(\"scorpio_energyStore\");\n" +
                    "\tpublic static final int BOSS_RAY_MUZZLE_1_PARPUL_IMPACT = PlatformService.getHashCode(\"bossRayMuzzle1_parpul_impact\");\n" +
                    "\tpublic static final int POWER_UP_BREAK = PlatformService.getHashCode(\"_powerUpBrk\");\n" +
                    "\tpublic static final int RANK_UP_BAR_EFFECT = PlatformService.getHashCode(\"rankUP_effect\");\n" +
                    "\tpublic static final int AERIAL_AIIMPACT_22 = PlatformService.getHashCode(\"aerialAi_impact22\");\n" +
                    "\tpublic static final int AERIAL_AI_BOSS_MUZZLE_5 = PlatformService.getHashCode(\"aerialAi_bossMuzzle5\");\n" +
                    "\tpublic static final int HUMAN_MG_IMPACT_6 = PlatformService.getHashCode(\"humanMG_impact6\");\n" +
                    "\tpublic static final int BOSS_BULLET = PlatformService.getHashCode(\"bossBullet\");";


            return s;
        }
    }

    /**
     * Constant list for BULLET_ANIMATION, checked against the merged enemy and player bullet
     * skeletons. Its double-tab indentation makes no difference, because only the quote positions
     * are used.
     */
    public final String getBulletAnimHashes(){

            String s = "public static final int ENEMY_CHASER = PlatformService.getHashCode(\"enemyChaser\");\n" +
                    "\t\tpublic static final int ENEMY_GRENADE_ANIM = PlatformService.getHashCode(\"enemyGrenade\");\n" +
                    "\t\tpublic static final int ENEMY_LASER_ANIM = PlatformService.getHashCode(\"enemyBullet02\");\n" +
                    "\t\tpublic static final int ENEMY_ELECTROBALL_ANIM = PlatformService.getHashCode(\"enemyElectroBall\");\n" +
                    "\t\tpublic static final int ENEMY_CANNON_BALL_ANIM = PlatformService.getHashCode(\"cannonBall\");\n" +
                    "\t\tpublic static final int HOVER_BOARD = PlatformService.getHashCode(\"hoverBoard\");\n" +
                    "\t\tpublic static final int AIRCRAFT_MISSILE_ANIM1 = PlatformService.getHashCode(\"airStrike1.1\");\n" +
                    "\t\tpublic static final int AIRCRAFT_MISSILE_ANIM2 = PlatformService.getHashCode(\"airStrike1.2\");\n" +
                    "\t\tpublic static final int AIRCRAFT_MISSILE_ANIM3 = PlatformService.getHashCode(\"airStrike1.3\");\n" +
                    "\t\tpublic static final int BOUNCY_BULLET_IDLE_ANIM = PlatformService.getHashCode(\"playerBouncingBullet_idle\");\n" +
                    "\t\tpublic static final int BOUNCY_BULLET_BOUNCE_ANIM = PlatformService.getHashCode(\"playerBouncingBullet\");\n" +
                    "\t\tpublic static final int BOUNCY_BULLET_IDLE_ANIM_CRIT = PlatformService.getHashCode(\"playerBouncingBullet_idle_CR\");\n" +
                    "\t\tpublic static final int BOUNCY_BULLET_BOUNCE_ANIM_CRIT = PlatformService.getHashCode(\"playerBouncingBullet_CR\");\n" +
                    "\t\tpublic static final int AIR_STRIKE_BOMB = PlatformService.getHashCode(\"airStrike2\");\n" +
                    "\t\tpublic static final int AIR_STRIKE_BOMB_CRIT = PlatformService.getHashCode(\"airStrike2_CR\");\n" +
                    "\t\tpublic static final int TARGET_LOCK = PlatformService.getHashCode(\"targetLock\");\n" +
                    "\t\tpublic static final int WEAK_SPOT_START = PlatformService.getHashCode(\"weakSpot\");\n" +
                    "\t\tpublic static final int WEAK_SPOT_LOOP = PlatformService.getHashCode(\"weakSpotIdle\");\n" +
                    "\t\tpublic static final int SNIPER_MARKER_MISSILE = PlatformService.getHashCode(\"airStrike2.3\");\n" +
                    "\t\tpublic static final int SCIFI_BULLET_6_1 = PlatformService.getHashCode(\"scifiBullet6_1\");\n" +
                    "\t\tpublic static final int ENEMY_BULLET_02_1 = PlatformService.getHashCode(\"enemyBullet02.1\");\n" +
                    "\t\tpublic static final int HELICOPTER_1_BULLET = PlatformService.getHashCode(\"helicopter1_bullet\");\n" +
                    "\t\tpublic static final int ENEMY_GRENADE_2 = PlatformService.getHashCode(\"enemyGrenade2\");\n" +
                    "\t\tpublic static final int ENEMY_GRENADE_3 = PlatformService.getHashCode(\"enemyGrenade3\");\n" +
                    "\t\tpublic static final int SCIFI_BULLET_19 = PlatformService.getHashCode(\"scifiBullet19\");\n" +
                    "\t\tpublic static final int ROCKET_2 = PlatformService.getHashCode(\"rocket2\");\n" +
                    "\t\tpublic static final int WREAK_BALL = PlatformService.getHashCode(\"wreakBall\");\n" +
                    "\t\tpublic static final int SPIKY_BALL = PlatformService.getHashCode(\"spikyBall\");\n" +
                    "\t\tpublic static final int SCIFI_BULLET_9_1 = PlatformService.getHashCode(\"scifiBullet9_1\");\n" +
                    "\t\tpublic static final int SCIFI_BULLET_9_2 = PlatformService.getHashCode(\"scifiBullet9_2\");\n" +
                    "\t\tpublic static final int SCIFI_BULLET_10_1 = PlatformService.getHashCode(\"scifiBullet10.1\");\n" +
                    "\t\tpublic static final int SCIFI_BULLET_11_1 = PlatformService.getHashCode(\"scifiBullet11_1\");\n" +
                    "\t\tpublic static final int ROCKET_3 = PlatformService.getHashCode(\"rocket3\");\n" +
                    "\t\tpublic static final int ROCKET_4 = PlatformService.getHashCode(\"rocket4\");\n" +
                    "\t\tpublic static final int ROCKET_5 = PlatformService.getHashCode(\"rocket5\");\n" +
                    "\t\tpublic static final int ROCKET_6 = PlatformService.getHashCode(\"rocket6\");\n" +
                    "\t\tpublic static final int ROCKET_8 = PlatformService.getHashCode(\"rocket8\");\n" +
                    "\t\tpublic static final int ROCKET_10 = PlatformService.getHashCode(\"rocket10\");\n" +
                    "\t\tpublic static final int ROCKET_12 = PlatformService.getHashCode(\"rocket12\");\n" +
                    "\t\tpublic static final int ROCKET_15 = PlatformService.getHashCode(\"rocket15\");\n" +
                    "\t\tpublic static final int ROCKET_16 = PlatformService.getHashCode(\"rocket16\");\n" +
                    "\t\tpublic static final int HUMAN_TURRET_BULLET = PlatformService.getHashCode(\"humanTurret_bullet\");\n" +
                    "\t\tpublic static final int SUBMARINE_1_BULLET = PlatformService.getHashCode(\"submarine1_bullet\");\n" +
                    "\t\tpublic static final int SUBMARINE_2_BULLET = PlatformService.getHashCode(\"submarine2_bullet\");\n" +
                    "\t\tpublic static final int SCIFI_BULLET_21 = PlatformService.getHashCode(\"scifiBullet21\");\n" +
                    "\t\tpublic static final int MOTHERTANK_BULLET = PlatformService.getHashCode(\"mother tank_bullet\");\n" +
                    "\t\tpublic static final int ROCKET_14 = PlatformService.getHashCode(\"rocket14\");\n" +
                    "\t\tpublic static final int ROCKET_11_NINJA = PlatformService.getHashCode(\"rocket11_ninja\");\n" +
                    "\t\tpublic static final int SMALL_GUY_ENEMY_BULLET_5 = PlatformService.getHashCode(\"smallGuy_enemyBullet5\");\n" +
                    "\t\tpublic static final int SPACE_GRABBER_BULLET_DROP = PlatformService.getHashCode(\"spaceGrabberBullet_drop\");\n" +
                    "\t\tpublic static final int SPACE_GRABBER_BULLET = PlatformService.getHashCode(\"spaceGrabberBullet\");\n" +
                    "\t\tpublic static final int ZODIAC_BOSS_BULLET = PlatformService.getHashCode(\"shipBoss_bullet\");\n" +
                    "\t\tpublic static final int ROCKET_8_BAZOOKA = PlatformService.getHashCode(\"rocket8_bazooka\");";

            return s;

    }

    /**
     * Constant list for VFX_ANIMATION, read the same way as the other two lists.
     */
    public final String getVfxAnimHashes(){
            String s = "public static final int BLOOD_BIG = PlatformService.getHashCode(\"blood_big\");\n" +
                    "\tpublic static final int BLOOD_SPLASH_BIG = PlatformService.getHashCode(\"blood_splash_big\");\n" +
                    "\tpublic static final int BULLET_HEAVY_GUN_1 = PlatformService.getHashCode(\"bullet_heavyGun_1\");\n" +
                    "\tpublic static final int BULLET_HEAVY_GUN_2 = PlatformService.getHashCode(\"bullet_heavyGun_2\");\n" +
                    "\tpublic static final int BULLET_HEAVY_GUN_3 = PlatformService.getHashCode(\"bullet_heavyGun_3\");\n" +
                    "\tpublic static final int BULLET_HEAVY_GUN_4 = PlatformService.getHashCode(\"bullet_heavyGun_4\");\n" +
                    "\tpublic static final int BULLET_MACHINE_GUN_1 = PlatformService.getHashCode(\"bullet_machineGun_1\");\n" +
                    "\tpublic static final int BULLET_MACHINE_GUN_2 = PlatformService.getHashCode(\"bullet_machineGun_2\");\n" +
                    "\tpublic static final int BULLET_MACHINE_GUN_3 = PlatformService.getHashCode(\"bullet_machineGun_3\");\n" +
                    "\tpublic static final int BULLET_MACHINE_GUN_4 = PlatformService.getHashCode(\"bullet_machineGun_4\");\n" +
                    "\tpublic static final int BULLET_PISTOL_GUN_1 = PlatformService.getHashCode(\"bullet_pistolGun_1\");\n" +
                    "\tpublic static final int BULLET_PISTOL_GUN_2 = PlatformService.getHashCode(\"bullet_pistolGun_2\");\n" +
                    "\tpublic static final int BULLET_PISTOL_GUN_3 = PlatformService.getHashCode(\"bullet_pistolGun_3\");\n" +
                    "\tpublic static final int BULLET_PISTOL_GUN_4 = PlatformService.getHashCode(\"bullet_pistolGun_4\");\n" +
                    "\tpublic static final int GRENADE = PlatformService.getHashCode(\"grenade\");\n" +
                    "\tpublic static final int GROUND_EXPLOSION = PlatformService.getHashCode(\"groundExplosion\");\n" +
                    "\tpublic static final int IN_AIR_EXPLOSION = PlatformService.getHashCode(\"inAirExplosionBIG\");\n" +
                    "\tpublic static final int LAUNCHER_EXPLOSION = PlatformService.getHashCode(\"launcherExplosion\");\n" +
                    "\tpublic static final int NORMAL_EXPLOSION_1 = PlatformService.getHashCode(\"normalExplosion1\");\n" +
                    "\tpublic static final int SMALL_BLAST = PlatformService.getHashCode(\"smallBlast\");\n" +
                    "\tpublic static final int SMOKEY = PlatformService.getHashCode(\"smokey\");\n" +
                    "\tpublic static final int GRENADE_2 = PlatformService.getHashCode(\"grenade2\");\n" +
                    "\tpublic static final int PLAYER_JUMP_STAND = PlatformService.getHashCode(\"playerJumpStand\");\n" +
                    "\tpublic static final int PLAYER_JUMP_FORWARD = PlatformService.getHashCode(\"playerJumpForward\");\n" +
                    "\tpublic static final int PLAYER_LAND = PlatformService.getHashCode(\"playerLand\");\n" +
                    "\tpublic static final int POD_LAND = PlatformService.getHashCode(\"podLand\");\n" +
                    "\tpublic static final int PLAYER_RUN_1 = PlatformService.getHashCode(\"playerRunParticle1\");\n" +
                    "\tpublic static final int PLAYER_RUN_2 = PlatformService.getHashCode(\"playerRunParticle2\");\n" +
                    "\tpublic static final int PLAYER_RUN_3 = PlatformService.getHashCode(\"playerRunParticle3\");\n" +
                    "\tpublic static final int PLAYER_RUN_4 = PlatformService.getHashCode(\"playerRunParticle4\");\n" +
                    "\tpublic static final int PLAYER_RUN_5 = PlatformService.getHashCode(\"playerRunParticle5\");\n" +
                    "\tpublic static final int SMASHER_IMPACT = PlatformService.getHashCode(\"smasher_Impact\");\n" +
                    "\tpublic static final int SMOKEY_1 = PlatformService.getHashCode(\"smokey1\");";
            return s;

    }

    /**
     * Collects every path first and only then parses, so configFiles is complete before the first
     * parseConfigFile call. Names from all files merge into one de-duplicated list.
     */
    public final void loadConfigFiles() {
        collectConfigFiles("Configs/GameObjects/");
        for (int i = 0; i < configFiles.count(); i++) {
            parseConfigFile(configFiles.get(i));
        }
    }

    /**
     * Compares each loaded animation with each config name, so the cost grows as animations times
     * names. A config name counts only when it equals an animation name exactly, including case,
     * so config entries for other skeleton groups add nothing. For example, a field enemyGrenade
     * counts while animationType is ADDITIVE_ANIMATION only if the additive skeleton has an
     * animation of that exact name.
     */
    public final void markMatchedAnimations() {
        for (int i = 0; i < animations.size; i++) {
            for (int j = 0; j < gameObjectAnimNames.count(); j++) {
                String animName = animations.get(i).getName();
                String variantName = gameObjectAnimNames.get(j);

                if (animName.equals(variantName)) {
                    if (!usedAnimNames.contains(variantName)) {
                        usedAnimNames.add(variantName);
                    }
                }
            }
        }


    }

    /**
     * Unlike the other collectors, this adds every quoted name without checking it against
     * animations, so a constant whose animation no longer exists in the skeleton still appears in
     * the used list. Worked example: the piece ending getHashCode("mother tank_impact6") yields
     * mother tank_impact6, space included.
     */
    public final void collectHashConstantNames() {
        String hashList = getHashConstantsForType();
        // Splits on the semicolon that ends each declaration, giving one piece per constant; each
        // piece still carries the leading line break and tabs of its declaration.
        String[] hashStrings = Utility.splitString(hashList, ";");
        for (int i = 0; i < hashStrings.length; i++) {
            // keeps the animation name between the first and last quote of each declaration
            hashStrings[i] = hashStrings[i].substring(hashStrings[i].indexOf("\"") + 1, hashStrings[i].lastIndexOf("\""));
            String hashName = hashStrings[i];
            if (!usedAnimNames.contains(hashName)) {
                usedAnimNames.add(hashName);
            }
        }
    }



    /**
     * Scans every level map for decoration attributes whose value equals a loaded animation name.
     * Bullet configs, common resources and the three VFX pools are set up once, before the loop.
     * Player resources, explosion effects and the direction skeleton are reloaded on each pass,
     * before the level is selected and its map loaded.
     */
    public final void collectLevelAnimations() {
        ViewGameplay.loadBulletConfigs();

        BitmapCacher.loadCommonResources();
        VFX.initVFXPool();
        AdditiveVFX.initAdditiveVFXPool();
        FireVFX.initFireVFXPool();
        // Starts at index 1, so the level at index 0 of LevelInfo.levels is not scanned.
        for (int i = 1; i < LevelInfo.levels.count(); i++) {
            BitmapCacher.loadPlayerResources();
            BitmapCacher.loadExplosionVfx(false);
            // A new SkeletonResources replaces BitmapCacher.direction on every pass.
            BitmapCacher.direction = new SkeletonResources("Images/GameObjects/Direction/", 0.5f);
            LevelInfo.selectLevelById(((Level) LevelInfo.levels.get(i)).getLevelId());
            ViewGameplay.loadMapForLevel();
            // Reads PolygonMap.decorationsByName as left by loadMapForLevel for the level just
            // selected; keys are decoration names and values are cast to Entity.
            Iterator i2 = PolygonMap.decorationsByName.keyIterator();
            while (i2.moveNext()) {
                Entity decoration = (Entity) PolygonMap.decorationsByName.get((String) i2.getCurrent());
                EntityMapInfo entityMapInfo = decoration.entityMapInfo;
                // Decorations without map info or attributes are skipped. Every attribute value is
                // treated as a candidate name regardless of its key, and values that match no
                // animation are dropped by the comparison below. For example, a value impact22
                // counts only if the loaded skeleton defines impact22.
                if (entityMapInfo != null) {
                    DictionaryKeyValue<String, String> attributes = entityMapInfo.attributes;
                    if (attributes != null) {
                        for (Object value : attributes.values()) {
                            String animName = (String) value;
                            // There is no break after a match, but the contains check keeps a name
                            // from being added twice when animations lists it more than once.
                            for (int j = 0; j < animations.size; j++) {
                                if (animations.get(j).getName().equals(animName)) {
                                    if (!usedAnimNames.contains(animName)) {
                                        usedAnimNames.add(animName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Fills animations from the skeleton folder chosen by animationType, appending to whatever the
     * array already holds. Each SkeletonAnimation is used only to reach its skeleton data and is
     * not kept.
     */
    public final void loadSkeletonAnimations() {
        switch (animationType) {
            default:
                // any other type lists the pause screen animations
                BitmapCacher.loadPauseScreen();
                SkeletonAnimation pauseSkeletonAnim = new SkeletonAnimation(dummyEntity, BitmapCacher.pauseSkeleton);
                animations.addAll(pauseSkeletonAnim.skeleton.skeleton.getData().getAnimations());
                break;
            case ADDITIVE_ANIMATION:
                SkeletonAnimation additiveAnim = new SkeletonAnimation(dummyEntity, new SkeletonResources("Images/GameObjects/AdditiveVFX/", 0.25f));
                animations.addAll(additiveAnim.skeleton.skeleton.getData().getAnimations());
                break;
            // The bullet type merges two folders into one list, so the unused report covers enemy
            // and player bullet animations together.
            case BULLET_ANIMATION:
                SkeletonAnimation enemyBulletAnim = new SkeletonAnimation(dummyEntity, new SkeletonResources("Images/GameObjects/Bullets/enemyBullets/", 0.25f));
                animations.addAll(enemyBulletAnim.skeleton.skeleton.getData().getAnimations());
                SkeletonAnimation friendlyBulletAnim = new SkeletonAnimation(dummyEntity, new SkeletonResources("Images/GameObjects/Bullets/playerBullets/", 0.25f));
                animations.addAll(friendlyBulletAnim.skeleton.skeleton.getData().getAnimations());
                break;
            case VFX_ANIMATION:
                SkeletonAnimation vfxAnim = new SkeletonAnimation(dummyEntity, new SkeletonResources("Images/GameObjects/VFX/", 0.25f));
                animations.addAll(vfxAnim.skeleton.skeleton.getData().getAnimations());
                break;
        }
    }

    /**
     * Reads one config file as lines of semicolon-separated fields and keeps the second field as
     * one or more animation names. Worked example: the line e;run,idle//note;3 splits into e,
     * run,idle//note and 3. The second field is cut at // to give run,idle, then split on commas
     * into run and idle, and each is added once.
     */
    public final void parseConfigFile(String path) {
        String configString = null;
        try {
            configString = LoadResources.readText(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Carriage returns are removed so that files with Windows line endings split cleanly on
        // newline characters; trim drops the whitespace around the whole text.
        configString = configString.replace("\r", "").trim();
        String[] entityEntries = Utility.splitKeepEmpty(configString, "\n");

        for (String entityEntry : entityEntries) {
            // Only a // at the very start of a line, with no leading spaces, marks the line as a
            // comment; a trailing // inside the second field is handled below. Lines with fewer
            // than two fields are also ignored.
            if (!entityEntry.startsWith("//")) {
                String[] entityValues = Utility.splitString(entityEntry, ";");
                if (entityValues.length > 1) {
                    String animName = entityValues[1];

                    if (animName.contains("//"))
                        animName = Utility.splitString(animName, "//")[0];

                    if (animName.contains(","))
                        for (String name : Utility.splitString(animName, ",")) {
                            if (!gameObjectAnimNames.contains(name))
                                gameObjectAnimNames.add(name);
                        }
                    else {
                        if (!gameObjectAnimNames.contains(animName))
                            gameObjectAnimNames.add(animName);
                    }
                }
            }
        }

    }

    /**
     * Picks the constant list that matches animationType; any other value yields an empty string,
     * so the pause-screen case of loadSkeletonAnimations has no constant list.
     */
    public final String getHashConstantsForType() {
        switch (animationType) {
            case ADDITIVE_ANIMATION:
                return getAdditiveAnimHashes();
            case BULLET_ANIMATION:
                return getBulletAnimHashes();
            case VFX_ANIMATION:
                return getVfxAnimHashes();
        }
        return "";
    }

    /**
     * Copies the names into a plain array so that Arrays.sort can order them. The sort is
     * case-sensitive by character code, so _powerUpBrk, which starts with an underscore, prints
     * after any name beginning with a capital letter and before aerialAi_impact22.
     */
    public final void printUsedAnimations() {
        String[] usedAnimNamesArray = new String[usedAnimNames.count()];
        for (int i = 0; i < usedAnimNames.count(); i++) {
            usedAnimNamesArray[i] = usedAnimNames.get(i);
        }
        Arrays.sort(usedAnimNamesArray);
        for (String s : usedAnimNamesArray) {
            System.out.println(s);
        }
    }

    /**
     * Prints, in skeleton order and unsorted, each loaded animation whose exact name is not in
     * usedAnimNames. A name loaded twice, as in the merged bullet folders, is printed twice.
     */
    public final void printUnusedAnimations() {
        for (int i = 0; i < animations.size; i++) {
            if (!usedAnimNames.contains(animations.get(i).getName()))
                System.out.println(animations.get(i).getName());
        }
    }



    /**
     * Drops this view's lists first, then calls DeallocateStatic.deallocateAll.
     */
    @Override
    public void deallocate() {
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }

    /**
     * Prints nothing for a type other than the three constants.
     */
    public final void printAnimationType() {
        switch (animationType) {
            case ADDITIVE_ANIMATION:
                System.out.println("Animation Type : additiveAnimation");
                break;
            case BULLET_ANIMATION:
                System.out.println("Animation Type : bulletAnimation");
                break;
            case VFX_ANIMATION:
                System.out.println("Animation Type : vfxAnimation");
                break;
        }
    }

    @Override
    public void onKeyEvent(int i, int i1) {

    }

    @Override
    public void onKeyDown(int i) {

    }

    @Override
    public void onKeyUp(int i) {

    }

    @Override
    public void onUpdateEnd() {

    }

    /**
     * Guards clearSubViews against re-entry while it runs; it is reset to false at the end, so a
     * later call clears again.
     */
    public boolean disposing = false;

    /**
     * After this runs, animations, configFiles and gameObjectAnimNames are null, so the collect
     * and print methods would dereference null on this instance. usedAnimNames and dummyEntity are
     * left as they are.
     */
    @Override
    public void clearSubViews() {
        if (disposing)
            return;
        disposing = true;
        animations = null;
        // Lists are emptied before being dropped; the null checks let a second call pass once the
        // fields are already null.
        if (configFiles != null)
            this.configFiles.clear();
        configFiles = null;
        if (gameObjectAnimNames != null)
            gameObjectAnimNames.clear();
        gameObjectAnimNames = null;
        fileHandles = null;
        disposing = false;
    }
}
