/*
 * Shows the game-over overlay and acts on the player's choice to restart or quit. On activation it
 * logs a failure analytics event, resumes music, plays a sound and starts the skeleton's appear
 * animation. Completion callbacks then chain the animations: appear goes to a looping idle, either
 * pressed animation goes to the disappear animation, and the end of disappear carries out the
 * choice. A pointer release on a named bounding box records the choice in a flag and starts the
 * matching pressed animation. The flag is read only when disappear completes, and deactivate
 * clears it.
 */
package com.taltavik.newgameproject.GUI;

import com.taltavik.platform.AnimationEventListener;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PlayerAbilitiesAndGuns;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class ScreenGameOver extends Screen implements AnimationEventListener {

    public CollisionSpine collision;
    public boolean quitSelected;
    public boolean restartSelected;
    public SpineSkeleton skeleton;
    public boolean disposing = false;
    public static final int animIdle = PlatformService.hashString("idle");
    public static final int animAppear = PlatformService.hashString("appear");
    public static final int animDissappear = PlatformService.hashString("dissappear");
    public static final int animRestartPressed = PlatformService.hashString("restartPressed");
    public static final int animQuitPressed = PlatformService.hashString("quitPressed");




    public ScreenGameOver(int id, GameView view) {

        super(id, view, "LevelClearScreen");

        // The dimming bitmap is cached statically and shared, so only the first instance to be
        // built loads it.
        if(BitmapCacher.transparentScreen == null)
        BitmapCacher.transparentScreen = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
        skeleton = new SpineSkeleton(this,new SkeletonResources("Images/GUI/GameOverScreen", 0.7f));
        skeleton.skeleton.setPosition(GameManager.screenWidth/2,GameManager.screenHeight/2);
        // The collision reads its boxes from this skeleton, so it has to be created after the
        // skeleton is positioned.
        collision = new CollisionSpine(skeleton.skeleton);


        SoundManager.loadGameOverSounds();

    }

    @Override
    public void dispose() {

        // This guard stops a nested dispose call while one is already running, and the flag is
        // cleared at the end so that a later dispose still works.
        if(disposing)
        {
            return;
        }
        disposing = true;
        if (skeleton != null) {
            skeleton.dispose();
        }

        skeleton = null;


        collision = null;

        disposing = false;
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {
        super.animationEventOfSkeleton(eventId, floatValue, eventName);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int completedAnimID) {

        // Appear is played once, and idle then loops because a count of -1 is the looping count
        // used in this code.
        if(completedAnimID == animAppear) {

            skeleton.setAnimation(animIdle, -1);

        }
        else if(completedAnimID == animRestartPressed ||completedAnimID == animQuitPressed ){
            skeleton.setAnimation(animDissappear,1);
        }
        else if(completedAnimID == animDissappear)
        {
            // Restart takes priority: if both boxes were released on before disappear finished,
            // both flags are set and this branch runs.
            if (restartSelected)
            {
                PlayerProfile.removeLife();
                ViewGameplay.nextAttempt();
            }else{
                PlayerAbilitiesAndGuns.clearPermanentItems();
                // The quit target depends on progress: a last unlocked level of 2 or higher goes
                // to view 505, and anything lower goes to 531.
                if(LevelInfo.getLastLevelUnlocked() >= 2)
                Game.changeView(505);
                else
                    Game.changeView(531);
            }

        }

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void activate() {

        // Music resumes and sound 151 plays before the appear animation starts, and the failure is
        // logged on every activation.
        logLevelFailEvent();

        MusicManager.resumePaused();
        SoundManager.playSimple(151,false);



        //Appear
        skeleton.setAnimation(animAppear, 1);
    }


    @Override
    public void deactivate() {

        // Clearing the flags here means the next activation starts with no choice pending.
        restartSelected = false;
        quitSelected = false;
    }

    public void reset() {
        quitSelected = false;
        restartSelected = false;
    }



    @Override
    public void keyPressed(int keyCode) {


    }

    @Override
    public void keyReleased(int keyCode) {


    }

    public void onBackKey() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

        // The gameplay map is still painted underneath, so the overlay appears over the frozen
        // level.
        PolygonMap.getInstance().paintMap(polygonSpriteBatch);



    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
       // The full-screen dimming bitmap is drawn before the skeleton so that the buttons sit on
       // top of it.
       Bitmap.drawBitmapFloat(polygonSpriteBatch,BitmapCacher.transparentScreen,0,0,0,0,0,GameManager.screenWidth,GameManager.screenHeight);
       SpineSkeleton.draw(polygonSpriteBatch,skeleton.skeleton);
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

        // The release point is tested against the skeleton's current bounding boxes, and a null or
        // empty name means no box was hit.
        String slotName = collision.getBoundingBoxNameAt(x,y);
        if(slotName != null && !slotName.equals(""))
        if(slotName.equals("quitBox"))
        {
            quitSelected = true;
            skeleton.setAnimation(animQuitPressed,1);
        }
        else if(slotName.equals("restartBox"))
        {
            restartSelected = true;
            skeleton.setAnimation(animRestartPressed,1);
        }
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void update() {
        // The skeleton is advanced first so that the bounds are rebuilt from its new pose for the
        // next hit test.
        skeleton.update();
        collision.updateBounds();
    }

    @Override
    public void onMessage(String buttonPressed) {

    }

    @Override
    public void onCommand(int keyCode, int pointer, String[] buttonsPressed) {

    }
    public final void logLevelFailEvent(){
        try {

            DictionaryKeyValue data = new DictionaryKeyValue();
            // Numeric values are turned into strings by concatenation, while the attempt value is
            // stored as it is.
            data.put("lives", PlayerProfile.getCurrentLives() + "");
            data.put("currency", ScoreManager.getCoins() + "");
            // The level name is added only when a current level exists. Any exception raised while
            // building or sending the event is caught and printed, so activation continues.
            if (LevelInfo.getCurrentLevel() != null)
            data.put("level", LevelInfo.getCurrentLevel().getName() + "");
            data.put("unlockedLevel", LevelInfo.getLevelById(LevelInfo.getLastLevelUnlocked()).getName());
            data.put("attempt", ViewGameplay.levelAttempt);
            AnalyticsManager.logEvent("Level_Fail",data,false);


        }
        catch (Exception e)
        {
            Debug.printToConsole("Error while logging event");
        }




    }
}
