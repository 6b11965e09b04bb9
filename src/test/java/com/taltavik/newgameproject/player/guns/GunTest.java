/*
 * Checks a Gun against shop items written by GameplayFixture: its stats and clip, how reload draws
 * on a limited reserve, the unlimited reserve of the selected gun and the pistol, a shot through a
 * BulletSpawner, and a shotgun's aim. Each test starts from a fresh fixture with no level mode, an
 * empty gun config and no selected gun, so the limited reserve applies unless a test selects a
 * gun. The shippedConfig helper feeds real CSV configs to the fixture so that spawners can be
 * built as the game builds them.
 */
package com.taltavik.newgameproject.player.guns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.PlayerAbilitiesAndGuns;
import com.taltavik.newgameproject.player.GameplayFixture;
import com.taltavik.newgameproject.player.PlayerShootInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * A gun's stats come from its shop item's current levels, and its clip is topped up from its
 * reserve on reload; the gun the player selected for the level, and the pistol, shoot from an
 * unlimited reserve. A shot through a bullet spawner spends a round as a direct one does, and a
 * shotgun's own burst aims around the player's aim point.
 */
@RunWith(RobolectricTestRunner.class)
public class GunTest {

    @Before
    public void setUp() {
        GameplayFixture.start();
        LevelInfo.currentMode = null;
        Gun.gunConfig = new DictionaryKeyValue();
        PlayerAbilitiesAndGuns.selectedGun = null;
        // wideGun: damage 12, clip 30, fire rate 4, speed 1.5, critical 150 %; 40 spare rounds
        GameplayFixture.shopItem("rifles", "wideGun", ",\"reserveBullets\":\"40\"", "12", "30", "4", "1.5", "150");
        // handGun1: damage 5, clip 8, fire rate 2, speed 1, critical 200 %.
        GameplayFixture.shopItem("pistols", "handGun1", "", "5", "8", "2", "1", "200");
    }

    @After
    public void tearDown() {
        GameplayFixture.stop();
    }

    @Test
    public void statsComeFromTheShopItemsLevels() {
        Gun gun = new WideGun(10, "WideGun", 100, "wideGun", "wideGunBack");
        assertEquals(12f, gun.damage, 0);
        assertEquals(30, gun.clipSize);
        assertEquals(30, gun.ammoInClip);
        assertEquals(4f, gun.fireRate, 0);
        assertEquals(1.5f, gun.speedMultiplier, 0);
        // Critical damage is the damage times the percentage: 12 × 150 % = 18.
        assertEquals(18f, gun.criticalDamage, 0);
        assertEquals(40, gun.ammoReserve);
    }

    @Test
    public void reloadTopsUpTheClipFromTheReserve() {
        Gun gun = new WideGun(10, "WideGun", 100, "wideGun", "wideGunBack");
        for (int shot = 0; shot < 25; shot++) gun.fire(0, 1, 0, 0, 1, null);
        // 25 shots from a clip of 30 leave 5.
        assertEquals(5, gun.ammoInClip);
        assertTrue(gun.hasAmmo());
        // Reload takes the 25 missing rounds from the reserve: 40 − 25 = 15.
        gun.reload();
        assertEquals(30, gun.ammoInClip);
        assertEquals(15, gun.ammoReserve);

        for (int shot = 0; shot < 29; shot++) gun.fire(0, 1, 0, 0, 1, null);
        // 29 more shots leave 1 in the clip; reload wants 29 but the reserve holds only 15, so the
        // clip reaches 16 and the reserve 0.
        gun.reload();
        // the reserve runs out first
        assertEquals(16, gun.ammoInClip);
        assertEquals(0, gun.ammoReserve);
        // With the reserve empty, hasAmmo reports false even though 16 rounds are still in the
        // clip.
        assertFalse(gun.hasAmmo());
    }

    @Test
    public void selectedGunAndPistolShootFromAnUnlimitedReserve() {
        // Selecting wideGun before it is built gives it a reserve of -1, the value that stands for
        // unlimited.
        PlayerAbilitiesAndGuns.setSelectedGun("wideGun");
        Gun selected = new WideGun(10, "WideGun", 100, "wideGun", "wideGunBack");
        Gun pistol = new HandGun1(33, "HandGun1", -1, "pistol", "pistolBack");
        for (Gun gun : new Gun[]{selected, pistol}) {
            assertEquals(-1, gun.ammoReserve);
            gun.ammoInClip = 1;
            assertTrue(gun.hasAmmo());
            // Reload fills the clip to its size, and the -1 reserve stays as it is.
            gun.reload();
            assertEquals(gun.clipSize, gun.ammoInClip);
            assertEquals(-1, gun.ammoReserve);
        }
    }

    @Test
    public void ninjaBladesFiredThroughASpawnerSpendARound() throws IOException {
        GameplayFixture.shopItem("special", "ninjaBladesGun", "", "10", "25", "2", "1", "150");
        Gun gun = new NinjaBladeGun(50, "NinjaBlades", 25, "ninjaBlade", "ninjaBladeBack");
        // The spawner reads its settings and impacts from the shipped CSVs, and its marker from
        // BitmapCacher, so all three must be in place before it is constructed.
        shippedConfig("GameObjects/BulletSpawner.csv");
        shippedConfig("GameObjects/BulletSpawnerImpacts.csv");
        BitmapCacher.marker = GameplayFixture.skeleton(new String[0], 0, 0, "marker");
        // The attributes pair up as key then value: the parent is "player", and playerBullets is
        // "true".
        EntityMapInfo spawner = GameplayFixture.mapInfo("BulletSpawnerNinjaBlades", 0, 0, "parent", "player", "playerBullets", "true");
        spawner.bounds = new float[]{-10, -10, 10, 10};
        gun.spawners = new ArrayList();
        gun.spawners.add(new BulletSpawner(spawner));
        gun.fire(0, 1, 0, 0, 1, new PlayerShootInfo());
        // One shot through the spawner takes one round, 25 → 24, as a direct shot does.
        assertEquals(24, gun.ammoInClip);
    }

    @Test
    public void aShotgunBurstWithoutSpawnersAimsAroundTheAimPoint() {
        GameplayFixture.shopItem("rifles", "shotGun1", "", "10", "6", "1", "1", "150");
        ShotGun gun = new ShotGun1(23, "ShotGun1", 3, "shotGun", "shotGunBack");
        PlayerShootInfo aim = new PlayerShootInfo();
        aim.aimX = 1000;
        aim.aimY = -300;
        // With no spawners, the burst takes the aim point as its origin: 1000, -300.
        gun.fire(0, 1, 0, 0, 1, aim);
        assertEquals(1000, gun.originX, 0);
        assertEquals(-300, gun.originY, 0);
    }

    @Test
    public void aSpawnerFollowingTheCameraStaysPutOnACameraMoveBeforeItsFirstUpdate() throws IOException {
        shippedConfig("GameObjects/BulletSpawner.csv");
        shippedConfig("GameObjects/BulletSpawnerImpacts.csv");
        BitmapCacher.marker = GameplayFixture.skeleton(new String[0], 0, 0, "marker");
        EntityMapInfo info = GameplayFixture.mapInfo("BulletSpawnerNinjaBlades", 100, 50, "followCamera", "true");
        info.bounds = new float[]{-10, -10, 10, 10};
        BulletSpawner spawner = new BulletSpawner(info);
        // A camera move before the spawner's first update must not shift it, so it stays at its
        // map position of 100, 50.
        spawner.onCameraEvent();
        assertEquals(100, spawner.position.x, 0);
        assertEquals(50, spawner.position.y, 0);
    }

    /** A shipped ConfigsNewLevels file, handed to LoadResources' cache as the game reads it. */
    static void shippedConfig(String path) throws IOException {
        List<String> lines = new java.util.ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("src/main/assets/ConfigsNewLevels", path))) {
            // Anything after "//" is dropped and the rest trimmed; only lines that contain ";" are
            // kept, so blank and comment-only lines never reach the parser.
            String entry = line.split("//")[0].trim();
            if (entry.contains(";")) lines.add(entry);
        }
        // The lines are registered under "Configs/" plus the same relative path.
        GameplayFixture.config("Configs/" + path, lines.toArray(new String[0]));
    }
}
