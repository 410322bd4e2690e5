/*
 * Runs a full-screen camera face-aging screen as a state machine held in the static currentState.
 * A background thread in run() repaints every 80 ms. When a tap or key moves the state to
 * STATE_SNAP_LOADING, that thread grabs a camera snapshot, scales it to the screen width and
 * switches to STATE_SNAP_VIDEO. There the user fits a rectangle template of eyes, lips and face
 * outline over the photo; finalVariable turns it into image coordinates, and agingCalculation
 * blends a gender-chosen overlay into the face and warps fourteen point pairs inside the outline.
 * Pointer input is split: pointerPressed sets the *Click flags by hit-testing, and pointerReleased
 * acts on them and clears them.
 */
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

public class FaceAgeAppCanvas extends Canvas implements Runnable {

    // ==========================================================
    // DATA MEMBERS AND DEBUG
    // ==========================================================

    boolean NON_CAMERA = false;
    /**
     * When set, the help screen draws STR_HELP as lines of text instead of the help_image picture.
     */
    boolean AIRCEL_BUILT = false;

    /**
     * Gates the printStackTrace calls in several catch blocks; those blocks carry on the same way
     * either way.
     */
    boolean DEBUG = false;

    AFont font;

    TwistCanvas tfp;
    /**
     * Lower bound for shrinking the template: a zoom-in step is refused and scaleIssue set when
     * scale is already below it. Starting from 500, the smallest reachable scale is 390, because
     * 400 is not below 400 and one more step of 10 is allowed.
     */
    int SCALE_LIMIT = 400;

    /**
     * Owning MIDlet, passed to tfp.callPromotion on exit, on the pound key and on errors in run().
     */
    MIDlet mid;

    // Snapshot taken from the camera and the aged result
    Image face;
    /**
     * Aged pixels wrapped as an image inside agingCalculation; they are handed to
     * finalRenderedFace and this field is cleared before that method returns.
     */
    Image renderedFace;

    // Player to show the camera realtime
    Player mPlayer;
    // Control to play and see  camera realtime
    VideoControl mVideoControl;

    // Height and width of the phone.
    int screenWidth = 240;
    /**
     * Layout is computed from these fixed values, not from the Canvas size, so every position
     * below assumes a 240 by 400 screen.
     */
    int screenHeight = 400;

    // Ratio of eyes and lips according to the eyes separation.
    int eyesRatio;
    /**
     * Both ratios are fixed once in the constructor with scale 500: eyesRatio = 240 * 500 / 2 =
     * 60000 and lipsRatio = 60000 * 1150 / 1000 = 69000. Later code multiplies them by the current
     * scale and divides by MULTIPLY squared, so at scale 500 eye = 30 px and lips = 34 px.
     */
    int lipsRatio;

    // Its a scaling factor, according to which rendering of eyes, lips etc will be done.
    int scale;

    // Current eye and lips sizes derived from the scale.
    int eye;
    /**
     * Recomputed by paint, checkXY, checkBoundry and finalVariable. eye is the horizontal offset
     * between the two eye boxes and the unit for every per-mille template constant; lips is the
     * vertical offset from the eyes down to the lips box.
     */
    int lips;

    // extra step added to each cursor move
    int SKIDDING = 0;

    // Positon of the Eye
    int x;
    /**
     * Top-left corner of the left eye box. In STATE_SNAP_VIDEO, y is a screen row; finalVariable
     * subtracts snapFaceLocY to make it an image row, and both back paths add it again. x needs no
     * shift because snapFaceLocX is 0.
     */
    int y;

    /**
     * ARGB pixels of the current snapshot in row-major order, one row per face.getWidth() entries;
     * run() fills it, and agingCalculation rewrites it and sets it to null at the end.
     */
    int[] data;

    /**
     * Fixed-point base: ratios are stored as per-mille integers, so 600 means 0.6. Products are
     * divided by MULTIPLY, or by its square, to get back to pixels.
     */
    int MULTIPLY = 1000;

    // Different states of Canvas.
    final static int STATE_SPLASH = 0;
    final static int STATE_HELP = 1;
    final static int STATE_VIDEO = 3;
    final static int STATE_SNAP_VIDEO = 4;
    final static int STATE_GENDER = 5;
    final static int STATE_FINAL_RENDERED_IMAGE = 6;
    final static int STATE_SAVE_STATE = 7;
    final static int STATE_AFTER_SAVED = 8;
    final static int STATE_SNAP_LOADING = -1;
    /**
     * Static; written both by the input handlers and by the run() thread, and read by paint to
     * pick what to draw. STATE_SNAP_LOADING is the value run() waits for before taking a snapshot.
     */
    static int currentState = 0;

    /**
     * Text drawn at the top-left of the loading screen; run() and startVideoControl store
     * exception text in it.
     */
    String processString;

    boolean AGE_PHOTO = false;

    /**
     * run() keeps looping while this is false.
     */
    boolean appEnd = false;
    /**
     * Template proportions in per mille of eye, except LIPSRATIO, which only sets lipsRatio. With
     * eye = 30, each eye box is 18 by 12 and the lips box 21 by 12. The outline reaches 7 px
     * beyond the eyes at each side (less 3), 33 px above them and 24 px below the lips.
     */
    int LIPSRATIO = 1150;
    int HORIZONTALSIDES = 250;
    int TOPSIDE = 1100;
    int CHICKS = 800;
    int EYEWIDTH = 600;
    int EYEHEIGHT = 400;
    int LIPSWIDTH = 700;
    int LIPSHEIGHT = 400;
    //==============================DATA MEMBERS ENDS=================================

    // ==========================================================
    // Images:  Declaration of all images used
    // ==========================================================

    Image splashImage;
    /**
     * Layout images are loaded once in the constructor from JAR resources; a missing resource
     * leaves it and every later image null.
     */
    Image Background;
    Image Bottombar;
    Image title;
    Image OutlineImages;
    Image SineImages;
    Image top_Images;
    Image top_Bar;
    Image help_image;

    /**
     * Button images come in idle and pressed pairs; each draw method picks one by the matching
     * *Click flag.
     */
    Image next;
    Image nextOn;
    Image back;
    Image backOn;
    Image ZoomInOn;
    Image ZoomOutOn;
    Image ZoomIn;
    Image ZoomOut;
    Image ok;
    Image okOn;
    Image exit;
    Image exitOn;
    /**
     * Loaded from the same resource as title and blended into data by addWaterMark.
     */
    Image waterMark;
    Image camera;
    Image cameraOn;
    Image save;
    Image saveOn;

    Image M_iconOff;
    Image M_iconOn;
    Image F_iconOff;
    Image F_iconOn;


    /**
     * Two frames of the gender screen's progress graphic, alternated through loadingFlip.
     */
    Image loading;
    Image loading1;
    Image arrow1;
    Image arrow2;


    /**
     * Shown in STATE_FINAL_RENDERED_IMAGE and STATE_SAVE_STATE and encoded by saveImage;
     * agingCalculation sets it.
     */
    Image finalRenderedFace;
    /**
     * Toggled on every run() tick.
     */
    boolean arrowFlip = false;
    /**
     * Flipped once per gender-screen paint by femaleIconButton, so the progress graphic alternates
     * between loading and loading1.
     */
    boolean loadingFlip = false;

    // image to be used to render different age.
    Image oldface;
    /**
     * Anchor points of the overlay in its own pixels. The horizontal span, end minus start, is
     * matched to the template's eye span when the overlay is scaled.
     */
    int oldface_startX = 0, oldface_startY = 0;
    int oldface_endX = 0, oldface_endY = 0;

    /**
     * Female overlay anchors, with a span of 102 - 22 = 80 px.
     */
    int F_oldface_startX = 22,
            F_oldface_startY = 77,
            F_oldface_endX = 102,
            F_oldface_endY = 77;

    /**
     * Male overlay anchors, with a span of 157 - 70 = 87 px.
     */
    int M_oldface_startX = 70,
            M_oldface_startY = 157,
            M_oldface_endX = 157,
            M_oldface_endY = 157;

    /**
     * Next, back, save, camera and exit positions are set in the constructor. The zoom, ok and
     * gender-icon positions are recomputed by their draw methods each time they are drawn, so
     * pointer hit tests use the values from the last paint.
     */
    int startNextX,
            startBackX,
            startNextY,
            startBackY,
            zoomInX,
            zoomInY,
            zoomOutX,
            zoomOutY,
            exitX,
            exitY,
            okPreviewX,
            okPreviewY,
            saveX,
            saveY,
            cX,
            cY,
            maleIconX,
            maleIconY,
            femaleIconX,
            femaleIconY;

    /**
     * Gender used by agingCalculation. The gender screen and the pointer back path change it; the
     * key path through 5 or fire uses whatever value it holds.
     */
    boolean male = true;
    /**
     * pointerPressed sets a flag when the press lands on its button, and paint shows the pressed
     * image while it is set. pointerReleased performs the action and clears the flag.
     */
    boolean femaleIconClick = false,
            maleIconClick = false,
            nextClick = false,
            backClick = false,
            zoomInClick = false,
            zoomOutClick = false,
            okPreviewClick = false,
            exitClick = false,
            saveClick = false,
            cClick = false;

    /**
     * Shown on the after-saved screen; saveImage replaces both with failure text when writing
     * fails.
     */
    String fileName = "";
    String finalRoot = "";
    /**
     * Set when the camera is started and cleared after a snapshot.
     */
    boolean cameraVisible = false;

    /**
     * Builds the camera player, the template defaults, the images and the fixed button positions.
     * Player and image failures are caught, so the canvas is still created, with null fields in
     * those cases.
     */
    public FaceAgeAppCanvas(MIDlet m) {

        mid = m;
        tfp = new TwistCanvas(mid);
        font = new AFont();
        // Tries three capture locators in turn, moving to the next when creating or realizing
        // throws. When all three fail, mPlayer is left null or holding a player that did not
        // realize.
        if (!NON_CAMERA) {
            try {
                mPlayer = Manager.createPlayer("capture://devcam0");
                mPlayer.realize();
            } catch (Exception ex) {
                try {
                    mPlayer = Manager.createPlayer("capture://image");
                    mPlayer.realize();
                } catch (Exception e) {
                    try {
                        mPlayer = Manager.createPlayer("capture://video");
                        mPlayer.realize();
                    } catch (Exception ee) {
                    }
                }
            }
        }
        processString = "";
        setFullScreenMode(true);

        // eyesRatio is derived here with scale 500, before scale is set again below, so the ratios
        // do not depend on the NON_CAMERA branch.
        scale = 500;
        eyesRatio = screenWidth * scale / 2;
        lipsRatio = (eyesRatio * LIPSRATIO / MULTIPLY);

        // Initial template position: a third of the way across and down, i.e. (80, 133). The
        // camera-less mode uses (20, 100) with scale 400 instead.
        if (NON_CAMERA) {
            x = 20;
            y = screenHeight / 4;
            scale = 400;
        } else {
            x = screenWidth / 3;
            y = screenHeight / 3;
            scale = 500;
        }


        if (NON_CAMERA) {
            currentState = STATE_SNAP_VIDEO;
        }

        // All resources load in one try block, so the first missing image skips every later load
        // and the button positions computed after them.
        try {
            splashImage = Image.createImage("/SplashScreen.png");
            Background = Image.createImage("/Background.png");
            Bottombar = Image.createImage("/Bottombar.png");
            title = Image.createImage("/title.png");
            waterMark = Image.createImage("/title.png");
            OutlineImages = Image.createImage("/OutlineImages.png");
            top_Images = Image.createImage("/top_Images.png");
            top_Bar = Image.createImage("/top_Bar.png");
            help_image = Image.createImage("/help_image.png");

            System.out.println("VIRAT -1");
            next = Image.createImage("/NextOff.png");
            back = Image.createImage("/BackOff.png");
            nextOn = Image.createImage("/NextOn.png");
            backOn = Image.createImage("/BackOn.png");
            ok = Image.createImage("/OkOff.png");
            okOn = Image.createImage("/OkOn.png");
            exit = Image.createImage("/TopExitOff.png");
            exitOn = Image.createImage("/TopExitOn.png");
            camera = Image.createImage("/CamraButtonOff.png");
            cameraOn = Image.createImage("/CamraButtonOn.png");
            System.out.println("VIRAT1");

            M_iconOff = Image.createImage("/M_iconOff.png");
            M_iconOn = Image.createImage("/M_iconOn.png");
            F_iconOff = Image.createImage("/F_iconOff.png");
            F_iconOn = Image.createImage("/F_iconOn.png");


            loading = Image.createImage("/loading.png");
            loading1 = Image.createImage("/loading1.png");

            save = Image.createImage("/SaveOff.png");
            saveOn = Image.createImage("/SaveOn.png");
            arrow1 = Image.createImage("/arrow11.png");
            arrow2 = Image.createImage("/arrow22.png");
            System.out.println("VIRAT2");

            ZoomInOn = Image.createImage("/ZoomInOn.png");
            ZoomOutOn = Image.createImage("/ZoomOutOn.png");
            ZoomIn = Image.createImage("/ZoomInOff.png");
            ZoomOut = Image.createImage("/ZoomOutOff.png");
            System.out.println("VIRAT3");

            //Positon
            int i = (screenWidth - Bottombar.getWidth()) / 2;
            // i is the side margin that centres the bottom bar, reused as the bottom margin; next
            // sits 2 px inside the right and bottom margins. Example: a 230 px bar gives i = 5, so
            // a 40 by 30 next button lands at (193, 363).
            startNextX = screenWidth - i - 2 - next.getWidth();
            startNextY = screenHeight - i - 2 - next.getHeight();

            System.out.println("startNextX  " + startNextX + "  startNextY " + startNextY);
            // Back mirrors next on the left, 2 px inside the margin, and uses next's height so
            // both buttons share one row.
            startBackX = i + 2;
            startBackY = screenHeight - i - 2 - next.getHeight();
            
            saveX = (screenWidth - save.getWidth()) / 2;
            // The save and camera buttons sit 5 px above the bottom bar, on the same row as the
            // zoom buttons.
            //ZoomInOn.getHeight()  is used as Position as its all bar
            saveY = screenHeight - i - ZoomInOn.getHeight() - Bottombar.getHeight() - 5;

            // The camera button takes the same centred slot as save; the two are drawn in
            // different states.
            cX = (screenWidth - camera.getWidth()) / 2;
            cY = screenHeight - i - camera.getHeight() - Bottombar.getHeight() - 5;

            exitX = screenWidth - exit.getWidth();
            exitY = 0;
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
            System.out.println("FUNNY2");
        }
    }
    int imageStartX = 0, imageStartY = 100;

    /**
     * Draws the layers in order, each over the last: background, top strip, top bar, bottom bar,
     * outline frame, then the title centred inside the top bar. The top bar sits at 40/640 of the
     * screen height, 25 px on a 400 px screen.
     */
    public void drawBackGround(Graphics g) {
        int nTitle = screenHeight * 40 / 640;
        g.drawImage(Background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(top_Images, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(top_Bar, (screenWidth - top_Bar.getWidth()) / 2, nTitle, Graphics.TOP | Graphics.LEFT);

        //Positon
        int i = (screenWidth - Bottombar.getWidth()) / 2;
        // Anchored by its bottom edge at screenHeight - i, so the bar keeps the same margin i
        // below it as at its sides.
        g.drawImage(Bottombar, i, screenHeight - i, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(OutlineImages, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);

        g.drawImage(title, (screenWidth - title.getWidth()) / 2, nTitle + (top_Bar.getHeight() - title.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Key labels drawn on buttons match the keys keyPressed accepts in the same state; here 5
     * restarts the camera after a save.
     */
    public void drawCameraButton(Graphics g) {
        if (cClick) {
            g.drawImage(cameraOn, cX, cY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(camera, cX, cY, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(255, 255, 255);
        font.drawString(g, "5", cX + cameraOn.getHeight() / 5, cY + cameraOn.getHeight() / 4, 0, 1);
    }

    /**
     * Label 5 matches the 5 or fire save key of STATE_SAVE_STATE.
     */
    public void drawSaveButton(Graphics g) {
        if (saveClick) {
            g.drawImage(saveOn, saveX, saveY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(save, saveX, saveY, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(255, 255, 255);
        font.drawString(g, "5", saveX + save.getHeight() / 5, saveY + save.getHeight() / 4, 0, 1);
    }

    /**
     * Label # is drawn under the button and matches the pound key, which keyPressed handles in
     * every state.
     */
    public void drawExitButton(Graphics g) {
        if (exitClick) {
            g.drawImage(exitOn, exitX, exitY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(exit, exitX, exitY, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(255, 255, 255);
        font.drawString(g, "#", exitX, exitY + exit.getHeight(), 0, 1);


    }

    public void drawBackButton(Graphics g) {
        if (backClick) {
            g.drawImage(backOn, startBackX, startBackY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(back, startBackX, startBackY, Graphics.TOP | Graphics.LEFT);
        }
        // In STATE_SNAP_VIDEO the star key, not 4, returns to the camera, so the label changes
        // with the state.
        if (currentState == STATE_SNAP_VIDEO) {
            g.setColor(255, 255, 255);
            font.drawString(g, "^", startBackX + back.getWidth() * 3 / 4, startBackY + back.getHeight() / 4, 0, 1);
        } else {
            g.setColor(255, 255, 255);
            font.drawString(g, "4", startBackX + back.getWidth() * 3 / 4, startBackY + back.getHeight() / 4, 0, 1);
        }

    }

    /**
     * Label 6 matches the next key in the help and final-image states.
     */
    public void drawNextButton(Graphics g) {
        //Right button
        if (nextClick) {
            g.drawImage(nextOn, startNextX, startNextY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(next, startNextX, startNextY, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(255, 255, 255);
        font.drawString(g, "6", startNextX + nextOn.getHeight() / 4, startNextY + nextOn.getHeight() / 4, 0, 1);
    }

    /**
     * Places ok on the zoom row, centred vertically in it, and centred horizontally in the gap
     * between zoom-out (ending at 15 + width) and zoom-in (starting at screenWidth - width - i).
     * Example: 40 px zoom buttons, i = 5 and a 30 px ok give a gap from 55 to 195 and okPreviewX =
     * 55 + 110 / 2 = 110.
     */
    public void drawOkButtonPreview(Graphics g) {
        //Positon
        int i = (screenWidth - Bottombar.getWidth()) / 2;
        //ZoomInOn.getHeight() is used as Position as its all bar
        okPreviewY = screenHeight - i - ZoomInOn.getHeight() - Bottombar.getHeight() - 5;
        okPreviewY += (ZoomInOn.getHeight() - ok.getHeight()) / 2;

        //ZoomOutOn.getWidth() is used as Position as its all bar
        okPreviewX = 15 + ZoomOutOn.getWidth() + ((screenWidth - ZoomOutOn.getWidth() - i - (15 + ZoomOutOn.getWidth()) - ok.getWidth()) / 2);

        if (!okPreviewClick) {
            g.drawImage(ok, okPreviewX, okPreviewY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(okOn, okPreviewX, okPreviewY, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(255, 255, 255);
        font.drawString(g, "5", okPreviewX + okOn.getHeight() / 4, okPreviewY + okOn.getHeight() / 4, 0, 1);
    }

    /**
     * Centred horizontally with its top at mid-screen. While pressed, it also shows the progress
     * frame chosen by loadingFlip at the bottom-left of the screen.
     */
    public void maleIconButton(Graphics g) {
        int i = (screenWidth - M_iconOff.getWidth()) / 2;

        maleIconY = (screenHeight) / 2;
        maleIconX = (i);

        if (maleIconClick) {
            g.drawImage(M_iconOn, maleIconX, maleIconY, Graphics.TOP | Graphics.LEFT);
            if (loadingFlip) {
                g.drawImage(loading1, 0, screenHeight - loading.getHeight(), Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(loading, 0, screenHeight - loading.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.drawImage(M_iconOff, maleIconX, maleIconY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Placed two icon heights below the male icon; both its position and its hit box use the male
     * icon's size. paint calls this after maleIconButton, so the toggle here decides the frame
     * shown on the next paint.
     */
    public void femaleIconButton(Graphics g) {
        int i = (screenWidth - M_iconOff.getWidth()) / 2;
        femaleIconY = (screenHeight) / 2 + M_iconOff.getHeight() * 2;
        //female just below malei icon and same x position
        femaleIconX = (i);

        if (loadingFlip) {
            loadingFlip = false;
        } else {
            loadingFlip = true;
        }
        if (femaleIconClick) {
            g.drawImage(F_iconOn, femaleIconX, femaleIconY, Graphics.TOP | Graphics.LEFT);
            if (loadingFlip) {
                g.drawImage(loading, 0, screenHeight - loading.getHeight(), Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(loading1, 0, screenHeight - loading.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.drawImage(F_iconOff, femaleIconX, femaleIconY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Right-hand zoom button, 5 px above the bottom bar; label 9 matches the shrink key in
     * keyPressed.
     */
    public void zoomInButton(Graphics g) {
        int i = (screenWidth - Bottombar.getWidth()) / 2;
        zoomInY = (screenHeight) - i - ZoomInOn.getHeight() - Bottombar.getHeight() - 5;
        zoomInX = (screenWidth) - ZoomOutOn.getWidth() - i;

        if (zoomInClick) {
            g.drawImage(ZoomInOn, zoomInX, zoomInY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(ZoomIn, zoomInX, zoomInY, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(255, 255, 255);
        font.drawString(g, "9", zoomInX + ZoomIn.getHeight() / 4, zoomInY + ZoomIn.getHeight() / 4, 0, 1);
    }

    /**
     * Left-hand zoom button at x = 15 on the same row; label 7 matches the grow key.
     */
    public void zoomOutButton(Graphics g) {
        int i = (screenWidth - Bottombar.getWidth()) / 2;

        zoomOutY = (screenHeight) - i - ZoomOutOn.getHeight() - Bottombar.getHeight() - 5;
        zoomOutX = 15;

        if (zoomOutClick) {
            g.drawImage(ZoomOutOn, zoomOutX, zoomOutY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(ZoomOut, zoomOutX, zoomOutY, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(255, 255, 255);
        font.drawString(g, "7", zoomOutX + ZoomOut.getHeight() / 4, zoomOutY + ZoomOut.getHeight() / 4, 0, 1);
    }
    /**
     * Screen offset of the snapshot: (0, 80) on a 400 px screen. Template coordinates in
     * STATE_SNAP_VIDEO are screen coordinates and are bounded by the rectangle the photo covers
     * from here.
     */
    int snapFaceLocX = 0, snapFaceLocY = (screenHeight / 5);

    /**
     * Each case draws the layers of one state; the camera view of STATE_VIDEO is not painted here.
     */
    public void paint(Graphics g) {

        switch (currentState) {

            // Shown while run() grabs the snapshot; processString carries the last error text, if
            // any.
            case STATE_SNAP_LOADING:
                drawBackGround(g);
                g.setColor(255, 255, 255);
                font.drawString(g, processString, 10, 10, Graphics.TOP | Graphics.LEFT, 1);

                font.drawString(g, "Loading...", (screenWidth - font.stringWidth("Loading...", 1)) / 2, screenHeight / 2, 0, 1);
                break;

            case STATE_SPLASH:
                g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;

            case STATE_HELP:
                // Drops the splash image once help is painted; no transition in this class returns
                // to STATE_SPLASH.
                splashImage = null;

                drawBackGround(g);
                //Right Key only at help
                drawNextButton(g);

                if (!AIRCEL_BUILT) {
                    g.drawImage(help_image, (screenWidth - help_image.getWidth()) / 2, screenHeight / 3, Graphics.TOP | Graphics.LEFT);
                } else {
                    String STR_HELP = "Help: Capture a Image. Use 4,6,8,2 keys to move face cursor. Use 7,9 keys to Zoom In and Zoom Out. Use 5 key when u fix face cursor on eyes. Use 4 to go back or 6 for saving screen";
                    // The text box comes from a 240 by 320 layout scaled to the screen: x = 15, y
                    // = 75 and width 210 on 240 by 400. Each line from LineEnumeration is drawn
                    // one medium system font height below the previous one.
                    int strX = screenWidth * 15 / 240;
                    int strY = screenHeight * 60 / 320;
                    int strW = screenWidth - screenWidth * 30 / 240;
                    Font myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                    LineEnumeration e = new LineEnumeration(myFont, STR_HELP, strW);
                    while (e.hasMoreElements()) {
                        font.drawString(g, e.nextElement().toString(), strX, strY, Graphics.TOP | Graphics.LEFT, 1);
                        strY += myFont.getHeight();
                    }
                }
                break;

            // Nothing is painted; startVideoControl has put the camera view on the canvas.
            case STATE_VIDEO:
                break;

            case STATE_SNAP_VIDEO:
                g.setColor(255, 0, 0);
                drawBackGround(g);
                if (face != null) {
                    g.drawImage(face, snapFaceLocX, snapFaceLocY, 0);
                }
                zoomInButton(g);
                zoomOutButton(g);
                drawOkButtonPreview(g);
                drawBackButton(g);
                // Uses the same formula as checkXY, so the drawn template matches the one tested
                // when moving.
                eye = (eyesRatio * scale / (MULTIPLY * MULTIPLY));
                lips = lipsRatio * scale / (MULTIPLY * MULTIPLY);

                //Eyes
                g.drawRect((x), (y), (eye) * EYEWIDTH / MULTIPLY, (eye) * EYEHEIGHT / MULTIPLY);
                // The right eye box starts eye pixels to the right of the left one; with eye = 30
                // at (80, 133), the boxes are 18 by 12 at x = 80 and x = 110. The lips box, sized
                // from eye, is centred under the pair at y + lips: 21 by 12 at (94, 167).
                g.drawRect((x) + (eye), (y), (eye) * EYEWIDTH / MULTIPLY, (eye) * EYEHEIGHT / MULTIPLY);
                //Lips
                g.drawRect((x) + ((eye) + (eye) * EYEWIDTH / MULTIPLY) / 2 - ((eye) * LIPSWIDTH / MULTIPLY) / 2, (y) + lips, (eye) * LIPSWIDTH / MULTIPLY, (eye) * LIPSHEIGHT / MULTIPLY);

                int eyeCornerPointX = x;
                int eyeCornerPointY = y + ((eye) * EYEWIDTH / MULTIPLY / 2);
                // The outline bounds go into the startX..endY fields. Same example: startX = 80 -
                // 7 + 3 = 76, endX = 80 + 30 + 18 + 7 - 3 = 132, startY = 133 - 33 = 100, endY =
                // 133 + 34 + 24 = 191.
                startX = x - ((eye) * HORIZONTALSIDES / MULTIPLY) + 3;
                endX = (x) + (eye) + ((eye) * EYEWIDTH / MULTIPLY) + ((eye) * HORIZONTALSIDES / MULTIPLY) - 3;
                startY = y - (eye) * TOPSIDE / MULTIPLY;
                endY = y + lips + (eye) * CHICKS / MULTIPLY;

                //outline of the whole face
                g.drawRect(startX, startY, endX - startX, endY - startY);

                //shown when the zoom reached its smallest size
                if (scaleIssue) {
                    // run() recomputes scaleIssue from scale on every tick, so the hint goes away
                    // once scale is back at or above SCALE_LIMIT.
                    font.drawString(g, "Smallest Zoom", startNextX - font.stringWidth("Smallest Zoom", 1), startNextY, Graphics.RIGHT | Graphics.BOTTOM, 1);
                }
                break;

            // Any release on this screen runs the aging step, so the icons serve only for the
            // gender choice and the progress graphic.
            case STATE_GENDER:
                drawBackGround(g);
                maleIconButton(g);
                femaleIconButton(g);
                break;

            // Shows the aged image centred horizontally at the snapshot's row.
            case STATE_FINAL_RENDERED_IMAGE:
                drawBackGround(g);
                if (finalRenderedFace != null) {
                    g.drawImage(finalRenderedFace, (screenWidth - finalRenderedFace.getWidth()) / 2, snapFaceLocY, 0);
                }
                drawNextButton(g);
                drawBackButton(g);
                break;

            case STATE_SAVE_STATE:
                drawBackGround(g);
                if (finalRenderedFace != null) {
                    g.drawImage(finalRenderedFace, (screenWidth - finalRenderedFace.getWidth()) / 2, snapFaceLocY, 0);
                }
                drawSaveButton(g);
                drawBackButton(g);
                break;

            // The saved marker sits two button heights above the save slot. The location and
            // file-name lines are above it, 25 px apart.
            case STATE_AFTER_SAVED:
                drawBackGround(g);
                g.setColor(255, 255, 255);
                g.drawImage(saveOn, saveX, saveY - save.getHeight() * 2, Graphics.TOP | Graphics.LEFT);
                font.drawString(g, "Loc: " + finalRoot, 5, saveY - save.getHeight() - save.getHeight() * 3, 0, 1);
                font.drawString(g, "File: " + fileName, 5, saveY - save.getHeight() - save.getHeight() * 3 + 25, 0, 1);

                drawCameraButton(g);
                break;

        }

        //Exit button on all the states after splash except the live video
        if (currentState != STATE_SPLASH && currentState != STATE_VIDEO) {
            // The exit button is drawn in every state except the splash and STATE_VIDEO.
            drawExitButton(g);
        }


    }
    /**
     * True when a zoom-in step was refused; run() resets it from scale on every tick.
     */
    boolean scaleIssue = false;

    /**
     * Resets SKIDDING before handling a held key as a fresh press, so each repeat moves the
     * template by one pixel.
     */
    public void keyRepeated(int keyCode) {
        SKIDDING = 0;
        keyPressed(keyCode);
    }

    /**
     * Exit is checked first and regardless of state: it hides the video, drops the player and
     * control, and calls tfp.callPromotion. The state switch below still runs afterwards.
     */
    public void pointerReleased(int x1, int y1) {
        if (exitClick) {
            if (mVideoControl != null) {
                mVideoControl.setVisible(false);
            }
            mVideoControl = null;
            mPlayer = null;
            tfp.callPromotion(mid, tfp);
        }
        switch (currentState) {

            case STATE_SNAP_LOADING:
                break;

            case STATE_SPLASH:
                break;

            case STATE_HELP:
                if (nextClick) {
                    nextClick = false;
                    currentState = STATE_VIDEO;
                }
                break;

            case STATE_VIDEO:
                break;

            case STATE_SNAP_VIDEO:
                nextClick = false;
                // A release applies one pending zoom step and clears its flag. Growing adds 10 to
                // scale and undoes it when checkBoundry finds the larger outline outside the
                // photo; shrinking subtracts 10 unless scale is already below SCALE_LIMIT.
                if (zoomOutClick) {
                    scale = scale + 10;
                    if (!checkBoundry()) {
                        scale = scale - 10;
                    }
                    zoomOutClick = false;
                }
                if (zoomInClick) {
                    if (scale < SCALE_LIMIT) {
                        scaleIssue = true;
                    } else {
                        scale = scale - 10;
                    }
                    zoomInClick = false;
                }
                // finalVariable shifts y into image rows before the state changes; both back paths
                // rely on that when they add snapFaceLocY again.
                if (okPreviewClick) {
                    finalVariable();
                    currentState = STATE_GENDER;
                    okPreviewClick = false;
                }

                // Back Button

                if ((startBackX) < x1 && (startBackX + back.getWidth()) > x1 && startBackY < y1 && (startBackY + back.getHeight()) > y1) {
                    // Back is decided from the release position rather than from backClick, and it
                    // restarts the camera view.
                    startVideoControl();
                    currentState = STATE_VIDEO;
                    backClick = false;
                }
                break;

            // male keeps its previous value when the release did not follow a press on either
            // icon.
            case STATE_GENDER:
                if (maleIconClick) {
                    male = true;
                }
                if (femaleIconClick) {
                    male = false;
                }
                maleIconClick = false;
                femaleIconClick = false;
                // Runs inside the event handler; the final state is painted after it returns.
                agingCalculation();
                currentState = STATE_FINAL_RENDERED_IMAGE;
                break;

            case STATE_FINAL_RENDERED_IMAGE:
                if (backClick) {

                    // Undoes finalVariable's shift so y is a screen row again; the gender is reset
                    // to female.
                    y = y + snapFaceLocY;
                    male = false;
                    maleIconClick = false;
                    femaleIconClick = false;
                    backClick = false;
                    currentState = STATE_SNAP_VIDEO;
                }
                if (nextClick) {
                    nextClick = false;
                    currentState = STATE_SAVE_STATE;

                }
                break;

            case STATE_SAVE_STATE:

                if (backClick) {
                    backClick = false;
                    currentState = STATE_FINAL_RENDERED_IMAGE;
                }
                if (saveClick) {

                    try {
                        // The first file-system root is read, then replaced by the photos
                        // directory property; saveImage falls back to the first root when that
                        // property is missing. An exception here, including one from an empty root
                        // list, is caught, and the state still moves on.
                        Enumeration roots = FileSystemRegistry.listRoots();
                        String str = roots.nextElement().toString();
                        str = System.getProperty("fileconn.dir.photos");
                        Random rnd = new Random();

                        finalRoot = str;
                        // The name is AGE_EFFECT_ followed by the absolute value of a random int.
                        fileName = "AGE_EFFECT_" + Math.abs(rnd.nextInt());
                        saveImage(str, fileName);
                    } catch (Exception e) {
                        if (DEBUG) {
                            e.printStackTrace();
                        }
                    }
                    // The screen advances whether or not the write succeeded; saveImage puts
                    // failure text into finalRoot and fileName for that screen to show.
                    currentState = STATE_AFTER_SAVED;
                    saveClick = false;

                }
                break;

            case STATE_AFTER_SAVED:
                if (cClick) {
                    x = 50;
                    y = 100;
                    // Restarts with a smaller template at (50, 100) and scale 200, below
                    // SCALE_LIMIT. The key path instead resets to the screen thirds and scale 500.
                    scale = 200;
                    startVideoControl();
                    currentState = STATE_VIDEO;
                    cClick = false;

                }

                break;

        }

    }

    /**
     * The parameters shadow the x and y fields and hold pointer coordinates. Each drag event in
     * STATE_SNAP_VIDEO nudges the template and, while a zoom flag is set, applies one more zoom
     * step, so dragging on a zoom button keeps zooming.
     */
    public void pointerDragged(int x, int y) {
        switch (currentState) {
            case STATE_SPLASH:
                break;

            case STATE_HELP:
                if ((x > startNextX) && (x < (startNextX + next.getWidth())) && (y > startNextY) && (y < (startNextY + next.getHeight()))) {
                    nextClick = true;
                }
                break;

            case STATE_VIDEO:

                break;

            case STATE_SNAP_VIDEO:
                moveXY(x, y);
                if (zoomOutClick) {
                    scale = scale + 10;
                    if (!checkBoundry()) {
                        scale = scale - 10;
                    }
                    repaint();
                }
                if (zoomInClick) {
                    if (scale < SCALE_LIMIT) {
                        scaleIssue = true;
                    } else {
                        scale = scale - 10;
                    }
                    repaint();
                }

                break;
        }
    }

    /**
     * Hit tests use strict inequalities, so the outermost pixel row and column of each button do
     * not register. Exit is tested before the state switch, so it is checked on every screen.
     */
    public void pointerPressed(int x, int y) {
        //Exit
        if ((exitX) < x && (exitX + exit.getWidth()) > x && exitY < y && (exitY + exit.getHeight()) > y) {
            exitClick = true;
        }
        switch (currentState) {
            // Any tap leaves the splash.
            case STATE_SPLASH:
                currentState = STATE_HELP;
                break;

            // Any tap on help starts the camera and moves to STATE_VIDEO, whether or not it hit
            // next.
            case STATE_HELP:
                if ((x > startNextX) && (x < (startNextX + next.getWidth())) && (y > startNextY) && (y < (startNextY + next.getHeight()))) {
                    nextClick = true;
                }
                startVideoControl();
                currentState = STATE_VIDEO;
                break;

            case STATE_VIDEO:
                //a tap above the bottom buttons takes the snapshot
                if (y < (startNextY - nextOn.getHeight())) {
                    // Clearing face is part of the signal: run() grabs a snapshot only when the
                    // state is STATE_SNAP_LOADING and face is null.
                    currentState = STATE_SNAP_LOADING;
                    face = null;
                }
                break;

            // Every press here also runs moveXY, so a tap near the photo's edges nudges the
            // template before the buttons are tested.
            case STATE_SNAP_VIDEO:
                moveXY(x, y);
                if ((zoomInX) < x && (zoomInX + ZoomInOn.getWidth()) > x && zoomInY < y && (zoomInY + ZoomInOn.getHeight()) > y) {
                    zoomInClick = true;
                }
                if ((zoomOutX) < x && (zoomOutX + ZoomOutOn.getWidth()) > x && zoomOutY < y && (zoomOutY + ZoomOutOn.getHeight()) > y) {
                    zoomOutClick = true;
                }
                if ((okPreviewX) < x && (okPreviewX + ok.getWidth()) > x && okPreviewY < y && (okPreviewY + ok.getHeight()) > y) {
                    okPreviewClick = true;
                }

                // Back Button
                if (startBackX < x && (startBackX + back.getWidth()) > x && startBackY < y && (startBackY + back.getHeight()) > y) {
                    backClick = true;
                }

                break;

            case STATE_GENDER:
                if ((maleIconX) < x && (maleIconX + M_iconOff.getWidth()) > x && maleIconY < y && (maleIconY + M_iconOff.getHeight()) > y) {
                    maleIconClick = true;
                }
                // The female hit box uses the male icon's size, matching femaleIconButton's
                // placement.
                if ((femaleIconX) < x && (femaleIconX + M_iconOff.getWidth()) > x && femaleIconY < y && (femaleIconY + M_iconOff.getHeight()) > y) {
                    femaleIconClick = true;
                }
                break;

            case STATE_FINAL_RENDERED_IMAGE:
                if (startBackX < x && (startBackX + back.getWidth()) > x && startBackY < y && (startBackY + back.getHeight()) > y) {
                    backClick = true;
                }
                // Right Button
                if ((x > startNextX) && (x < (startNextX + next.getWidth())) && (y > startNextY) && (y < (startNextY + next.getHeight()))) {
                    nextClick = true;
                }
                break;

            case STATE_SAVE_STATE:

                if (startBackX < x && (startBackX + back.getWidth()) > x && startBackY < y && (startBackY + back.getHeight()) > y) {
                    backClick = true;
                }
                //SAVE
                if ((saveX) < x && (saveX + save.getWidth()) > x && saveY < y && (saveY + save.getHeight()) > y) {
                    saveClick = true;
                }
                break;

            case STATE_AFTER_SAVED:
                //Other File
                if ((cX) < x && (cX + camera.getWidth()) > x && cY < y && (cY + camera.getHeight()) > y) {
                    cClick = true;
                }
                break;

        }
    }

    /**
     * Nudges the template one pixel per call, depending on where the pointer is on the photo. The
     * top fifth moves it up, the bottom fifth down, the left fifth left and the right fifth right,
     * and a corner combines two. Example: a 240 by 180 photo at (0, 80) has its top band from y 81
     * to 115. face must be non-null.
     */
    public void moveXY(int x, int y) {
        int new_y = this.y;
        int new_x = this.x;
        //up
        if (x > snapFaceLocX && x < snapFaceLocX + face.getWidth() && y > snapFaceLocY && y < snapFaceLocY + face.getHeight() / 5) {
            new_y--;
        }
        //down
        if (x > snapFaceLocX && x < snapFaceLocX + face.getWidth() && y > snapFaceLocY + face.getHeight() - face.getHeight() / 5 && y < snapFaceLocY + face.getHeight()) {
            new_y++;
        }

        //left
        if (x > snapFaceLocX && x < snapFaceLocX + face.getWidth() / 5 && y > snapFaceLocY && y < snapFaceLocY + face.getHeight()) {
            new_x--;
        }
        //right
        if (x > snapFaceLocX + face.getWidth() - face.getWidth() / 5 && x < snapFaceLocX + face.getWidth() && y > snapFaceLocY && y < snapFaceLocY + face.getHeight()) {
            new_x++;
        }

        // The move is applied only when the whole outline at the new position stays inside the
        // photo; otherwise both coordinates stay put.
        if (checkXY(new_x, new_y)) {
            this.x = new_x;
            this.y = new_y;
        }
    }

    /**
     * Tests a candidate position at the current scale and recomputes the eye and lips fields as a
     * side effect. The outline must lie strictly inside the photo's screen rectangle.
     */
    public boolean checkXY(int x1, int y1) {
        //Live Camera Coordinates
        eye = (eyesRatio * scale / (MULTIPLY * MULTIPLY));
        lips = lipsRatio * scale / (MULTIPLY * MULTIPLY);
        int startX1 = x1 - (eye) * HORIZONTALSIDES / MULTIPLY + 3;
        int endX1 = x1 + (eye) + (eye) * EYEWIDTH / MULTIPLY + (eye) * HORIZONTALSIDES / MULTIPLY - 3;
        int startY1 = y1 - (eye) * TOPSIDE / MULTIPLY;
        int endY1 = y1 + lips + (eye) * CHICKS / MULTIPLY;

        if (startX1 > snapFaceLocX && endX1 < snapFaceLocX + face.getWidth() && startY1 > snapFaceLocY && endY1 < snapFaceLocY + face.getHeight()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as checkXY, for the current x and y; callers use it after a zoom step to decide
     * whether to undo it.
     */
    public boolean checkBoundry() {
        eye = (eyesRatio * scale / (MULTIPLY * MULTIPLY));
        lips = lipsRatio * scale / (MULTIPLY * MULTIPLY);
        int startX1 = x - (eye) * HORIZONTALSIDES / MULTIPLY + 3;
        int endX1 = x + (eye) + (eye) * EYEWIDTH / MULTIPLY + (eye) * HORIZONTALSIDES / MULTIPLY - 3;
        int startY1 = y - (eye) * TOPSIDE / MULTIPLY;
        int endY1 = y + lips + (eye) * CHICKS / MULTIPLY;

        if (startX1 > snapFaceLocX && endX1 < snapFaceLocX + face.getWidth() && startY1 > snapFaceLocY && endY1 < snapFaceLocY + face.getHeight()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts the template from screen to image coordinates and stores the outline bounds that
     * agingCalculation reads. Only y is shifted, since snapFaceLocX is 0, and each call is paired
     * with a back path that adds snapFaceLocY again.
     */
    public void finalVariable() {

        y = y - snapFaceLocY;
        eye = (eyesRatio * scale / (MULTIPLY * MULTIPLY));
        lips = lipsRatio * scale / (MULTIPLY * MULTIPLY);
        startX = x - (eye) * HORIZONTALSIDES / MULTIPLY + 3;
        endX = (x) + (eye) + ((eye) * EYEWIDTH / MULTIPLY) + ((eye) * HORIZONTALSIDES / MULTIPLY) - 3;
        startY = y - (eye) * TOPSIDE / MULTIPLY;
        endY = y + lips + (eye) * CHICKS / MULTIPLY;

    }

    /**
     * gameKey is read from the raw key code before any remapping, so arrow and fire game actions
     * work on either keyboard.
     */
    public void keyPressed(int keyCode) {
        int gameKey = getGameAction(keyCode);
        boolean keyChanged = false;
        // Keyboards without game actions on the digit keys are treated as qwerty
        if (getGameAction('0') == 0 && getGameAction('1') == 0 && getGameAction('2') == 0 && getGameAction('3') == 0 && getGameAction('4') == 0 && getGameAction('5') == 0 && getGameAction('6') == 0 && getGameAction('7') == 0 && getGameAction('8') == 0 && getGameAction('9') == 0) {
            // Each pair of raw codes maps onto one keypad constant; keyChanged lets only the first
            // matching pair apply.
            if (keyCode == 106 || keyCode == 74) {
                keyCode = KEY_POUND;
                keyChanged = true;
            }
            if ((keyCode == 117 || keyCode == 85) && !keyChanged) {
                keyCode = KEY_STAR;
                keyChanged = true;
            }
            if ((keyCode == 109 || keyCode == 77) && !keyChanged) {
                keyCode = KEY_NUM0;
                keyChanged = true;
            }
            if ((keyCode == 114 || keyCode == 82) && !keyChanged) {
                keyCode = KEY_NUM1;
                keyChanged = true;
            }
            if ((keyCode == 116 || keyCode == 84) && !keyChanged) {
                keyCode = KEY_NUM2;
                keyChanged = true;
            }
            if ((keyCode == 121 || keyCode == 89) && !keyChanged) {
                keyCode = KEY_NUM3;
                keyChanged = true;
            }
            if ((keyCode == 102 || keyCode == 70) && !keyChanged) {
                keyCode = KEY_NUM4;
                keyChanged = true;
            }
            if ((keyCode == 103 || keyCode == 71) && !keyChanged) {
                keyCode = KEY_NUM5;
                keyChanged = true;
            }
            if ((keyCode == 104 || keyCode == 72) && !keyChanged) {
                keyCode = KEY_NUM6;
                keyChanged = true;
            }
            if ((keyCode == 118 || keyCode == 86) && !keyChanged) {
                keyCode = KEY_NUM7;
                keyChanged = true;
            }
            if ((keyCode == 98 || keyCode == 66) && !keyChanged) {
                keyCode = KEY_NUM8;
                keyChanged = true;
            }
            if ((keyCode == 110 || keyCode == 78) && !keyChanged) {
                keyCode = KEY_NUM9;
                keyChanged = true;
            }
        }
        // The pound key is handled before the state switch and in every state; the switch still
        // runs for it afterwards.
        if (keyCode == KEY_POUND) {
            tfp.callPromotion(mid, tfp);
        }
        System.out.println("KEY   " + keyCode);
        switch (currentState) {
            case STATE_SNAP_LOADING:
                break;

            case STATE_SPLASH:
                currentState = STATE_HELP;
                break;

            case STATE_HELP:
                // '6' or the right game key leaves the help screen.
                if (keyCode == KEY_NUM6 || gameKey == RIGHT) {
                    startVideoControl();
                    currentState = STATE_VIDEO;
                }
                break;

            // Any key in live video requests a snapshot, using the same null-face signal as a tap.
            case STATE_VIDEO:
                face = null;
                currentState = STATE_SNAP_LOADING;
                break;

            case STATE_SNAP_VIDEO:
                // Star abandons the snapshot and returns to the camera with the default template
                // position and scale.
                if (keyCode == KEY_STAR) {
                    x = screenWidth / 3;
                    y = screenHeight / 3;
                    scale = 500;
                    startVideoControl();
                    currentState = STATE_VIDEO;
                }
                // 9 shrinks scale by 10 unless it is below SCALE_LIMIT, then adds 10 whenever the
                // outline at the resulting scale fails checkBoundry.
                if (keyCode == KEY_NUM9) {
                    if (scale < SCALE_LIMIT) {
                        scaleIssue = true;
                    } else {
                        scale = scale - 10;
                    }
                    if (!checkBoundry()) {
                        scale = scale + 10;
                    }
                }
                if (keyCode == KEY_NUM7) {
                    scale = scale + 10;
                    if (!checkBoundry()) {
                        scale = scale - 10;
                    }
                }
                // Arrow moves step by 1 + SKIDDING pixels and apply only when checkXY accepts the
                // new position.
                if ((keyCode == KEY_NUM2 || (gameKey == UP)) && checkXY(x, y - (1 + SKIDDING))) {
                    y = y - (1 + SKIDDING);
                }
                if ((keyCode == KEY_NUM8 || (gameKey == DOWN)) && checkXY(x, y + (1 + SKIDDING))) {
                    y = y + (1 + SKIDDING);
                }

                if ((keyCode == KEY_NUM4 || (gameKey == LEFT)) && checkXY(x - (1 + SKIDDING), y)) {
                    x = x - (1 + SKIDDING);
                }

                if ((keyCode == KEY_NUM6 || (gameKey == RIGHT)) && checkXY(x + (1 + SKIDDING), y)) {
                    x = x + (1 + SKIDDING);
                }
                // 5 or fire skips the gender screen and ages the face at once, using the current
                // male value.
                if (gameKey == FIRE || keyCode == KEY_NUM5) {
                    okPreviewClick = true;
                    finalVariable();
                    agingCalculation();
                    currentState = STATE_FINAL_RENDERED_IMAGE;
                }
                break;

            case STATE_GENDER:
                break;

            case STATE_FINAL_RENDERED_IMAGE:
                if (keyCode == KEY_NUM6 || (gameKey == RIGHT)) {
                    currentState = STATE_SAVE_STATE;
                }
                //Back
                if (keyCode == KEY_NUM4 || (gameKey == LEFT)) {
                    // Undoes finalVariable's shift of y, like the pointer back path, but keeps the
                    // gender.
                    y = y + snapFaceLocY;
                    currentState = STATE_SNAP_VIDEO;
                }
                break;

            case STATE_SAVE_STATE:
                if (keyCode == KEY_NUM4 || (gameKey == LEFT)) {
                    currentState = STATE_FINAL_RENDERED_IMAGE;
                }
                // finalRoot is not set before saving here; saveImage sets it.
                if (gameKey == FIRE || keyCode == KEY_NUM5) {
                    try {
                        Enumeration roots = FileSystemRegistry.listRoots();
                        String str = roots.nextElement().toString();
                        str = System.getProperty("fileconn.dir.photos");
                        Random rnd = new Random();
                        fileName = "AGE_EFFECT_" + Math.abs(rnd.nextInt());
                        saveImage(str, fileName);
                    } catch (Exception e) {
                        if (DEBUG) {
                            e.printStackTrace();
                        }
                    }
                    currentState = STATE_AFTER_SAVED;
                }
                break;

            case STATE_AFTER_SAVED:
                // Restarts the camera with the default template.
                if (gameKey == FIRE || keyCode == KEY_NUM5) {
                    x = screenWidth / 3;
                    y = screenHeight / 3;
                    scale = 500;
                    startVideoControl();
                    currentState = STATE_VIDEO;
                }
                break;
        }
    }

    // ==========================================================
    //  Facial parameter Calculation
    // ==========================================================
    int startX = 0, endX = 0, startY = 0, endY = 0;
    // grid points {x, y} that are moved towards FINAL_SECOND
    int[][] FINAL_FIRST =
        {
            {36, 16},
            {9, 17},
            {28, 50},
            {16, 51},
            {6, 49},
            {39, 48},
            {3, 39},
            {41, 39},
            {34, 9},
            {8, 9},
            {25, 16},
            {21, 16},
            {21, 64},
            {26, 64}
        };

    // target grid points {x, y} of the warp
    int[][] FINAL_SECOND =
        {
            {38, 18},
            {7, 19},
            {30, 52},
            {14, 53},
            {9, 54},
            {36, 52},
            {5, 42},
            {39, 43},
            {36, 7},
            {6, 7},
            {27, 18},
            {19, 18},
            {20, 65},
            {27, 65}
        };
    /**
     * Number of rows used from FINAL_FIRST and FINAL_SECOND; both tables have 14 rows.
     */
    int FINAL_POS = 14;
    //----------------------------------
    final int[] BRUSH = {
        1, 2, 1, 2, 3, 2, 1, 2, 1
    };
    final int BRUSH_LENGTH = 3;
    /**
     * Set after each snapshot is taken.
     */
    boolean SNAP_TAKEN = false;
    int previosState;

    /**
     * Builds the aged image from face and the bounds left by finalVariable. It blends the gender
     * overlay into the face, warps 14 point pairs inside the outline and fills the gaps, smooths
     * with a 2 by 2 mean, and sets finalRenderedFace. It needs face, x, y and eye at the scale
     * used by finalVariable.
     */
    public void agingCalculation() {

        int pixelX = (endX - startX);

        int width = face.getWidth();
        int height = face.getHeight();
        int GRID_X = 46;
        int GRID_Y = 71;
        // Grid cells span the outline width in 46 steps, kept as per-mille pixels. Example: a 56
        // px outline gives GRID_VAL = 56000 / 46 = 1217, so grid x 36 lies 36 * 1217 / 1000 = 43
        // px right of startX.
        int GRID_VAL = pixelX * MULTIPLY / GRID_X;

        // The face pixels are read afresh. temp_data starts all zero, and zero marks a pixel not
        // yet written.
        data = new int[face.getWidth() * face.getHeight()];
        face.getRGB(data, 0, face.getWidth(), 0, 0, face.getWidth(), face.getHeight());

        int[] temp_data = new int[height * width];

        try {
            // The overlay is picked by gender; a load failure is caught and printed.
            oldface = Image.createImage(male ? "/moldface1.png" : "/foldface1.png");

        } catch (Exception e) {
            e.printStackTrace();
        }
        oldface_startX = male ? M_oldface_startX : F_oldface_startX;
        oldface_startY = male ? M_oldface_startY : F_oldface_startY;
        oldface_endX = male ? M_oldface_endX : F_oldface_endX;
        oldface_endY = male ? M_oldface_endY : F_oldface_endY;

        System.out.println("oldface_startX  " + oldface_startX + "   " + oldface_startY);

        int lengthOfOldFace = oldface_endX - oldface_startX;
        // Per-mille factor that makes the overlay's anchor span equal the template's eye span, eye
        // plus one eye width. Example: eye 30 with the female overlay gives (30 + 18) * 1000 / 80
        // = 600, so the overlay is resampled to 60 percent.
        int scalingOfOldFace = ((eye) + (eye) * EYEWIDTH / MULTIPLY) * MULTIPLY / lengthOfOldFace;
        System.out.println(" SCALE  " + scalingOfOldFace + "   " + pixelX + "   " + startX + "   " + endX + "  length of oldface " + lengthOfOldFace + "  " + ((eye) + (eye) * EYEWIDTH / MULTIPLY));
        int oldface_width = oldface.getWidth();
        int oldface_height = oldface.getHeight();

        int oldface_newWidth = oldface_width * scalingOfOldFace / MULTIPLY;
        int oldface_newHeight = oldface_height * scalingOfOldFace / MULTIPLY;

        int oldface_data[] = new int[oldface_width * oldface_height];
        oldface.getRGB(oldface_data, 0, oldface_width, 0, 0, oldface_width, oldface_height);

        // Nearest-neighbour resampling of the overlay to its new size.
        int oldface_newData[] = reescalaArray(oldface_data, oldface_width, oldface_height, oldface_newWidth, oldface_newHeight);

        // Positions the overlay so its start anchor lands on the template corner (x, y), in image
        // coordinates after finalVariable.
        int oldface_startX1 = x - (oldface_startX * scalingOfOldFace / MULTIPLY);
        int oldface_startY1 = y - (oldface_startY * scalingOfOldFace / MULTIPLY);
        // Skips a 7 px border of the face. Overlay pixels blend only where the offset lies
        // strictly inside the scaled overlay, so its first row and column are not used.
        for (int yy = 7; yy < (height - 7); yy++) {
            for (int xx = 7; xx < (width - 7); xx++) {
                int xx1 = xx - oldface_startX1;
                int yy1 = yy - oldface_startY1;
                if (yy1 > 0 && yy1 < oldface_newHeight && xx1 > 0 && xx1 < oldface_newWidth) {
                    if (temp_data[yy * width + xx] == 0) {
                        temp_data[yy * width + xx] = replacePixelTextureAlpha(data[yy * width + xx], oldface_newData[yy1 * oldface_newWidth + xx1]);
                    } else {
                        temp_data[yy * width + xx] = replacePixelTextureAlpha(temp_data[yy * width + xx], oldface_newData[yy1 * oldface_newWidth + xx1]);
                    }
                    //darker overlay pixels are blended with the untouched face pixel
                    if (pixelAvg(oldface_newData[yy1 * oldface_newWidth + xx1]) < 225) {
                        temp_data[yy * width + xx] = replacePixelTextureAlpha(data[yy * width + xx], oldface_newData[yy1 * oldface_newWidth + xx1]);
                    }
                }
            }
        }

        //filling unfilled rooms.. using dta array
        for (int yy = 0; yy < height; yy++) {
            for (int xx = 0; xx < width; xx++) {
                if (temp_data[yy * width + xx] == 0) {
                    temp_data[yy * width + xx] = data[yy * width + xx];
                }
            }
        }

        // Copies the blended result back into data, with untouched pixels filled from the
        // original, as the input of the warp.
        for (int yy = 0; yy < height; yy++) {
            for (int xx = 0; xx < width; xx++) {
                data[yy * width + xx] = temp_data[yy * width + xx];
            }
        }

        // A fresh zeroed buffer for the warp; the overlay image is released first.
        temp_data = new int[height * width];
        oldface = null;
        System.gc();
        // Weight in per mille by distance from the source point, one entry per 5 px: 1000 at 0 px,
        // falling to 0 at 25 px, with linear interpolation between entries.
        int[] n_chart = {1000, 800, 600, 400, 200, 0};
        int CONSTANT_PIXEL = 1;


        int CONSTANT_D = 5;
        // Each pass warps the output of the previous one. Every pixel inside the outline, inset by
        // CONSTANT_PIXEL, is copied to a displaced spot in temp_data, gaps are brushed, and
        // written pixels go back into data.
        for (int i = 0; i < FINAL_POS; i++) {
            for (int yy = startY + CONSTANT_PIXEL; yy < (endY - CONSTANT_PIXEL); yy++) {
                for (int xx = startX + CONSTANT_PIXEL; xx < (endX - CONSTANT_PIXEL); xx++) {
                    int sw = startX + (FINAL_SECOND[i][0]) * GRID_VAL / (MULTIPLY);
                    int sh = startY + (FINAL_SECOND[i][1]) * GRID_VAL / (MULTIPLY);

                    int fw = startX + (FINAL_FIRST[i][0]) * GRID_VAL / (MULTIPLY);
                    int fh = startY + (FINAL_FIRST[i][1]) * GRID_VAL / (MULTIPLY);

                    int dx, dy;
                    dx = fw - xx; // INITIAL POINT
                    dy = fh - yy; // INITIAL POINT
                    int dx1;
                    dx1 = sw - fw;
                    // d is the pixel's distance from the pair's source point; dx1 is the pair's
                    // horizontal displacement.
                    int d = (int) Math.sqrt(((dy * dy) + (dx * dx)));

                    int m = 1;   // SLOPE
                    int n = 1;
                    // m is the pair's slope in per mille. A vertical pair keeps m = 1, but then
                    // dx1 is 0, so it moves nothing.
                    if ((sw - fw) != 0) {
                        m = ((sh - fh)) * MULTIPLY / (sw - fw);
                    }
                    try {
                        // weight falls off linearly with the distance d
                        if (d / CONSTANT_D < n_chart.length) {
                            // Example: d = 7 gives index 1, diff = 600 - 800 = -200, diff1 = (1400
                            // - 1000) * -200 / 1000 = -80 and n = 720. Distances of 25 px or more
                            // give n = 0.
                            if (d / CONSTANT_D < n_chart.length - 1) {
                                int diff = n_chart[d / CONSTANT_D + 1] - n_chart[d / CONSTANT_D];
                                int diff1 = (d * MULTIPLY / CONSTANT_D - d / CONSTANT_D * MULTIPLY) * diff / MULTIPLY;
                                n = n_chart[d / CONSTANT_D] + diff1;
                                if (xx == 100 && yy == 100) {
                                    System.out.println((d * MULTIPLY / CONSTANT_D) + "   " + n + "   " + n_chart[d / CONSTANT_D + 1] + "   " + n_chart[d / CONSTANT_D] + "   " + diff + "   " + diff1);
                                }
                            } else {
                                n = 0;
                            }
                        } else {
                            n = 0;
                        }
                    } catch (Exception ee) {
                        n = 0;
                        ee.printStackTrace();
                    }

                    // The horizontal shift is dx1 scaled by n; the vertical shift is the slope
                    // times dx1, scaled by n. Example: the first pair, (36, 16) to (38, 18), with
                    // GRID_VAL 1217 gives dx1 = 3 and m = 666, so a pixel at the source point
                    // moves 3 right and 1 down.
                    int new_xx = xx + ((dx1 * n) / (MULTIPLY));
                    int new_yy = yy + ((m * dx1) / (MULTIPLY)) * n / MULTIPLY;
                    // A move is stored only when both coordinates change and the target stays more
                    // than 5 px inside the image; untouched spots stay zero.
                    if (new_xx > (5) && new_xx < (width - 5) && new_yy > (5) && new_yy < (height - 5) && (new_yy != yy) && (new_xx != xx)) {
                        temp_data[new_yy * width + new_xx] = data[yy * width + xx];
                    }
                }
            }
            // Gap fill: with BRUSH[0] and BRUSH[8] both 1, each written pixel copies itself into
            // the empty spots of the 2 by 2 block made of itself and its up, left and up-left
            // neighbours. Those neighbours were already scanned, so the fill does not spread
            // further.
            for (int yy1 = 2; yy1 < (height - 2); yy1++) {
                for (int xx1 = 2; xx1 < (width - 2); xx1++) {
                    if (temp_data[yy1 * width + xx1] != 0) {
                        for (int yy2 = yy1 - BRUSH[0]; yy2 < (yy1 + BRUSH[8]); yy2++) {
                            for (int xx2 = xx1 - BRUSH[0]; xx2 < (xx1 + BRUSH[8]); xx2++) {
                                if (temp_data[yy2 * width + xx2] == 0) {
                                    temp_data[yy2 * width + xx2] = temp_data[yy1 * width + xx1];
                                }
                            }
                        }
                    }
                }
            }

            // Only written pixels inside the outline replace data; the rest of the image keeps the
            // blended result.
            for (int yy1 = startY; yy1 < endY; yy1++) {
                for (int xx1 = startX; xx1 < endX; xx1++) {
                    if (temp_data[yy1 * width + xx1] != 0) {
                        data[yy1 * width + xx1] = temp_data[yy1 * width + xx1];
                    }
                }
            }
            temp_data = new int[height * width];

        }

        for (int yy1 = startY; yy1 < endY; yy1++) {
            for (int xx1 = startX; xx1 < endX; xx1++) {
                if (temp_data[yy1 * width + xx1] != 0) {
                    data[yy1 * width + xx1] = temp_data[yy1 * width + xx1];
                }
            }
        }

        //filling unfilled rooms.. using dta array
        for (int yy = 0; yy < height; yy++) {
            for (int xx = 0; xx < width; xx++) {
                if (temp_data[yy * width + xx] == 0) {
                    temp_data[yy * width + xx] = data[yy * width + xx];
                }
            }
        }

        // A 2 by 2 box blur applied to data in place, with alpha forced to full. The window index
        // adds 1 to the column, so pixel (i, j) becomes the mean of columns j and j + 1 in rows i
        // - 1 and i. Row i - 1 is read after it was already averaged.
        int normalize = 1;
        if (normalize != 0) {
            for (int i = normalize; i < height - normalize; i++) {
                for (int j = normalize; j < width - normalize; j++) {
                    int avgRed = 0, avgGreen = 0, avgBlue = 0;
                    int n = 0;
                    for (int ii = -normalize; ii < normalize; ii++) {
                        for (int jj = -normalize; jj < normalize; jj++) {
                            int pickColor = data[(i + ii) * width + (j + jj) + 1];
                            int red = ((pickColor >> 16) & 0xff);
                            int green = ((pickColor >> 8) & 0xff);
                            int blue = ((pickColor >> 0) & 0xff);
                            avgRed += red;
                            avgGreen += green;
                            avgBlue += blue;
                            n++;
                        }
                    }
                    if (i == 100 && j == 100) {
                        System.out.println(avgRed / n + "   " + avgGreen / n + "   " + avgBlue / n);
                    }
                    data[i * width + j] = (0xff000000) | (((avgRed / n) << 16) | ((avgGreen / n) << 8) | (avgBlue / n));
                }
            }

        }

        temp_data = null;

        // createRGBImage with processAlpha false treats every pixel as opaque.
        renderedFace = Image.createRGBImage(data, face.getWidth(), face.getHeight(), false);

        // The crop box grows the outline towards half the screen in each direction. Example: a 56
        // by 91 outline gets (120 - 56) / 2 = 32 px added at each side and (200 - 91) / 2 = 54 px
        // above and below.
        int BIGGER_startX = startX - (screenWidth / 2 - (endX - startX)) / 2;
        int BIGGER_startY = startY - (screenHeight / 2 - (endY - startY)) / 2;
        int BIGGER_endX = endX + (screenWidth / 2 - (endX - startX)) / 2;
        int BIGGER_endY = endY + (screenHeight / 2 - (endY - startY)) / 2;

        // Clamped to the photo: negative starts become 0, and ends past the size become size - 1.
        BIGGER_startX = BIGGER_startX < 0 ? 0 : BIGGER_startX;
        BIGGER_startY = BIGGER_startY < 0 ? 0 : BIGGER_startY;
        BIGGER_endX = BIGGER_endX > face.getWidth() ? face.getWidth() - 1 : BIGGER_endX;
        BIGGER_endY = BIGGER_endY > face.getHeight() ? face.getHeight() - 1 : BIGGER_endY;

        // The composite is twice the crop width, with the original crop on the left and the aged
        // crop on the right.
        finalRenderedFace = Image.createImage((BIGGER_endX - BIGGER_startX) * 2,
                BIGGER_endY - BIGGER_startY);

        Graphics gg = finalRenderedFace.getGraphics();

        gg.drawImage(Image.createImage(
                face, BIGGER_startX,
                BIGGER_startY,
                (BIGGER_endX - BIGGER_startX),
                (BIGGER_endY - BIGGER_startY), 0), 0, 0, 0);

        gg.drawImage(
                Image.createImage(renderedFace,
                BIGGER_startX,
                BIGGER_startY,
                (BIGGER_endX - BIGGER_startX),
                (BIGGER_endY - BIGGER_startY), 0),
                (BIGGER_endX - BIGGER_startX),
                0,
                0);

        // The field is then pointed at the whole aged image, which is what paint and saveImage
        // use.
        finalRenderedFace = renderedFace;
        data = null;
        renderedFace = null;
        repaint();
        System.gc();

    }

    //watermark
    public void addWaterMark() {

        // Averages each watermark pixel channel by channel with the photo pixel at offset (5, 5)
        // in data, forcing full alpha. data must hold the photo and be large enough for the
        // watermark plus 5 px.
        int d[] = new int[waterMark.getWidth() * waterMark.getHeight()];
        waterMark.getRGB(d, 0, waterMark.getWidth(), 0, 0, waterMark.getWidth(), waterMark.getHeight());

        for (int ii = 0; ii < waterMark.getHeight(); ii++) {
            for (int jj = 0; jj < waterMark.getWidth(); jj++) {
                int pickColor = data[(ii + 5) * face.getWidth() + (jj + 5)];
                int r = ((pickColor >> 16) & 0xff);
                int g = ((pickColor >> 8) & 0xff);
                int b = ((pickColor >> 0) & 0xff);
                pickColor = d[(ii) * waterMark.getWidth() + jj];
                int r1 = ((pickColor >> 16) & 0xff);
                int g1 = ((pickColor >> 8) & 0xff);
                int b1 = ((pickColor >> 0) & 0xff);

                data[(ii + 5) * face.getWidth() + (jj + 5)] = (0xff000000) | (((r + r1) / 2 << 16) | ((g + g1) / 2 << 8) | ((b + b1) / 2));
            }
        }

    }

    /**
     * Acts only on very dark pixels, with i the row and j the column. When the channel average is
     * below 10, each channel becomes 200 minus itself, so (4, 6, 8) becomes (196, 194, 192).
     */
    public void replaceWhitePixel(int i, int j) {
        int width = face.getWidth();
        int pickColor = data[i * width + j];
        int r = ((pickColor >> 16) & 0xff);
        int g = ((pickColor >> 8) & 0xff);
        int b = ((pickColor >> 0) & 0xff);
        int avg = (r + g + b) / 3;
        if (avg < 10) {
            r = 200 - r;
            g = 200 - g;
            b = 200 - b;
            r = r > 255 ? 255 : r;
            r = r < 0 ? 0 : r;
            g = g > 255 ? 255 : g;
            g = g < 0 ? 0 : g;
            b = b > 255 ? 255 : b;
            b = b < 0 ? 0 : b;

            data[i * width + j] = (0xff000000) | (((r) << 16) | ((g) << 8) | (b));
        }
    }

    /**
     * For pixels with a channel average below 50, lowers red by 128, rebuilds green and blue from
     * their original ratios to green, then clamps. Example: (40, 40, 40) has ratios of 1000 and
     * turns into (-88, -88, -88), clamped to black. Pixels with zero green or zero red keep their
     * channels.
     */
    public void replaceWhitePixelEyeBrow(int i, int j) {
        int width = face.getWidth();
        int pickColor = data[i * width + j];
        int r = ((pickColor >> 16) & 0xff);
        int g = ((pickColor >> 8) & 0xff);
        int b = ((pickColor >> 0) & 0xff);
        if ((r + g + b) / 3 < 50) {
            if (g > 0) {
                int r2 = (r * MULTIPLY / g);
                int b2 = (b * MULTIPLY / g);
                if (r2 > 0) {
                    r = r - 128;
                    g = r * MULTIPLY / r2;
                    b = (b2 * (g)) / MULTIPLY;
                }
            }
            r = r > 255 ? 255 : r;
            r = r < 0 ? 0 : r;
            g = g > 255 ? 255 : g;
            g = g < 0 ? 0 : g;

            b = b > 255 ? 255 : b;
            b = b < 0 ? 0 : b;
            data[i * width + j] = (0xff000000) | (((r) << 16) | ((g) << 8) | (b));
        }
    }

    /**
     * Background loop, one tick per 80 ms: it refreshes scaleIssue, toggles arrowFlip, takes the
     * snapshot when requested, then repaints. An exception in a tick is caught, its text stored in
     * processString and tfp.callPromotion called, and the loop goes on.
     */
    public void run() {
        while (!appEnd) {
            if (scale >= SCALE_LIMIT) {
                scaleIssue = false;
            } else {
                scaleIssue = true;
            }
            try {
                if (arrowFlip) {
                    arrowFlip = false;
                } else {
                    arrowFlip = true;
                }

                // Freezing the camera use the snapshot for the face.
                if ((STATE_SNAP_LOADING == currentState) && (face == null)) {
                    // The video view is hidden before the grab. mVideoControl exists at this point
                    // because STATE_VIDEO is entered through startVideoControl.
                    mVideoControl.setVisible(false);
                    byte[] raw = null;

                    int finalImageWidth = screenWidth;
                    int finalImageHeight = 0;

                    if (!NON_CAMERA) {
                        try {
                            // Tries a PNG snapshot, then JPEG, then the device default, keeping
                            // the first that returns data. A null result makes createImage below
                            // throw and ends the tick in the catch block.
                            raw = mVideoControl.getSnapshot("encoding=png");
                        } catch (Exception e) {
                        }
                        if (raw == null) {
                            try {
                                raw = mVideoControl.getSnapshot("encoding=jpeg");
                            } catch (Exception e) {
                            }
                        }

                        if (raw == null) {
                            try {
                                raw = mVideoControl.getSnapshot(null);
                            } catch (Exception e) {
                            }
                        }

                        Image face1 = Image.createImage(raw, 0, raw.length);
                        int currentImageWidth = face1.getWidth();
                        int currentImageHeight = face1.getHeight();

                        // Scales to the screen width, keeping the aspect ratio: a 640 by 480
                        // capture becomes 240 by 180.
                        finalImageHeight = (finalImageWidth * currentImageHeight) / currentImageWidth;
                        if (finalImageHeight > screenHeight / 2) {
                        }

                        int data1[] = new int[currentImageWidth * currentImageHeight];
                        //initializing on the face
                        face1.getRGB(data1, 0, currentImageWidth, 0, 0, currentImageWidth, currentImageHeight);

                        //scalling the face 
                        data = reescalaArray(data1, currentImageWidth, currentImageHeight, finalImageWidth, finalImageHeight);
                        // face is built from the scaled pixels, so the touch zones and
                        // agingCalculation work on the size shown on screen.
                        face = Image.createRGBImage(data, finalImageWidth, finalImageHeight, false);
                        data1 = null;
                        face1 = null;
                        raw = null;
                    } else {
                        face = Image.createImage("/w1.jpg");
                        finalImageWidth = face.getWidth();
                        finalImageHeight = face.getHeight();
                        data = new int[finalImageWidth * finalImageHeight];
                        face.getRGB(data, 0, finalImageWidth, 0, 0, finalImageWidth, finalImageHeight);

                    }

                    // Stops the camera once the frame is captured, and clears okPreviewClick so an
                    // earlier ok press does not carry into the new snapshot.
                    mPlayer.stop();
                    cameraVisible = false;
                    okPreviewClick = false;
                    System.gc();
                    SNAP_TAKEN = true;


                    currentState = STATE_SNAP_VIDEO;

                }
                Thread.sleep(80);
                repaint();
            } catch (Exception e) {
                tfp.callPromotion(mid, tfp);
                processString = e.toString();
                System.out.println("VIRAT_____________________1" + processString);
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Nearest-neighbour resample: each target pixel copies source pixel (xx * sourceWidth /
     * targetWidth, yy * sourceHeight / targetHeight) using integer division. Example: going from
     * 640 to 240 wide maps target column 1 to source column 2 and column 239 to 637. A zero target
     * size yields an empty array.
     */
    private int[] reescalaArray(int source[], int sourceWidth, int sourceHeight, int targetWidth, int targetHeight) {
        int result[] = new int[targetWidth * targetHeight];
        int dy, dx;
        for (int yy = 0; yy < targetHeight; yy++) {
            dy = yy * sourceHeight / targetHeight;
            for (int xx = 0; xx < targetWidth; xx++) {
                dx = xx * sourceWidth / targetWidth;
                result[targetWidth * yy + xx] = source[sourceWidth * dy + dx];
            }
        }
        return result;
    }

    /**
     * Encodes finalRenderedFace with PNG.toPNG and writes the bytes to location + name + ".png";
     * location is joined without adding a separator. Returns false on every path.
     */
    private boolean saveImage(String location, String name) {
        byte[] data;
        FileConnection m_hFile = null;
        OutputStream os = null;
        try {
            int dataFace[] = new int[finalRenderedFace.getHeight() * finalRenderedFace.getWidth()];
            finalRenderedFace.getRGB(dataFace, 0, finalRenderedFace.getWidth(), 0, 0, finalRenderedFace.getWidth(), finalRenderedFace.getHeight());
            data = PNG.toPNG(finalRenderedFace.getWidth(), finalRenderedFace.getHeight(), dataFace);

            System.out.println(location + name + ".png");
            if (location == null || location.equals("null") || location.equals("")) {
                Enumeration drives = FileSystemRegistry.listRoots();
                String root = (String) drives.nextElement();
                location = "file:///" + root;
            }
            this.finalRoot = location;
            // create() runs before writing; on a name that already exists it throws, and the catch
            // path reports failure.
            m_hFile = (FileConnection) Connector.open(location + name + ".png", javax.microedition.io.Connector.READ_WRITE);
            m_hFile.create();
            //----------now write the PNG content as bytes
            os = m_hFile.openOutputStream();
            os.write(data);
            os.close();
            m_hFile.close();
        } catch (Exception e) {
            // Failure text shown by the after-saved screen.
            this.finalRoot = "Handset Not Supported";
            this.fileName = "Null";
            if (DEBUG) {
                e.printStackTrace();
            }
            try {
                if (os != null) {
                    os.close();
                }
                if (m_hFile != null) {
                    m_hFile.close();
                }
            } catch (Exception e2) {
            }
        }

        return false;
    }

    /**
     * Channel-wise mean of two colours, with alpha forced to opaque: (100, 50, 0) and (200, 150,
     * 100) give (150, 100, 50).
     */
    public int replacePixelAvg(int color, int color1) {
        int pickColor = color;
        int r = ((pickColor >> 16) & 0xff);
        int g = ((pickColor >> 8) & 0xff);
        int b = ((pickColor >> 0) & 0xff);

        pickColor = color1;
        int r1 = ((pickColor >> 16) & 0xff);
        int g1 = ((pickColor >> 8) & 0xff);
        int b1 = ((pickColor >> 0) & 0xff);

        return (0xff000000) | (((r + r1) / 2 << 16) | ((g + g1) / 2 << 8) | ((b + b1) / 2));
    }

    /**
     * Averages only similar colours. When the summed channel distance is below 80, the mean is
     * returned; otherwise the first colour is returned as opaque. Example: (100, 100, 100) and
     * (120, 130, 110) are 60 apart and give (110, 115, 105).
     */
    public int replaceSamePixelAvg(int color, int color1) {
        int pickColor = color;
        int r = ((pickColor >> 16) & 0xff);
        int g = ((pickColor >> 8) & 0xff);
        int b = ((pickColor >> 0) & 0xff);

        pickColor = color1;
        int r1 = ((pickColor >> 16) & 0xff);
        int g1 = ((pickColor >> 8) & 0xff);
        int b1 = ((pickColor >> 0) & 0xff);

        int distance = Math.abs(r - r1) + Math.abs(g - g1) + Math.abs(b - b1);
        if (distance < 80) {
            return (0xff000000) | (((r + r1) / 2 << 16) | ((g + g1) / 2 << 8) | ((b + b1) / 2));
        } else {
            return (0xff000000) | ((r << 16) | (g << 8) | (b));
        }
    }

    /**
     * Tests alpha only: true for alpha below 50, whatever the colour.
     */
    public boolean ifWhitePixel(int color) {
        int pickColor = color;
        int a = ((pickColor >> 24) & 0xff);
        if (a < 50) {
            return true;
        }
        return false;
    }

    /**
     * Moves the first colour's red by a quarter of the brightness gap to the second, rebuilds
     * green and blue from their original ratios to green, and keeps alpha. Example: (120, 100, 80)
     * against a texture averaging 250 gives a gap of 150, over 100, so red becomes 157, green 157
     * * 1000 / 1200 = 130 and blue 800 * 130 / 1000 = 104.
     */
    public int replacePixelTexture(int color, int color1) {
        int pickColor = color;
        int a = ((pickColor >> 24) & 0xff);
        int r = ((pickColor >> 16) & 0xff);
        int g = ((pickColor >> 8) & 0xff);
        int b = ((pickColor >> 0) & 0xff);
        int avg = (r + g + b) / 3;

        pickColor = color1;
        int r1 = ((pickColor >> 16) & 0xff);
        int g1 = ((pickColor >> 8) & 0xff);
        int b1 = ((pickColor >> 0) & 0xff);
        int avg1 = (r1 + g1 + b1) / 3;

        // Zero green leaves the channels unchanged, because the ratios use it as the divisor; the
        // clamps run only inside this branch.
        if (g > 0) {
            int r2 = (r * MULTIPLY / g);
            int b2 = (b * MULTIPLY / g);
            if (r2 > 0 && b2 > 0) {
                // A gap of 100 or less subtracts a quarter of it instead, so a slightly brighter
                // texture lowers red and a darker one raises it.
                if (avg1 - avg > 100) {
                    r = r + (avg1 - avg) / 4;
                    g = r * MULTIPLY / r2;
                    b = (b2 * (g)) / MULTIPLY;
                } else {
                    r = r - (avg1 - avg) / 4;
                    g = r * MULTIPLY / r2;
                    b = (b2 * (g)) / MULTIPLY;
                }

            }
            r = r > 255 ? 255 : r;
            r = r < 0 ? 0 : r;
            g = g > 255 ? 255 : g;
            g = g < 0 ? 0 : g;
            b = b > 255 ? 255 : b;
            b = b < 0 ? 0 : b;
        }
        return (a << 24 | ((r) << 16) | ((g) << 8) | (b));

    }

    /**
     * Integer mean of red, green and blue, ignoring alpha; agingCalculation compares it with 225.
     */
    public int pixelAvg(int color) {
        int pickColor = color;
        int r = ((pickColor >> 16) & 0xff);
        int g = ((pickColor >> 8) & 0xff);
        int b = ((pickColor >> 0) & 0xff);
        int avg = (r + g + b) / 3;
        return avg;
    }

    /**
     * Lowers red by 30, rebuilds green and blue from their ratios to green, and keeps alpha: (120,
     * 100, 80) becomes (90, 75, 60).
     */
    public int darkPixel(int color) {
        int pickColor = color;
        int a = ((pickColor >> 24) & 0xff);
        int r = ((pickColor >> 16) & 0xff);
        int g = ((pickColor >> 8) & 0xff);
        int b = ((pickColor >> 0) & 0xff);
        if (g > 0) {
            int r2 = (r * MULTIPLY / g);
            int b2 = (b * MULTIPLY / g);
            r = r - 30;
            g = r * MULTIPLY / r2;
            b = (b2 * (g)) / MULTIPLY;
        }

        r = r > 255 ? 255 : r;
        r = r < 0 ? 0 : r;
        g = g > 255 ? 255 : g;
        g = g < 0 ? 0 : g;
        b = b > 255 ? 255 : b;
        b = b < 0 ? 0 : b;
        return (a << 24 | ((r) << 16) | ((g) << 8) | (b));
    }

    /**
     * Adds 20 to each channel, clamped at 255, and keeps alpha: 250 becomes 255.
     */
    public int lightPixel(int color) {
        int pickColor = color;
        int a = ((pickColor >> 24) & 0xff);
        int r = ((pickColor >> 16) & 0xff);
        int g = ((pickColor >> 8) & 0xff);
        int b = ((pickColor >> 0) & 0xff);
        r = r + 20;
        g = g + 20;
        b = b + 20;
        r = r > 255 ? 255 : r;
        r = r < 0 ? 0 : r;
        g = g > 255 ? 255 : g;
        g = g < 0 ? 0 : g;
        b = b > 255 ? 255 : b;
        b = b < 0 ? 0 : b;
        return (a << 24 | ((r) << 16) | ((g) << 8) | (b));
    }

    /**
     * Binds a VideoControl to this canvas as direct video, full screen when the device allows it,
     * otherwise placed at (0, 100). Each call then starts the player and shows the view; failures
     * in either part are caught and printed.
     */
    public void startVideoControl() {
        // Get a control to dsplay the camera
        try {
            // Kept across snapshots and built only while the field is null; the exit path sets it
            // back to null.
            if (mVideoControl == null) {
                mVideoControl = (VideoControl) mPlayer.getControl("VideoControl");
                //to show the disp on canvas
                mVideoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
                // setDisplayFullScreen can throw on devices without full-screen video; the
                // fallback places the view a quarter of the way down.
                try {
                    mVideoControl.setDisplayFullScreen(true);
                } catch (Exception me) {

                    try {
                        mVideoControl.setDisplayLocation(0, screenHeight / 4);
                    } catch (Exception me2) {
                        processString = me2.toString();
                        if (DEBUG) {
                            me2.printStackTrace();
                        }
                        System.out.println("FUNNY1");
                    }
                }

            }
            cameraVisible = true;
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
            System.out.println("VIJAY1");
        }

        try {

            cameraVisible = true;
            mPlayer.start();
            mVideoControl.setVisible(true);
        } catch (Exception e) {

            System.out.println("VIJAY2");
        }


    }

    /**
     * Blends texture channel t into face channel c as (c + 2t(255 - c)/255) * c / 255 with integer
     * division, keeping the face alpha. Results stay within 0..255: t = 0 gives c * c / 255, so
     * 100 becomes 39; t = 255 gives (510 - c) * c / 255, so 100 becomes 160; t = 200 turns 100
     * into 134.
     */
    public int replacePixelTextureAlpha(int color, int color1) {
        int pickColor = color;
        int a = ((pickColor >> 24) & 0xff);
        int r = ((pickColor >> 16) & 0xff);
        int g = ((pickColor >> 8) & 0xff);
        int b = ((pickColor >> 0) & 0xff);


        pickColor = color1;
        int r1 = ((pickColor >> 16) & 0xff);
        int g1 = ((pickColor >> 8) & 0xff);
        int b1 = ((pickColor >> 0) & 0xff);

        // blend the overlay texture into the face colour
        r = (r + 2 * r1 * (255 - r) / 255) * r / 255;
        g = (g + 2 * g1 * (255 - g) / 255) * g / 255;
        b = (b + 2 * b1 * (255 - b) / 255) * b / 255;

        return (a << 24 | ((r) << 16) | ((g) << 8) | (b));
    }
}
