/*
 * Maps game actions to Xbox controller inputs and turns controller events into action callbacks on
 * a MappingListener. It keeps two maps in step. actionToInput is filled from Storage or from the
 * defaults at construction, and inputToAction is rebuilt from it as the reverse lookup used during
 * play. Axis events are first reduced to AxisInput states with IDs 8000 to 8020, which share one
 * integer key space with raw button codes. While awaitingMapping is set, the next usable button or
 * axis direction is bound to pendingAction through bindAction, and either a binding or a keyboard
 * key ends that mode.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.controllers.Controller;
import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Storage;

public class XboxMapping implements InputMapper{

    public boolean loaded = false;
    /**
     * Reverse of actionToInput. rebuildActionMap replaces it wholesale, and bindAction edits both
     * maps together so that lookups by input stay in step with lookups by action.
     */
    public DictionaryKeyValue<Integer, AG2Action> inputToAction;
    public DictionaryKeyValue<AG2Action, Integer> actionToInput = new DictionaryKeyValue<>();
    public boolean awaitingMapping;
    public AG2Action pendingAction;
    /**
     * Fallback inputs for actions that have no stored binding; initDefaultMappings fills it before
     * loadMappings reads it.
     */
    public DictionaryKeyValue<AG2Action, Integer> defaultMappings = new DictionaryKeyValue<>();
    /**
     * Receives the action callbacks; it must be set through setListener before any non-mapping
     * event arrives, because the handlers call it without a null check.
     */
    public MappingListener mappingListener;


    /**
     * Builds a fresh reverse map from actionToInput. If two actions share one input, the action
     * visited later in the key iteration is the one kept.
     */
    private void rebuildActionMap() {
        inputToAction = new DictionaryKeyValue<Integer, AG2Action>();
        Iterator iterator = actionToInput.keyIterator();
        while(iterator.moveNext()) {
             AG2Action action = (AG2Action) iterator.getCurrent();
             Integer input = actionToInput.get(action);
             inputToAction.put(input,action);
        }
    }

    /**
     * For each action it reads the key "xboxMap_" plus the action's string form. The default
     * "null" marks an unsaved action, which then takes its default input if one exists. A stored
     * value that is not an integer makes parseInt throw out of the constructor, and an action with
     * neither a saved nor a default value gets no binding.
     */
    private void loadMappings() {
        AG2Action[] actions = AG2Action.values();
        for (int i = 0; i < actions.length; i++) {
            AG2Action action = actions[i];
            String input = Storage.getString("xboxMap_"+action,"null");
            if(!input.equals("null")){
                actionToInput.put(action,Integer.parseInt(input));
            }
            else if(defaultMappings.containsKey(action))
                actionToInput.put(action,defaultMappings.get(action));
        }
    }



    @Override
    public void reset() {
        awaitingMapping = false;
        pendingAction = null;
    }

    @Override
    public void axisMoved(Controller controller, int axisCode, float axisValue) {
        // The raw axis value is reduced to one discrete direction, center or trigger state before
        // anything else happens.
        AxisInput input = axisInputFor(controller, axisCode,axisValue);
        // Axis codes other than 0 to 5 have no AxisInput, so their events are ignored.
        if(input == null)
            return;
        if(awaitingMapping){
            // Center and release states are skipped, so mapping stays armed until a real direction
            // or trigger press arrives.
            if(!input.ignoreMapping) {
                bindAction(input.ID, pendingAction);
                reset();
            }
        }
        else{
            // pressed lives on the shared enum constant, so it is common to every XboxMapping
            // instance and every controller.
            input.pressed = true;
            if(inputToAction.containsKey(input.ID)) {
                AG2Action action = inputToAction.get(input.ID);
                mappingListener.onActionReleased(action);
            }
            // Entering one state clears the pressed flag of each opposite state and reports that
            // state's bound action to the listener. For example, a horizontal left-stick value of
            // 0.1 gives LEFT_STICK_HORIZ_CENTER, whose opposites are LEFT_STICK_LEFT and
            // LEFT_STICK_RIGHT.
            ArrayList<AxisInput> opposites = input.oppositeInputs;
            for(int i =0 ; i<opposites.count();i++ ){
                opposites.get(i).pressed = false;
                if(inputToAction.containsKey(opposites.get(i).ID)){
                    AG2Action action = inputToAction.get(opposites.get(i).ID);
                    mappingListener.onActionPressed(action);
                }
            }
        }
    }

    @Override
    public void buttonUp(Controller controller, int buttonCode) {
        if(awaitingMapping){
            // Stick clicks are never bound, but their release still ends mapping mode through the
            // reset below.
            if((buttonCode != RIXboxMapping.buttonLeftStick) && (buttonCode != RIXboxMapping.buttonRightStick))
                bindAction(buttonCode, pendingAction);
            reset();
        }
        else{
            // Buttons bound to no action are ignored.
            if(inputToAction.containsKey(buttonCode)) {
                AG2Action action = inputToAction.get(buttonCode);
                mappingListener.onActionPressed(action);
            }
        }
    }

    @Override
    public void buttonDown(Controller controller, int buttonCode) {
        // While mapping, presses do nothing; the binding happens on buttonUp.
        if(!awaitingMapping){
            if(inputToAction.containsKey(buttonCode)) {
                AG2Action action = inputToAction.get(buttonCode);
                mappingListener.onActionReleased(action);
            }
        }
    }


    @Override
    public void setListener(MappingListener mappingListener) {
        this.mappingListener = mappingListener;
    }



    @Override
    public void keyUp(int key) {
        // Any keyboard key cancels a pending controller mapping.
        if(awaitingMapping)
            reset();
    }

    @Override
    public void keyDown(int key) {
    // Same cancel rule as keyUp.
    if(awaitingMapping)
        reset();
    }


    @Override
    public boolean isMapping() {
        return awaitingMapping;
    }

    /**
     * Rebinds action to input in both maps. Worked case: with JUMP on buttonA and SHOOT on 8018,
     * bindAction(buttonA, SHOOT) drops the 8018 entry, moves JUMP to the placeholder -999, then
     * points SHOOT and buttonA at each other. Nothing is written to Storage in this method.
     */
    public void bindAction(int input, AG2Action action) {
        final Integer VALUE_NOT_USED = -999;
        Debug.logInfo("Mapping " + action + " to " + input);
        Integer previousInput = actionToInput.get(action);

        //remove all actions from previous input;
        inputToAction.remove(previousInput);

        //if Any previous mapping
        if (inputToAction.containsKey(input)) {
            // The action that held input is moved to -999 instead of sharing the input with the
            // new action.
            AG2Action prevMapping = inputToAction.get(input);
            inputToAction.put(VALUE_NOT_USED, prevMapping);
            actionToInput.put(prevMapping,VALUE_NOT_USED);

        }

        //map action to new input
        actionToInput.put(action, input);
        inputToAction.put(input, action);

    }


    /**
     * Discrete states derived from the stick, D-pad and trigger axes. Each constant carries a
     * mapping ID, a display label returned by toString, a pressed flag and a list of opposite
     * states, which the XboxMapping constructor links.
     */
    public enum AxisInput
    {
        LEFT_STICK_LEFT(8000,"LS-Left"),
        LEFT_STICK_RIGHT (8001,"LS-Right"),
        LEFT_STICK_UP (8002, "LS-Up"),
        LEFT_STICK_DOWN (8003, "LS-Down"),
        LEFT_STICK_HORIZ_CENTER(8004,true,"LS-Center1"),
        LEFT_STICK_VERT_CENTER(8005 ,true,"LS-Center1"),
        RIGHT_STICK_LEFT(8006,"RS-Left"),
        RIGHT_STICK_RIGHT(8007,"RS-Right"),
        RIGHT_STICK_UP(8008, "RS-Up"),
        RIGHT_STICK_DOWN(8009, "RS-Down"),
        RIGHT_STICK_HORIZ_CENTER(8010,true,"RS-Center1"),
        RIGHT_STICK_VERT_CENTER(8011,true, "RS-Center2"),
        DPAD_RIGHT(8012, "D-Right"),
        DPAD_LEFT(8013,"D-Left"),
        DPAD_UP(8014, "D-Up"),
        DPAD_DOWN(8015, "D-Down"),
        DPAD_CENTER(8016,true,"D-Center"),
        LEFT_TRIGGER_PRESSED(8017, "LT"),
        RIGHT_TRIGGER_PRESSED(8018, "RT"),
        RIGHT_TRIGGER_RELEASED(8019,true,"RT-Release"),
        LEFT_TRIGGER_RELEASED(8020,true, "LT-Release")
        ;
        boolean pressed;
        int ID ;
        ArrayList<AxisInput> oppositeInputs;
        boolean ignoreMapping; // center and release states can't be bound to an action
        String keyString;

        AxisInput(int ID, boolean ignoreMapping, String keyString){
            this.ID = ID;
            oppositeInputs = new ArrayList<>();
            this.ignoreMapping = ignoreMapping;
            this.keyString = keyString;
        }

        AxisInput(int ID, String keyString){
            this(ID, false, keyString);
        }

        /**
         * Returns a new array on each call, listing the constants in declaration order.
         */
        public static AxisInput[] allInputs(){
            return new AxisInput[]{LEFT_STICK_LEFT, LEFT_STICK_RIGHT, LEFT_STICK_UP, LEFT_STICK_DOWN, LEFT_STICK_HORIZ_CENTER, LEFT_STICK_VERT_CENTER, RIGHT_STICK_LEFT, RIGHT_STICK_RIGHT, RIGHT_STICK_UP,
            RIGHT_STICK_DOWN, RIGHT_STICK_HORIZ_CENTER, RIGHT_STICK_VERT_CENTER, DPAD_RIGHT, DPAD_LEFT, DPAD_UP, DPAD_DOWN, DPAD_CENTER, LEFT_TRIGGER_PRESSED, RIGHT_TRIGGER_PRESSED, RIGHT_TRIGGER_RELEASED, LEFT_TRIGGER_RELEASED};
        }

        /**
         * Links the two states both ways. The contains checks stop repeated calls, for example
         * from a second XboxMapping, from adding duplicates.
         */
        public void setOpposites(AxisInput opposite){
            if(!oppositeInputs.contains(opposite))
                oppositeInputs.add(opposite);

            if(!opposite.oppositeInputs.contains(this))
                opposite.oppositeInputs.add(this);
        }

        public void setOpposites(ArrayList<AxisInput> oppositeInputs) {
            for(int i = 0; i<oppositeInputs.count(); i++){
                setOpposites(oppositeInputs.get(i));
            }
        }

        public void setOpposites(AxisInput... oppositeInputs){
            for(int i = 0; i<oppositeInputs.length; i++){
                setOpposites((oppositeInputs[i]));
            }
        }

        /**
         * The short label, such as "LS-Left", is what string concatenation shows, including in
         * Debug log lines.
         */
        @Override
        public String toString() {
            return keyString;
        }
    }

    /**
     * The order matters. Defaults must exist before loadMappings falls back on them, and the
     * reverse map can only be built once actionToInput is filled. The opposite links are stored on
     * the shared enum constants.
     */
    public XboxMapping(){
        initDefaultMappings();
        loadMappings();
        rebuildActionMap();
        setOpposites();
    }

    private void setOpposites() {
        // Each direction is paired with the other side of the same axis, and each center or
        // release state with the directions it ends. The D-pad center is opposite all four
        // directions.
        AxisInput.DPAD_LEFT.setOpposites(AxisInput.DPAD_RIGHT);
        AxisInput.DPAD_UP.setOpposites(AxisInput.DPAD_DOWN);
        AxisInput.DPAD_CENTER.setOpposites(AxisInput.DPAD_RIGHT, AxisInput.DPAD_DOWN, AxisInput.DPAD_LEFT, AxisInput.DPAD_UP);


        AxisInput.LEFT_STICK_LEFT.setOpposites(AxisInput.LEFT_STICK_RIGHT);
        AxisInput.LEFT_STICK_UP.setOpposites(AxisInput.LEFT_STICK_DOWN);
        AxisInput.LEFT_STICK_HORIZ_CENTER.setOpposites(AxisInput.LEFT_STICK_LEFT, AxisInput.LEFT_STICK_RIGHT);
        AxisInput.LEFT_STICK_VERT_CENTER.setOpposites(AxisInput.LEFT_STICK_UP, AxisInput.LEFT_STICK_DOWN);

        AxisInput.RIGHT_STICK_LEFT.setOpposites(AxisInput.RIGHT_STICK_RIGHT);
        AxisInput.RIGHT_STICK_UP.setOpposites(AxisInput.RIGHT_STICK_DOWN);
        AxisInput.RIGHT_STICK_HORIZ_CENTER.setOpposites(AxisInput.RIGHT_STICK_LEFT, AxisInput.RIGHT_STICK_RIGHT);
        AxisInput.RIGHT_STICK_VERT_CENTER.setOpposites(AxisInput.RIGHT_STICK_UP, AxisInput.RIGHT_STICK_DOWN);

        //set for .5
        AxisInput.LEFT_TRIGGER_PRESSED.setOpposites(AxisInput.LEFT_TRIGGER_RELEASED);
        // Pressed and released of each trigger are opposites; because setOpposites links both
        // ways, the side it is called on makes no difference.
        AxisInput.RIGHT_TRIGGER_RELEASED.setOpposites(AxisInput.RIGHT_TRIGGER_PRESSED);
    }

    /**
     * Default bindings: left-stick directions for movement, the right trigger for SHOOT, and raw
     * button codes from RIXboxMapping for the rest.
     */
    public void initDefaultMappings(){
        defaultMappings.put(AG2Action.DOWN, AxisInput.LEFT_STICK_DOWN.ID);

        defaultMappings.put(AG2Action.UP,AxisInput.LEFT_STICK_UP.ID);
        defaultMappings.put(AG2Action.LEFT,AxisInput.LEFT_STICK_LEFT.ID);
        defaultMappings.put(AG2Action.RIGHT,AxisInput.LEFT_STICK_RIGHT.ID);
        defaultMappings.put(AG2Action.SHOOT,AxisInput.RIGHT_TRIGGER_PRESSED.ID);
        defaultMappings.put(AG2Action.JUMP,RIXboxMapping.buttonA );
        defaultMappings.put(AG2Action.QUICK_SHOP,RIXboxMapping.buttonB);
        defaultMappings.put(AG2Action.PAUSE,RIXboxMapping.buttonRightStick);

    }

    public AxisInput axisInputFor(Controller controller, int axisCode, float axisValue){
        // Axis codes handled: 0 and 1 are the left stick's horizontal and vertical, 2 and 3 the
        // right stick's, and 4 and 5 the left and right triggers. The controller argument is not
        // consulted.
        if(axisCode != 1 && axisCode != 0 && axisCode != 3 && axisCode != 2 && axisCode != 4 && axisCode != 5){
            return null;
        }


        if(axisCode == 1){
            //LEFT_STICK_VERT
            if(axisValue > 0.3f){
                return AxisInput.LEFT_STICK_UP;
            }
            else if(axisValue < -0.3f){
                return AxisInput.LEFT_STICK_DOWN;
            }else{
                return AxisInput.LEFT_STICK_VERT_CENTER;
            }
        }

        if(axisCode == 0){
            //LEFT_STICK_HORIZ
            if(axisValue > 0.3f){
                return AxisInput.LEFT_STICK_RIGHT;
            }
            else if(axisValue < -0.3f){
                return AxisInput.LEFT_STICK_LEFT;
            }else{
                return AxisInput.LEFT_STICK_HORIZ_CENTER;
            }
        }

        if(axisCode == 3){
            //RIGHT_STICK_VERT
            if(axisValue > 0.3f){
                return AxisInput.RIGHT_STICK_UP;
            }
            else if(axisValue < -0.3f){
                return AxisInput.RIGHT_STICK_DOWN;
            }else{
                return AxisInput.RIGHT_STICK_VERT_CENTER;
            }
        }

        if(axisCode == 2){
            //RIGHT_STICK_HORIZ
            if(axisValue > 0.3f){
                return AxisInput.RIGHT_STICK_RIGHT;
            }
            else if(axisValue < -0.3f){
                return AxisInput.RIGHT_STICK_LEFT;
            }else{
                return AxisInput.RIGHT_STICK_HORIZ_CENTER;
            }
        }

        if(axisCode == 4){
            //LEFT_TRIGGER
            if(axisValue > 0.5f){
                return AxisInput.LEFT_TRIGGER_PRESSED;
            }
            else{
                return AxisInput.LEFT_TRIGGER_RELEASED;
            }
        }

        if(axisCode == 5){
            //RIGHT_TRIGGER
            if(axisValue > 0.5f){
                return AxisInput.RIGHT_TRIGGER_PRESSED;
            }
            else{
                return AxisInput.RIGHT_TRIGGER_RELEASED;
            }
        }

        return null;

    }

}
