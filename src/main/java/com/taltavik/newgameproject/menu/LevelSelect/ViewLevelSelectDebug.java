/*
 * Debug level picker. The constructor turns on the debug level-select flag, selects game mode
 * 1001, lays out six fixed label buttons, nine area buttons and sixteen mission buttons in two
 * rows, then restores the last area and mission from Storage. paint highlights the buttons that
 * match selectedArea and selectedMission. onPointerUp changes those two values from taps, and its
 * START branch saves them and opens the level. clearSubViews drops the button arrays and disposes
 * the fixed labels.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class ViewLevelSelectDebug extends GameView
{
	//Debug area and mission array to pick the level
	public GUIObject[] areaButtons;
	public GUIObject[] missionButtons;
	/**
	 * Mission number counted from 1. paint highlights index selectedMission-1, so the value 0 that
	 * CLEAR sets matches no button and nothing is highlighted.
	 */
	public int selectedMission;
	public int selectedArea;
	/**
	 * Row heights are fractions of the screen height, taken when the view is built. On a
	 * 1000-pixel-high screen the area row sits at y 400 and the mission row at y 550.
	 */
	public int areaRowY = (int) (GameManager.screenHeight * 0.4f);
	public int missionRowY = (int) (GameManager.screenHeight * 0.55f);
	public GUIObject startButton;
	public GUIObject clearButton;
	public GUIObject menuButton;
	public GUIObject storeButton;
	public GUIObject mercenaryButton;
	public GUIObject prologueButton;
	public boolean disposed = false;

	public ViewLevelSelectDebug() {
		super("ViewLevelSelectDebug");
		Game.isLevelSelectDebug = true;
		LevelInfo.selectGameMode(1001);
		GameManager.camera.setZoom(1.0f);
		// Each label is sized to its text plus 10 pixels. Its position is treated as the centre:
		// paint draws highlights from posX minus half the width and posY minus half the height.
		startButton = GUIObject.createLabel(screenId,"START", GameManager.screenWidth/2 , (int) (GameManager.screenHeight * 0.9f), Bitmap.gameFont.measureWidth("START") + 10, Bitmap.gameFont.getLineHeight() + 10);
		clearButton = GUIObject.createLabel(screenId,"CLEAR", (int) (GameManager.screenWidth * 0.3f ), (int) (GameManager.screenHeight * 0.9f), Bitmap.gameFont.measureWidth("CLEAR") + 10, Bitmap.gameFont.getLineHeight() + 10);
		menuButton = GUIObject.createLabel(screenId,"MENU", (int) (GameManager.screenWidth * 0.1f ), (int) (GameManager.screenHeight * 0.9f), Bitmap.gameFont.measureWidth("MENU") + 10, Bitmap.gameFont.getLineHeight() + 10);
		storeButton = GUIObject.createLabel(screenId,"STORE", (int) (GameManager.screenWidth * 0.1f ), (int) (GameManager.screenHeight * 0.8f), Bitmap.gameFont.measureWidth("MENU") + 10, Bitmap.gameFont.getLineHeight() + 10);
		prologueButton = GUIObject.createLabel(screenId,"PROLOGUE", (int) (GameManager.screenWidth * 0.3f ), (int) (GameManager.screenHeight * 0.1f), Bitmap.gameFont.measureWidth("MENU") + 10, Bitmap.gameFont.getLineHeight() + 10);
		mercenaryButton = GUIObject.createLabel(screenId,"MERCENARY", (int) (GameManager.screenWidth * 0.1f ), (int) (GameManager.screenHeight * 0.1f), Bitmap.gameFont.measureWidth("MERCENARY") + 10, Bitmap.gameFont.getLineHeight() + 10);
		// Nine area slots and sixteen mission slots. The loops below fill every slot, so paint and
		// onPointerUp index both arrays without null checks.
		areaButtons = new GUIObject[9];
		missionButtons = new GUIObject[16];

		// Every numbered button takes the width of the digit "4" plus padding, so a two-digit
		// label such as "16" gets the same box as "1".
		float buttonWidth = Bitmap.gameFont.measureWidth("4") + 10;
		float buttonHeight = Bitmap.gameFont.getLineHeight() + 10;

		for (int i = 0; i < areaButtons.length; i++)
		{
			String areaText = "" + (i + 1);
			// Buttons start at a fifth of the screen width and step by the button width plus 40.
			// With a width of 1000 and a 30-pixel button, area 1 sits at x 200 and area 2 at x
			// 270. The first argument, i+1, is what onPointerUp reads back through getObjectId.
			float newX = (GameManager.screenWidth / 5) + (i * (buttonWidth + 40));
			areaButtons[i] = GUIObject.createLabel(i + 1,areaText, (int) newX, areaRowY, (int) buttonWidth, (int) buttonHeight);
		}
		// The first mission row holds missions 1 to 11, at the same x steps as the area row.
		for (int i = 0; i <= 10; i++)
		{
			String missionText = "" + (i + 1);
			float newX = (GameManager.screenWidth / 5) + (i * (buttonWidth + 40));
			missionButtons[i] = GUIObject.createLabel(i + 1, missionText, (int) newX, missionRowY, (int) buttonWidth, (int) buttonHeight);
		}
		for (int i = 11; i <= 15; i++)
		{
			String missionText = "" + (i + 1);
			// Missions 12 to 16 go on a second row, 50 pixels lower. Offsetting by i-10 places
			// mission 12 (i=11) under mission 2, not under mission 1.
			float newX = (GameManager.screenWidth / 5) + ((i - 10) * (buttonWidth + 40));
			missionButtons[i] = GUIObject.createLabel(i + 1, missionText, (int) newX, missionRowY + 50, (int) buttonWidth, (int) buttonHeight);
		}
		// Restores the last started area and mission, or 1 when nothing is stored. The stored
		// strings must parse as integers, or parseInt throws out of the constructor.
		selectedMission = Integer.parseInt(Storage.getString("lastLoadedM", "1"));
		selectedArea = Integer.parseInt(Storage.getString("lastLoadedA", "1"));
	}

	@Override
	public void paint(PolygonSpriteBatch spriteBatch, float dt) {
		Bitmap.clearScreen();
		for (int i = 0; i < areaButtons.length; i++) {
			// The green box is drawn before the button, so the button's label renders on top of
			// its highlight.
			if(i == selectedArea-1){
				Bitmap.fillRect(spriteBatch,areaButtons[i].getPosX() - areaButtons[i].width/2,areaButtons[i].getPosY() - areaButtons[i].height/2,areaButtons[i].width,areaButtons[i].height,0,0xff,0,0xff);

			}
			areaButtons[i].draw(spriteBatch);
		}
		for (int i = 0; i < missionButtons.length; i++) {
			if(i == selectedMission-1){
				Bitmap.fillRect(spriteBatch,missionButtons[i].getPosX() - missionButtons[i].width/2,missionButtons[i].getPosY() - missionButtons[i].height/2,missionButtons[i].width,missionButtons[i].height,0,0xff,0,0xff);

			}
			missionButtons[i].draw(spriteBatch);
		}
		Bitmap.drawString(spriteBatch, "Selected", GameManager.screenWidth*0.8f,areaRowY - Bitmap.gameFont.getLineHeight()*2);
		Bitmap.drawString(spriteBatch, "Area", GameManager.screenWidth*0.1f,areaRowY - Bitmap.gameFont.getLineHeight()/2);
		Bitmap.drawString(spriteBatch, "Misson", GameManager.screenWidth*0.1f,missionRowY - Bitmap.gameFont.getLineHeight()/2);

		// Shows the raw selection values on the right, including 0 after CLEAR.
		Bitmap.drawString(spriteBatch, "Area : " + selectedArea, GameManager.screenWidth*0.8f,GameManager.screenHeight*0.5f);
		Bitmap.drawString(spriteBatch, "Misson : "+ selectedMission, GameManager.screenWidth*0.8f, GameManager.screenHeight*0.58f);

		startButton.draw(spriteBatch);
		clearButton.draw(spriteBatch);
		menuButton.draw(spriteBatch);
		storeButton.draw(spriteBatch);
		prologueButton.draw(spriteBatch);
		mercenaryButton.draw(spriteBatch);

	}

	@Override
	public void render3D(ModelBatch modelBatch) {

	}

	@Override
	public void render(PolygonSpriteBatch spriteBatch) {

	}

	@Override
	public void onEnter() {

	}

	@Override
	public void onPointerDrag(int me, int x, int y) {

	}

	@Override
	public void onPointerDown(int me, int x, int y) {

	}


	@Override
	public void onPointerUp(int me, int x, int y) {
		// Every button is tested and there is no break, so if hit areas overlap, the last match
		// wins. A tap outside every button leaves the selection unchanged.
		for (int i = 0; i < missionButtons.length; i++) {
			if (missionButtons[i].contains(x, y)) {
				selectedMission = missionButtons[i].getObjectId();
			}
		}
		for (int i = 0; i < areaButtons.length; i++) {
			if (areaButtons[i].contains(x, y)) {
				selectedArea = areaButtons[i].getObjectId();
			}
		}
		// After CLEAR, a START passes "0" and "0" to selectLevelByAreaMission.
		if (clearButton.contains(x, y)) {
			selectedArea = selectedMission = 0;
		}

		// Mode 1001 is selected again before the level is chosen, because the MERCENARY branch
		// switches the mode to 1004. The pair is saved so the constructor preselects it next time,
		// and music is disposed before view 531 opens. This branch does not return, so the checks
		// below still run for the same tap.
		if (startButton.contains(x, y)) {
			LevelInfo.selectGameMode(1001);
			LevelInfo.selectLevelByAreaMission("" + selectedArea, "" + selectedMission);
			Storage.putString("lastLoadedM", "" + selectedMission);
			Storage.putString("lastLoadedA", "" + selectedArea);
			MusicManager.disposeMusic();
			Game.showViewAtCenter(531);
		}

		// MENU clears the debug flag, then opens view 513 or 505 depending on the cloud-sync
		// setting. The return skips the remaining checks.
		if (menuButton.contains(x, y)) {
			Game.isLevelSelectDebug = false;
			if (Game.cloudSyncEnabledConfig.getValue())
				Game.showViewAtCenter(513);
			else
				Game.showViewAtCenter(505);
			return;
		}
		if (storeButton.contains(x, y)) {
			Game.showViewAtCenter(510);
			return;
		}

		if(prologueButton.contains(x, y)) {
			// Selects the level whose id equals Level.levelCount, then opens view 500.
			LevelInfo.selectLevelById(Level.levelCount);
			Game.showViewAtCenter(500);
			return;
		}

		if(mercenaryButton.contains(x, y)) {
			// Switches to game mode 1004 and opens view 500 without choosing a level here.
			LevelInfo.selectGameMode(1004);
			Game.showViewAtCenter(500);
		}
	}


	@Override
	public void onExit() {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onMessage(String message) {

	}

	@Override
	public void onCommand(int commandId, int component, String[] args) {

	}

	@Override
	public void deallocate() {
		// Releases this view's buttons first, then calls DeallocateStatic.deallocateAll.
		clearSubViews();
		DeallocateStatic.deallocateAll();
	}

	@Override
	public void clearSubViews() {
		// The flag only blocks a re-entrant call while this method runs. It is set back to false
		// at the end, so a later call runs again and finds the fields null.
		if (disposed) {
			return;
		}
		disposed = true;

		// The numbered buttons are released by dropping the arrays. Each fixed label is disposed
		// and then nulled, and the null checks let a second pass skip them.
		areaButtons = null;
		missionButtons = null;

		if (startButton != null)
			startButton.disposeAll();
		startButton = null;

		if (clearButton != null)
			clearButton.disposeAll();
		clearButton = null;

		if (menuButton != null)
			menuButton.disposeAll();
		menuButton = null;

		if (storeButton != null)
			storeButton.disposeAll();
		storeButton = null;

		if (mercenaryButton != null)
			mercenaryButton.disposeAll();
		mercenaryButton = null;

		if (prologueButton != null)
			prologueButton.disposeAll();

		prologueButton = null;

			disposed = false;

	}

	@Override
	public void onTextInput(String text) {

	}

	@Override
	public void onTextSubmit(String text) {

	}

	@Override
	public void onKeyEvent(int type, int value) {

	}

	@Override
	public void onKeyDown(int keyCode) {

	}

	@Override
	public void onKeyUp(int keyCode) {

	}

	@Override
	public void onUpdateEnd() {

	}
}
