package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

/**
 * A rewarded video: Game hears the ad network's outcome through AdManager and rewards the player,
 * and the screen that asked for the video, only when the video was watched to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAdRewardTest {
    private final StringBuilder heard = new StringBuilder();

    private final AdEventListener screen = new AdEventListener() {
        @Override
        public void onAdRewarded() {
            heard.append("rewarded ");
        }

        @Override
        public void onAdClosed() {
            heard.append("closed ");
        }

        @Override
        public void onAdFailed() {
            heard.append("failed ");
        }
    };

    @Test
    public void onlyAWatchedVideoRewards() throws Exception {
        GameCoreFixture.start();
        AdManager.createExecutors();
        AdManager.setEventListener(new Game());
        PlayerWallet.clearBalances();
        // as showRewardedVideo leaves it while the video for the premium-currency reward plays
        Game.adEventListener = screen;
        Game.pendingRewardPlacement = StoreConstants.RewardsOnAdReturn.currencyKey;

        // the player skips the video
        AdManager.notifyAdSkipped();
        GameCoreFixture.runPosted();
        assertEquals("", heard.toString());
        assertEquals(0f, PlayerWallet.premiumCurrency, 0f);

        // the player watches it to the end
        AdManager.notifyAdCached(null);
        // Game hears it on the ad manager's thread and posts the reward to the render thread
        for (int i = 0; i < 100 && GameCoreFixture.host.getRunnables().size == 0; i++) {
            Thread.sleep(20);
        }
        GameCoreFixture.runPosted();
        assertEquals("rewarded ", heard.toString());
        assertEquals(StoreConstants.RewardsOnAdReturn.rewardAmount, PlayerWallet.premiumCurrency, 0f);
        // the screen is let go, so a later video rewards it no more
        assertNull(Game.adEventListener);
    }

    @Test
    public void aServedAdPageKeepsItsBridgeToItself() {
        GameCoreFixture.start();
        Intent intent = new Intent().putExtra("url", "https://ads.example.com/ad/index.html").putExtra("timer", 5);
        WebView page = Robolectric.buildActivity(ServerSideAdWebViewActivity.class, intent).create().get().findViewById(R.id.webView);
        assertFalse(page.getSettings().getAllowFileAccess());
        // the ad's own pages load in it; another site's page opens outside it
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link("https://ads.example.com/ad/next.html")));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link("https://other.example.org/")));
    }

    /** A tap on a link of the page, as WebView hands it to its client. */
    private static WebResourceRequest link(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : method.getName().equals("isForMainFrame") ? Boolean.TRUE : null);
    }
}
