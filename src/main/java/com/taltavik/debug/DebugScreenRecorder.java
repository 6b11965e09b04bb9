/*
 * Captures screenshots and screen recordings for debugging, driven by key releases. Key code 163
 * saves one full-size PNG and logs the visible entities, and key code 162 toggles recording. While
 * recording, each render draws the pointer icon, flushes the batch and grabs a half-scale frame
 * named by a running counter, handing the PNG write to a fixed thread pool. An external ffmpeg
 * process records audio alongside. Stopping waits for the pool, then runs ffmpeg to join the
 * numbered frames and any audio file into an MP4; the static recording state set by startRecording
 * must exist before captureFrame and encodeVideo run.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DebugScreenRecorder extends DebugView {

    public static DebugScreenRecorder instance;
    public static DebugScreenRecorder getInstance(){
        if(instance == null){
            // The shared recorder uses two writer threads and waits up to 60 seconds for pending
            // frames.
            instance = new DebugScreenRecorder(2,60);
        }
        return instance;
    }

    public Object ffmpegProcess = null;

    /**
     * The constructor overwrites the static thread count and timeout, so the last instance built
     * sets them for all static methods.
     */
    public DebugScreenRecorder(int threadCount, int shutdownTimeout) {
        DebugScreenRecorder.threadCount = threadCount;
        DebugScreenRecorder.shutdownTimeout = shutdownTimeout;
        pointerIcon = new Bitmap("/donotdelete/pointer.png");
    }

    @Override
    public void paint(PolygonSpriteBatch gl, float deltaTime) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void render(PolygonSpriteBatch gl) {
        if(recording){
            // The pointer icon is drawn only inside an active batch, and flush pushes pending
            // sprites to the screen so the captured frame includes them.
            if(gl.isDrawing()) {
                Bitmap.drawBitmap(gl, pointerIcon, Gdx.input.getX(), Gdx.input.getY());
            }
            gl.flush();

            captureFrame();
        }
    }

    public static void saveScreenshot(String name){
        // Captures at scale 1 and writes the PNG on the calling thread, unlike recorded frames,
        // which the pool writes.
        Screenshot screenshot = new Screenshot(name);
        GameGDX gdx = GameGDX.instance;
        screenshot.captureScreen(0,0, gdx.screenWidth, gdx.screenHeight, 1f);
        screenshot.writePng(true);
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onPointerDrag(int ptr, int x, int y) {

    }

    @Override
    public void onPointerDown(int ptr, int x, int y) {

    }

    @Override
    public void onPointerUp(int ptr, int x, int y) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onCommand(int cat, int cmd, String[] args) {

    }

    @Override
    public void onEnable(String args) {

    }

    @Override
    public void onDisable(String args) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void clearSubViews() {
        // Only the reference to the audio process is dropped; this override does not call the base
        // clearSubViews.
        ffmpegProcess = null;
    }

    @Override
    public void onTextInput(String text) {

    }

    @Override
    public void onTextSubmit(String text) {

    }

    @Override
    public void onKeyEvent(int c, int k) {

    }

    @Override
    public void onKeyDown(int c) {

    }

    @Override
    public void onKeyUp(int c) {
        if(c == 163) {
            // Screenshot names use the time of day with AM/PM plus the day and month, so two shots
            // in the same second get the same name.
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");
            String fileName = "C:/Users/Developer/Desktop/debug/" + sdf.format(cal.getTime()) + ".png";
            saveScreenshot(fileName);
            DebugScreenDisplay.showScreenFlash(0, 255, 0, 150, 200);
            DebugScreenDisplay.showToast("Screenshot Saved",3000);

//entities on screen
            ArrayList paintedEntities = PolygonMap.getInstance().visibleEntities;
            Debug.writeLog("Name Of All Entities Drawn on screen ",(short)1,("\033[33m"),("\033[0m"));
            for(int i = 0; i<paintedEntities.count();i++){
                Debug.writeLog(i +" "+ paintedEntities.get(i),(short) 1,("\033[33m"),("\033[0m"));
            }
            Debug.writeLog("Total number of entities drawn on screen "+paintedEntities.count(),(short)1,("\033[33m"),("\033[0m"));

        }




        if (c == 162) {



            // Stopping sends q to the audio process before encoding, so ffmpeg can finish
            // audio.mp3 before encodeVideo checks for it.
            if (isRecording()) {
                Debug.setTopLevelDebug(true);
                GameGDX.instance.platform.sendInputToProcess(ffmpegProcess, "q");
                stopRecording();
                DebugScreenDisplay.showScreenFlash(255, 255, 255, 150, 200);
                DebugScreenDisplay.showToast("Saved Video",6000);
            } else {
                Debug.setTopLevelDebug(true);
                Calendar cal = Calendar.getInstance();
                DateFormat sdf = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");
                // Each recording gets a fresh folder named by the time under the user's
                // Desktop/debug. Backslashes become forward slashes to match the paths built
                // later.
                String file = System.getProperty("user.home") + "/Desktop/debug/" + sdf.format(cal.getTime()) + "/";
                file = file.replace("\\", "/");
                new File(file).mkdirs();
                startRecording(file);

                String dir = DebugScreenRecorder.class.getClassLoader().getResource("").getPath();
                String ffmpegPath = "";
                // The ffmpeg path is built from the class-loader root: the first character is
                // dropped and everything from the last "desktop" on is replaced. For example,
                // /X/game/desktop/build/ becomes X/game/tools/ffmpeg/bin/ffmpeg.
                ffmpegPath += dir.substring(1, dir.lastIndexOf("desktop"));
                ffmpegPath += "tools/ffmpeg/bin/ffmpeg";
                String command = ffmpegPath + " -y -f dshow -i audio=\"Stereo Mix (Realtek High Definition Audio)\" " + "\"" + file + "audio.mp3\"";
                ffmpegProcess = GameGDX.instance.platform.runExternalProcess(command);
                // Waits one second after starting the audio process before showing the toast and
                // the red flash.
                PlatformService.sleepThread(1000);
                DebugScreenDisplay.showToast("Recording",3000);
                DebugScreenDisplay.showScreenFlash(255, 0, 0, 150, 200);
            }
        }
    }

    @Override
    public void onUpdateEnd() {

    }

    public static boolean isRecording(){
        return recording;
    }

    public static void startRecording(String folder){
        // Starting a second time while recording only logs a warning and leaves the counter and
        // folder unchanged.
        if(recording){
            Debug.logWithLevel("Already recording video!!!", (short) 2);
            return;
        }
        // A trailing slash is required because frame names are appended directly and encodeVideo
        // removes the final character to name the MP4.
        if(!folder.endsWith("/")){
            folder += "/";
        }
        frameCounter = 0;
        outputDirectory = folder;
        // Each recording gets a new pool, since awaitExecutor shuts the previous one down.
        executor = Executors.newFixedThreadPool(threadCount);
        recording = true;

        recordingStart = PlatformService.getCurrentTimeMillis();
    }

    public static void stopRecording(){
        if(!recording){
            Debug.logWithLevel("Not recording video!!!", (short) 2);
            return;
        }
        recording = false;

        // Clearing the recording flag first stops render from capturing while the frames are
        // encoded.
        encodeVideo();
    }

    public static void captureFrame(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");

        // Frames are numbered 0.png, 1.png and so on, so the %d.png pattern in encodeVideo reads
        // them in order.
        String fileName = outputDirectory + frameCounter++ + ".png";
        Screenshot screenshot = new Screenshot(fileName);
        GameGDX gdx = GameGDX.instance;
        // Pixels are read on the render thread at half scale; only the Screenshot task, run on the
        // pool, writes the file.
        screenshot.captureScreen(0, 0, gdx.screenWidth, gdx.screenHeight, 0.5f);
        executor.execute(screenshot);

        // restart the pool every five minutes of recording
        if(PlatformService.getCurrentTimeMillis() - recordingStart > 5 * 60 * 1000){
            awaitExecutor();
            executor = Executors.newFixedThreadPool(threadCount);
            recordingStart = PlatformService.getCurrentTimeMillis();
        }
    }

    public static void encodeVideo(){

        // All frame writes must finish before ffmpeg reads the folder, so this waits on the pool
        // first.
        awaitExecutor();

        String properExecutable = "\"";
        String dir = DebugScreenRecorder.class.getClassLoader().getResource("").getPath();

        String ffmpegPath = "";
        ffmpegPath += dir.substring(1, dir.lastIndexOf("desktop"));
        ffmpegPath += "tools/ffmpeg/bin/ffmpeg";

        properExecutable += ffmpegPath + "\"";

        // Frames are read at 30 per second and output at 60. The scale filter rounds width and
        // height down to even numbers, e.g. 1281×721 to 1280×720, and vflip flips the picture
        // vertically.
        properExecutable += " -framerate 30 -i \""+ outputDirectory+"%d.png\"";

        File audioFile = new File(outputDirectory+"audio.mp3");
        audioFile = audioFile.getAbsoluteFile();
        // The audio file is added as a second input only when it exists; the video options are the
        // same either way.
        if(audioFile.exists()){
            properExecutable += " -i \""+ outputDirectory+"audio.mp3\"";
            properExecutable += " -c:v libx264 -r 60 -pix_fmt yuv420p -vf \"scale=trunc(iw/2)*2:trunc(ih/2)*2,vflip\"";
        }else{
            properExecutable += " -c:v libx264 -r 60 -pix_fmt yuv420p -vf \"scale=trunc(iw/2)*2:trunc(ih/2)*2,vflip\"";
        }

        String outMp4 = outputDirectory;
        // The MP4 takes the folder path without its trailing slash, so <folder>/ produces
        // <folder>.mp4 beside the frame folder.
        outMp4 = "\""+ outMp4.substring(0,outMp4.length() - 1) +".mp4\"";

        String finalExecutable = properExecutable + " " + outMp4;
        GameGDX.instance.platform.runExternalProcess(finalExecutable);
    }

    public static void awaitExecutor(){
        // shutdown lets queued frames finish. If the timeout passes, the method returns anyway,
        // and an interrupt cancels the remaining tasks with shutdownNow.
        executor.shutdown();
        try {
            executor.awaitTermination(shutdownTimeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }
    }

    public static boolean recording;
    public static String outputDirectory;
    public static ExecutorService executor;
    public static int frameCounter;
    public static int threadCount;
    public static long recordingStart;
    public static long shutdownTimeout;

    public static Bitmap pointerIcon;
}
