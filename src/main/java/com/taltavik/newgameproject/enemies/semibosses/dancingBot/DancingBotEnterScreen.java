/*
 * Drives the dancing bot's entrance as state 0, walking it in from whichever side of the view it
 * starts on. The bot stops once it reaches walkTargetX. enter picks the walking direction by
 * comparing the bot with the view centre. update moves the bot 5 units per update until it is
 * within 10 units of the target, then starts the arrive animation and stops it. When arrive
 * completes, the bot either resumes walking and starts cinematicNode1 or switches to state 1.
 */
package com.taltavik.newgameproject.enemies.semibosses.dancingBot;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class DancingBotEnterScreen extends DancingBotStates{

    public DancingBotEnterScreen(EnemySemiBossDancingBot bot) {
        super(0, bot);
    }

    @Override
    public void onAnimationComplete(int animId) {
        // Only the arrive animation leads anywhere; other completions, such as the enter clip, are
        // ignored here.
        if(animId == Constants.DANCING_BOT.arriveAnimId){
            // isMoving decides between walking on into the cinematic and handing control to state
            // 1.
            if(bot.isMoving){
                bot.animation.play(Constants.DANCING_BOT.walkAnimId,false, -1);
                bot.cinematicNode1.start();
            }else{
                bot.changeState(1);
            }
        }
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void onAnimationEvent(int animId, float trackTime, String name) {

    }

    @Override
    public void enter(){
        bot.animation.play(Constants.DANCING_BOT.enterAnimId, false, -1);
        // A bot right of the view centre walks left; otherwise it walks right and the skeleton is
        // flipped to face that way.
        if(bot.position.x > CameraController.getViewCenterX()){
            bot.velocity.x = -5;
        }else{
            bot.velocity.x = 5;
            bot.animation.skeleton.skeleton.setFlipX(true);
        }
    }
    @Override
    public void exit(){

    }
    @Override
    public void update() {
        EnemyUtils.applyGravity(bot);
        bot.snapEnemyToGround(bot);
        bot.position.x += bot.velocity.x;
        // The window is 20 units wide, so a step of 5 per update cannot jump over it. For example,
        // with a target of 300 the bot is caught somewhere between 290 and 310.
        if(bot.position.x >= bot.walkTargetX - 10 && bot.position.x <= bot.walkTargetX + 10){
            // Compares animationId against an animation id, so arrive is started only once per pass
            // through the window.
            if(bot.animation.animationId != Constants.DANCING_BOT.walkAnimId){
                bot.animation.play(Constants.DANCING_BOT.arriveAnimId, false, 1);
                // Zeroing the speed keeps the bot inside the window while the arrive clip plays.
                bot.velocity.x = 0;
                //STOP
            }

        }
        bot.animation.advance();
        bot.collision.updateBounds();
    }
}
