import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the promotion (advert) screen that the app hands over to on exit. Ad services are
 * not rebuilt here: it shows no advert and ends the MIDlet.
 */
public class TwistCanvas {

    public TwistCanvas(MIDlet mid) {
    }

    public void callPromotion(MIDlet mid, TwistCanvas canvas) {
        mid.notifyDestroyed();
    }
}
