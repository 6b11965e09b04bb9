/*
 * Drives a centred Spine wave banner and pre-wave countdown, sequencing animations through
 * completion callbacks. start() shows the first wave number, and startTimer() begins a timed
 * countdown. During the countdown the ScoreManager timer is paused, and it is resumed when the
 * next wave intro starts. Numbers are shown by swapping digit attachments into three slots, looked
 * up from per-slot maps built once in the constructor. update() must run every frame to advance
 * the timer, refresh the digits and move the skeleton.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class HUDWaveInfo implements AnimationEventListener {
    /**
     * True until start(), and draw() renders nothing while it is set.
     */
    public boolean waiting;
    /**
     * The last number shown during the countdown. startTimer() sets it to 999 so the first real
     * value always differs and plays the tick sound.
     */
    public int shownSeconds;
    public SpineSkeleton skeleton;
    public boolean disposing = false;
    public Timer waveTimer;
    /**
     * Remaining seconds captured when countdownStart begins. Digits update only once the remaining
     * time drops below this value.
     */
    public int countdownStartSeconds;
    public Point skeletonPosition;
    public Slot hundredsSlot;
    public Slot tensSlot;
    public Slot onesSlot;
    public DictionaryKeyValue<Integer, Attachment> hundredsAttachments;
    public DictionaryKeyValue<Integer, Attachment> tensAttachments;
    public DictionaryKeyValue<Integer, Attachment> onesAttachments;


    public HUDWaveInfo() {
        BitmapCacher.loadWaveHud();
        SoundManager.loadIncrementSounds();
        skeleton = new SpineSkeleton(this, BitmapCacher.waveHud);
        waiting = true;
        skeletonPosition = new Point();
        hundredsSlot = skeleton.skeleton.findSlot(0 + ""); //Slot for storing hundreds place bones' attachments.
        tensSlot = skeleton.skeleton.findSlot(1 + "");//Slot for storing tens place bones' attachments.
        onesSlot = skeleton.skeleton.findSlot(2 + "");//Slot for storing ones place bones' attachments.

        hundredsAttachments = new DictionaryKeyValue<>();
        tensAttachments = new DictionaryKeyValue<>();
        onesAttachments = new DictionaryKeyValue<>();

        loadDigitAttachments(hundredsSlot, hundredsAttachments);
        loadDigitAttachments(tensSlot, tensAttachments);
        loadDigitAttachments(onesSlot, onesAttachments);

    }

    public void release()
    {
        if(disposing)
            return;
        disposing = true;
        if(waveTimer!=null)
            waveTimer.dispose();
        waveTimer=null;

        if(skeleton!=null)
            skeleton.dispose();
        skeleton=null;

        if(skeletonPosition!=null)
            skeletonPosition.dispose();
        skeletonPosition=null;

        hundredsSlot=null;
        tensSlot=null;
        onesSlot = null;

        hundredsAttachments=null;
        tensAttachments=null;
        onesAttachments=null;



        disposing = false;
    }

    /**
     * Skeleton events are ignored; only completions drive this HUD.
     */
    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Each one-shot step chains to the next when it completes. -1 is passed only for waveIdle
        // and countdownLoop, which are left from elsewhere: startTimer() leaves the idle state,
        // and update() leaves the loop when the timer ends.
        if (animationId == Constants.HUD_WAVE_COUNT.waveIntro) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveIntroSecond, 1);
        } else if (animationId == Constants.HUD_WAVE_COUNT.waveIntroSecond) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveIntroThird, 1);
        } else if (animationId == Constants.HUD_WAVE_COUNT.waveIntroThird) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveIntroFourth, 1);
        } else if (animationId == Constants.HUD_WAVE_COUNT.waveIntroFourth) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveIdle, -1);
        } else if (animationId == Constants.HUD_WAVE_COUNT.timerIntro) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.timerIntroSecond, 1);
        } else if (animationId == Constants.HUD_WAVE_COUNT.timerIntroSecond) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.timerIntroThird, 1);
        } else if (animationId == Constants.HUD_WAVE_COUNT.timerIntroThird) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.timerIntroFourth, 1);
        } else if (animationId == Constants.HUD_WAVE_COUNT.timerIntroFourth) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.countdownStart, 1);
            // Needs waveTimer, which startTimer() set before playing timerIntro.
            countdownStartSeconds = getRemainingSeconds();
            ScoreManager.pauseTimer();
        }else if(animationId==Constants.HUD_WAVE_COUNT.countdownStart)
        {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.countdownLoop, -1);
        }else if(animationId==Constants.HUD_WAVE_COUNT.countdownEnd)
        {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveIntro, 1);
            showNextWave();
            // Pairs with pauseTimer() above, so score time does not advance across the countdown.
            ScoreManager.resumeTimer();
        }

    }

    /**
     * Seconds remaining: duration minus whole seconds passed. For example, a 30 s
     * timer after 12 s returns 18. This needs waveTimer to be non-null.
     */
    public final int getRemainingSeconds() {
        return (int)(waveTimer.getDurationSeconds() - waveTimer.getElapsedWholeSeconds());
    }

    /**
     * For each digit 0-9, fetches the attachment named by that digit from the given slot's index
     * and stores it under the integer.
     */
    public final void loadDigitAttachments(Slot slot, DictionaryKeyValue map) {
        for (int digit = 0; digit < 10; digit++) {
            Attachment attachment = skeleton.skeleton.getAttachment(slot.getData().getIndex(), "" + digit);
            map.put(digit, attachment);

        }
    }

    /**
     * update() refreshes digits only while one of these three animations is active.
     */
    public final boolean isCounting() {
        return skeleton.animationIndex == Constants.HUD_WAVE_COUNT.countdownStart || skeleton.animationIndex==Constants.HUD_WAVE_COUNT.countdownLoop || skeleton.animationIndex==Constants.HUD_WAVE_COUNT.countdownEnd;
    }

    public void deallocate() {
        skeleton.dispose();
    }

    public void draw(PolygonSpriteBatch s) {
        if (waiting)
            return;
        SpineSkeleton.draw(s, skeleton.skeleton);
    }

    /**
     * Digits fill slots from the first one. A one-digit number uses only the first slot, and a
     * two-digit number the first two. Example: 42 puts 4 in the first slot and 2 in the second,
     * and clears the third.
     */
    public final void showNumber(int number) {
        if (number < 10) {
            Attachment hundredsPlace = hundredsAttachments.get(number);

            hundredsSlot.setAttachment(hundredsPlace);

            tensSlot.setAttachment(null);
            onesSlot.setAttachment(null);
        } else if (number < 100) {
            //tens place.

            int hundredsDigit = number / 10;
            int tensDigit = number % 10;

            Attachment hundredsPlace = hundredsAttachments.get(hundredsDigit);
            hundredsSlot.setAttachment(hundredsPlace);


            Attachment tens = tensAttachments.get(tensDigit);
            tensSlot.setAttachment(tens);
            onesSlot.setAttachment(null);
        } else {
            // Clamped so three slots suffice. Example: 257 gives h = 2, then 57, t = 5, and 7
            // remains for the ones slot.
            if (number > 999)
                number = 999;
            int h = number / 100;
            number = number % 100;
            int t = number / 10;
            number = number % 10;

            //hundreds place.

            Attachment hundredsPlace = hundredsAttachments.get(h);
            hundredsSlot.setAttachment(hundredsPlace);


            Attachment tens = tensAttachments.get(t);
            tensSlot.setAttachment(tens);

            Attachment ones = onesAttachments.get(number);
            onesSlot.setAttachment(ones);
        }
    }

    /**
     * Re-centred each frame so the banner follows screen size changes.
     */
    public final void updatePosition() {
        skeletonPosition.x = GameManager.screenWidth * 0.5f;
        skeletonPosition.y = GameManager.screenHeight * 0.5f;
    }

    public final void updateSkeleton() {
        // Position is set before skeleton.update(), so the advance uses this frame's screen
        // centre.
        skeleton.skeleton.setX(skeletonPosition.x);
        skeleton.skeleton.setY(skeletonPosition.y);
        skeleton.update();
    }

    public final void showNextWave() {
        skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveIntro, 1);
        // Shows the kill count plus one as the wave number.
        showNumber(PlayerProfile.getKills() + 1);
    }

    /**
     * Runs once; further calls do nothing while waiting is false.
     */
    public void start() {
        if (waiting) {
            waiting = false;
            showNextWave();
        }
    }
    public void startTimer(float durationTime)
    {
        // Replaces any running timer, and starts the timerIntro chain that leads to the countdown.
        waveTimer = new Timer(durationTime);
        waveTimer.play();
        shownSeconds = 999;
        skeleton.setAnimation(Constants.HUD_WAVE_COUNT.timerIntro,1);
    }
    public void update()
    {
        if(waveTimer!=null)
        {
            // When the timer finishes, the end animation plays and the timer is dropped. The digit
            // block below then sees null and skips that frame.
            if(waveTimer.update())
            {

                skeleton.setAnimation(Constants.HUD_WAVE_COUNT.countdownEnd,1);
                waveTimer=null;
            }
        }
        if (waveTimer !=null) {
            if ((isCounting())) {

                int secondsLeft = getRemainingSeconds();
                // Example: with countdownStartSeconds 10, nothing changes until 9 remains. Then 9
                // is shown and the tick plays once, because shownSeconds then holds 9 until the
                // next drop.
                if (secondsLeft < countdownStartSeconds) {
                    if (secondsLeft != shownSeconds) {
                        SoundManager.playSimple(367,false);
                    }
                    showNumber(secondsLeft);
                    shownSeconds = secondsLeft;
                }
            }

        }
		updatePosition();
        updateSkeleton();

    }
}
