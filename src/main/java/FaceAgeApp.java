import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows FaceAgeAppCanvas and runs its loop until the MIDlet is destroyed.
 */
public class FaceAgeApp extends MIDlet {

    FaceAgeAppCanvas canvas;

    public void startApp() {
        if (canvas == null) {
            canvas = new FaceAgeAppCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        canvas.appEnd = true;
    }
}
