/*
 * Runs a cloud-save sign-in and sign-out popup in which each dialog state is a set of Spine
 * skeleton animations. activate() chooses LogIn or LogOut from the stored Google and Facebook
 * tokens, picks the animation set through setSignInAnimations and applyScreenState, and plays the
 * enter animation. A tap in pointerReleased only starts a press animation. When that animation
 * completes, animationStateCompleteOfSkeleton does the real work, and pending flags chain one
 * state's exit into the next state's enter. Sign-in and sign-out listener callbacks write integer
 * result codes that update() polls each frame, and a Timer whose expiry turns a pending request
 * into a failure. load(), called by the constructor, must have built the skeleton and collision
 * before activate, update or paintGUI use them.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.AnimationEventListener;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.SignInListener;
import com.taltavik.riextensions.cloudsync2.SignOutListener;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.HashMap;

public class SaveYourProgressPopUp extends Screen implements AnimationEventListener {
    /**
     * Animation ids are hashed once from the skeleton's animation names when the class loads. Each
     * group (enter, idle, exit, close press, action press) describes one dialog, and every handler
     * compares these ints rather than names.
     */
    public static int loginEnterAnim = PlatformService.hashString("login_enter");
    public static int loginIdleAnim = PlatformService.hashString("login_idle");
    public static int loginExitAnim = PlatformService.hashString("login_exit");
    public static int loginClosePressAnim = PlatformService.hashString("login_close_press");
    public static int loginGooglePressAnim = PlatformService.hashString("login_google_press");
    public static int loginFbPressAnim = PlatformService.hashString("login_fb_press");

    public static int loginFbEnterAnim = PlatformService.hashString("login_fb_enter");
    public static int loginFbIdleAnim = PlatformService.hashString("login_fb_idle");
    public static int loginFbExitAnim = PlatformService.hashString("login_fb_exit");
    public static int loginFbClosePressAnim = PlatformService.hashString("login_fb_close_press");
    public static int loginFbLoginPressAnim = PlatformService.hashString("login_fb_login_press");

    public static int loginGoogleEnterAnim = PlatformService.hashString("login_google_enter");
    public static int loginGoogleIdleAnim = PlatformService.hashString("login_google_idle");
    public static int loginGoogleExitAnim = PlatformService.hashString("login_google_exit");
    public static int loginGoogleClosePressAnim = PlatformService.hashString("login_google_close_press");
    public static int loginGoogleLoginPressAnim = PlatformService.hashString("login_google_login_press");

    public static int logoutGoogleEnterAnim = PlatformService.hashString("logout_google_enter");
    public static int logoutGoogleIdleAnim = PlatformService.hashString("logout_google_idle");
    public static int logoutGoogleExitAnim = PlatformService.hashString("logout_google_exit");
    public static int logoutGoogleClosePressAnim = PlatformService.hashString("logout_google_close_press");
    public static int logoutGoogleLogoutPressAnim = PlatformService.hashString("logout_google_logout_press");

    public static int logoutFbEnterAnim = PlatformService.hashString("logout_fb_enter");
    public static int logoutFbIdleAnim = PlatformService.hashString("logout_fb_idle");
    public static int logoutFbExitAnim = PlatformService.hashString("logout_fb_exit");
    public static int logoutFbClosePressAnim = PlatformService.hashString("logout_fb_close_press");
    public static int logoutFbLogoutPressAnim = PlatformService.hashString("logout_fb_logout_press");

    public static int successfulEnterAnim = PlatformService.hashString("successful_enter");
    public static int successfulIdleAnim = PlatformService.hashString("successful_idle");
    public static int successfulExitAnim = PlatformService.hashString("successful_exit");
    public static int successfulClosePressAnim = PlatformService.hashString("successful_close_press");
    public static int successfulContinuePressAnim = PlatformService.hashString("successful_continue_press");

    public static int failEnterAnim = PlatformService.hashString("fail_enter");
    public static int failIdleAnim = PlatformService.hashString("fail_idle");
    public static int failExitAnim = PlatformService.hashString("fail_exit");
    public static int failClosePressAnim = PlatformService.hashString("fail_close_press");
    public static int failTryAgainPressAnim = PlatformService.hashString("fail_try_again_press");

    public static int logOutFailEnterAnim = PlatformService.hashString("log_out_fail_enter");
    public static int logOutFailIdleAnim = PlatformService.hashString("log_out_fail_idle");
    public static int logOutFailExitAnim = PlatformService.hashString("log_out_fail_exit");
    public static int logOutFailClosePressAnim = PlatformService.hashString("log_out_fail_close_press");
    public static int logOutFailTryAgainPressAnim = PlatformService.hashString("log_out_fail_try_again_press");

    public static int areYouSureEnterAnim = PlatformService.hashString("areyousure_enter");
    public static int areYouSureIdleAnim = PlatformService.hashString("areyousure_idle");
    public static int areYouSureExitAnim = PlatformService.hashString("areyousure_exit");
    public static int areYouSureClosePressAnim = PlatformService.hashString("areyousure_close_press");
    public static int areYouSureYesPressAnim = PlatformService.hashString("areyousure_yes_press");
    public static int areYouSureNoPressAnim = PlatformService.hashString("areyousure_no_press");

    public static int disconnectedEnterAnim = PlatformService.hashString("disconnected_enter");
    public static int disconnectedIdleAnim = PlatformService.hashString("disconnected_idle");
    public static int disconnectedExitAnim = PlatformService.hashString("disconnected_exit");
    public static int disconnectedClosePressAnim = PlatformService.hashString("disconnected_close_press");
    public static int disconnectedContinuePressAnim = PlatformService.hashString("disconnected_continue_press");

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * Set to 1 when a press handler starts a sign-in and to 2 or 3 by the listener on success or
     * failure. A timeout also sets 3. update() returns it to 0 once it has switched to the
     * Successful or SignInFail dialog.
     */
    public int signInResult;
    public String textAnimName;
    public String textKey;
    public boolean active;
    public Timer timer;
    /**
     * Each pending flag is set when an exit animation starts. It is read when that exit completes
     * to decide which dialog enters next, and only the first set flag in the order checked there
     * is consumed.
     */
    public boolean disconnectPending;
    public boolean signInFailPending;
    public boolean signOutFailPending;
    public boolean areYouSurePending;
    /**
     * Holds 1 while a sign-out runs, 8 on success and 9 on failure or timeout. update() moves both
     * 8 and 9 to 7, so each result is acted on once.
     */
    public int signOutResult;
    public Screen previousScreen;

    public String activeProvider;
    public ScreenState screenState;
    public LogInType logInType;

    /**
     * Login-dialog ids chosen by setSignInAnimations from the available providers.
     * applyScreenState copies them into the current set only for the LogIn state.
     */
    public int enterAnim;
    public int idleAnim;
    public int exitAnim;
    public int closePressAnim;
    public int googlePressAnim;
    public int facebookPressAnim;
    /**
     * Every handler compares completed and playing animations against these current ids, and
     * applyScreenState rewrites them on each state change. currentActionAnim is not assigned for
     * LogIn or AreYouSure, so it keeps the previous state's value.
     */
    public int currentEnterAnim;
    public int currentIdleAnim;
    public int currentExitAnim;
    public int currentCloseAnim;
    public int currentActionAnim;

    /**
     * load() runs inside the constructor, so skeleton and collision exist as soon as the object
     * does. activate() must still run before the popup draws or accepts input.
     */
    public SaveYourProgressPopUp(int playerId, GameView g, String screenName, Screen previousScreen) {
        super(playerId, g, screenName);
        load();
        this.previousScreen = previousScreen;
    }

    public enum ScreenState {
        LogIn, LogOut, Successful, SignInFail, SignOutFail, AreYouSure, Disconnected
    }

    public enum LogInType {
        Google, Facebook
    }

    /**
     * Sends the level and PlayerWallet.getBalance(1) as a string. Any exception is printed and
     * swallowed, so analytics failures do not reach the caller.
     */
    public static void logSaveProgressClicked() {
        try {
            DictionaryKeyValue<String, Object> extraInfo = new DictionaryKeyValue<>();
            extraInfo.put("level", LevelInfo.getCurrentLevel());
            extraInfo.put("currency", PlayerWallet.getBalance(1) + "");
            AnalyticsManager.logEvent("Save_Progress_Button_Clicked", extraInfo, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as logSaveProgressClicked, under the impression event name.
     */
    public static void logSaveProgressImpression() {
        try {
            DictionaryKeyValue<String, Object> extraInfo = new DictionaryKeyValue<>();
            extraInfo.put("level", LevelInfo.getCurrentLevel());
            extraInfo.put("currency", PlayerWallet.getBalance(1) + "");
            AnalyticsManager.logEvent("Save_Progress_Button_Impression", extraInfo, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Picks the animation set and text for the current screen state
    private void applyScreenState() {
        // Both text fields are reset on every call, so LogIn and LogOut show no message key. In
        // the other states the key follows logInType, and anything but Facebook, including null,
        // gives the google_ variant.
        textAnimName = "text";
        textKey = null;
        switch (screenState) {
            case LogIn:
                currentEnterAnim = enterAnim;
                currentIdleAnim = idleAnim;
                currentExitAnim = exitAnim;
                currentCloseAnim = closePressAnim;
                break;
            case LogOut:
                // Any logInType other than Facebook, null included, uses the Google logout set.
                if (logInType == LogInType.Facebook) {
                    currentEnterAnim = logoutFbEnterAnim;
                    currentIdleAnim = logoutFbIdleAnim;
                    currentExitAnim = logoutFbExitAnim;
                    currentCloseAnim = logoutFbClosePressAnim;
                    currentActionAnim = logoutFbLogoutPressAnim;
                } else {
                    currentEnterAnim = logoutGoogleEnterAnim;
                    currentIdleAnim = logoutGoogleIdleAnim;
                    currentExitAnim = logoutGoogleExitAnim;
                    currentCloseAnim = logoutGoogleClosePressAnim;
                    currentActionAnim = logoutGoogleLogoutPressAnim;
                }
                break;
            case Successful:
                currentEnterAnim = successfulEnterAnim;
                currentIdleAnim = successfulIdleAnim;
                currentExitAnim = successfulExitAnim;
                currentCloseAnim = successfulClosePressAnim;
                currentActionAnim = successfulContinuePressAnim;
                textKey = logInType == LogInType.Facebook ? "facebook_successful" : "google_successful";
                break;
            case SignInFail:
                currentEnterAnim = failEnterAnim;
                currentIdleAnim = failIdleAnim;
                currentExitAnim = failExitAnim;
                currentCloseAnim = failClosePressAnim;
                currentActionAnim = failTryAgainPressAnim;
                textKey = logInType == LogInType.Facebook ? "facebook_fail" : "google_fail";
                break;
            case SignOutFail:
                currentEnterAnim = logOutFailEnterAnim;
                currentIdleAnim = logOutFailIdleAnim;
                currentExitAnim = logOutFailExitAnim;
                currentCloseAnim = logOutFailClosePressAnim;
                currentActionAnim = logOutFailTryAgainPressAnim;
                textKey = logInType == LogInType.Facebook ? "facebook_signout_fail" : "google_signout_fail";
                break;
            case AreYouSure:
                currentEnterAnim = areYouSureEnterAnim;
                currentIdleAnim = areYouSureIdleAnim;
                currentExitAnim = areYouSureExitAnim;
                currentCloseAnim = areYouSureClosePressAnim;
                textKey = logInType == LogInType.Facebook ? "facebook_signout_text" : "google_signout_text";
                break;
            case Disconnected:
                currentEnterAnim = disconnectedEnterAnim;
                currentIdleAnim = disconnectedIdleAnim;
                currentExitAnim = disconnectedExitAnim;
                currentCloseAnim = disconnectedClosePressAnim;
                currentActionAnim = disconnectedContinuePressAnim;
                textKey = logInType == LogInType.Facebook ? "facebook_disconnect" : "google_disconnect";
                break;
        }
    }

    /**
     * Sends screen name, level and state as strings, and adds loginType only when it is known.
     * activate calls this before it chooses the state, so screenState still holds the last
     * opening's value there, or null the first time, which concatenates to "null".
     */
    public void logScreenView() {
        try {
            DictionaryKeyValue<String, Object> viewAnalytics = new DictionaryKeyValue<>();
            viewAnalytics.put("ScreenName", screenName);
            viewAnalytics.put("level", LevelInfo.getCurrentLevel() + "");
            viewAnalytics.put("screenState", screenState + "");
            if (logInType != null) viewAnalytics.put("loginType", logInType + "");
            AnalyticsManager.logEvent("game_view_screen", viewAnalytics, false);
        } catch (Exception e) {
            Debug.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Checks the stored strings in the fixed order Google, Facebook, Amazon, and counts one only
     * when it is non-null and not "---". The first match wins, so with Google and Facebook both
     * stored the result is "google". With none it returns "saveYourProgress".
     */
    public String getActiveProvider() {
        String googleToken = CloudSyncManager.getGoogleStorageString();
        if (googleToken != null && !googleToken.equals("---")) return "google";
        String fbToken = CloudSyncManager.getFacebookStorageString();
        if (fbToken != null && !fbToken.equals("---")) return "facebook";
        String amazonToken = CloudSyncManager.getAmazonStorageString();
        if (amazonToken != null && !amazonToken.equals("---")) return "amazon";
        return "saveYourProgress";
    }

    /**
     * Starts from Game.cloudSyncSignInButton, or "fb,google" when that is null, split on commas
     * into a dictionary. Each platform CloudSyncManager reports as logged in is then added with
     * value 1, and a repeat only overwrites its key. For example, a setting of "google" plus
     * logged-in "fb" yields keys google and fb.
     */
    public final com.taltavik.platform.DictionaryKeyValue getSignInOptions() {
        String fallback = Game.cloudSyncSignInButton;
        if (fallback == null) fallback = "fb,google";

        com.taltavik.platform.DictionaryKeyValue dic = Utility.splitToDictionary(fallback, ",");

        String loggedInPlatforms = CloudSyncManager.getLoggedInPlatforms();
        if (loggedInPlatforms != null) {
            String[] loggedIn = loggedInPlatforms.split(",");
            for (int i = 0; i < loggedIn.length; i++) {
                dic.put(loggedIn[i], 1);
            }
        }
        return dic;
    }

    /**
     * The callbacks only write fields that update() polls, so the dialog changes on the next
     * update, not inside the callback. A cancelled sign-in leaves signInResult untouched, so a
     * pending 1 stays until the timer expires and update() turns it into 3.
     */
    public final SignInListener createSignInListener() {
        return new SignInListener() {
            @Override
            public void onRequestStarted(float time) {
                // A new Timer built from the request's own time replaces the one the press handler
                // started, so the timeout follows that limit.
                SaveYourProgressPopUp.this.timer = new Timer(time);
                SaveYourProgressPopUp.this.timer.play();
                SaveYourProgressPopUp.this.signOutResult = 1;
            }

            @Override
            public void onSignInComplete(boolean status, boolean wasCancelled) {
                if (wasCancelled) return;
                if (status) SaveYourProgressPopUp.this.signInResult = 2;
                else SaveYourProgressPopUp.this.signInResult = 3;
            }

            @Override
            public void onUserDataReceived(HashMap contacts, Texture displayargs) {
            }
        };
    }

    /**
     * Runs when a close press completes and always plays the exit animation. In the two fail
     * states it also sets a flag, so the finished exit returns to LogIn or LogOut instead of
     * closing. In AreYouSure no flag is needed, because the exit handler itself sends that state
     * back to LogOut.
     */
    public final void onClosePressed() {
        skeleton.setAnimationLooped(currentExitAnim, false);
        if (screenState == ScreenState.SignInFail) {
            signInFailPending = true;
        } else if (screenState == ScreenState.SignOutFail) {
            signOutFailPending = true;
        }
    }

    /**
     * Runs when an action or "yes" press completes and branches on screenState. LogOut exits
     * toward AreYouSure, and AreYouSure starts the sign-out while staying on screen until a result
     * arrives. Both fail states retry the same request after marking it pending and starting the
     * timer, so update() can time it out. Successful and Disconnected just exit, and with no flag
     * set that exit closes the popup.
     */
    public final void onActionPressed() {
        if (screenState == ScreenState.LogOut) {
            skeleton.setAnimationLooped(currentExitAnim, false);
            areYouSurePending = true;
        } else if (screenState == ScreenState.AreYouSure) {
            if (logInType == LogInType.Facebook) {
                signOutFromFacebook();
            } else {
                signOutFromGoogle();
            }
        } else if (screenState == ScreenState.SignInFail) {
            signInResult = 1;
            timer.play();
            if (logInType == LogInType.Facebook) {
                signInWithFacebook();
            } else {
                signInWithGoogle();
            }
        } else if (screenState == ScreenState.SignOutFail) {
            signOutResult = 1;
            timer.play();
            if (logInType == LogInType.Facebook) {
                signOutFromFacebook();
            } else {
                signOutFromGoogle();
            }
        } else {
            skeleton.setAnimationLooped(currentExitAnim, false);
        }
    }

    /**
     * Covers the screen plus a 500-pixel margin on every side with one filled rectangle, colour
     * arguments 0, 0, 0, 210, drawn before the skeleton.
     */
    public void drawDimBackground(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.drawColoredPixel(polygonSpriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 210);
    }

    /**
     * Both fb and google, or neither, select the combined two-button set, and a single key selects
     * that provider's one-button set. In a single-provider set the other provider's press id is
     * not assigned.
     */
    public final void setSignInAnimations(com.taltavik.platform.DictionaryKeyValue dic) {
        if (dic.containsKey("fb") && dic.containsKey("google")) {
            enterAnim = loginEnterAnim;
            idleAnim = loginIdleAnim;
            exitAnim = loginExitAnim;
            closePressAnim = loginClosePressAnim;
            googlePressAnim = loginGooglePressAnim;
            facebookPressAnim = loginFbPressAnim;
        } else if (dic.containsKey("fb")) {
            enterAnim = loginFbEnterAnim;
            idleAnim = loginFbIdleAnim;
            exitAnim = loginFbExitAnim;
            closePressAnim = loginFbClosePressAnim;
            facebookPressAnim = loginFbLoginPressAnim;
        } else if (dic.containsKey("google")) {
            enterAnim = loginGoogleEnterAnim;
            idleAnim = loginGoogleIdleAnim;
            exitAnim = loginGoogleExitAnim;
            closePressAnim = loginGoogleClosePressAnim;
            googlePressAnim = loginGoogleLoginPressAnim;
        } else {
            enterAnim = loginEnterAnim;
            idleAnim = loginIdleAnim;
            exitAnim = loginExitAnim;
            closePressAnim = loginClosePressAnim;
            googlePressAnim = loginGooglePressAnim;
            facebookPressAnim = loginFbPressAnim;
        }
    }

    /**
     * On any platform other than Android the listener is completed at once with success, so the
     * next update shows the Successful dialog. On Android CloudSyncManager calls the listener.
     */
    public final void signInWithFacebook() {
        SignInListener listener = createSignInListener();
        if (!PlatformService.isAndroid()) {
            listener.onSignInComplete(true, false);
            return;
        }

        CloudSyncManager.signInWithFacebook(listener);
    }

    /**
     * Off Android the Google path reports failure immediately, so the next update shows
     * SignInFail.
     */
    public final void signInWithGoogle() {
        SignInListener listener = createSignInListener();
        if (!PlatformService.isAndroid()) {
            listener.onSignInComplete(false, false);
            return;
        }

        CloudSyncManager.signInWithGoogle(listener);
    }

    /**
     * onRequestStarted marks the sign-out pending with a fresh timer. Completion writes 8 for
     * success or 9 for failure for update() to act on.
     */
    public final void signOutFromFacebook() {
        CloudSyncManager.signOutFacebook(new SignOutListener() {
            @Override
            public void onRequestStarted(float time) {
                SaveYourProgressPopUp.this.timer = new Timer(time);
                SaveYourProgressPopUp.this.timer.play();
                SaveYourProgressPopUp.this.signOutResult = 1;
            }

            @Override
            public void onSignOutComplete(boolean status) {
                if (status) SaveYourProgressPopUp.this.signOutResult = 8;
                else SaveYourProgressPopUp.this.signOutResult = 9;
            }
        });
    }

    /**
     * Same result codes and timer handling as signOutFromFacebook, through the Google sign-out
     * call.
     */
    public final void signOutFromGoogle() {
        CloudSyncManager.signOutGoogle(new SignOutListener() {
            @Override
            public void onRequestStarted(float time) {
                SaveYourProgressPopUp.this.timer = new Timer(time);
                SaveYourProgressPopUp.this.timer.play();
                SaveYourProgressPopUp.this.signOutResult = 1;
            }

            @Override
            public void onSignOutComplete(boolean status) {
                if (status) SaveYourProgressPopUp.this.signOutResult = 8;
                else SaveYourProgressPopUp.this.signOutResult = 9;
            }
        });
    }

    /**
     * Skeleton events carry nothing this screen acts on; only animation completions matter.
     */
    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {
    }

    /**
     * Completion of enter loops that state's idle. Completion of exit either enters the next
     * dialog chosen by the first pending flag, goes back to LogOut from AreYouSure, or closes the
     * popup. Completion of a press animation runs the button's action.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int anim) {
        if (anim == currentEnterAnim) {
            skeleton.setAnimationLooped(currentIdleAnim, true);
        } else if (anim == currentExitAnim) {
            if (signOutFailPending) {
                signOutFailPending = false;
                screenState = ScreenState.LogOut;
                applyScreenState();
                skeleton.setAnimationLooped(currentEnterAnim, false);
            } else if (signInFailPending) {
                signInFailPending = false;
                screenState = ScreenState.LogIn;
                // Clearing logInType lets the user pick either provider again, and pointerReleased
                // sets it on the next tap.
                logInType = null;
                applyScreenState();
                skeleton.setAnimationLooped(currentEnterAnim, false);
            } else if (areYouSurePending) {
                areYouSurePending = false;
                screenState = ScreenState.AreYouSure;
                applyScreenState();
                skeleton.setAnimationLooped(currentEnterAnim, false);
            } else if (disconnectPending) {
                disconnectPending = false;
                screenState = ScreenState.Disconnected;
                applyScreenState();
                skeleton.setAnimationLooped(currentEnterAnim, false);
            } else if (screenState == ScreenState.AreYouSure) {
                screenState = ScreenState.LogOut;
                applyScreenState();
                skeleton.setAnimationLooped(currentEnterAnim, false);
            } else {
                deactivate();
            }
        } else if (anim == currentCloseAnim) {
            onClosePressed();
        } else if (anim == currentActionAnim) {
            onActionPressed();
        } else if (anim == facebookPressAnim) {
            skeleton.setAnimationLooped(currentIdleAnim, true);
            signInResult = 1;
            timer.play();
            signInWithFacebook();
        } else if (anim == googlePressAnim) {
            skeleton.setAnimationLooped(currentIdleAnim, true);
            signInResult = 1;
            timer.play();
            signInWithGoogle();
        } else if (anim == areYouSureYesPressAnim) {
            onActionPressed();
        } else if (anim == areYouSureNoPressAnim) {
            onClosePressed();
        }
    }

    @Override
    public void deallocate() {
        if (skeleton != null)
            skeleton.deallocate();
        skeleton = null;
        collision = null;
    }

    @Override
    public void activate() {
        logSaveProgressClicked();
        logScreenView();

        com.taltavik.platform.DictionaryKeyValue smallKvp = getSignInOptions();
        setSignInAnimations(smallKvp);

        timer = new Timer(15);
        signInResult = 0;

        textAnimName = null;
        textKey = null;
        signInFailPending = false;
        signOutFailPending = false;
        areYouSurePending = false;
        disconnectPending = false;

        // A stored Google token is checked before Facebook, so with both present the logout dialog
        // is the Google one.
        String googleToken = CloudSyncManager.getGoogleStorageString();
        if (googleToken != null && !googleToken.equals("---")) {
            screenState = ScreenState.LogOut;
            logInType = LogInType.Google;
            applyScreenState();
        } else {
            String facebookToken = CloudSyncManager.getFacebookStorageString();

            if (facebookToken != null && !facebookToken.equals("---")) {
                screenState = ScreenState.LogOut;
                logInType = LogInType.Facebook;
                applyScreenState();
            } else {
                screenState = ScreenState.LogIn;
                logInType = null;
                applyScreenState();
            }
        }

        activeProvider = getActiveProvider();

        // The enter animation starts only after applyScreenState, so its completion maps to the
        // idle of the same state.
        skeleton.setAnimationLooped(currentEnterAnim, false);

        active = true;
    }

    @Override
    public void deactivate() {
        // Only hides the popup and refreshes activeProvider, so it reflects any sign-in or
        // sign-out done while open. The skeleton is kept for the next activate.
        activeProvider = getActiveProvider();
        active = false;
    }

    @Override
    public void load() {
        // Builds the skeleton from the shared cloud-sync asset and hit boxes from its bounding
        // boxes, centred at half the screen width and height.
        BitmapCacher.loadCloudSync();
        skeleton = new SpineSkeleton(this, BitmapCacher.cloudSync);
        collision = new CollisionSpine(skeleton.skeleton);

        skeleton.skeleton.setX(GameManager.screenWidth / (float) 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2f);

        skeleton.update();
        skeleton.update();

        timer = new Timer(15);
        activeProvider = getActiveProvider();
    }

    @Override
    public void keyPressed(int frameId) {

    }

    @Override
    public void keyReleased(int frame) {

    }

    /**
     * Back acts like the close button only while the popup is open, no request timer runs and the
     * idle animation is playing. It therefore never interrupts an enter, exit or press animation.
     */
    public void onBackKey() {
        if (!active) return;
        if (timer.isRunning()) return;
        if (skeleton.animationIndex != currentIdleAnim) return;

        skeleton.setAnimationLooped(currentCloseAnim, false);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        if (!active) return;
        drawDimBackground(polygonSpriteBatch);

        SpineSkeleton.draw(polygonSpriteBatch, skeleton.skeleton);
        // The attachment is set after the draw, so a text change appears from the following frame.
        skeleton.skeleton.setAttachment(textAnimName, textKey);

        collision.debugRender(polygonSpriteBatch, Point.ZERO);

        if (Debug.topLevelDebug) {
            Bitmap.drawFontText(polygonSpriteBatch, "anim: " + PlatformService.getCachedString(skeleton.animationIndex), 0, GameManager.screenHeight * 0.7f, 0.8f);
            Bitmap.drawFontText(polygonSpriteBatch, "screenState: " + screenState.name(), 0, GameManager.screenHeight * 0.74f, 0.8f);
            Bitmap.drawFontText(polygonSpriteBatch, "logInType: " + ((logInType == null) ? "null" : logInType.name()), 0, GameManager.screenHeight * 0.78f, 0.8f);
            Bitmap.drawFontText(polygonSpriteBatch, "serverResponse: " + CloudSyncManager.lastResponse, 0, GameManager.screenHeight * 0.82f, 0.8f);
            Bitmap.drawFontText(polygonSpriteBatch, "CLOUD_SYNC_URL: " + CloudSyncUtils.cloudSyncUrl, 0, GameManager.screenHeight * 0.86f, 0.8f);
        }
    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // Same gating as onBackKey. The tapped bounding box chooses which press animation starts,
        // and its effect runs when that animation completes. Provider boxes mean sign-in in LogIn,
        // recording logInType first, and the logout action in LogOut. In other states they do
        // nothing.
        if (!active) return;
        if (timer.isRunning()) return;
        if (skeleton.animationIndex != currentIdleAnim) return;

        String collidedWith = collision.getBoundingBoxNameAt(x, y);
        if (collidedWith.equals("continue_box") || collidedWith.equals("tryAgain_box")) {
            skeleton.setAnimationLooped(currentActionAnim, false);
        } else if (collidedWith.equals("close_box")) {
            skeleton.setAnimationLooped(currentCloseAnim, false);
        } else if (collidedWith.equals("logout")) {
            skeleton.setAnimationLooped(currentActionAnim, false);
        } else if (collidedWith.equals("facebook_box")) {
            if (screenState == ScreenState.LogIn) {
                logInType = LogInType.Facebook;
                skeleton.setAnimationLooped(facebookPressAnim, false);
            } else if (screenState == ScreenState.LogOut) {
                skeleton.setAnimationLooped(currentActionAnim, false);
            }
        } else if (collidedWith.equals("google_box")) {
            if (screenState == ScreenState.LogIn) {
                logInType = LogInType.Google;
                skeleton.setAnimationLooped(googlePressAnim, false);
            } else if (screenState == ScreenState.LogOut) {
                skeleton.setAnimationLooped(currentActionAnim, false);
            }
        } else if (collidedWith.equals("yes_box")) {
            skeleton.setAnimationLooped(areYouSureYesPressAnim, false);
        } else if (collidedWith.equals("no_box")) {
            skeleton.setAnimationLooped(areYouSureNoPressAnim, false);
        }
    }

    @Override
    public void update() {
        if (!active) return;

        // Request timed out: treat a pending sign-in or sign-out as failed
        if (timer.update()) {
            CloudSyncManager.onClientTimeOut();
            timer.stop();
            // Sign-in is checked first, so a single timeout fails at most one pending request.
            if (signInResult == 1) signInResult = 3;
            else if (signOutResult == 1) signOutResult = 9;
        }

        if (signOutResult == 8) {
            timer.stop();
            // 7 marks the result as handled, so neither branch repeats on the next frame.
            signOutResult = 7;
            skeleton.setAnimationLooped(currentExitAnim, false);
            // Success exits the current dialog and flags Disconnected to enter once that exit
            // completes.
            disconnectPending = true;
        } else if (signOutResult == 9) {
            timer.stop();
            signOutResult = 7;
            // The exit set here is replaced within the same frame by the SignOutFail enter, so the
            // switch does not wait for an exit to complete.
            skeleton.setAnimationLooped(currentExitAnim, false);
            screenState = ScreenState.SignOutFail;
            applyScreenState();
            skeleton.setAnimationLooped(currentEnterAnim, false);
            skeleton.update();
            skeleton.update();
        }

        if (signInResult == 2) {
            timer.stop();
            // Resetting to 0 makes the Successful dialog enter only once per result.
            signInResult = 0;
            screenState = ScreenState.Successful;
            applyScreenState();
            skeleton.setAnimationLooped(currentEnterAnim, false);
            skeleton.update();
            skeleton.update();
        } else if (signInResult == 3) {
            timer.stop();
            signInResult = 0;
            screenState = ScreenState.SignInFail;
            applyScreenState();
            skeleton.setAnimationLooped(currentEnterAnim, false);
        }

        skeleton.update();

        // Bounds are refreshed after the skeleton update, so hit tests in pointerReleased match
        // the current pose.
        collision.updateBounds();
    }

    @Override
    public void onMessage(String name) {
        // Forwards the message name to CloudSyncManager only while the popup is open, and prints
        // any exception instead of throwing.
        try {
            if (!active) return;
            CloudSyncManager.retrieveRealUserData(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommand(int requestCode, int resultCode, String[] data) {

    }
}
