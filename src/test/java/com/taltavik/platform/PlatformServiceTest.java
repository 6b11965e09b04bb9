/*
 * Exercises PlatformService with the launcher's GameGDX behind it. The tests cover its random
 * ranges, the name hashes used as animation ids, the date keys used for daily rewards, and how a
 * server address is resolved from the remote config or a system property. The platform layer's
 * packed-map line reader, the runnables posted to the render thread, and a Sound played once or
 * looped are tested as well. Before each test the Android launcher activity is built through
 * Robolectric, so the platform singletons exist. Tests that change global state (remote config,
 * system properties, Gdx.audio, sfx volume) put it back in finally blocks.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * PlatformService's rules, with the launcher's GameGDX behind them: random ranges, the name hashes
 * that serve as animation ids, the date keys of daily rewards, and the server addresses, which come
 * only from a setting; and the platform layer beside it: the packed map reader, the runnables posted
 * to the render thread, and a sound played once or looped.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformServiceTest {

    @Before
    public void start() {
        Robolectric.buildActivity(AndroidLauncher.class).setup();
    }

    @Test
    public void randomRangesIncludeTheirStartAndExcludeTheirEnd() {
        Set<Integer> ints = new HashSet<>();
        Set<Integer> below = new HashSet<>();
        Set<Boolean> booleans = new HashSet<>();
        // 2000 draws make it all but certain that every value in each small range turns up, so the
        // sets below can be compared whole.
        for (int i = 0; i < 2000; i++) {
            int n = PlatformService.randomIntRange(3, 7);
            assertTrue(n >= 3 && n < 7);
            ints.add(n);
            below.add(PlatformService.randomIntBelow(4));
            float f = PlatformService.randomFloatRange(-2f, 5f);
            assertTrue(f >= -2f && f < 5f);
            float g = PlatformService.randomFloat(0.5f);
            assertTrue(g >= 0 && g < 0.5f);
            booleans.add(PlatformService.randomBoolean());
        }
        // Start included and end excluded: randomIntRange(3, 7) yields 3 to 6, and
        // randomIntBelow(4) yields 0 to 3.
        assertEquals(Set.of(3, 4, 5, 6), ints);
        assertEquals(Set.of(0, 1, 2, 3), below);
        assertEquals(2, booleans.size());
        String digits = PlatformService.randomDigits(10);
        // An argument of 10 gives a string three characters long.
        assertEquals(3, digits.length());
    }

    @Test
    public void animationIdsAreNameHashesThatLeadBackToTheName() {
        int id = PlatformService.hashString("grenadeBullet");
        // The hash of the name is the id constant, and the same name always hashes to it;
        // getCachedString maps the id back to the name once it has been hashed.
        assertEquals(Constants.GRENADE_BULLET, id);
        assertEquals(id, PlatformService.hashString("grenadeBullet"));
        assertEquals("grenadeBullet", PlatformService.getCachedString(Constants.GRENADE_BULLET));
        assertNotEquals(id, PlatformService.hashString("grenadeBullet2"));
        // A long name overflows int many times over, yet the hash stays non-negative.
        assertTrue(PlatformService.hashString("a long animation name that overflows the hash many times") >= 0);
    }

    @Test
    public void dateKeysCountWholeDays() {
        // Counting across a leap day gives two whole days between the end of one month and the
        // first of the next.
        assertEquals(2, PlatformService.countDaysBetween("2024_02_28", "2024_03_01"));
        // The earlier key second gives a negative count, here a whole leap year of 366 days.
        assertEquals(-366, PlatformService.daysBetweenDates("2025_01_01", "2024_01_01"));
        // A key that does not parse counts as zero days instead of failing.
        assertEquals(0, PlatformService.daysBetweenDates("not a date", "2024_01_01"));
        // GregorianCalendar months start at 0, so month 2 is March; in a leap year, yesterday's
        // key for the first of March is the 29th of February.
        assertEquals("2020_02_29", PlatformService.getYesterdayKeyFor(new java.util.GregorianCalendar(2020, 2, 1, 13, 0).getTimeInMillis()));
        String today = PlatformService.getTodayKey();
        assertEquals(PlatformService.formatDate(System.currentTimeMillis()), today);
        assertTrue(PlatformService.isYesterdayKey(PlatformService.getYesterdayKey()));
        assertFalse(PlatformService.isYesterdayKey(today));
        // The end-of-today key is the same key as today's.
        assertEquals(today, PlatformService.getTodayEndKey());
    }

    @Test
    public void serverAddressesComeFromTheRemoteConfigOrASystemProperty() {
        DictionaryKeyValue saved = RemoteConfigManager.configData;
        try {
            RemoteConfigManager.configData = new DictionaryKeyValue();
            System.clearProperty("serverTimeUrl");
            // With neither a config entry nor a system property, no address is found and the
            // result is null.
            assertNull(PlatformService.getServerUrl("serverTimeUrl"));
            // with no time server set, a server time is not fetched from anywhere
            AppInitializeConfig.getInstance().useSystemTimeForSubscription = false;
            // With no time server and the system time switched off for subscriptions,
            // getServerTime answers -1 without any request.
            assertEquals(-1, PlatformService.getServerTime());

            System.setProperty("serverTimeUrl", "http://127.0.0.1:9/time");
            // With no config entry, the system property supplies the address.
            assertEquals("http://127.0.0.1:9/time", PlatformService.getServerUrl("serverTimeUrl"));
            RemoteConfigManager.configData.put("serverTimeUrl", "http://localhost:9/time");
            // Once the remote config has the key, its value takes precedence over the property.
            assertEquals("http://localhost:9/time", PlatformService.getServerUrl("serverTimeUrl"));
        } finally {
            RemoteConfigManager.configData = saved;
            System.clearProperty("serverTimeUrl");
            AppInitializeConfig.getInstance().useSystemTimeForSubscription = true;
        }
    }

    @Test
    public void aPackedMapsLastLineWithoutANewlineIsStillRead() throws Exception {
        // no such file: the reader is left without a stream, and is given the inflated text
        BinaryFileReader reader = new BinaryFileReader("noSuchMap.bin");
        // The constructor finds no file and leaves the reader without a stream, so the test
        // supplies its own; the text's last line ends without a newline.
        reader.stream = new ByteArrayInputStream("=====###=====\nname:tank\n=====***=====".getBytes(StandardCharsets.UTF_8));
        // readLine returns each line with "\n" appended, the unterminated last line included, then
        // null at the end.
        assertEquals("=====###=====\n", reader.readLine());
        assertEquals("name:tank\n", reader.readLine());
        assertEquals("=====***=====\n", reader.readLine());
        assertNull(reader.readLine());
    }

    @Test
    public void aRunnablePostedToTheMainThreadRunsInTheNextFrameOnTheRenderThread() {
        ViewsFixture.start();
        Thread[] ranOn = new Thread[1];
        GameGDX.postToMainThread(() -> ranOn[0] = Thread.currentThread());
        // The runnable does not run when posted; it runs during the next frame.
        ViewsFixture.frame();
        // The fixture runs frames on the test's thread, which here acts as the render thread.
        assertSame(Thread.currentThread(), ranOn[0]);
    }

    @Test
    public void aOneShotSoundPlaysOnceAndALoopingOneLoops() {
        List<String> calls = new ArrayList<>();
        // A Sound proxy that records each method name; methods returning long get 1, standing in
        // for a sound id.
        com.badlogic.gdx.audio.Sound recorded = (com.badlogic.gdx.audio.Sound) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{com.badlogic.gdx.audio.Sound.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getReturnType() == long.class ? 1L : null;
                });
        Audio audio = Gdx.audio;
        float sfxVolume = com.taltavik.newgameproject.player.PlayerProfile.sfxVolume;
        // Gdx.audio is swapped so that newSound hands back the recorder; the original is restored
        // in finally.
        Gdx.audio = (Audio) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Audio.class},
                (proxy, method, args) -> method.getName().equals("newSound") ? recorded : null);
        try {
            com.taltavik.newgameproject.player.PlayerProfile.sfxVolume = 0.4f;
            // The sound timing table is set up before any Sound is built.
            Sound.initSoundTimes();
            Sound shot = new Sound("sounds/shot");
            // With looping false, the call reaches play; with true, it reaches loop, and each call
            // runs once.
            shot.playInternal(1f, 0f, 0f, false, null);
            assertEquals(List.of("play"), calls);
            shot.playInternal(1f, 0f, 0f, true, null);
            assertEquals(List.of("play", "loop"), calls);
        } finally {
            Gdx.audio = audio;
            com.taltavik.newgameproject.player.PlayerProfile.sfxVolume = sfxVolume;
        }
    }
}
