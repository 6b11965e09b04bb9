/*
 * Provides an in-game editor for map entities and cinematic keyframes: the user selects with the
 * mouse, moves, rotates and scales through hotkey modes, and exports the edits as a text delta.
 * The input callbacks onKeyDown, onPointerDown, onPointerUp and the per-frame onRefresh change
 * shared state, namely the static mode string, selectedEntities, the drag anchor dragStartX and
 * dragStartY, and the axis locks; paint and render then draw icons, gizmos and timeline rows from
 * that same state. Each edited entity is tracked by an EntityUpdatedData in the static entityData
 * map: selection, creation from a file and duplication create that entry, and grab, rotate, scale,
 * reset and delete expect it to exist. Keyframe editing keeps per-cinematic maps keyed by actor,
 * timeline and keyframe index, which editCinematic sets up. exportDelta walks both kinds of
 * record, writes one line per change and copies newly added assets next to the delta file.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.taltavik.debug.Decoratror.DebugDecorator;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.cinematic.KeyFrame;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class DebugEntityEditor extends DebugView {
    /**
     * Holds the object getInstance hands out; the F2 path goes through getInstance, so the first
     * F2 press creates it if nothing has yet.
     */
    public static DebugEntityEditor instance;

    /**
     * Selected entities in selection order. The last element acts as the current one: render
     * prints its name, the period key centres the view on it and Alt+E opens it for cinematic
     * editing. Cinematics can sit here too, because paint and selectEntityAt offer them alongside
     * map entities.
     */
    public ArrayList selectedEntities = new ArrayList();
    /**
     * Static on/off switch flipped by toggleEditor. While it is false, paint, render, the pointer
     * callbacks, onRefresh and everything in onKeyDown except F2 return at once, and
     * createEntityFromPath refuses to create anything.
     */
    public static boolean editorEnabled;
    /**
     * Icon drawn on a selected entity in SCALE mode; gizmoMove and gizmoRotate play the same part
     * for GRAB and ROTATE, and gizmoMove's height also sets the vertical placement of every gizmo
     * and name label.
     */
    public Bitmap gizmoScale = new Bitmap("/donotdelete/gizmo_scale.png");
    /**
     * Diamond drawn for each keyframe on the timeline rows; its width and height also define the
     * hit box used for hovering in paint and for clicking in selectKeyFrameAt.
     */
    public Bitmap keyframeIcon = new Bitmap("/donotdelete/anim_diamond.png");

    /**
     * Drawn beside the active cinematic's title; half its width is subtracted from the cinematic's
     * x to find the timeline origin in paint, selectKeyFrameAt and finishBoxSelect, which keeps
     * all three aligned.
     */
    public Bitmap timelineIcon = new Bitmap("/donotdelete/anim_timeline.png");

    /**
     * Entries are made on first selection in selectEntityAt and finishBoxSelect, on creation from
     * a file and on duplication. Grab, rotate, scale, reset and delete read the entry without a
     * null check, so an entity needs one before those paths run. exportDelta writes only entries
     * that report changes.
     */
    public static DictionaryKeyValue entityData = new DictionaryKeyValue(); //<entity> vs <changes>
    /**
     * Toggled by F1; render then swaps the single hint line for the numbered hotkey list.
     */
    public boolean helpVisible;

    /**
     * Static edit mode, one of "SELECT", "GRAB", "ROTATE" or "SCALE", compared by string equality
     * throughout. The constructor sets it to the empty string, which matches no branch, so
     * unselected icons stay hidden and clicks do nothing until toggleEditor sets SELECT.
     */
    public static String mode;
    /**
     * Context menu whose items name the hotkey for each action; showMenuAtCursor shows it inside
     * menuFrame while the right button is held. On Android it stays null, as does menuFrame.
     */
    public JPopupMenu popupMenu;

    /**
     * Set to the current time when a key press gets past the global shortcuts in onKeyDown, and
     * put back to -1 by onKeyUp on any key release.
     */
    public long lastInputTime = -1;
    /**
     * Last key that reached the transform section of onKeyDown.
     */
    public int lastKey;
    /**
     * Toggled by H. While true, EnemyCustomAnim entities are skipped by paint, click selection and
     * box selection, and switching it on also drops them from the current selection.
     */
    public boolean hideCustomEnemies;

    /**
     * Set by B in SELECT mode. While true, a pointer press places the first box corner instead of
     * selecting, a pointer release or Enter finishes the box through finishBoxSelect, and paint
     * leaves out the hover outline.
     */
    public boolean boxSelecting = false;
    /**
     * World-space anchor with several uses: the first box-select corner, where -1 means not placed
     * yet; the previous frame's mouse position during GRAB and ROTATE and during keyframe
     * dragging, so onRefresh applies per-frame changes; and the mouse position at the moment S was
     * pressed, against which SCALE measures its whole change.
     */
    public float dragStartX, dragStartY;

    /**
     * -1 means no pan in progress; set on press with Shift held and cleared on release.
     */
    public float pressX = -1;
    public float pressY = -1;
    /**
     * Each of the X, Y and Z keys sets its own lock and clears the other two in GRAB or SCALE. In
     * GRAB, lockX lets only x follow the mouse, lockY only y, and lockZ turns vertical mouse
     * motion into depth. In SCALE, lockX changes only the x scale and lockY only the y scale.
     * Every ordinary pointer press clears all three.
     */
    public boolean lockX, lockY, lockZ;

    /**
     * ReferenceCopyTask names its copied image after refIndex minus one, so the default of 1 gives
     * "0_ref.png" in the skeleton folder.
     */
    public int refIndex = 1;
    public Bitmap gizmoMove = new Bitmap("/donotdelete/gizmo_move.png");
    public Bitmap gizmoRotate = new Bitmap("/donotdelete/gizmo_rotate.png");

    /**
     * Frame that hosts popupMenu; showMenuAtCursor moves it so the popup appears at the pointer.
     */
    public JFrame menuFrame;
    /**
     * Window of the find dialog; openFindDialog hides an old one before building a new one.
     */
    public JFrame findFrame;
    /**
     * Latest chooser built by openColorTint; it is replaced on each call and hidden first if still
     * showing.
     */
    public JColorChooser colorChooser;

    /**
     * Maps each Cinematic to its own DictionaryKeyValue of selected KeyFrames, keyed by index as
     * "actor,timeline,keyframe". editCinematic creates the inner map, and paint, selectKeyFrameAt,
     * finishBoxSelect and onRefresh cast and use it without a null check, so activeCinematic needs
     * to have passed through editCinematic.
     */
    public DictionaryKeyValue selectedKeyFrames = new DictionaryKeyValue();
    /**
     * Keyframes are stored here when dragged in cinematic GRAB mode; paint gives them the edited
     * tint and exportDelta writes one line for each. Entries stay after Alt+W ends the edit
     * session.
     */
    public DictionaryKeyValue editedKeyFrames = new DictionaryKeyValue(); //<cinematic,<"actor,timeline,keyframe" index,keyframe>>
    /**
     * Cinematic being edited between Alt+E and Alt+W. While set, paint draws timelines instead of
     * entity icons, clicks and box selection pick keyframes, GRAB drags keyframes in onRefresh,
     * and render hides the mode text.
     */
    public Cinematic activeCinematic;
    public Bitmap cinematicIcon = new Bitmap("/donotdelete/cinematic_icon.png");
    public Bitmap entityIcon = new Bitmap("/donotdelete/entity_icon.png");

    /**
     * Starts with an empty mode; on platforms other than Android it also builds the Swing context
     * menu, one item per editor action, inside its own frame.
     */
    public DebugEntityEditor() {
        mode = "";

        // Swing is a desktop toolkit, so on Android the frame, the popup and their listeners are
        // never created.
        if (!PlatformService.isAndroid()) {
            ActionListener menuActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                }
            };
            menuFrame = new JFrame("Right click menu");

            popupMenu = new JPopupMenu("Menu");
            JMenuItem item = new JMenuItem("Color Tint (D)");
            popupMenu.add(item);
            item.addActionListener(menuActionListener);

            item = new JMenuItem("Duplicate (Shift+D)");
            popupMenu.add(item);
            item.addActionListener(menuActionListener);

            item = new JMenuItem("Properties (P)");
            popupMenu.add(item);
            item.addActionListener(menuActionListener);


            item = new JMenuItem("Delete (X)");
            popupMenu.add(item);
            item.addActionListener(menuActionListener);


            item = new JMenuItem("Save (Ctrl+S)");
            popupMenu.add(item);
            item.addActionListener(menuActionListener);


            item = new JMenuItem("Revert (Ctrl+Z)");
            popupMenu.add(item);
            item.addActionListener(menuActionListener);

            item = new JMenuItem("Animate");
            popupMenu.add(item);
            item.addActionListener(menuActionListener);

            item = new JMenuItem("Find (Ctrl+F)");
            popupMenu.add(item);
            item.addActionListener(menuActionListener);

            menuFrame.add(popupMenu);
            // With no layout manager the frame neither sizes nor places the popup;
            // showMenuAtCursor positions it explicitly.
            menuFrame.setLayout(null);

            popupMenu.addPopupMenuListener(new PopupMenuListener() {
                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                }

                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {

                }
            });
        }

    }

    /**
     * Creates the editor on the first call and returns that same object afterwards.
     */
    public static DebugEntityEditor getInstance() {
        if (instance == null) {
            instance = new DebugEntityEditor();
        }
        return instance;
    }


    /**
     * Derives a parallax factor from depth for the three decoration types and leaves other
     * entities untouched. Beyond 20 units from zero the factor is -z/1000, so z = 300 gives -0.3
     * and z = -500 gives 0.5; inside [-20, 20] it is 0, which makes getEntityScreenPosition return
     * the plain map position. Since editing clamps z to [-1000, 1000], the factor stays within
     * [-1, 1].
     */
    public static void applyParallax(Entity entity) {
        if (entity instanceof DecorationImage) {
            DecorationImage decorationImage = ((DecorationImage) entity);
            if (Math.abs(entity.position.z) > 20) {
                decorationImage.parallaxFactor = -entity.position.z / 1000;
            } else {
                decorationImage.parallaxFactor = 0;
            }
        } else if (entity instanceof DecorationPolygon || entity instanceof DecorationPolygonMoving) {
            DecorationPolygon decorationPolygon = ((DecorationPolygon) entity);
            if (Math.abs(entity.position.z) > 20) {
                decorationPolygon.parallaxFactor = -entity.position.z / 1000;
            } else {
                decorationPolygon.parallaxFactor = 0;
            }
        } else if (entity instanceof DecorationAnimation) {
            DecorationAnimation decorationAnimation = ((DecorationAnimation) entity);
            if (Math.abs(entity.position.z) > 20) {
                decorationAnimation.parallax = -entity.position.z / 1000;
            } else {
                decorationAnimation.parallax = 0;
            }
        }
    }

    /**
     * Copies a reference image file; ReferenceCopyTask calls it once the skeleton image exists.
     */
    public static void copyReferenceImage(File referenceFile, File outputFile) {
        copyFile(referenceFile, outputFile);

    }

    /**
     * Runnable that carries the options to the Swing event thread, runs selectAnimations there and
     * keeps the answer until the waiting thread reads it.
     */
    public static class Response implements Runnable {
        public String[] result;
        public String[] input;

        public Response(String... args) {
            this.input = args;
        }

        public String[] getResult() {
            return result;
        }

        @Override
        public void run() {
            // This runs on the event thread, so selectAnimations takes its dialog branch instead
            // of scheduling itself again.
            result = selectAnimations(input);
        }
    }

    /**
     * Asks the user to pick from the given names in a modal list dialog. Returns the chosen names
     * in list order, an empty array when OK is pressed with nothing chosen, and null on Cancel, on
     * closing the dialog or when waiting for the event thread fails. Single-interval mode limits a
     * choice to one contiguous run of names.
     */
    public static String[] selectAnimations(String[] options) {
        // If EDT, just open
        if (EventQueue.isDispatchThread()) {

            JPanel panel = new JPanel();
            panel.add(new JLabel("Select"));
            JList list = new JList(options);
            list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            panel.add(new JScrollPane(list));
            // showConfirmDialog returns 0 for OK, 2 for Cancel and -1 when the dialog is closed,
            // so only OK yields an array.
            int outcome = JOptionPane.showConfirmDialog(null, panel, "Select Animation",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (outcome == 0) {
                int size = list.getSelectedValuesList().size();
                String[] result = new String[size];
                for (int i = 0; i < size; i++) {
                    result[i] = (String) list.getSelectedValuesList().get(i);
                }
                return result;
            }
            return null;
        }
        // If not in EDT, block and wait.
        Response r = new Response(options);
        try {
            // Synchronously wait for the result on the EDT.
            SwingUtilities.invokeAndWait(r);
            // The above call does not complete until the swing dialog reports a result.
            return r.getResult();
        } catch (InterruptedException | InvocationTargetException e) {
            // An interrupted wait or an exception thrown inside the dialog code is printed and
            // turns into a null result.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies one file in 1 KB chunks. Any exception while opening or copying is caught and
     * dropped, so callers get no signal of a failed or partial copy. Each stream is closed in its
     * own try, so a failure closing the input still lets the output close.
     */
    public static void copyFile(File sourceFile, File destFile) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(destFile);

            byte[] buf = new byte[1024];
            int len;
            // For a non-empty buffer read returns at least one byte or -1 at the end of the
            // stream, so the loop stops only at the end; only the len bytes actually filled are
            // written.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

        } catch (Exception ignored) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies a file or a whole directory tree, creating each missing destination directory before
     * recursing into it; plain files go through copyFile.
     */
    public static void copyRecursive(File sourceFile, File destFile) {
        if (sourceFile.isDirectory()) {
            // if directory not exists, create it
            if (!destFile.exists()) {
                destFile.mkdirs();
            }
            // list all the directory contents
            String files[] = sourceFile.list();
            // list gives bare names, so each is joined to both the source and the destination
            // parent before recursing.
            for (String file : files) {
                // construct the src and dest file structure
                File srcFile = new File(sourceFile, file);
                File destFile1 = new File(destFile, file);
                // recursive copy
                copyRecursive(srcFile, destFile1);
            }
        } else {
            //if file, then copy it
            copyFile(sourceFile, destFile);
        }
    }

    /**
     * Creates a decoration from the file at args[0] and places it at the mouse. The kind comes
     * from the folder's contents: the first sibling in listFiles order that ends in .json or .skel
     * makes a skeleton animation, and otherwise a .png path makes an image. The new entity is
     * added to its grid cells and recorded in entityData with extraInfo set to its source path,
     * which duplicateEntity, deleteEntity and exportDelta rely on. Returns null when the editor or
     * debugging is off, on cancel, on a load error or for any type other than the two handled.
     */
    public static Entity createEntityFromPath(String[] args) {
        if (!Debug.topLevelDebug || PolygonMap.getInstance() == null) return null;
        if (!editorEnabled) {
            return null;
        }
        // Normalises separators and splits the path: "C:\art\tree\leaf.png" gives name "leaf.png",
        // folderPath "C:/art/tree" and folderName "tree".
        String path = args[0].replace("\\", "/");
        String name = path.substring(path.lastIndexOf("/") + 1);
        String folderPath = path.substring(0, path.lastIndexOf("/"));
        String folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
        File folder = new File(folderPath);
        File[] listOfFiles = folder.listFiles();

        // The extension only sets the starting type; a skeleton file beside it overrides that, so
        // even a .png inside a skeleton folder becomes an animation, which duplicateEntity relies
        // on when it appends a dummy image name to a folder path.
        String type = "default";
        if (path.endsWith(".png")) type = "decorationImage";

        for (int i = 0; i < listOfFiles.length; i++) {
            if (listOfFiles[i].getAbsolutePath().endsWith(".json") || listOfFiles[i].getAbsolutePath().endsWith(".skel")) {
                type = "decorationAnimation";
                break;
            } else if (listOfFiles[i].getAbsolutePath().endsWith(".xml")) {
                type = "decorationVFX";
                break;
            }
        }
        switch (type) {
            case "decorationAnimation":
                String jsonFilePath = null;
                String referenceImagePath = null;
                // Scans every sibling: the last .json or .skel seen becomes jsonFilePath, and
                // referenceImagePath ends as the name of the last file whose folder-relative path
                // does not contain "skeleton". With "skeleton.json", "skeleton.atlas",
                // "skeleton.png" and "0_ref.png" present, that gives skeleton.json and
                // "0_ref.png".
                for (int i = 0; i < listOfFiles.length; i++) {
                    if (listOfFiles[i].getAbsolutePath().endsWith(".json")) {
                        jsonFilePath = listOfFiles[i].getAbsolutePath();
                    } else if (listOfFiles[i].getAbsolutePath().endsWith(".skel")) {
                        jsonFilePath = listOfFiles[i].getAbsolutePath();
                    }

                    String relativePath = listOfFiles[i].getAbsolutePath().replace("\\", "/").replace(folderPath, "");

                    if (!relativePath.contains("skeleton")) {
                        referenceImagePath = listOfFiles[i].getName();
                    }
                }

                SkeletonResources skelDecoration = null;
                try {
                    // The third argument is true when the chosen skeleton file ends in .json and
                    // false for .skel; any load failure is reported in a dialog and nothing is
                    // created.
                    skelDecoration = new SkeletonResources(folderPath, 1, jsonFilePath.endsWith(".json"));
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(null, "decorationAnimation could not be loaded. Look in console...");
                    return null;
                }


                // Builds a temporary SkeletonAnimation only to read the animation names for the
                // picker.
                SkeletonAnimation t = new SkeletonAnimation(null, skelDecoration);
                Array<Animation> arrayOfAnimations = t.skeleton.skeleton.getData().getAnimations();
                String[] animationNames = new String[arrayOfAnimations.size];
                for (int i = 0; i < animationNames.length; i++) {
                    animationNames[i] = arrayOfAnimations.get(i).getName();
                }
                // Only the first chosen name is used; a cancel or an empty choice returns before
                // anything is added to the map.
                String[] selectedAnimationName = selectAnimations(animationNames);
                if (selectedAnimationName == null || selectedAnimationName.length == 0) return null;

                String animToSet = selectedAnimationName[0];

                // The mouse pixel is unprojected through the world viewport and then passed
                // through screenToWorldX and screenToWorldY; this two-step conversion gives the
                // mouse's world position throughout this class except in selectEntityAt, which
                // converts the pointer coordinates directly.
                Vector2 mousePosition = GameManager.camera.worldViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));

                float worldPositionX = Utility.screenToWorldX(mousePosition.x);
                float worldPositionY = Utility.screenToWorldY(mousePosition.y);

                //check if uid already exist
                String uid = referenceImagePath;
                // Appends an increasing number until the name is free in decorationsByName:
                // "0_ref.png" is tried first, then "0_ref.png1", then "0_ref.png2".
                int i = 0;
                while (PolygonMap.decorationsByName.get(uid) != null) {
                    i++;
                    uid = referenceImagePath + i;
                }


                // Describes the entity in the same key-value form as map data: position as a
                // "(x,y,0)" string at depth 0, zero rotation, unit scale, the folder name as
                // texture and the chosen animation in attributes.
                DictionaryKeyValue sourceData = new DictionaryKeyValue();
                sourceData.put("type", "decorationAnimation");
                sourceData.put("name", uid);
                sourceData.put("position", "(" + worldPositionX + "," + worldPositionY + ",0)");
                sourceData.put("rotation", "(0,0,0)");
                sourceData.put("scale", "(1,1,1)");
                sourceData.put("texture", folderName);
                sourceData.put("attributes", "animToSet=" + animToSet);
                sourceData.printEntries();
                // The skeleton is stored under folderName, the same key placed in texture, before
                // the entity is built from this data.
                PolygonMap.getInstance().skeletons.put(folderName, skelDecoration);
                Entity entity = PolygonMap.getInstance().createDecorationAnimation(sourceData);
                entity.create();
                // After the grid registers the entity, each cell listed in cellID gets its entity
                // array grown by one slot and the entity written into that last slot; the image
                // branch and duplicateEntity repeat this pattern.
                PolygonMap.getInstance().grid.addEntity(entity);

                for (int j = 0; j < entity.cellID.length; j++) {
                    PolygonMap.getInstance().grid.cells[entity.cellID[j]].entities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[entity.cellID[j]].entities, 1);
                    PolygonMap.getInstance().grid.cells[entity.cellID[j]].entities[PolygonMap.getInstance().grid.cells[entity.cellID[j]].entities.length - 1] = entity;
                }
                EntityUpdatedData data = new EntityUpdatedData(entity);
                // The suffix carries type, texture, animation, reference image name and hash code
                // into the exported line, and extraInfo keeps the folder so exportDelta can copy
                // it and duplicateEntity can load it again.
                data.suffix = ",type=decorationAnimation,texture=" + folderName + ",animToSet=" + animToSet + ",ref=" + referenceImagePath + ",hashCode=" + entity.hashCode();

                data.extraInfo = folderPath;
                entityData.put(entity, data);
                return entity;
            case "decorationImage":
                Vector2 mousePosition1 = GameManager.camera.worldViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                float worldPositionX1 = Utility.screenToWorldX(mousePosition1.x);
                float worldPositionY1 = Utility.screenToWorldY(mousePosition1.y);

                // For images the full path, with a number appended while taken, is the unique
                // name, while the bare file name serves as the texture key.
                String uid1 = path;
                int i1 = 0;
                while (PolygonMap.decorationsByName.get(uid1) != null) {
                    i1++;
                    uid1 = path + i1;
                }


                DictionaryKeyValue sourceData1 = new DictionaryKeyValue();
                sourceData1.put("type", "decorationImage");
                sourceData1.put("name", uid1);
                sourceData1.put("position", "(" + worldPositionX1 + "," + worldPositionY1 + ",0)");
                sourceData1.put("rotation", "(0,0,0)");
                sourceData1.put("scale", "(1,1,1)");
                sourceData1.put("texture", name);
                sourceData1.printEntries();

                // The bitmap is registered under the file name before createDecorationImage
                // receives that same name as its texture.
                PolygonMap.getInstance().bitmaps.put(name, new Bitmap(path));
                Entity entity1 = PolygonMap.getInstance().createDecorationImage(sourceData1);
                entity1.create();
                PolygonMap.getInstance().grid.addEntity(entity1);
                for (int j = 0; j < entity1.cellID.length; j++) {
                    PolygonMap.getInstance().grid.cells[entity1.cellID[j]].entities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[entity1.cellID[j]].entities, 1);
                    PolygonMap.getInstance().grid.cells[entity1.cellID[j]].entities[PolygonMap.getInstance().grid.cells[entity1.cellID[j]].entities.length - 1] = entity1;
                }
                EntityUpdatedData data1 = new EntityUpdatedData(entity1);
                data1.suffix = ",type=decorationImage,texture=" + name + ",hashCode=" + entity1.hashCode();

                // extraInfo keeps the full file path here, ending in .png, which duplicateEntity
                // passes straight back to this method.
                data1.extraInfo = path;
                entityData.put(entity1, data1);
                return entity1;
            // Any other type shows a dialog and leads to the null return below.
            default:
                PlatformService.showSimpleDialog("Unknown", "Unknown entity type");
                break;
        }

        return null;
    }


    /**
     * Opening sets DebugConfigView.active and resets mode to SELECT; closing clears both flags but
     * leaves mode and the selection as they were, so reopening keeps the old selection.
     */
    public static void toggleEditor() {
        if (editorEnabled) { //close
            editorEnabled = false;
            DebugConfigView.active = false;
        } else {
            editorEnabled = true;
            DebugConfigView.active = true;
            mode = "SELECT";
        }
        Debug.logInfo("show controls");
    }

    /**
     * Replaces the selection with copies of each selected entity, copying position, rotation,
     * scale, draw order and tint and recomputing parallax from the copied depth, then presses G so
     * the copies follow the mouse at once. When duplicateEntity gives null for an entity it
     * returns true straight away: clones made before that remain in the map but the selection is
     * left as it was. Otherwise it returns false.
     */
    public final boolean duplicateSelection() {
        ArrayList clones = new ArrayList();
        for (int i = 0; i < selectedEntities.count(); i++) {
            Entity entity = (Entity) selectedEntities.get(i);
            // Clears all three locks; the G press at the end resets only X and Y, so this is what
            // leaves Z unlocked for the copies.
            lockZ = lockY = lockX = false;
            Entity entity1 = duplicateEntity(entity);
            if (entity1 == null)
                return true;
            // A copy made from a file is placed at the mouse by createEntityFromPath, so the
            // position is overwritten here to sit exactly on the original.
            entity1.position.x = entity.position.x;
            entity1.position.y = entity.position.y;
            entity1.position.z = entity.position.z;
            entity1.rotation = entity.rotation;
            entity1.setScale(entity.getScaleX(), entity.getScaleY());
            entity1.drawOrder = entity.drawOrder;
            applyParallax(entity1);
            entity1.tintColor.r = entity.tintColor.r;
            entity1.tintColor.g = entity.tintColor.g;
            entity1.tintColor.b = entity.tintColor.b;
            entity1.tintColor.a = entity.tintColor.a;

            clones.add(entity1);


        }
        selectedEntities.clear();
        for (int i = 0; i < clones.count(); i++) {
            selectedEntities.add(clones.get(i));
        }
        // In SELECT mode G switches to GRAB, anchors the drag at the mouse and saves each clone's
        // state, which works because each creation path records an entityData entry for the clone.
        onKeyDown(Input.Keys.G);
        return false;

    }

    /**
     * Opens one modal dialog per selected entity listing each attribute as a "key=value" text
     * field; entities without map info or without attributes are skipped.
     */
    public final void showAttributes() {
        for (int i = 0; i < selectedEntities.count(); i++) {
            Entity entity = (Entity) selectedEntities.get(i);
            if (entity.entityMapInfo == null)
                continue;
            if (entity.entityMapInfo.attributes == null)
                continue;
            Object[] keys = entity.entityMapInfo.attributes.keys();
            JTextField[] fields = new JTextField[keys.length];
            for (int j = 0; j < keys.length; j++) {
                fields[j] = new JTextField();
                String key = (String) keys[j];
                String value = entity.entityMapInfo.attributes.get(key);

                fields[j].setText(key + "=" + value);
            }

            // The dialog is modal, so the next entity's dialog appears only after this one closes.
            JOptionPane.showMessageDialog(null, fields, "Attributes: " + entity.name, JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Draws the editor overlay each frame. In cinematic edit it dims the map and lays out one
     * block per actor with a row per timeline, drawing each keyframe at its frame offset with
     * separate tints for hovered or selected, edited and other keyframes, plus a length bar for
     * audio keyframes. Otherwise it draws icons for unselected entities and cinematics in SELECT
     * mode, and a gizmo, name and lock guide for each selected one. A box-select overlay comes
     * last in both layouts.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float dt) {

        // Nothing is drawn while the editor is off or no map is loaded.
        if (!editorEnabled || PolygonMap.getInstance() == null) return;
        // Every draw subtracts this offset from world coordinates; panning and the period key move
        // the view by changing it.
        Point offset = PolygonMap.getInstance().paintOffset;
        if (activeCinematic != null) {
            // Covers the map with a translucent fill whose coordinates reach far beyond any screen
            // edge, so the timeline reads on top.
            Bitmap.fillRect(spriteBatch, -9999, -9999, 99999, 99999, 0, 0, 0, 150);
            // Paint puts a keyframe at frame + actorX + 150, while the hit tests use actorX + 75 +
            // frame with an actorX that lacks the -75, so both land on the same x: with the
            // cinematic at x 400 and a 100-wide icon, paint's actorX is 275 and frame 30 sits at
            // 455, and the hit tests give 350 + 75 + 30 = 455.
            int actorX = (int) getEntityScreenPosition(activeCinematic).x - timelineIcon.getWidth() / 2 - 75;
            int actorY = (int) getEntityScreenPosition(activeCinematic).y + 20;
            Bitmap.drawFontColored(spriteBatch, activeCinematic.name, actorX + 150 + timelineIcon.getWidth() / 2 - Bitmap.getFontWidth(activeCinematic.name) - offset.x, actorY - Bitmap.getFontCount() * 1.5f - timelineIcon.getHeight() - offset.y, 0, 255, 0, 255);
            Bitmap.drawBitmap(spriteBatch, timelineIcon, actorX + 150 - offset.x, actorY - timelineIcon.getHeight() - offset.y);
            // One block per actor: its name, then one row per timeline with a type label, a guide
            // line and a diamond per keyframe.
            for (int i = 0; i < activeCinematic.actors.count(); i++) {
                Entity actor = (Entity) activeCinematic.actors.get(i);
                Bitmap.drawFontScaled(spriteBatch, actor.name, actorX - offset.x, actorY - offset.y - 5, 255, 255, 255, 255, .5f);
                // The first row sits half a font height plus 10 below actorY and each further row
                // steps down by the same amount; selectKeyFrameAt and finishBoxSelect repeat this
                // stepping so their rows match the drawn ones.
                int timelineY = (int) (actorY + (Bitmap.getFontCount() * .5f + 10));
                // Each actor keeps its timelines per cinematic, keyed by the cinematic's UID.
                EntityTimeLineManager entityTimeLineManager = actor.entityTimeLineManagerCollection.get(activeCinematic.getUID());
                for (int j = 0; j < entityTimeLineManager.timeLines.count(); j++) {
                    CinematicTimeLine timeLine = (CinematicTimeLine) entityTimeLineManager.timeLines.get(j);
                    Bitmap.drawFontScaled(spriteBatch, timeLine.type + "", actorX + 75 - 55 - offset.x, timelineY - offset.y - 5, 255, 255, 255, 255, .5f);
                    Bitmap.drawLine(spriteBatch, actorX + 75 - 55 - offset.x, timelineY - offset.y + Bitmap.getFontCount() - 12, timelineIcon.getWidth() + actorX + 150 - offset.x, timelineY - offset.y + Bitmap.getFontCount() - 12, 2, 128, 128, 128, 100);
                    for (int i1 = 0; i1 < timeLine.keyFrames.length; i1++) {
                        KeyFrame keyFrame = timeLine.keyFrames[i1];
                        //show selection
                        Vector2 mousePosition = GameManager.camera.worldViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                        float mouseX = Utility.screenToWorldX(mousePosition.x);
                        float mouseY = Utility.screenToWorldY(mousePosition.y);
                        boolean highlight = false;

                        // Hover test: the mouse has to lie inside an icon-sized box centred on the
                        // keyframe's x and on the row's y.
                        if (mouseX >= keyFrame.frame + actorX + 150 - keyframeIcon.getWidth() / 2 && mouseX <= keyFrame.frame + actorX + 150 + keyframeIcon.getWidth() / 2 && mouseY >= timelineY - keyframeIcon.getHeight() / 2 && mouseY <= timelineY + keyframeIcon.getHeight() / 2) {
                            highlight = true;
                        } else if (((DictionaryKeyValue) selectedKeyFrames.get(activeCinematic)).get(i + "," + j + "," + i1) != null) {
                            highlight = true;
                        }
                        if (highlight) {
                            Bitmap.drawBitmapInt(spriteBatch, keyframeIcon, (int) (keyFrame.frame + actorX + 150 - keyframeIcon.getWidth() / 2 - offset.x), (int) (timelineY - keyframeIcon.getHeight() / 2 - offset.y), 255, 255, 0, 255);
                            Bitmap.drawFontScaled(spriteBatch, keyFrame.frame + "", (int) (keyFrame.frame + actorX + 150 - keyframeIcon.getWidth() / 2 - offset.x), (int) (timelineY + keyframeIcon.getHeight() - offset.y), 255, 255, 0, 255, .4f);
                        } else if (((DictionaryKeyValue) editedKeyFrames.get(activeCinematic)).get(i + "," + j + "," + i1) != null) {
                            Bitmap.drawBitmapInt(spriteBatch, keyframeIcon, (int) (keyFrame.frame + actorX + 150 - keyframeIcon.getWidth() / 2 - offset.x), (int) (timelineY - keyframeIcon.getHeight() / 2 - offset.y), 255, 0, 0, 255);
                        } else {
                            Bitmap.drawBitmapInt(spriteBatch, keyframeIcon, (int) (keyFrame.frame + actorX + 150 - keyframeIcon.getWidth() / 2 - offset.x), (int) (timelineY - keyframeIcon.getHeight() / 2 - offset.y), 255, 255, 255, 100);
                        }
                        if (timeLine.type == CinematicTimeLine.TimeLineType.AUDIO) {
                            Sound sound = keyFrame.sounds.get(keyFrame.soundPath);
                            if (sound != null) {
                                // Treats the sound duration as milliseconds and converts it to
                                // frames at 60 per second: 2500 ms gives 150 frames, drawn as a
                                // bar 150 units long from the keyframe and labelled with the end
                                // frame, frame + 150.
                                int cycles = (int) ((sound.getDuration() / 1000f) * 60); //how many frames
                                Bitmap.drawLine(spriteBatch, (int) (keyFrame.frame + actorX + 150 - keyframeIcon.getWidth() / 2 - offset.x), (int) (timelineY + keyframeIcon.getHeight() / 2 - offset.y), (int) (keyFrame.frame + actorX + 150 - keyframeIcon.getWidth() / 2 - offset.x) + cycles, (int) (timelineY + keyframeIcon.getHeight() / 2 - offset.y), 1, 0, 255, 0, 255);
                                Bitmap.drawFontScaled(spriteBatch, (keyFrame.frame + cycles) + "", (int) (keyFrame.frame + actorX + 150 - keyframeIcon.getWidth() / 2 - offset.x) + cycles, (int) (timelineY + keyframeIcon.getHeight() / 2 - offset.y), 0, 255, 0, 255, .4f);
                            }
                        }
                    }
                    timelineY = (int) (timelineY + (Bitmap.getFontCount() * .5f + 10));
                }
                // The next actor starts 50 units below this actor's last row; the hit tests step
                // the same way.
                actorY = timelineY + 50;

            }
        } else {
            // Works on a copy of the visible entities with every cinematic appended, so cinematics
            // get icons while the map's own list is left as it is; selectEntityAt builds the same
            // list in the same order.
            ArrayList entities = PolygonMap.getInstance().visibleEntities;
            ArrayList tempEntities = new ArrayList();
            for (int i = 0; i < entities.count(); i++) {
                tempEntities.add(entities.get(i));
            }
            Object[] cinematicKeys = CinematicManager.cinematicsByUid.values();
            for (int i = 0; i < cinematicKeys.length; i++) {
                tempEntities.add(cinematicKeys[i]);
            }
            for (int i = 0; i < tempEntities.count(); i++) {
                Entity entity = (Entity) tempEntities.get(i);

                if (hideCustomEnemies && entity instanceof EnemyCustomAnim) {
                    continue;
                }

                // Parallax-adjusted position before the paint offset is applied; the icon is
                // centred on it.
                Point screenPos = getEntityScreenPosition(entity);
                float worldX = screenPos.x;
                float worldY = screenPos.y;
                //draw all visible entities
                if (!selectedEntities.contains(entity)) {
                    //unselected entities are only shown in select mode
                    if (!mode.equals("SELECT")) {
                        continue;
                    }
                    // Hover uses a 30-by-30 box around the icon centre, the same size
                    // selectEntityAt tests for clicks.
                    Vector2 mousePosition = GameManager.camera.worldViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                    float mouseX = Utility.screenToWorldX(mousePosition.x);
                    float mouseY = Utility.screenToWorldY(mousePosition.y);
                    // Despite its name, true here selects the default draw below. A hovered entity
                    // instead gets a full icon with its name, and an outline unless a box select
                    // is running, and skips the rest; an entity with unsaved changes or edited
                    // keyframes gets the changed tint.
                    boolean highlight = true;
                    if (mouseX >= screenPos.x - 15 && mouseX <= screenPos.x + 15 && mouseY >= screenPos.y - 15 && mouseY <= screenPos.y + 15) {
                        highlight = false;
                        // The hover outline is left out while a box select runs and while
                        // dragStartX still holds the -1 that B sets.
                        if (!boxSelecting && dragStartX != -1) {
                            drawSelectionBox(spriteBatch, offset, entity, ColorRGBA.HIGHLIGHT);
                        }
                        Bitmap.drawBitmapInt(spriteBatch, getIconFor(entity), (int) (worldX - offset.x - getIconFor(entity).getWidth() / 2), (int) (worldY - offset.y - getIconFor(entity).getHeight() / 2), 255, 255, 255, 255);
                        Bitmap.drawStringColored(spriteBatch, entity.name + "", (int) (worldX - offset.x - 15), (int) (worldY - offset.y - gizmoMove.getHeight() + 15 + gizmoMove.getHeight() * 1.5f), ColorRGBA.PRIMARY);
                        continue;
                    }
                    // Changed means its EntityUpdatedData reports changes, or, for a cinematic,
                    // editedKeyFrames holds keyframes for it.
                    if ((((EntityUpdatedData) entityData.get(entity)) != null && !((EntityUpdatedData) entityData.get(entity)).isUnchanged()) || (editedKeyFrames.get(entity) != null && ((DictionaryKeyValue) editedKeyFrames.get(entity)).size() > 0))
                        highlight = false;

                    if (highlight) {
                        Bitmap.drawBitmapInt(spriteBatch, getIconFor(entity), (int) (worldX - offset.x - getIconFor(entity).getWidth() / 2), (int) (worldY - offset.y - getIconFor(entity).getHeight() / 2), 255, 255, 255, 100);
                    } else {
                        Bitmap.drawBitmapInt(spriteBatch, getIconFor(entity), (int) (worldX - offset.x - getIconFor(entity).getWidth() / 2), (int) (worldY - offset.y - getIconFor(entity).getHeight() / 2), 255, 0, 0, 255);

                    }
                } else {
                    //draw gizmos
                    if (mode.equals("GRAB")) {
                        Bitmap.drawBitmapInt(spriteBatch, gizmoMove, (int) (worldX - offset.x - 15f), (int) (worldY - offset.y - gizmoMove.getHeight() + 15f), 255, 255, 0, 255);
                    } else if (mode.equals("ROTATE")) {
                        Bitmap.drawBitmapInt(spriteBatch, gizmoRotate, (int) (worldX - offset.x - 15f), (int) (worldY - offset.y - gizmoMove.getHeight() + 15f), 255, 255, 0, 255);
                        // ROTATE and SCALE also draw a line from the entity to the mouse, the
                        // lever whose angle or length onRefresh turns into rotation or scale.
                        drawRotationLine(spriteBatch, worldX, worldY, offset);
                    } else if (mode.equals("SCALE")) {
                        Bitmap.drawBitmapInt(spriteBatch, gizmoScale, (int) (worldX - offset.x - 15f), (int) (worldY - offset.y - gizmoMove.getHeight() + 15f), 255, 255, 0, 255);
                        drawRotationLine(spriteBatch, worldX, worldY, offset);
                    } else
                        Bitmap.drawBitmapInt(spriteBatch, getIconFor(entity), (int) (worldX - offset.x - getIconFor(entity).getWidth() / 2), (int) (worldY - offset.y - getIconFor(entity).getHeight() / 2), 255, 255, 0, 255);

                    //draw names
                    Bitmap.drawStringColored(spriteBatch, entity.name, (int) (worldX - offset.x - 15f), (int) (worldY - offset.y - gizmoMove.getHeight() + 15f + gizmoMove.getHeight() * 1.5f), ColorRGBA.PRIMARY);

                    // With exactly one selection, the change summary, the class name and the
                    // bounds outline are added below the name, 50 and 100 units further down.
                    if (selectedEntities.count() == 1) {

                        if (entityData.get(entity) != null) {
                            Bitmap.drawStringColored(spriteBatch, ((EntityUpdatedData) entityData.get(entity)).toString(), (int) (worldX - offset.x - 15f), (int) (worldY - offset.y - gizmoMove.getHeight() + 15f + gizmoMove.getHeight() * 1.5f) + 50, ColorRGBA.PRIMARY);
                        }

                        Bitmap.drawStringColored(spriteBatch, "entityType: " + entity.getClass().getSimpleName(), (int) (worldX - offset.x - 15f), (int) (worldY - offset.y - gizmoMove.getHeight() + 15f + gizmoMove.getHeight() * 1.5f) + 100, ColorRGBA.PRIMARY);


                        drawSelectionBox(spriteBatch, offset, entity, ColorRGBA.PRIMARY);
                    }
                    //draw locks
                    if (lockX) {
                        // Only one guide is drawn, checked in X, Y, Z order: a horizontal line
                        // through the entity for lockX, a vertical one for lockY, and for lockZ a
                        // line from the entity to the fixed point (0, 1080).
                        Bitmap.drawLine(spriteBatch, -1000, worldY - offset.y, 1000 * 2, worldY - offset.y, 1, 255, 0, 0, 255);
                    } else if (lockY) {
                        Bitmap.drawLine(spriteBatch, worldX - offset.x, -1000, worldX - offset.x, 1000 * 2, 1, 0, 255, 0, 255);
                    } else if (lockZ) {
                        Bitmap.drawLine(spriteBatch, worldX - offset.x, worldY - offset.y, 0, 1080, 1, 0, 0, 255, 255);
                    }
                }
            }
        }

        // Drawn last in both layouts: before the first corner is placed, dragStartX is -1 and a
        // crosshair follows the mouse; afterwards a translucent rectangle spans from the corner to
        // the mouse, with negative width or height when dragging up or left.
        if (boxSelecting) {
            Vector2 mousePosition = GameManager.camera.worldViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
            float mouseX = Utility.screenToWorldX(mousePosition.x);
            float mouseY = Utility.screenToWorldY(mousePosition.y);
            if (dragStartX != -1) {
                //draw rect
                Bitmap.fillRect(spriteBatch, dragStartX - PolygonMap.getInstance().paintOffset.x, dragStartY - PolygonMap.getInstance().paintOffset.y, mouseX - dragStartX, mouseY - dragStartY, 57, 247, 23, 100);
            } else { //draw selection cross
                Bitmap.drawLine(spriteBatch, -9999, mouseY - offset.y, 9999, mouseY - offset.y, 5, 57, 247, 23, 255);
                Bitmap.drawLine(spriteBatch, mouseX - offset.x, -9999, mouseX - offset.x, 9999, 5, 57, 247, 23, 255);
            }
        }
    }

    /**
     * Moves the host frame 9999 units up and left of the pointer and shows the popup 9999 units
     * inside it, so the popup's corner lands on the pointer's window coordinates taken as screen
     * coordinates.
     */
    public final void showMenuAtCursor() {
        menuFrame.setLocation(Gdx.input.getX() - 9999, Gdx.input.getY() - 9999);
        menuFrame.setVisible(true);
        popupMenu.show(menuFrame, 9999, 9999);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    /**
     * For each selected entity, builds a fresh colour chooser seeded with its tint, keeps only the
     * HSL and RGB panels and opens it in a non-modal dialog titled with the entity's name. Only
     * the last chooser stays in colorChooser.
     */
    public final void openColorTint() {
        for (int i = 0; i < selectedEntities.count(); i++) {
            Entity entity = (Entity) selectedEntities.get(i);
            if (colorChooser != null && colorChooser.isShowing())
                colorChooser.setVisible(false);
            colorChooser = new JColorChooser(new java.awt.Color(entity.tintColor.r, entity.tintColor.g, entity.tintColor.b, entity.tintColor.a));

            for (AbstractColorChooserPanel p : colorChooser.getChooserPanels()) {
                // Keeps only the panels whose display name is HSL or RGB.
                if (!(p.getDisplayName().equals("HSL") || p.getDisplayName().equals("RGB")))
                    colorChooser.removeChooserPanel(p);
            }
            JDialog chooser = new JOptionPane(colorChooser,
                    JOptionPane.WARNING_MESSAGE).
                    createDialog(null, "Color Tint: " + entity.name);
            // Non-modal, so the game keeps running and one dialog per selected entity can be open
            // at once.
            chooser.setModal(false);
            chooser.setVisible(true);

            colorChooser.getSelectionModel().addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                }
            });
        }
    }

    @Override
    public void onEnter() {

    }

    /**
     * Draws the text overlay while the editor is on and no cinematic is being edited: the mode,
     * the last selected name, and either the hotkey list or a one-line hint.
     */
    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (editorEnabled && activeCinematic == null) {
            // Positions are fractions of the screen: the mode at 5% of the width and 85% of the
            // height, the last selected entity's name at 90% of the height.
            Bitmap.drawStringColoredScaled(polygonSpriteBatch, "MODE: " + mode, GameManager.screenWidth * .05f, GameManager.screenHeight * .85f, ColorRGBA.PRIMARY, .5f);
            if (selectedEntities.count() > 0) {
                Bitmap.drawStringColoredScaled(polygonSpriteBatch, ((Entity) selectedEntities.get(selectedEntities.count() - 1)).name, GameManager.screenWidth * .05f, GameManager.screenHeight * .9f, ColorRGBA.PRIMARY, .5f);
            }
            if (helpVisible) {
                int y = (int) (Bitmap.getFontCount() * 1.5f);
                Bitmap.drawStringColored(polygonSpriteBatch, "1. Translate, Rotate, Scale - Hotkeys: G, R, S", 100, 100, ColorRGBA.SECONDARY);
                Bitmap.drawStringColored(polygonSpriteBatch, "2. Type values - Hotkeys: G-XX, G-YY, G-ZZ, RR, S-XX, S-YY", 100, 100 + y, ColorRGBA.SECONDARY);
                Bitmap.drawStringColored(polygonSpriteBatch, "3. Draw order change - Hotkeys: [, ], G-Z", 100, 100 + y * 2, ColorRGBA.SECONDARY);
                Bitmap.drawStringColored(polygonSpriteBatch, "4. View PAN or Zoom like blender - Hotkeys: Shift + Mouse Drag, Mouse Scroll", 100, 100 + y * 3, ColorRGBA.SECONDARY);
                Bitmap.drawStringColored(polygonSpriteBatch, "5. Multiple object selection - Hotkeys: Hold Shift", 100, 100 + y * 4, ColorRGBA.SECONDARY);
                Bitmap.drawStringColored(polygonSpriteBatch, "6. Box select - Hotkeys: B + Mouse Drag", 100, 100 + y * 5, ColorRGBA.SECONDARY);
                Bitmap.drawStringColored(polygonSpriteBatch, "7. Right click - more options", 100, 100 + y * 6, ColorRGBA.SECONDARY);
                Bitmap.drawStringColored(polygonSpriteBatch, "8. Cinematic Edit - Hotkeys: Alt+E, Alt+W", 100, 100 + y * 7, ColorRGBA.SECONDARY);
                Bitmap.drawStringColored(polygonSpriteBatch, "9. Hide Custom Enemy Nodes - Hotkeys: H", 100, 100 + y * 8, ColorRGBA.SECONDARY);
                // Centred by subtracting half the text width times 0.5, matching the 0.5 draw
                // scale; the hint lines below use the same rule.
                Bitmap.drawStringColoredScaled(polygonSpriteBatch, "Press f1 to dismiss help", GameManager.screenWidth / 2 - (Bitmap.getFontWidth("Press f1 to dismiss help") / 2) * .5f, GameManager.screenHeight - Bitmap.getFontCount() * 2, ColorRGBA.PRIMARY, .5f);
            } else {
                Bitmap.drawStringColoredScaled(polygonSpriteBatch, "Cinematic edit support added, press f1 to see", GameManager.screenWidth / 2 - (Bitmap.getFontWidth("Cinematic edit support added, press f1 to see") / 2) * .5f, GameManager.screenHeight - Bitmap.getFontCount() * 2, ColorRGBA.PRIMARY, .5f);
                if (hideCustomEnemies) {
                    Bitmap.drawStringColoredScaled(polygonSpriteBatch, "Hiding Custom Enemy nodes", GameManager.screenWidth / 2 - (Bitmap.getFontWidth("Hiding Custom Enemies") / 2) * .5f, GameManager.screenHeight - Bitmap.getFontCount() * 1.1f, ColorRGBA.PRIMARY, .5f);
                }
            }
        }
    }

    @Override
    public void onPointerDrag(int i, int i1, int i2) {

    }

    /**
     * Press doubles as the main click: Shift records a pan anchor, box select places its first
     * corner, SELECT mode selects, and a transform mode is confirmed back to SELECT.
     */
    @Override
    public void onPointerDown(int i, int x, int y) {
        if (!editorEnabled) return;

        // A Shift press records the world anchor that onRefresh pans from; it does not return, so
        // the same Shift-click still reaches selection below, where Shift adds to the selection.
        if (isShiftDown() && PolygonMap.getInstance() != null) {
            Vector2 mousePosition = GameManager.camera.worldViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
            float worldX = Utility.screenToWorldX(mousePosition.x);
            float worldY = Utility.screenToWorldY(mousePosition.y);
            pressX = worldX;
            pressY = worldY;
        }

        // The press only places the first corner and returns, so it neither selects nor leaves a
        // transform mode.
        if (boxSelecting) {
            Vector2 mousePosition = GameManager.camera.worldViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
            //start corner of the selection box
            dragStartX = Utility.screenToWorldX(mousePosition.x);
            dragStartY = Utility.screenToWorldY(mousePosition.y);
            return;
        }
        // Any press that gets this far drops the axis locks.
        lockZ = lockY = lockX = false;
        // In SELECT the press picks a keyframe in cinematic edit and an entity otherwise; in a
        // transform mode it accepts the current result by going back to SELECT without restoring
        // anything.
        switch (mode) {
            case "SELECT":
                if (activeCinematic != null) {
                    selectKeyFrameAt(x, y);
                } else {
                    selectEntityAt(x, y);
                }
                break;
            case "GRAB":
            case "ROTATE":
            case "SCALE":
                mode = "SELECT";
                break;
            default:
                break;
        }
    }

    /**
     * A release ends the pan anchor and, during a box select, closes the box at the current mouse
     * position.
     */
    @Override
    public void onPointerUp(int i, int i1, int i2) {
        if (!editorEnabled) return;
        pressY = pressX = -1;
        if (boxSelecting) {
            finishBoxSelect();
        }
    }

    @Override
    public void onExit() {

    }

    /**
     * Runs each frame while the editor is on. A right button held without Shift opens the context
     * menu and skips the rest; otherwise it pans, then applies the active drag: keyframe dragging
     * in cinematic edit, or entity grab, rotate and scale.
     */
    @Override
    public void onRefresh() {
        if (!editorEnabled) return;

        //right click menu
        if (!isShiftDown() && Gdx.input.isButtonPressed(1)) {
            // Button 1 is the right mouse button in libGDX.
            showMenuAtCursor();
            return;
        }

        if (lastInputTime != -1) {
            PlatformService.getCurrentTimeMillis();
        }

        if (PolygonMap.getInstance() != null) {
            Vector2 mousePosition = GameManager.camera.worldViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
            float worldX = Utility.screenToWorldX(mousePosition.x);
            float worldY = Utility.screenToWorldY(mousePosition.y);
            // Adds the anchor minus the current mouse world position to the paint offset each
            // frame, and the anchor stays where it was: an anchor at x 500 with the mouse at 490
            // shifts the offset by +10 that frame.
            if (isShiftDown() && PolygonMap.getInstance() != null && pressX != -1) {
                PolygonMap.getInstance().paintOffset.x += pressX - worldX;
                PolygonMap.getInstance().paintOffset.y += pressY - worldY;
            }
            // Only GRAB is handled in cinematic edit; other modes leave keyframes alone.
            if (activeCinematic != null) {
                switch (mode) {
                    case "GRAB":
                        Object[] keyFrames = ((DictionaryKeyValue) selectedKeyFrames.get(activeCinematic)).keys();
                        for (int i = 0; i < keyFrames.length; i++) {
                            KeyFrame keyFrame = (KeyFrame) ((DictionaryKeyValue) selectedKeyFrames.get(activeCinematic)).get((String) keyFrames[i]);
                            // Adds the horizontal mouse change since the last frame and truncates:
                            // frame 100 with a change of 3.7 becomes 103, while a change of 0.4
                            // leaves it at 100. The result is clamped to [0, 1799] and the
                            // keyframe is stored under the same key in editedKeyFrames.
                            keyFrame.frame = (int) (keyFrame.frame + (worldX - dragStartX));
                            keyFrame.frame = (int) Utility.clamp(0, 1799, keyFrame.frame);
                            ((DictionaryKeyValue) editedKeyFrames.get(activeCinematic)).put((String) keyFrames[i], keyFrame);
                        }
                        // Moving the anchor to the current mouse makes each frame apply only its
                        // own change.
                        dragStartX = worldX;
                        break;
                }
            } else {
                switch (mode) {
                    case "GRAB":
                        // Adds each frame's mouse change to every selected entity's position,
                        // honouring the locks described on the lock fields.
                        for (int i = 0; i < selectedEntities.count(); i++) {
                            Entity entity = (Entity) selectedEntities.get(i);
                            if (!lockY && !lockZ) {
                                entity.position.x += worldX - dragStartX;
                            }
                            if (!lockX && !lockZ) {
                                entity.position.y += worldY - dragStartY;
                            }

                            // Under lockZ, vertical mouse motion drives depth, clamped to [-1000,
                            // 1000] and copied into drawOrder, and parallax is recomputed: moving
                            // 30 units from z 0 gives z 30 and parallax -0.03.
                            if (lockZ) {
                                entity.position.z += worldY - dragStartY;
                                entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                                entity.drawOrder = entity.position.z;
                                applyParallax(entity);

                            }
                        }
                        // The anchor moves once, after all selected entities have had the same
                        // change applied.
                        dragStartX = worldX;
                        dragStartY = worldY;

                        break;
                    case "ROTATE":
                        Vector2 mousePosition1 = GameManager.camera.worldViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                        float worldX1 = Utility.screenToWorldX(mousePosition1.x);
                        float worldY1 = Utility.screenToWorldY(mousePosition1.y);

                        for (int i = 0; i < selectedEntities.count(); i++) {
                            Entity entity = (Entity) selectedEntities.get(i);
                            // atan2 gets the x difference first, so angles are measured from the
                            // +y axis; the change between last frame's and this frame's mouse
                            // angle around each entity's own position is added to its rotation.
                            // With the entity at (0, 0) and the mouse moving from (0, 10) to (10,
                            // 0), the angle goes from 0 to 90 degrees, adding 90.
                            float angle = (float) (Math.atan2(worldX1 - entity.position.x, worldY1 - entity.position.y) * 180 / Math.PI);
                            float angle2 = (float) (Math.atan2(dragStartX - entity.position.x, dragStartY - entity.position.y) * 180 / Math.PI);
                            entity.rotation += angle - angle2;
                        }
                        dragStartX = worldX1;
                        dragStartY = worldY1;

                        break;
                    // Compares the mouse's distance from the entity now with its distance from the
                    // anchor set when S was pressed, which is not moved here. New scale = snapshot
                    // + diff/500 times the sign of the current scale: snapshot 1, start 100 away,
                    // mouse 350 away gives diff 250 and scale 1.5, while a mirrored -1 becomes
                    // -1.5.
                    case "SCALE":
                        for (int i = 0; i < selectedEntities.count(); i++) {

                            Entity entity = (Entity) selectedEntities.get(i);
                            // The same paintOffset is subtracted from all three points, so the
                            // distances do not change because of it.
                            float selectedEntityPosX = entity.position.x - PolygonMap.getInstance().paintOffset.x;
                            float selectedEntityPosY = entity.position.y - PolygonMap.getInstance().paintOffset.y;

                            float entityScreenX = worldX - PolygonMap.getInstance().paintOffset.x;
                            float entityScreenY = worldY - PolygonMap.getInstance().paintOffset.y;

                            float dragStartScreenX = dragStartX - PolygonMap.getInstance().paintOffset.x;
                            float dragStartScreenY = dragStartY - PolygonMap.getInstance().paintOffset.y;


                            float distance = Utility.distance(selectedEntityPosX, selectedEntityPosY, entityScreenX, entityScreenY);
                            float distance2 = Utility.distance(selectedEntityPosX, selectedEntityPosY, dragStartScreenX, dragStartScreenY);
                            float diff = distance - distance2;
                            Debug.logInfo("selected Entity: " + entity.position.y + ", entityScreenY: " + selectedEntityPosY + ", distance: " + distance + ", distance2: " + distance2);


                            // lockY leaves the x scale alone and lockX the y scale, so each lock
                            // limits scaling to its own axis.
                            if (!lockY) {
                                entity.setScale(((EntityUpdatedData) entityData.get(entity)).snapshotScaleX + (diff / 500) * Math.abs(entity.getScaleX()) / entity.getScaleX(), entity.getScaleY());
                            }
                            if (!lockX) {
                                entity.setScale(entity.getScaleX(), ((EntityUpdatedData) entityData.get(entity)).snapshotScaleY + (diff / 500) * Math.abs(entity.getScaleY()) / entity.getScaleY());
                            }
                        }
                        break;
                }
            }
        }

    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onCommand(int i, int i1, String[] strings) {

    }

    @Override
    public void onEnable(String s) {

    }

    @Override
    public void onDisable(String s) {

    }

    /**
     * Deleting moves the entity to -999999 on both axes, far outside the usual coordinates, and
     * leaves it in the map and grid. An entity loaded with the map gets its suffix replaced by
     * ",delete=true" so exportDelta reports the removal; one created from a file or duplicated is
     * dropped from entityData and never appears in the delta.
     */
    public final void deleteEntity(Entity entity) {
        //move far away
        entity.position.x = entity.position.y = -999999;
        // Read without a null check, so the entity needs a tracking entry, which selection
        // creates.
        EntityUpdatedData entityUpdatedData = ((EntityUpdatedData) entityData.get(entity));
        if (entityUpdatedData.extraInfo == null && !entityUpdatedData.suffix.contains("duplicateOf")) { //existing in map, not created
            entityUpdatedData.suffix = ",delete=true";
        } else {
            entityData.remove(entity); //user created, just remove from memory
        }

    }

    /**
     * Line three units wide from the entity's paint position to the mouse world position, drawn
     * with the paint offset applied.
     */
    public final void drawRotationLine(PolygonSpriteBatch spriteBatch, float worldX, float worldY, Point offset) {
        Vector2 mousePosition = GameManager.camera.worldViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
        float worldPositionX = Utility.screenToWorldX(mousePosition.x);
        float worldPositionY = Utility.screenToWorldY(mousePosition.y);
        Bitmap.drawLineWithPoint(spriteBatch, worldX, worldY, worldPositionX, worldPositionY, 3, 0, 0, 0, 255, offset);
    }

    /**
     * Outline of an axis-aligned box centred on the paint position with the size from
     * getEntitySize, ignoring rotation and scale: an image 200 by 100 at (500, 300) gives left
     * 400, right 600, top 250 and bottom 350.
     */
    public void drawSelectionBox(PolygonSpriteBatch spriteBatch, Point offset, Entity entity, ColorRGBA color) {
        Point position = getEntityScreenPosition(entity);
        Point scale = getEntitySize(entity);
        float left = position.x - scale.x / 2;
        float right = position.x + scale.x / 2;
        float top = position.y - scale.y / 2;
        float bottom = position.y + scale.y / 2;
        Bitmap.drawPolygonOutline(spriteBatch, new float[]{left, top, right, top, right, bottom, left, bottom}, 3, 4, color.r, color.g, color.b, color.a, -offset.x, -offset.y);
    }

    /**
     * Cinematics get their own icon; every other entity shares one.
     */
    public Bitmap getIconFor(Entity entity) {
        if (entity instanceof Cinematic) {
            return cinematicIcon;
        }
        return entityIcon;
    }

    @Override
    public void deallocate() {

    }

    /**
     * Three ways to copy: an entity created from a file is created again from its stored path,
     * which places it at the mouse and, for animations, asks for the animation again; an image,
     * polygon or animation from the map is rebuilt from its map source data and tagged
     * duplicateOf; anything else yields null, which makes duplicateSelection stop.
     */
    public Entity duplicateEntity(Entity entity) {
        if (((EntityUpdatedData) entityData.get(entity)).extraInfo != null) {
            // A folder path gets a dummy image name appended because createEntityFromPath treats
            // its argument as a file and takes its parent as the folder; the skeleton files there
            // then turn the type into an animation.
            if (!((EntityUpdatedData) entityData.get(entity)).extraInfo.endsWith(".png")) {
                return createEntityFromPath(new String[]{((EntityUpdatedData) entityData.get(entity)).extraInfo + "/any_name.png"});
            }
            return createEntityFromPath(new String[]{((EntityUpdatedData) entityData.get(entity)).extraInfo});
        } else if (entity instanceof DecorationImage) {
            // Built from the original's source data, then registered in the grid and appended to
            // its cells like a newly created entity.
            Entity decorationImage = PolygonMap.getInstance().createDecorationImage(entity.entityMapInfo.sourceData);
            decorationImage.create();
            PolygonMap.getInstance().grid.addEntity(decorationImage);
            for (int i = 0; i < decorationImage.cellID.length; i++) {
                PolygonMap.getInstance().grid.cells[decorationImage.cellID[i]].entities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[decorationImage.cellID[i]].entities, 1);
                PolygonMap.getInstance().grid.cells[decorationImage.cellID[i]].entities[PolygonMap.getInstance().grid.cells[decorationImage.cellID[i]].entities.length - 1] = decorationImage;
            }
            EntityUpdatedData data = new EntityUpdatedData(decorationImage);
            // The suffix keeps the source entity's name, and deleteEntity recognises copies
            // through this duplicateOf marker.
            data.suffix = ",duplicateOf=" + entity.name + ",hashCode=" + decorationImage.hashCode();
            entityData.put(decorationImage, data);
            return decorationImage;
        } else if (entity instanceof DecorationPolygon) {
            Entity decorationPolygon = PolygonMap.getInstance().createDecorationPolygon(entity.entityMapInfo.sourceData);
            decorationPolygon.create();
            PolygonMap.getInstance().grid.addEntity(decorationPolygon);
            for (int i = 0; i < decorationPolygon.cellID.length; i++) {
                PolygonMap.getInstance().grid.cells[decorationPolygon.cellID[i]].entities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[decorationPolygon.cellID[i]].entities, 1);
                PolygonMap.getInstance().grid.cells[decorationPolygon.cellID[i]].entities[PolygonMap.getInstance().grid.cells[decorationPolygon.cellID[i]].entities.length - 1] = decorationPolygon;
            }
            EntityUpdatedData data = new EntityUpdatedData(decorationPolygon);
            data.suffix = ",duplicateOf=" + entity.name + ",hashCode=" + decorationPolygon.hashCode();
            entityData.put(decorationPolygon, data);
            return decorationPolygon;
        } else if (entity instanceof DecorationAnimation) {
            Entity decorationAnimation = PolygonMap.getInstance().createDecorationAnimation(entity.entityMapInfo.sourceData);
            decorationAnimation.create();
            PolygonMap.getInstance().grid.addEntity(decorationAnimation);
            for (int i = 0; i < decorationAnimation.cellID.length; i++) {
                PolygonMap.getInstance().grid.cells[decorationAnimation.cellID[i]].entities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[decorationAnimation.cellID[i]].entities, 1);
                PolygonMap.getInstance().grid.cells[decorationAnimation.cellID[i]].entities[PolygonMap.getInstance().grid.cells[decorationAnimation.cellID[i]].entities.length - 1] = decorationAnimation;
            }
            EntityUpdatedData data = new EntityUpdatedData(decorationAnimation);
            data.suffix = ",duplicateOf=" + entity.name + ",hashCode=" + decorationAnimation.hashCode();
            entityData.put(decorationAnimation, data);
            return decorationAnimation;
        }
        return null;
    }

    /**
     * Enters keyframe editing for a Cinematic and ignores other entities. The inner maps are
     * created once and kept, so selections and edits from an earlier session on the same cinematic
     * reappear.
     */
    public final void editCinematic(Entity entity) {
        Debug.logInfo("Edit cinematic:" + entity);
        if (entity instanceof Cinematic) {
            activeCinematic = (Cinematic) entity;
            if (selectedKeyFrames.get(activeCinematic) == null) {
                selectedKeyFrames.put(activeCinematic, new DictionaryKeyValue());
            }
            if (editedKeyFrames.get(activeCinematic) == null) {
                editedKeyFrames.put(activeCinematic, new DictionaryKeyValue());
            }
        }
    }

    /**
     * Shows an input dialog prefilled with the current value and returns the parsed number.
     * Cancelling yields null, which parseFloat rejects with an exception, and text such as "abc"
     * fails the same way; both return the default unchanged, while "12.5" returns 12.5.
     */
    public float promptFloat(String message, float defaultValue) {
        String value = JOptionPane.showInputDialog(null, message, defaultValue);
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Hides a find window that is still showing, then builds a new one on the Swing event thread:
     * a search field wrapped by AutoSuggestor, key bindings for Enter and Escape, and a position
     * centred horizontally.
     */
    public final void openFindDialog() {
        Debug.logInfo("find entity");
        if (findFrame != null && findFrame.isShowing()) {
            findFrame.setVisible(false);
        }
        SwingUtilities.invokeLater(() -> {
            findFrame = new JFrame();
            // Closing the window hides it instead of disposing it.
            findFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            JTextField searchField = new JTextField(100);

            JTextField textField = new AutoSuggestor(searchField, findFrame, null, java.awt.Color.WHITE.brighter(), java.awt.Color.BLUE, java.awt.Color.RED, 0.75f) {
            }.getTextField();


            // The true flag binds the action to the key's release rather than its press.
            textField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "Enter released");
            textField.getActionMap().put("Enter released", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                }
            });

            textField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "Escape released");
            textField.getActionMap().put("Escape released", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                }
            });
            JPanel panel = new JPanel();
            panel.add(new JLabel("Find"));
            panel.add(searchField);
            findFrame.add(panel);


            findFrame.pack();
            findFrame.requestFocus();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

            // x centres the frame on the screen; y is half the frame's own height from the top.
            findFrame.setLocation((screenSize.width / 2) - (findFrame.getSize().width / 2), (findFrame.getSize().height / 2));
            findFrame.setVisible(true);

        });
    }

    /**
     * Gives the attribute name written after "timeline=" in exported keyframe lines; ANIMATION and
     * ACTION share one name, and an unmatched type gives the empty string.
     */
    public String timelineTypeName(CinematicTimeLine.TimeLineType type) {
        switch (type) {
            case LOCATION:
                return "location";
            case ROTATION:
                return "rotation_euler";
            case SCALE:
                return "scale";
            case ANIMATION:
                return "plugin_cine_action";
            case ACTION:
                return "plugin_cine_action";
            case UV:
                return "uv_layers";
            case VERTEX:
                return "vertices";
            case COLOR:
                return "color";
            case AUDIO:
                return "soundKey";
        }
        return "";
    }

    /**
     * Size used for outlines: the bitmap size for images, the bounds' width and height for
     * polygons (bounds [10, 20, 110, 70] give 100 by 50), the animation's size, and right minus
     * left by bottom minus top for anything else.
     */
    public Point getEntitySize(Entity entity) {
        if (entity instanceof DecorationImage) {
            DecorationImage decorationImage = ((DecorationImage) entity);
            return new Point(decorationImage.bitmap.getWidth(), decorationImage.bitmap.getHeight());
        } else if (entity instanceof DecorationPolygon || entity instanceof DecorationPolygonMoving) {
            DecorationPolygon decorationPolygon = ((DecorationPolygon) entity);
            return new Point(decorationPolygon.bounds[2] - decorationPolygon.bounds[0], decorationPolygon.bounds[3] - decorationPolygon.bounds[1]);
        } else if (entity instanceof DecorationAnimation) {
            DecorationAnimation decorationAnimation = ((DecorationAnimation) entity);
            return new Point(decorationAnimation.animation.getWidth(), decorationAnimation.animation.getHeight());

        }
        return new Point(entity.right - entity.left, entity.bottom - entity.top);
    }

    /**
     * Position where the entity appears once parallax is applied, before the paint offset is
     * subtracted. For decorations it is pos + (viewCenter - pos) × factor, with the factor 0 on a
     * locked axis: x 1000, view centre 600 and factor 0.5 give 800. Other entities, cinematics
     * included, return their plain position.
     */
    public Point getEntityScreenPosition(Entity entity) {
        Point position = new Point(entity.position.x, entity.position.y);

        if (entity instanceof DecorationImage) {
            DecorationImage decorationImage = ((DecorationImage) entity);
            position.x = (CameraController.getViewCenterX() - decorationImage.position.x) * (decorationImage.lockX ? 0 : decorationImage.parallaxFactor);
            position.y = (CameraController.getViewCenterY() - decorationImage.position.y) * (decorationImage.lockY ? 0 : decorationImage.parallaxFactor);
            position.x += decorationImage.position.x;
            position.y += decorationImage.position.y;
        } else if (entity instanceof DecorationPolygon || entity instanceof DecorationPolygonMoving) {
            DecorationPolygon decorationPolygon = ((DecorationPolygon) entity);
            position.x = (CameraController.getViewCenterX() - decorationPolygon.position.x) * (decorationPolygon.lockedX ? 0 : decorationPolygon.parallaxFactor);
            position.y = (CameraController.getViewCenterY() - decorationPolygon.position.y) * (decorationPolygon.lockedY ? 0 : decorationPolygon.parallaxFactor);
            position.x += decorationPolygon.position.x;
            position.y += decorationPolygon.position.y;
        } else if (entity instanceof DecorationAnimation) {
            DecorationAnimation decorationAnimation = ((DecorationAnimation) entity);
            position.x = (CameraController.getViewCenterX() - decorationAnimation.position.x) * (decorationAnimation.lockedX ? 0 : decorationAnimation.parallax);
            position.y = (CameraController.getViewCenterY() - decorationAnimation.position.y) * (decorationAnimation.lockedY ? 0 : decorationAnimation.parallax);
            position.x += decorationAnimation.position.x;
            position.y += decorationAnimation.position.y;

        }
        return position;
    }

    /**
     * Either the left or the right key counts; the Ctrl and Shift checks below follow the same
     * rule.
     */
    public boolean isAltDown() {
        return Gdx.input.isKeyPressed(Input.Keys.ALT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.ALT_RIGHT);
    }

    public boolean isCtrlDown() {
        return Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT);
    }

    public boolean isShiftDown() {
        return Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.SHIFT_RIGHT);
    }

    /**
     * Ends the box select and adds, to the existing selection, whatever lies between the first
     * corner and the current mouse, inclusive and in either drag direction. In cinematic edit it
     * adds keyframes by their place on the timeline rows; otherwise it tests only visibleEntities
     * by paint position, creating missing entityData entries. The raw corners are then handed to
     * DebugDecorator.
     */
    public void finishBoxSelect() {
        // Cleared first, so the next pointer press selects normally again.
        boxSelecting = false;
        Vector2 mousePosition = GameManager.camera.worldViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
        float x = dragStartX;
        float y = dragStartY;
        float mouseX = Utility.screenToWorldX(mousePosition.x);
        float mouseY = Utility.screenToWorldY(mousePosition.y);
        if (activeCinematic != null) {
            // Keyframe x here is actorX + 75 + frame with no -75 offset on actorX, matching the
            // drawn position in paint.
            int actorX = (int) getEntityScreenPosition(activeCinematic).x - timelineIcon.getWidth() / 2;
            int actorY = (int) getEntityScreenPosition(activeCinematic).y + 20;
            for (int i = 0; i < activeCinematic.actors.count(); i++) {
                Entity actor = (Entity) activeCinematic.actors.get(i);
                EntityTimeLineManager entityTimeLineManager = actor.entityTimeLineManagerCollection.get(activeCinematic.getUID());
                // Row stepping repeats paint's, so each row's y matches the drawn diamonds.
                int timelineY = (int) (actorY + (Bitmap.getFontCount() * .5f + 10));
                for (int j = 0; j < entityTimeLineManager.timeLines.count(); j++) {
                    CinematicTimeLine timeLine = (CinematicTimeLine) entityTimeLineManager.timeLines.get(j);
                    int keyFrameX = 0;
                    for (int i1 = 0; i1 < timeLine.keyFrames.length; i1++) {
                        KeyFrame keyFrame = timeLine.keyFrames[i1];
                        // Keyframe centre x, equal to paint's frame + actorX + 150 through the
                        // different actorX.
                        keyFrameX = actorX + 75 + keyFrame.frame;
                        int keyFrameY = timelineY;
                        //select key frames within box
                        if ((keyFrameX >= x && keyFrameX <= mouseX) || (keyFrameX >= mouseX && keyFrameX <= x)) {
                            // Each axis is tested in both orderings, so a corner at x 300 with the
                            // mouse at 100 accepts 100 to 300.
                            if ((keyFrameY >= y && keyFrameY <= mouseY) || (keyFrameY >= mouseY && keyFrameY <= y)) {
                                ((DictionaryKeyValue) selectedKeyFrames.get(activeCinematic)).put(i + "," + j + "," + i1, keyFrame);
                            }
                        }
                    }
                    timelineY = (int) (timelineY + (Bitmap.getFontCount() * .5f + 10));
                }
                actorY = timelineY + 50;
            }
        } else {
            ArrayList entities = PolygonMap.getInstance().visibleEntities;
            for (int i = 0; i < entities.count(); i++) {
                Entity entity = (Entity) entities.get(i);
                if (hideCustomEnemies && entity instanceof EnemyCustomAnim) {
                    continue;
                }
                Point screenPos = getEntityScreenPosition(entity);
                float entityX = screenPos.x;
                if ((entityX >= x && entityX <= mouseX) || (entityX >= mouseX && entityX <= x)) {
                    float entityY = screenPos.y;
                    if ((entityY >= y && entityY <= mouseY) || (entityY >= mouseY && entityY <= y)) {
                        selectedEntities.add(entity);
                        // Creates the tracking entry so later grab, rotate, scale or delete can
                        // look it up.
                        if (entityData.get(entity) == null) {
                            EntityUpdatedData data = new EntityUpdatedData(entity);
                            entityData.put(entity, data);
                        }
                    }
                }
            }
        }
        // The corners are passed as they are, not sorted into minimum and maximum.
        DebugDecorator.getInstance().setBounds(x, mouseX, y, mouseY);
    }

    /**
     * Drops EnemyCustomAnim entities from the selection through the iterator's own remove, which
     * keeps the traversal valid.
     */
    public final void removeCustomEnemies() {
        Iterator iterator = selectedEntities.iterator();
        while (iterator.moveNext()) {
            Entity entity = (Entity) iterator.getCurrent();
            if (entity instanceof EnemyCustomAnim) {
                iterator.remove();
            }
        }
    }

    /**
     * Asks the entity's tracking entry to restore its initial state; the entry has to exist.
     */
    public final void resetEditState(Entity entity) {
        ((EntityUpdatedData) entityData.get(entity)).restoreInitialState();
    }

    /**
     * Ctrl+Z resets every selected entity, skipping null slots; unselected entities keep their
     * edits.
     */
    public final void resetAllEntities() {
        for (int i = 0; i < selectedEntities.count(); i++) {
            Entity entity = (Entity) selectedEntities.get(i);
            if (entity == null) continue;
            resetEditState(entity);
        }
    }

    @Override
    public void onKeyEvent(int x, int y) {

    }

    /**
     * Writes every tracked change as a text delta: one "name-->serialized" line per changed
     * entity, then one line per edited keyframe of each cinematic that has an edit map. Entities
     * created from files also get their assets copied into the same fixed import folder, folders
     * recursively and images as single files. The file is rewritten on every save, and a toast
     * reports the outcome.
     */
    public final void exportDelta() {
        Object[] entities = entityData.keys();
        String delta = "";
        for (int i = 0; i < entities.length; i++) {
            Entity entity = (Entity) entities[i];
            // Unchanged entries are skipped entirely, assets included.
            if (!((EntityUpdatedData) entityData.get(entity)).isUnchanged()) {
                delta += entity.name + "-->" + ((EntityUpdatedData) entityData.get(entity)).serialize() + "\n";
                if (((EntityUpdatedData) entityData.get(entity)).extraInfo != null) {
                    //copy newly added assets next to the delta file
                    if (entity instanceof DecorationAnimation) {
                        // An animation's extraInfo such as "C:/art/tree" yields a "tree"
                        // subfolder; an image's "C:/art/leaf.png" yields a file named "leaf.png".
                        String dirName = ((EntityUpdatedData) entityData.get(entity)).extraInfo.substring(((EntityUpdatedData) entityData.get(entity)).extraInfo.lastIndexOf("/") + 1);
                        copyRecursive(new File(((EntityUpdatedData) entityData.get(entity)).extraInfo), new File("c:/Blender/Import/" + dirName + "/"));
                    } else if (entity instanceof DecorationImage) {
                        String dirName = ((EntityUpdatedData) entityData.get(entity)).extraInfo.substring(((EntityUpdatedData) entityData.get(entity)).extraInfo.lastIndexOf("/") + 1);
                        copyFile(new File(((EntityUpdatedData) entityData.get(entity)).extraInfo), new File("c:/Blender/Import/" + dirName));
                    }
                }

            }
        }
        // For each cinematic with an edit map, walks all actors, timelines and keyframes and
        // writes a line for each index key present, giving the actor name, the timeline's
        // attribute name, the keyframe's own index field and its current frame.
        Object[] cinematics = editedKeyFrames.keys();
        for (int i = 0; i < cinematics.length; i++) {
            Cinematic cinematic = (Cinematic) cinematics[i];
            for (int j = 0; j < cinematic.actors.count(); j++) {
                Entity actor = (Entity) cinematic.actors.get(j);
                EntityTimeLineManager entityTimeLineManager = actor.entityTimeLineManagerCollection.get(cinematic.getUID());
                for (int j2 = 0; j2 < entityTimeLineManager.timeLines.count(); j2++) {
                    CinematicTimeLine timeLine = (CinematicTimeLine) entityTimeLineManager.timeLines.get(j2);
                    for (int i1 = 0; i1 < timeLine.keyFrames.length; i1++) {
                        KeyFrame keyFrame = timeLine.keyFrames[i1];
                        // Keys are built from actor, timeline and keyframe positions in that
                        // order, the same order used when the keys were stored.
                        if (((DictionaryKeyValue) editedKeyFrames.get(cinematic)).get(j + "," + j2 + "," + i1) != null) {
                            delta += cinematic.name + "-->" + "importtype=cinematic,actor=" + actor.name + ",timeline=" + timelineTypeName(timeLine.type) + ",index=" + keyFrame.index + ",frameNumber=" + keyFrame.frame + "\n";
                        }
                    }
                }
            }
        }

        try {
            // The folder is created first because PrintWriter creates only the file, replacing any
            // earlier delta.
            new File("c:/Blender/Import/").mkdirs();
            PrintWriter printWriter = new PrintWriter("c:/Blender/Import/delta.txt");
            printWriter.write(delta);
            printWriter.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            DebugScreenDisplay.showToast("Error saving file, look in console...", 3000);
        }
        DebugScreenDisplay.showToast("Saved", 3000);

    }

    /**
     * Central keyboard handler. F2 is handled first, even while the editor is off. With the editor
     * on, global shortcuts come next, several of them returning at once; the remaining keys start
     * GRAB, ROTATE or SCALE, change depth or run one-shot actions, and then pass through a switch
     * on the current mode for nudges, locks, typed values, Escape and Enter. Some branches call
     * this method again with G or Enter to reuse those steps.
     */
    @Override
    public void onKeyDown(int key) {
        // F2 enables this view, toggles the editor and flips DebugDecorator to the opposite of its
        // own state.
        if (key == Input.Keys.F2) {
            DebugEntityEditor.getInstance().enable(null);
            toggleEditor();
            if (DebugDecorator.getInstance().enabled)
                DebugDecorator.getInstance().disable(null);
            else
                DebugDecorator.getInstance().enable(null);
            return;
        }
        if (!editorEnabled) {
            return;
        }
        if (key == Input.Keys.F1) {
            helpVisible = !helpVisible;
        } else if (key == Input.Keys.A) { //clear selection
            selectedEntities.clear();
        } else if (key == Input.Keys.ENTER) { //back to select mode
            mode = "SELECT";
            lockZ = lockY = lockX = false;
            if (boxSelecting) {
                finishBoxSelect();
            }
        } else if (key == Input.Keys.H) { //toggle custom entities
            // Switching the filter on also removes the hidden entities from the selection.
            hideCustomEnemies = !hideCustomEnemies;
            if (hideCustomEnemies && selectedEntities.count() > 0) {
                removeCustomEnemies();
            }
        } else if (key == Input.Keys.S && isCtrlDown()) {
            // Modifier combinations are checked before the plain letters further down, so Ctrl+S
            // saves without entering SCALE and Ctrl+Z never reaches the Z lock.
            exportDelta();
            return;
        } else if (key == Input.Keys.F && isCtrlDown()) {
            openFindDialog();
            return;
        } else if (key == Input.Keys.Z && isCtrlDown()) {
            resetAllEntities();
            return;
        } else if (key == Input.Keys.E && isAltDown()) { //start cinematic edit
            // Uses the last selected entity; editCinematic ignores it unless it is a cinematic.
            if (selectedEntities.count() > 0) {
                Entity entity = ((Entity) selectedEntities.get(selectedEntities.count() - 1));
                editCinematic(entity);
            }
            return;
        } else if (key == Input.Keys.W && isAltDown()) { //end cinematic edit
            // Resets the cinematic and leaves keyframe editing; the selection and edit maps for it
            // are kept.
            if (activeCinematic != null) {
                activeCinematic.reset();
                activeCinematic = null;
                mode = "SELECT";
            }
            return;
        } else if (key == Input.Keys.E) { //toggle cinematic
            // Plain E starts each selected cinematic that is inactive and finishes each one that
            // is active.
            for (int i = 0; i < selectedEntities.count(); i++) {
                Entity entity = ((Entity) selectedEntities.get(i));
                if (entity instanceof Cinematic) {
                    Cinematic cinematic = (Cinematic) entity;
                    if (cinematic.active) {
                        cinematic.finish();
                    } else {
                        cinematic.start();
                    }
                }
            }
            return;
        } else if (key == Input.Keys.PERIOD) { //center view on last selected
            // Sets the offset so the last selected entity's map position sits at the screen
            // centre, ignoring parallax: x 2000 on a 1920-wide screen gives an offset of 1040.
            if (selectedEntities.count() > 0) {
                Entity entity = ((Entity) selectedEntities.get(selectedEntities.count() - 1));
                PolygonMap.getInstance().paintOffset.x = entity.position.x - GameManager.screenWidth / 2;
                PolygonMap.getInstance().paintOffset.y = entity.position.y - GameManager.screenHeight / 2;
            }
            return;
        }
        // Only keys not consumed above reach here; they record the time and key, may start a mode
        // or run a one-shot action, and then fall through to the mode switch.
        lastInputTime = PlatformService.getCurrentTimeMillis();
        lastKey = key;
        // With an empty selection the loop never runs and mode stays as it was; otherwise mode
        // becomes GRAB, the anchor is set at the mouse and each entity's state is saved so Escape
        // can restore it.
        if (key == Input.Keys.G) { //grab
            for (int i = 0; i < selectedEntities.count(); i++) {
                Entity selectedEntity = (Entity) selectedEntities.get(i);
                mode = "GRAB";
                Vector2 mousePosition = GameManager.camera.worldViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                dragStartX = Utility.screenToWorldX(mousePosition.x);
                dragStartY = Utility.screenToWorldY(mousePosition.y);
                ((EntityUpdatedData) entityData.get(selectedEntity)).saveState();
                lockY = lockX = false;
            }
            Debug.showGrid = false;
        } else if (key == Input.Keys.LEFT_BRACKET) {
            for (int i = 0; i < selectedEntities.count(); i++) {
                Entity entity = (Entity) selectedEntities.get(i);
                entity.position.z -= 1;
                entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                entity.drawOrder = entity.position.z;
                applyParallax(entity);
            }
        } else if (key == Input.Keys.RIGHT_BRACKET) {
            for (int i = 0; i < selectedEntities.count(); i++) {
                Entity entity = (Entity) selectedEntities.get(i);
                entity.position.z += 1;
                entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                entity.drawOrder = entity.position.z;
                applyParallax(entity);
            }
        } else if (key == Input.Keys.R && !mode.equals("ROTATE")) { //rotate
            for (int i = 0; i < selectedEntities.count(); i++) {
                Entity selectedEntity = (Entity) selectedEntities.get(i);
                mode = "ROTATE";
                Vector2 mousePosition = GameManager.camera.worldViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                dragStartX = Utility.screenToWorldX(mousePosition.x);
                dragStartY = Utility.screenToWorldY(mousePosition.y);
                ((EntityUpdatedData) entityData.get(selectedEntity)).saveState();
                lockY = lockX = false;
            }
            // Returning keeps the same R press from reaching the ROTATE case and opening the
            // prompt at once.
            if (mode.equals("ROTATE")) return;
        } else if (key == Input.Keys.S) { //scale
            for (int i = 0; i < selectedEntities.count(); i++) {
                Entity selectedEntity = (Entity) selectedEntities.get(i);
                mode = "SCALE";
                Vector2 mousePosition = GameManager.camera.worldViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                dragStartX = Utility.screenToWorldX(mousePosition.x);
                dragStartY = Utility.screenToWorldY(mousePosition.y);
                ((EntityUpdatedData) entityData.get(selectedEntity)).saveState();
                lockY = lockX = false;
            }
        } else if (key == Input.Keys.C) {
            openColorTint();
            Debug.collisionsAndPaths = false;
        } else if (key == Input.Keys.P) {
            showAttributes();
            DebugEntityRelation.relationsVisible = false;
        } else if (key == Input.Keys.D && isShiftDown()) {
            // Returns at once because duplicateSelection already presses G itself.
            duplicateSelection();
            return;
        }


        // Per-mode handling of the same key; one letter can mean different things, as X deletes in
        // SELECT but locks an axis in GRAB and SCALE.
        switch (mode) {
            case "SELECT":
                // Deletion asks for confirmation for each entity.
                if (key == Input.Keys.FORWARD_DEL || key == Input.Keys.DEL || key == Input.Keys.X) { //delete
                    deleteSelected();
                    return;
                } else if (key == Input.Keys.B) {
                    boxSelecting = true;
                    // -1 marks the first corner as not yet placed, which paint shows as a
                    // crosshair.
                    this.dragStartX = dragStartY = -1;
                }
                break;
            case "GRAB":
                if (key == Input.Keys.LEFT) {
                    // In keyframe editing Left and Right shift the selected keyframes by one frame
                    // per press; Up and Down always nudge entities.
                    if (activeCinematic != null) {
                        Object[] keyFrames = ((DictionaryKeyValue) selectedKeyFrames.get(activeCinematic)).values();
                        for (int i = 0; i < keyFrames.length; i++) {
                            KeyFrame keyFrame = (KeyFrame) keyFrames[i];
                            keyFrame.frame--;
                        }
                    } else {
                        for (int i = 0; i < selectedEntities.count(); i++) {
                            Entity entity = (Entity) selectedEntities.get(i);
                            entity.position.x -= 1;
                        }
                    }
                } else if (key == Input.Keys.RIGHT) {
                    if (activeCinematic != null) {
                        Object[] keyFrames = ((DictionaryKeyValue) selectedKeyFrames.get(activeCinematic)).values();
                        for (int i = 0; i < keyFrames.length; i++) {
                            KeyFrame keyFrame = (KeyFrame) keyFrames[i];
                            keyFrame.frame++;
                        }
                    } else {
                        for (int i = 0; i < selectedEntities.count(); i++) {
                            Entity entity = (Entity) selectedEntities.get(i);
                            entity.position.x += 1;
                        }
                    }
                } else if (key == Input.Keys.UP) {
                    // Up lowers y by one and Down raises it.
                    for (int i = 0; i < selectedEntities.count(); i++) {
                        Entity entity = (Entity) selectedEntities.get(i);
                        entity.position.y -= 1;
                    }
                } else if (key == Input.Keys.DOWN) {
                    for (int i = 0; i < selectedEntities.count(); i++) {
                        Entity entity = (Entity) selectedEntities.get(i);
                        entity.position.y += 1;
                    }
                } else if (key == Input.Keys.ESCAPE) {
                    for (int i = 0; i < selectedEntities.count(); i++) {
                        Entity entity = (Entity) selectedEntities.get(i);
                        // Escape restores the state saved when GRAB started and returns to SELECT.
                        mode = "SELECT";
                        lockZ = lockY = lockX = false;
                        ((EntityUpdatedData) entityData.get(entity)).restoreState();
                    }
                } else if (key == Input.Keys.X) { //grab X lock
                    // The first X press locks the axis; a second press opens a prompt for an exact
                    // x per selected entity, matching the help text's "G-XX".
                    if (!lockX) {
                        lockZ = lockY = false;
                        lockX = true;
                    } else {
                        for (int i = 0; i < selectedEntities.count(); i++) {
                            Entity entity = (Entity) selectedEntities.get(i);
                            entity.position.x = promptFloat("Enter x: " + entity.name, entity.position.x);
                            // Enter is sent after every prompt; the mode becomes SELECT after the
                            // first one, and the loop still prompts for each selected entity.
                            onKeyDown(Input.Keys.ENTER);
                        }
                    }
                } else if (key == Input.Keys.Y) { //grab Y lock
                    if (!lockY) {
                        lockZ = lockX = false;
                        lockY = true;
                    } else {
                        for (int i = 0; i < selectedEntities.count(); i++) {
                            Entity entity = (Entity) selectedEntities.get(i);
                            entity.position.y = promptFloat("Enter y: " + entity.name, entity.position.y);
                            onKeyDown(Input.Keys.ENTER);
                        }
                    }
                } else if (key == Input.Keys.Z) { //grab Z lock
                    if (!lockZ) {
                        lockY = lockX = false;
                        lockZ = true;
                    } else {
                        for (int i = 0; i < selectedEntities.count(); i++) {
                            Entity entity = (Entity) selectedEntities.get(i);
                            // Typed depth goes through the same clamp, draw order and parallax
                            // steps as the bracket keys.
                            entity.position.z = promptFloat("Enter z: " + entity.name, entity.position.z);
                            entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                            entity.drawOrder = entity.position.z;
                            applyParallax(entity);
                            onKeyDown(Input.Keys.ENTER);
                        }
                    }
                }

                break;
            case "ROTATE":


                // In ROTATE, Left and Down add one degree while Right and Up subtract one.
                if (key == Input.Keys.LEFT) {
                    for (int i = 0; i < selectedEntities.count(); i++) {
                        Entity entity = (Entity) selectedEntities.get(i);
                        entity.rotation += 1;
                    }
                } else if (key == Input.Keys.RIGHT) {
                    for (int i = 0; i < selectedEntities.count(); i++) {
                        Entity entity = (Entity) selectedEntities.get(i);
                        entity.rotation -= 1;
                    }
                } else if (key == Input.Keys.UP) {
                    for (int i = 0; i < selectedEntities.count(); i++) {
                        Entity entity = (Entity) selectedEntities.get(i);
                        entity.rotation -= 1;
                    }
                } else if (key == Input.Keys.DOWN) {
                    for (int i = 0; i < selectedEntities.count(); i++) {
                        Entity entity = (Entity) selectedEntities.get(i);
                        entity.rotation += 1;
                    }
                } else if (key == Input.Keys.ESCAPE) {
                    for (int i = 0; i < selectedEntities.count(); i++) {
                        Entity entity = (Entity) selectedEntities.get(i);
                        mode = "SELECT";
                        lockZ = lockY = lockX = false;
                        ((EntityUpdatedData) entityData.get(entity)).restoreState();
                    }
                } else if (key == Input.Keys.ENTER) {
                    mode = "SELECT";
                    lockZ = lockY = lockX = false;
                } else if (key == Input.Keys.R) { //type rotation
                    for (int i = 0; i < selectedEntities.count(); i++) {
                        Entity entity = (Entity) selectedEntities.get(i);
                        // Typed rotation replaces the current value; a cancelled or unparsable
                        // entry keeps it.
                        entity.rotation = promptFloat("Enter rotation: " + entity.name, entity.rotation);
                        onKeyDown(Input.Keys.ENTER);
                    }
                }
                break;
            case "SCALE":
                // Arrow keys change the x scale (Left, Right) or the y scale (Up, Down) by 0.01
                // and save the state after each step.
                if (key == Input.Keys.LEFT) {
                    for (int i = 0; i < selectedEntities.count(); i++) {
                        Entity entity = (Entity) selectedEntities.get(i);
                        entity.setScale(entity.getScaleX() - .01f, entity.getScaleY());
                        ((EntityUpdatedData) entityData.get(entity)).saveState();
                    }
                } else if (key == Input.Keys.RIGHT) {
                    for (int i = 0; i < selectedEntities.count(); i++) {
                        Entity entity = (Entity) selectedEntities.get(i);
                        entity.setScale(entity.getScaleX() + .01f, entity.getScaleY());
                        ((EntityUpdatedData) entityData.get(entity)).saveState();
                    }
                } else if (key == Input.Keys.UP) {
                    for (int i = 0; i < selectedEntities.count(); i++) {
                        Entity entity = (Entity) selectedEntities.get(i);
                        entity.setScale(entity.getScaleX(), entity.getScaleY() + .01f);
                        ((EntityUpdatedData) entityData.get(entity)).saveState();
                    }
                } else if (key == Input.Keys.DOWN) {
                    for (int i = 0; i < selectedEntities.count(); i++) {
                        Entity entity = (Entity) selectedEntities.get(i);
                        entity.setScale(entity.getScaleX(), entity.getScaleY() - .01f);
                        ((EntityUpdatedData) entityData.get(entity)).saveState();
                    }
                } else if (key == Input.Keys.ESCAPE) {
                    for (int i = 0; i < selectedEntities.count(); i++) {
                        Entity entity = (Entity) selectedEntities.get(i);
                        mode = "SELECT";
                        lockZ = lockY = lockX = false;
                        ((EntityUpdatedData) entityData.get(entity)).restoreState();

                    }
                } else if (key == Input.Keys.ENTER) {
                    mode = "SELECT";
                    lockZ = lockY = lockX = false;
                } else if (key == Input.Keys.X) { //scale X lock
                    // Same two-press pattern as in GRAB: the first press locks, the second prompts
                    // for exact scales.
                    if (!lockX) {
                        lockZ = lockY = false;
                        lockX = true;
                    } else {
                        for (int i = 0; i < selectedEntities.count(); i++) {
                            Entity entity = (Entity) selectedEntities.get(i);
                            entity.setScale(promptFloat("Enter scale x: " + entity.name, entity.getScaleX()), entity.getScaleY());
                            onKeyDown(Input.Keys.ENTER);
                        }
                    }
                } else if (key == Input.Keys.Y) { //scale Y lock
                    if (!lockY) {
                        lockZ = lockX = false;
                        lockY = true;
                    } else {
                        for (int i = 0; i < selectedEntities.count(); i++) {
                            Entity entity = (Entity) selectedEntities.get(i);
                            entity.setScale(entity.getScaleX(), promptFloat("Enter scale y: " + entity.name, entity.getScaleY()));
                            onKeyDown(Input.Keys.ENTER);
                        }
                    }
                }

                break;
            default:
                break;
        }
        // Each key that reaches the end turns debug bounds drawing off.
        Bitmap.setShowDebugBounds(false);
    }

    /**
     * Picks keyframes under the mouse on a left press. Without Shift it first clears the keyframe
     * selection and forces SELECT; then it adds each keyframe whose icon box contains the mouse,
     * so overlapping keyframes are picked together.
     */
    public final void selectKeyFrameAt(int x, int y) {
        if (PolygonMap.getInstance() != null) {
            if (Gdx.input.isButtonPressed(0)) {
                if (!isShiftDown()) {
                    mode = "SELECT";
                    ((DictionaryKeyValue) selectedKeyFrames.get(activeCinematic)).clear();
                }
                // Hit boxes centre on actorX + 75 + frame with this actorX, which equals paint's
                // frame + actorX + 150.
                int actorX = (int) getEntityScreenPosition(activeCinematic).x - timelineIcon.getWidth() / 2;
                int actorY = (int) getEntityScreenPosition(activeCinematic).y + 20;
                for (int i = 0; i < activeCinematic.actors.count(); i++) {
                    Entity actor = (Entity) activeCinematic.actors.get(i);
                    EntityTimeLineManager entityTimeLineManager = actor.entityTimeLineManagerCollection.get(activeCinematic.getUID());
                    int timelineY = (int) (actorY + (Bitmap.getFontCount() * .5f + 10));
                    for (int j = 0; j < entityTimeLineManager.timeLines.count(); j++) {
                        CinematicTimeLine timeLine = (CinematicTimeLine) entityTimeLineManager.timeLines.get(j);
                        for (int i1 = 0; i1 < timeLine.keyFrames.length; i1++) {
                            KeyFrame keyFrame = timeLine.keyFrames[i1];
                            Vector2 mousePosition = GameManager.camera.worldViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                            float worldX = Utility.screenToWorldX(mousePosition.x);
                            float worldY = Utility.screenToWorldY(mousePosition.y);
                            if (worldX >= keyFrame.frame + actorX + 75 - keyframeIcon.getWidth() / 2 && worldX <= keyFrame.frame + actorX + 75 + keyframeIcon.getWidth() / 2 && worldY >= timelineY - keyframeIcon.getHeight() / 2 && worldY <= timelineY + keyframeIcon.getHeight() / 2) {
                                ((DictionaryKeyValue) selectedKeyFrames.get(activeCinematic)).put(i + "," + j + "," + i1, keyFrame);
                            }
                        }
                        timelineY = (int) (timelineY + (Bitmap.getFontCount() * .5f + 10));
                    }
                    // Same 50-unit gap between actors as in paint.
                    actorY = timelineY + 50;

                }
            }
        }
    }

    @Override
    public void onKeyUp(int key) {
        if (!editorEnabled) return;
        // Any key release puts the timestamp back to -1.
        lastInputTime = -1;
    }

    /**
     * Picks the first entity whose paint position lies within 15 units of the pointer, searching
     * visible entities and then cinematics in the order paint draws them; at most one entity is
     * added per click. Without Shift the old selection is cleared first, even when nothing is hit.
     */
    public final void selectEntityAt(int x, int y) {
        if (PolygonMap.getInstance() != null) {
            if (Gdx.input.isButtonPressed(0)) {
                if (!isShiftDown())
                    selectedEntities.clear();
                // Converts the pointer coordinates directly, without the viewport unprojection
                // used elsewhere.
                float worldX = Utility.screenToWorldX(x);
                float worldY = Utility.screenToWorldY(y);
                //is inside bounds
                ArrayList entities = PolygonMap.getInstance().visibleEntities;
                ArrayList tempEntities = new ArrayList();
                for (int i = 0; i < entities.count(); i++) {
                    tempEntities.add(entities.get(i));
                }
                Object[] cinematicKeys = CinematicManager.cinematicsByUid.values();
                for (int i = 0; i < cinematicKeys.length; i++) {
                    tempEntities.add(cinematicKeys[i]);
                }

                for (int i = 0; i < tempEntities.count(); i++) {
                    Entity entity = (Entity) tempEntities.get(i);
                    if (hideCustomEnemies && entity instanceof EnemyCustomAnim) {
                        continue;
                    }
                    Point screenPos = getEntityScreenPosition(entity);
                    if (worldX >= screenPos.x - 15 && worldX <= screenPos.x + 15 && worldY >= screenPos.y - 15 && worldY <= screenPos.y + 15) {
                        selectedEntities.add(entity);
                        // Creates the tracking entry so later grab, rotate, scale or delete can
                        // look it up.
                        if (entityData.get(entity) == null) {
                            EntityUpdatedData data = new EntityUpdatedData(entity);
                            entityData.put(entity, data);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onUpdateEnd() {

    }

    /**
     * Asks once per selected entity and deletes only on Yes.
     */
    public final void deleteSelected() {
        for (int i = 0; i < selectedEntities.count(); i++) {
            Entity entity = (Entity) selectedEntities.get(i);
            int n = JOptionPane.showConfirmDialog(
                    null,
                    "Delete " + entity.name + "?",
                    "Delete",
                    JOptionPane.YES_NO_OPTION);

            if (n == 0) {
                deleteEntity(entity);
                selectedEntities.remove(entity);
                // Removal shifts the next entity into index i, so i steps back to check it: with
                // [a, b, c] and a deleted, the next pass looks at b in slot 0.
                i--;
            }

        }
    }


}
