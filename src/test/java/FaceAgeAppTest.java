import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Enumeration;

import javax.imageio.ImageIO;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The jobs, driven through the MIDlet that MicroEmulator starts in this JVM. The tests run in
 * name order: the first sees the splash screen and the last exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FaceAgeAppTest {

    /**
     * Shared by every test; zz09 replaces both after restarting the MIDlet.
     */
    static FaceAgeApp app;
    static FaceAgeAppCanvas canvas;
    static File photos = new File(System.getProperty("user.home"), ".microemulator/filesystem/e");

    /**
     * Runs once, so all tests up to zz09 share one MIDlet and its canvas thread.
     */
    @BeforeClass
    public static void start() throws Exception {
        // the camera's picture: red grows to the right, green downwards
        BufferedImage picture = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        // Each channel is a known function of position, so later pixel checks can be computed;
        // e.g. x 160 gives red 160*255/319 = 127 and y 120 gives green 120*255/239 = 128.
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                picture.setRGB(x, y, (x * 255 / 319) << 16 | (y * 255 / 239) << 8 | 0x60);
            }
        }
        File file = new File("target/camera.png");
        ImageIO.write(picture, "png", file);
        System.setProperty("camera.image", file.getPath());
        photos.mkdirs();
        System.setProperty("fileconn.dir.photos", "file:///e/");
        // The system class loader makes the MIDlet use the same FaceAgeAppCanvas class as the
        // test, so its static currentState is shared; the 240x400 device matches the size screen()
        // paints, and the file system implementation lets the app save.
        Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "400",
            "--impl", "org.microemu.cldc.file.FileSystem", "FaceAgeApp"});
        app = (FaceAgeApp) MIDletBridge.getCurrentMIDlet();
        canvas = app.canvas;
    }

    /**
     * currentState is static, so it also reflects canvases other than the MIDlet's, such as the
     * one made in job06.
     */
    static int state() {
        return FaceAgeAppCanvas.currentState;
    }

    /**
     * Press then release, because some actions fire only on release, as zz09 shows for the exit
     * corner.
     */
    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    /**
     * MIDP key codes for the digits, '*' and '#' equal their character codes, so a string of those
     * characters is a key sequence.
     */
    static void keys(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            canvas.keyPressed(keys.charAt(i));
        }
    }

    /**
     * What the canvas paints, as 0xRRGGBB pixels.
     */
    static int[] screen() {
        // Painting also stores the button positions that later taps read, which is why tests call
        // screen() before tapping a button.
        Image image = Image.createImage(240, 400);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[240 * 400];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 400);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is dropped so pixels compare against 0xRRGGBB constants; index a pixel as y *
            // 240 + x.
            pixels[i] &= 0xffffff;
        }
        return pixels;
    }

    static int pixel(Image image, int x, int y) {
        int[] p = new int[1];
        image.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xffffff;
    }

    static void waitFor(int state) throws InterruptedException {
        // Polls for up to 200 * 50 ms = 10 s for changes made by the canvas's own thread, then
        // asserts so a timeout reports the state reached.
        for (int i = 0; i < 200 && state() != state; i++) {
            Thread.sleep(50);
        }
        assertEquals(state, state());
    }

    /**
     * Goes to the live view with the cursor reset and takes a snapshot by a key.
     */
    static void cursorScreen() throws InterruptedException {
        FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_SNAP_VIDEO;
        // From the snapshot view '*' returns to the live view (see job04), and '1' there takes a
        // new snapshot, which finishes asynchronously.
        keys("*1");
        waitFor(FaceAgeAppCanvas.STATE_SNAP_VIDEO);
    }

    @Test
    public void job01SplashThenHelp() {
        // Holds only while this test runs before any other touches currentState.
        assertEquals(FaceAgeAppCanvas.STATE_SPLASH, state());
        assertEquals(0x404060, screen()[200 * 240 + 120]);
        canvas.pointerPressed(120, 200);
        assertEquals(FaceAgeAppCanvas.STATE_HELP, state());
    }

    @Test
    public void job02HelpToLiveView() {
        // The state is set directly so this test does not rely on job01 having run.
        FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_HELP;
        assertEquals(0x606060, screen()[200 * 240 + 120]);
        keys("4");
        assertEquals(FaceAgeAppCanvas.STATE_HELP, state());
        keys("6");
        assertEquals(FaceAgeAppCanvas.STATE_VIDEO, state());
        FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_HELP;
        tap(120, 200);
        assertEquals(FaceAgeAppCanvas.STATE_VIDEO, state());
    }

    @Test
    public void job02HelpTextWrappedToTheScreen() {
        FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_HELP;
        // The same screen is painted with AIRCEL_BUILT on and off; a pixel counts as text only
        // where it is white in the first painting and not in the second.
        canvas.AIRCEL_BUILT = true;
        int[] text = screen();
        canvas.AIRCEL_BUILT = false;
        int[] picture = screen();
        int rows = 0;
        for (int y = 75; y < 330; y++) {
            boolean white = false;
            for (int x = 0; x < 240; x++) {
                if (text[y * 240 + x] == 0xffffff && picture[y * 240 + x] != 0xffffff) {
                    // the text stays between x 15 and 225
                    assertTrue("x " + x, x >= 15 && x < 225);
                    white = true;
                }
            }
            rows += white ? 1 : 0;
        }
        // several lines of text instead of the help picture
        assertTrue("rows " + rows, rows > 5 * Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight() / 2);
    }

    @Test
    public void job03SnapshotScaledToScreenWidth() throws Exception {
        FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_VIDEO;
        // a tap at the height of the bottom buttons takes no snapshot
        canvas.pointerPressed(120, 340);
        assertEquals(FaceAgeAppCanvas.STATE_VIDEO, state());
        canvas.pointerPressed(120, 100);
        waitFor(FaceAgeAppCanvas.STATE_SNAP_VIDEO);
        // The 320x240 picture is scaled to the 240-pixel screen width keeping its 4:3 ratio,
        // giving 240x180.
        assertEquals(240, canvas.face.getWidth());
        assertEquals(180, canvas.face.getHeight());
        // picture pixel (160, 120) drawn at (120, 80 + 90)
        assertEquals(127 << 16 | 128 << 8 | 0x60, screen()[170 * 240 + 120]);
    }

    @Test
    public void job04CursorMovesAndZooms() throws Exception {
        cursorScreen();
        // Each direction key moves the cursor one pixel: "66" takes x from 80 to 82, '2' takes y
        // from 133 to 132, and "84" reverses one step of each, giving (81, 133).
        keys("66");
        assertEquals(82, canvas.x);
        keys("2");
        assertEquals(132, canvas.y);
        keys("84");
        assertEquals(81, canvas.x);
        assertEquals(133, canvas.y);
        // a tap in the snapshot's right fifth, a drag in its top fifth
        canvas.pointerPressed(230, 170);
        canvas.pointerDragged(120, 90);
        // The right-fifth tap adds one to x and the top-fifth drag subtracts one from y.
        assertEquals(82, canvas.x);
        assertEquals(132, canvas.y);
        keys("9");
        // '9' lowers scale by 10 and '7' raises it by 10; the on-screen zoom buttons do the same.
        assertEquals(490, canvas.scale);
        keys("7");
        assertEquals(500, canvas.scale);
        // Paints once so zoomInX and the other button positions are set before the taps.
        screen();
        tap(canvas.zoomInX + 20, canvas.zoomInY + 20);
        assertEquals(490, canvas.scale);
        tap(canvas.zoomOutX + 20, canvas.zoomOutY + 20);
        assertEquals(500, canvas.scale);
        keys("*");
        assertEquals(FaceAgeAppCanvas.STATE_VIDEO, state());
        cursorScreen();
        tap(canvas.startBackX + 20, canvas.startBackY + 20);
        assertEquals(FaceAgeAppCanvas.STATE_VIDEO, state());
    }

    @Test
    public void job04OutlineNeverLeavesTheSnapshot() throws Exception {
        cursorScreen();
        String[] moves = {"4", "6", "2", "8", "7"};
        for (int m = 0; m < moves.length; m++) {
            // Each direction key, and '7' for zoom out, is pressed 200 times, and the outline is
            // repainted and checked after every press.
            for (int i = 0; i < 200; i++) {
                keys(moves[m]);
                screen();
                assertTrue(canvas.startX > 0 && canvas.endX < 240);
                assertTrue(canvas.startY > 80 && canvas.endY < 80 + 180);
            }
        }
        // the outline reached the snapshot's bottom edge and its full size
        assertEquals(80 + 179, canvas.endY);
        // A tap at y 255 falls in the snapshot's bottom fifth yet must not push the outline past
        // that row.
        canvas.pointerPressed(120, 255);
        assertEquals(80 + 179, canvas.endY);
    }

    @Test
    public void job04ZoomStopsAtTheLimit() throws Exception {
        cursorScreen();
        for (int i = 0; i < 20; i++) {
            keys("9");
        }
        // From 500, steps of 10 stop at 390 after 11 presses; the remaining presses change
        // nothing.
        assertEquals(390, canvas.scale);
        // The wait gives the canvas thread time to raise and later clear the scaleIssue notice.
        Thread.sleep(300);
        assertTrue(canvas.scaleIssue);
        int[] withNotice = screen();
        keys("7");
        Thread.sleep(300);
        assertFalse(canvas.scaleIssue);
        int[] without = screen();
        // "Smallest Zoom" is written left of the Next button's position
        int changed = 0;
        // The notice area, rows 300 to 347 left of x 188, must differ in more than 20 pixels
        // between the two paintings.
        for (int y = 300; y < 348; y++) {
            for (int x = 0; x < 188; x++) {
                changed += withNotice[y * 240 + x] != without[y * 240 + x] ? 1 : 0;
            }
        }
        assertTrue(changed > 20);
    }

    /**
     * Ages the snapshot with '5' and returns how many pixels of the outline's box changed.
     */
    static int agedPixels() {
        int changed = 0;
        // Both images are 240 pixels wide, so the outline's box indexes both in snapshot
        // coordinates.
        for (int y = canvas.startY; y < canvas.endY; y++) {
            for (int x = canvas.startX; x < canvas.endX; x++) {
                changed += pixel(canvas.face, x, y) != pixel(canvas.finalRenderedFace, x, y) ? 1 : 0;
            }
        }
        return changed;
    }

    @Test
    public void job05AgingByKey() throws Exception {
        cursorScreen();
        keys("5");
        assertEquals(FaceAgeAppCanvas.STATE_FINAL_RENDERED_IMAGE, state());
        assertEquals(240, canvas.finalRenderedFace.getWidth());
        // inside the face outline (snapshot coordinates) most pixels change
        assertTrue(agedPixels() > (canvas.endX - canvas.startX) * (canvas.endY - canvas.startY) / 2);
        // the overlay brightens the face below the eyes
        assertTrue(pixel(canvas.finalRenderedFace, 90, 80) > pixel(canvas.face, 90, 80));
    }

    /**
     * From the cursor screen, OK and the male or female icon; returns the aged picture.
     */
    static Image ageByGender(boolean male) throws Exception {
        screen();
        // screen() before each tap sets the OK and gender icon positions; offsets of 20 and 50
        // land inside the icons.
        tap(canvas.okPreviewX + 20, canvas.okPreviewY + 20);
        assertEquals(FaceAgeAppCanvas.STATE_GENDER, state());
        screen();
        tap(male ? canvas.maleIconX + 50 : canvas.femaleIconX + 50, (male ? canvas.maleIconY : canvas.femaleIconY) + 20);
        assertEquals(FaceAgeAppCanvas.STATE_FINAL_RENDERED_IMAGE, state());
        return canvas.finalRenderedFace;
    }

    @Test
    public void job05GenderChoosesTheOverlay() throws Exception {
        cursorScreen();
        Image male = ageByGender(true);
        // Back from the result returns to the cursor screen, where the female run starts.
        tap(canvas.startBackX + 20, canvas.startBackY + 20);
        Image female = ageByGender(false);
        // (180, 60) lies in the male overlay only, (230, 170) in neither
        assertTrue(pixel(male, 180, 60) > pixel(female, 180, 60));
        // Where neither overlay applies, both genders leave the same pixel.
        assertEquals(pixel(male, 230, 170), pixel(female, 230, 170));
    }

    @Test
    public void job06ResultBackAndNext() throws Exception {
        cursorScreen();
        keys("5");
        // Aging leaves the cursor's y at 53, and going back with '4' puts it at 133 again.
        assertEquals(53, canvas.y);
        keys("4");
        assertEquals(FaceAgeAppCanvas.STATE_SNAP_VIDEO, state());
        assertEquals(133, canvas.y);
        keys("5");
        keys("6");
        assertEquals(FaceAgeAppCanvas.STATE_SAVE_STATE, state());
        keys("4");
        assertEquals(FaceAgeAppCanvas.STATE_FINAL_RENDERED_IMAGE, state());
        tap(canvas.startBackX + 20, canvas.startBackY + 20);
        assertEquals(FaceAgeAppCanvas.STATE_SNAP_VIDEO, state());
        assertEquals(133, canvas.y);
        keys("5");
        tap(canvas.startNextX + 20, canvas.startNextY + 20);
        assertEquals(FaceAgeAppCanvas.STATE_SAVE_STATE, state());
        // a qwerty handset, with no game actions on the digit keys: H is '6' and f is '4'
        FaceAgeAppCanvas qwerty = new FaceAgeAppCanvas(app) {
            public int getGameAction(int keyCode) {
                return 0;
            }
        };
        // The new canvas reads the same static state, so setting it here steers qwerty.
        FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_FINAL_RENDERED_IMAGE;
        qwerty.keyPressed('H');
        assertEquals(FaceAgeAppCanvas.STATE_SAVE_STATE, state());
        qwerty.keyPressed('f');
        assertEquals(FaceAgeAppCanvas.STATE_FINAL_RENDERED_IMAGE, state());
    }

    @Test
    public void job07SaveWritesThePng() throws Exception {
        cursorScreen();
        // '5' ages, '6' opens the save screen, and the next '5' saves.
        keys("56");
        keys("5");
        assertEquals(FaceAgeAppCanvas.STATE_AFTER_SAVED, state());
        assertEquals("file:///e/", canvas.finalRoot);
        File saved = new File(photos, canvas.fileName + ".png");
        BufferedImage png = ImageIO.read(saved);
        assertEquals(240, png.getWidth());
        assertEquals(180, png.getHeight());
        // Every seventh pixel in each direction of the saved PNG must equal the aged image, alpha
        // dropped.
        for (int y = 0; y < 180; y += 7) {
            for (int x = 0; x < 240; x += 7) {
                assertEquals(pixel(canvas.finalRenderedFace, x, y), png.getRGB(x, y) & 0xffffff);
            }
        }
        int[] shown = screen();
        // "Loc:" and "File:" are written in white above the save button
        boolean text = false;
        // Rows 100 to 199 of the painted screen.
        for (int i = 100 * 240; i < 200 * 240; i++) {
            text |= shown[i] == 0xffffff;
        }
        assertTrue(text);

        // the Save button, with no photos folder set: the first file root
        System.clearProperty("fileconn.dir.photos");
        FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_SAVE_STATE;
        tap(canvas.saveX + 20, canvas.saveY + 20);
        System.setProperty("fileconn.dir.photos", "file:///e/");
        String root = (String) FileSystemRegistry.listRoots().nextElement();
        assertEquals("file:///" + root, canvas.finalRoot);
        // Roots are folders under the parent of photos, so the file is found at that parent plus
        // root plus name.
        assertTrue(new File(photos.getParentFile(), root + canvas.fileName + ".png").isFile());
    }

    @Test
    public void job07FailedSaveSaysNotSupported() throws Exception {
        FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_SAVE_STATE;
        // A root that does not exist makes the save fail; finalRoot then holds the message shown
        // instead of the location.
        System.setProperty("fileconn.dir.photos", "file:///nosuchroot/");
        keys("5");
        System.setProperty("fileconn.dir.photos", "file:///e/");
        assertEquals(FaceAgeAppCanvas.STATE_AFTER_SAVED, state());
        assertEquals("Handset Not Supported", canvas.finalRoot);
    }

    @Test
    public void job08AnotherPicture() throws Exception {
        FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_AFTER_SAVED;
        // '5' after saving returns to the live view with scale 500, while the cX button gives
        // scale 200.
        keys("5");
        assertEquals(FaceAgeAppCanvas.STATE_VIDEO, state());
        assertEquals(500, canvas.scale);
        FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_AFTER_SAVED;
        tap(canvas.cX + 20, canvas.cY + 20);
        assertEquals(FaceAgeAppCanvas.STATE_VIDEO, state());
        assertEquals(200, canvas.scale);
        // A snapshot must still work after the round trip.
        keys("1");
        waitFor(FaceAgeAppCanvas.STATE_SNAP_VIDEO);
    }

    @Test
    public void job11PixelHelpers() {
        // overlay blend: c=100 with o=255 gives 160, with o=0 gives 39; alpha from the face
        assertEquals(0x80a0a0a0, canvas.replacePixelTextureAlpha(0x80646464, 0xffffffff));
        assertEquals(0xff272727, canvas.replacePixelTextureAlpha(0xff646464, 0xff000000));
        assertEquals(100, canvas.pixelAvg(0x00966432));
        // Channels are averaged and alpha set to 0xff: (0x20 + 0x80) / 2 = 0x50, (0x40 + 0x80) / 2
        // = 0x60, (0x60 + 0x80) / 2 = 0x70.
        assertEquals(0xff506070, canvas.replacePixelAvg(0x00204060, 0xff808080));
        // near colours are averaged, far ones keep the first
        assertEquals(0xff151515, canvas.replaceSamePixelAvg(0x101010, 0x1a1a1a));
        assertEquals(0xff101010, canvas.replaceSamePixelAvg(0x101010, 0x909090));
        assertTrue(canvas.ifWhitePixel(0x31ffffff));
        assertFalse(canvas.ifWhitePixel(0x32000000));
        assertEquals(0xff967d64, canvas.replacePixelTexture(0xff786450, 0xffdcdcdc));
        assertEquals(0xfff0ffff, canvas.lightPixel(0xffdcf0fa));
        // data is replaced outright, so the two replace calls act on exactly these two pixels.
        canvas.data = new int[]{0xff050300, 0xff281e14};
        canvas.replaceWhitePixel(0, 0);
        canvas.replaceWhitePixelEyeBrow(0, 1);
        assertEquals(0xffc3c5c8, canvas.data[0]);
        assertEquals(0xff000000, canvas.data[1]);
    }

    @Test
    public void lineEnumerationBreaksAtSpacesWithinTheWidth() {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        String text = "one two three four five six seven eight nine ten eleven twelve";
        // The width includes a trailing space; every line must fit it, and joining the lines with
        // single spaces must rebuild the text, so each break drops exactly one space.
        Enumeration lines = new LineEnumeration(font, text, font.stringWidth("one two three "));
        StringBuffer joined = new StringBuffer();
        int count = 0;
        while (lines.hasMoreElements()) {
            String line = lines.nextElement().toString();
            assertTrue(line, font.stringWidth(line) <= font.stringWidth("one two three "));
            joined.append(count++ == 0 ? "" : " ").append(line);
        }
        assertEquals(text, joined.toString());
        assertTrue(count >= 4);
        // a word wider than the width stands alone
        lines = new LineEnumeration(font, "a unbreakable b", font.stringWidth("a b"));
        assertEquals("a", lines.nextElement());
        assertEquals("unbreakable", lines.nextElement());
        assertEquals("b", lines.nextElement());
        assertFalse(lines.hasMoreElements());
    }

    @Test
    public void zz09ExitEndsTheMidlet() throws Exception {
        FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_HELP;
        // The exit corner acts on release: the MIDlet is still current after the press and gone
        // after the release.
        canvas.pointerPressed(220, 20);
        assertSame(app, MIDletBridge.getCurrentMIDlet());
        canvas.pointerReleased(220, 20);
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
        // started again, '#' ends it in any state
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        app = (FaceAgeApp) MIDletBridge.getCurrentMIDlet();
        canvas = app.canvas;
        FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_SAVE_STATE;
        keys("#");
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
        // the exit corner on the splash, before the camera preview has started
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        app = (FaceAgeApp) MIDletBridge.getCurrentMIDlet();
        // Here the corner is tried on the splash screen of a freshly started MIDlet.
        FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_SPLASH;
        app.canvas.pointerPressed(220, 20);
        app.canvas.pointerReleased(220, 20);
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }
}
