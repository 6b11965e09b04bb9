/*
 * Entity with no drawing, update or animation behaviour of its own. It applies switch events to
 * the current camera node and to the HUD. Camera settings are written to both config and
 * activeConfig, so the stored and the running settings agree. Both overloads also react to
 * "showWarning" attributes whether or not a camera node exists.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;

public class GlobalObject extends Entity
{
    public GlobalObject(EntityMapInfo entityMapInfo)
    {
        super(entityMapInfo);
    }
    public GlobalObject()
    {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset)
    {

    }

    @Override
    public void update()
    {

    }

    @Override
    public void animationStateComplete(int state)
    {

    }

    @Override
    public void animationEvent(int state, float loopCount, String event)
    {

    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String atr, String atrValue)
    {
        // Every camera setting needs a current node. Without one, only the showWarning and
        // actionAnimation checks below run.
        CamNode curNode = CameraController.getCurrentNode();
        if(curNode !=null)
        {
            if (atr.equalsIgnoreCase("setCamNode") || atr.equalsIgnoreCase("set"))
            {

                // An unknown node name is ignored. A known node has collide called with the
                // current node.
                CamNode node = CameraController.findNodeByName(atrValue);
                if (node != null)
                {
                    node.collide(CameraController.getCurrentNode());
                }
            }
            else if (atr.equalsIgnoreCase("setTargetObject"))
            {
                Entity e = (Entity) PolygonMap.decorationsByName.get(atrValue);
                // The value "Player" selects the gameplay player, and any other value selects the
                // decoration of that name.
                CameraController.setTarget(atrValue.equals("Player")?ViewGameplay.player:e);
            }
            else if (atr.equalsIgnoreCase("isTrapPlayerX"))
            {
                // Only "true", in any case, gives true. Any other text, such as "yes", gives
                // false.
                curNode.activeConfig.trapPlayerX  = curNode.config.trapPlayerX = atrValue.equalsIgnoreCase("true");
            }
            else if (atr.equalsIgnoreCase("isTrapPlayerY"))
            {
                curNode.activeConfig.trapPlayerY = curNode.config.trapPlayerY = atrValue.equalsIgnoreCase("true");
            }
            else if (atr.equalsIgnoreCase("lockScrollX"))
            {
                // The byte holds 1 for "true" and -1 for anything else.
                curNode.activeConfig.lockScrollX = curNode.config.lockScrollX = (byte) (atrValue.equalsIgnoreCase("true") ? 1 : -1);
            }
            else if (atr.equalsIgnoreCase("lockScrollY"))
            {
                curNode.activeConfig.lockScrollY = curNode.config.lockScrollY = (byte) (atrValue.equalsIgnoreCase("true") ? 1 : -1);
            }
            else if (atr.equalsIgnoreCase("scrollFunction")) {
                // Names are matched case-insensitively against scrollModeNames, and the index
                // is stored. An unknown name leaves the function unchanged.
                for(int index = 0;index<CamNode.scrollModeNames.length;index++) {
                    if(atrValue.equalsIgnoreCase(CamNode.scrollModeNames[index])){
                        curNode.activeConfig.scrollFunction = curNode.config.scrollFunction = index;
                        break;
                    }
                }
            }
            else if (atr.equalsIgnoreCase("shake")) {
                // The value needs three "-"-separated numbers. The first and third are multiplied
                // by 1000 and truncated, and the middle one is passed as is: "0.5-3-1.2" gives
                // 500, 3.0 and 1200. A minus sign cannot be written because "-" is the separator.
                String[] tokens = Utility.splitString(atrValue,"-");
                CameraController.onInputEvent(
                        (int) (Float.parseFloat(tokens[0])*1000f),
                        Float.parseFloat(tokens[1]),
                        (int) (Float.parseFloat(tokens[2])*1000f));
            }
        }
        // Matched with contains, not equals. It runs even without a camera node and returns before
        // the actionAnimation check.
        if(atr.contains("showWarning")){
            // the switch name follows the first 22 characters of the attribute
            Switch_v2 aSwitch1 = (Switch_v2) PolygonMap.decorationsByName.get(atr.substring(22));
            // The warning screen is switched to and then given the switch found by name.
            ViewGameplay.switchScreen(ViewGameplay.warningScreen);
            ScreenWarning.gameSwitch = aSwitch1;
            return;
        }
        if(atr.contains("actionAnimation")){
            // The attribute value becomes the HUD goal text.
            HUDManager.setGoalText(atrValue);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String atr, float atrValue)
    {
        CamNode curNode = CameraController.getCurrentNode();
        if(curNode !=null) {
            // Numeric counterparts of the string settings above, again written to both config and
            // activeConfig.
            if (atr.equalsIgnoreCase("offsetX"))
            {
                curNode.activeConfig.offsetX = curNode.config.offsetX = atrValue;
            }
            else if (atr.equalsIgnoreCase("offsetY"))
            {
                curNode.activeConfig.offsetY = curNode.config.offsetY = atrValue;
            }
            else if (atr.equalsIgnoreCase("lerp"))
            {
                curNode.activeConfig.lerp = curNode.config.lerp = atrValue;
            }
            else if (atr.equalsIgnoreCase("scaleMax"))
            {
                curNode.activeConfig.scaleMax = curNode.config.scaleMax = atrValue;
            }
        }
        // Same showWarning handling as the string overload, for switches that send a number.
        if(atr.contains("showWarning")){
            // the switch name follows the first 22 characters of the attribute
            Switch_v2 aSwitch1 = (Switch_v2) PolygonMap.decorationsByName.get(atr.substring(22));
            ViewGameplay.switchScreen(ViewGameplay.warningScreen);
            ScreenWarning.gameSwitch = aSwitch1;
        }
    }

    @Override
    public void delayedUpdate()
    {

    }

    @Override
    public void resetEntity()
    {

    }
}
