/*
 * Starts the engine, copies a skeleton's json, atlas and png from the classpath into the local
 * extracted-bundles folder, and marks their bundle downloaded, after which resolveBundleFile
 * returns the local copy. SkeletonResourcesRI then loads the folder at scale 0.5 and fills only
 * the resource field for the version it read, and SpineSkeletonRI animates it frame by frame.
 */
package com.taltavik.multispine.ri_spine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.ExtensionTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A skeleton of a downloaded bundle loaded through multispine: the files resolve to the bundle's
 * extracted copy, the Spine version read from the skeleton file picks the runtime (3.5 here), and
 * the skeleton plays its animations, chosen by name, with the scale it was loaded at.
 */
@RunWith(RobolectricTestRunner.class)
public class SpineSkeletonRITest {
    private static final String FOLDER = "maps/episode1/area02/mission01/boss";

    @Test
    public void aBundleSkeletonLoadsWithItsVersionAndAnimates() throws Exception {
        ExtensionTestHost.startEngine(true);
        // the bundle was downloaded and extracted
        for (String name : new String[]{"skeleton.json", "skeleton.atlas", "skeleton.png"}) {
            Gdx.files.classpath("multispine/boss/" + name).copyTo(Gdx.files.local("assets_bundles_extracted/" + FOLDER + "/" + name));
        }
        // The bundle name is the folder's path up to mission01 with slashes turned into
        // underscores.
        AssetsBundleManager.markDownloaded("maps_episode1_area02_mission01", "downloaded", false);
        FileHandle resolved = AssetsBundleManager.resolveBundleFile(FOLDER + "/skeleton.json");
        assertEquals(Gdx.files.local("assets_bundles_extracted/" + FOLDER + "/skeleton.json").file(), resolved.file());

        SkeletonResourcesRI resources = new SkeletonResourcesRI(FOLDER, 0.5f);
        assertEquals("3.5.51", resources.version);
        // Only the 3.5 resources are built; the other two version fields stay null.
        assertNotNull(resources.skeletonResources351);
        assertNull(resources.skeletonResources40);
        assertNull(resources.skeletonResources3895);

        SpineSkeletonRI skeleton = new SpineSkeletonRI(null, resources);
        assertEquals(1, skeleton.getSlotCount());
        skeleton.setAnimation("idle", true);
        // Animation ids are PlatformService.hashString of the animation name.
        assertEquals(PlatformService.hashString("idle"), skeleton.getCurrentAnimationId());
        // 30 frames are the half second the comment below counts on.
        skeleton.updateFrame(30);
        // gun: 10 * 0.5 from the root, plus half of the 20 * 0.5 move after half a second
        assertEquals(10f, skeleton.skeleton.findBone("gun").getWorldX(), 0.01f);
        skeleton.setAnimation("fire", false);
        skeleton.updateFrame(1);
        // One frame into fire, the gun sits at 5, the root offset alone, so idle's move no longer
        // applies.
        assertEquals(5f, skeleton.skeleton.findBone("gun").getWorldX(), 0.01f);
        skeleton.dispose();
    }
}
