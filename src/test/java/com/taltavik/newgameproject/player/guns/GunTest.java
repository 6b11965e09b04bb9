/*
 * Checks how a Gun reads its stats from the shop item registered under its config key, and how
 * reload moves rounds between reserve and clip. setUp resets the static state that every Gun
 * constructor reads: the current mode, the gun config dictionary and the selected gun. It then
 * registers two shop items, so guns must be built only after it has run. Each test builds its guns
 * fresh, so ammo counts never carry over from one test to the next.
 */
package com.taltavik.newgameproject.player.guns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.PlayerAbilitiesAndGuns;
import com.taltavik.newgameproject.player.GameplayFixture;
import com.taltavik.platform.DictionaryKeyValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A gun's stats come from its shop item's current levels, and its clip is topped up from its
 * reserve on reload; the gun the player selected for the level, and the pistol, shoot from an
 * unlimited reserve.
 */
@RunWith(RobolectricTestRunner.class)
public class GunTest {

    @Before
    public void setUp() {
        GameplayFixture.start();
        LevelInfo.currentMode = null;
        // Gun.gunConfig is static, so a fresh dictionary keeps configs from an earlier test out of
        // this one.
        Gun.gunConfig = new DictionaryKeyValue();
        PlayerAbilitiesAndGuns.selectedGun = null;
        // wideGun: damage 12, clip 30, fire rate 4, speed 1.5, critical 150 %; 40 spare rounds
        GameplayFixture.shopItem("rifles", "wideGun", ",\"reserveBullets\":\"40\"", "12", "30", "4", "1.5", "150");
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
        // 18 is 12 damage times the 150 % critical, so the percentage is applied to the damage
        // rather than stored as given.
        assertEquals(18f, gun.criticalDamage, 0);
        assertEquals(40, gun.ammoReserve);
    }

    @Test
    public void reloadTopsUpTheClipFromTheReserve() {
        Gun gun = new WideGun(10, "WideGun", 100, "wideGun", "wideGunBack");
        // Each fire call takes one round from the clip, so 25 shots leave 30 - 25 = 5.
        for (int shot = 0; shot < 25; shot++) gun.fire(0, 1, 0, 0, 1, null);
        assertEquals(5, gun.ammoInClip);
        assertTrue(gun.hasAmmo());
        gun.reload();
        assertEquals(30, gun.ammoInClip);
        // Reload drew the 25 rounds the clip lacked (30 - 5) from the 40 in reserve, leaving 15.
        assertEquals(15, gun.ammoReserve);

        // 29 more shots leave 1 round, so the clip needs 29 but only 15 remain; the clip ends at 1
        // + 15 = 16 and the reserve at 0.
        for (int shot = 0; shot < 29; shot++) gun.fire(0, 1, 0, 0, 1, null);
        gun.reload();
        // the reserve runs out first
        assertEquals(16, gun.ammoInClip);
        assertEquals(0, gun.ammoReserve);
        // hasAmmo is false even with 16 rounds in the clip, so its answer depends on the reserve
        // and not on the clip.
        assertFalse(gun.hasAmmo());
    }

    @Test
    public void selectedGunAndPistolShootFromAnUnlimitedReserve() {
        // The selection is made before the WideGun is built, because the constructor is where the
        // reserve is set.
        PlayerAbilitiesAndGuns.setSelectedGun("wideGun");
        Gun selected = new WideGun(10, "WideGun", 100, "wideGun", "wideGunBack");
        Gun pistol = new HandGun1(33, "HandGun1", -1, "pistol", "pistolBack");
        for (Gun gun : new Gun[]{selected, pistol}) {
            // -1 marks the unlimited reserve: reload fills the clip to clipSize without drawing
            // the reserve down, so it is still -1 afterwards.
            assertEquals(-1, gun.ammoReserve);
            gun.ammoInClip = 1;
            assertTrue(gun.hasAmmo());
            gun.reload();
            assertEquals(gun.clipSize, gun.ammoInClip);
            assertEquals(-1, gun.ammoReserve);
        }
    }
}
