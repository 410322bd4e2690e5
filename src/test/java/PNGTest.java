/*
 * Encodes random ARGB pixels with PNG.toPNG, decodes them with ImageIO, and requires every pixel,
 * alpha included, to come back unchanged.
 */
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PNGTest {

    @Test
    public void decodesBackToTheSamePixelsWithAlpha() throws Exception {
        // 150x150 RGBA rows take more than one stored block of 65535 bytes
        int[] argb = new int[150 * 150];
        // A fixed seed makes the data repeatable, and random ints cover every alpha value.
        Random random = new Random(7);
        for (int i = 0; i < argb.length; i++) {
            argb[i] = random.nextInt();
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(PNG.toPNG(150, 150, argb)));
        // ABGR with alpha shows the decoder read colour type 6; 150 rows of 601 bytes make 90150
        // bytes, so two stored blocks.
        assertEquals(BufferedImage.TYPE_4BYTE_ABGR, image.getType());
        for (int i = 0; i < argb.length; i++) {
            assertEquals(argb[i], image.getRGB(i % 150, i / 150));
        }
    }
}
