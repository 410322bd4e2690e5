package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

/**
 * Stand-in for the handset's camera, a device that MicroEmulator does not have. It replaces the
 * emulator's Manager: a "capture://" locator gives a camera Player whose VideoControl shows no
 * live preview and whose snapshot is the picture file named by the setting camera.image. With no
 * picture set, the snapshot fails as on a handset without a camera.
 */
public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.startsWith("capture://")) {
            throw new MediaException("No player for " + locator);
        }
        return new Camera();
    }

    static class Camera extends BasicPlayer implements VideoControl {

        public void close() {
            setState(CLOSED);
        }

        public String getContentType() {
            return "image/png";
        }

        public Control[] getControls() {
            return new Control[]{this};
        }

        public Control getControl(String type) {
            return type.endsWith("VideoControl") ? this : null;
        }

        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public void setDisplayLocation(int x, int y) {
        }

        public void setDisplayFullScreen(boolean fullScreenMode) {
        }

        public void setVisible(boolean visible) {
        }

        public byte[] getSnapshot(String imageType) throws MediaException {
            String picture = System.getProperty("camera.image");
            if (picture == null) {
                throw new MediaException("No camera");
            }
            try {
                return Files.readAllBytes(Paths.get(picture));
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
        }
    }
}
