/*
 * Runs frufru_generator_104 as a live sketch and checks it end to end: the start-up state, typed
 * text, font and image selection, video playback, the sliders, the update-each-frame toggle and
 * the export buttons. Each test posts mouse and key events, or calls the sketch's selection
 * callbacks directly, and then waits for frames so the draw loop can apply them. curves() takes a
 * snapshot of sketch.curves while drawing is paused, and most assertions compare snapshots taken
 * before and after an action.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.jcodec.api.awt.AWTSequenceEncoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PVector;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

// Drives the running sketch, a real PApplet in a window (under Xvfb), in the working directory target/sketch.
public class FrufruTest {

    frufru_generator_104 sketch = new frufru_generator_104();

    @Before
    public void start() throws Exception {
        // Clears output from earlier tests so that file counts in the export test start from
        // nothing; the start test checks that the sketch makes the folder again.
        delete(new File("_RENDUS"));
        PApplet.runSketch(new String[]{"frufru_generator_104"}, sketch);
        // Three frames let setup run and the panel and first curves appear before the test acts.
        frames(3);
    }

    @After
    public void stop() {
        // This only stops the draw loop, and the next test launches a new sketch.
        sketch.noLoop();
    }

    static void delete(File file) {
        File[] inside = file.listFiles();
        // Children go first because File.delete fails on a folder that is not empty; listFiles
        // gives null for a plain file or a missing path, which ends the recursion and makes a
        // missing _RENDUS harmless.
        for (int i = 0; inside != null && i < inside.length; i++) delete(inside[i]);
        file.delete();
    }

    // white, with a black square
    static BufferedImage square(int width, int height, int x, int y, int size) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        // For example, square(100, 100, 40, 40, 20) blackens pixels 40 to 59 on both axes, so the
        // square is centred at 50, half the image.
        g.fillRect(x, y, size, size);
        return image;
    }

    void frames(int n) throws InterruptedException {
        // The count is relative to now, so frames(3) waits for three more draw calls; the 20 s
        // deadline turns a paused or stalled loop into a failure instead of a hang.
        int end = sketch.frameCount + n;
        long deadline = System.currentTimeMillis() + 20000;
        while (sketch.frameCount < end) {
            assertTrue("the sketch stopped drawing", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    void click(int x, int y) throws InterruptedException {
        // Only a left press is posted, with no release, because the panel acts on the press; the
        // three frames let the queued event be dispatched and its effect drawn.
        sketch.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, x, y, PApplet.LEFT, 1));
        frames(3);
    }

    // the curves, read while the sketch is paused, each checked to start on a dark pixel of the source layer
    List<PVector[]> curves() throws InterruptedException {
        // The loop is paused and given 300 ms so a frame in progress can finish and the list is
        // not replaced while it is copied.
        sketch.noLoop();
        Thread.sleep(300);
        List<PVector[]> curves = new ArrayList<>(sketch.curves);
        assertFalse(curves.isEmpty());
        for (PVector[] curve : curves) {
            // pixels is row-major, so the start (3, 2) on a sketch 10 wide reads pixels[23].
            int pixel = sketch.sourceLayer.pixels[(int) curve[0].x + (int) curve[0].y * sketch.width];
            // Under 200 on the 0 to 255 brightness scale counts as dark, so each curve must start
            // on the shape and not on the white background.
            assertTrue(sketch.brightness(pixel) < 200);
        }
        sketch.loop();
        return curves;
    }

    File[] files(String folder) {
        // The filter keeps files and skips the export subfolders; files("") lists _RENDUS itself,
        // and sorting by path puts the zero-padded frame names in numeric order.
        File[] files = new File("_RENDUS", folder).listFiles(File::isFile);
        Arrays.sort(files);
        return files;
    }

    File folder(String prefix) {
        File[] folders = new File("_RENDUS").listFiles((dir, name) -> name.startsWith(prefix));
        // Exactly one folder may match, so a second run of the same export would fail here.
        assertEquals(1, folders.length);
        return folders[0];
    }

    @Test
    public void startDrawsThePanelAndTheCurvesOfTheDefaultText() throws Exception {
        assertTrue(new File("_RENDUS").isDirectory());
        assertEquals("FRU", sketch.text);
        curves();
        // Paused again so get() reads a finished frame, where (150, 95) must be panel grey 180.
        sketch.noLoop();
        Thread.sleep(300);
        assertEquals(sketch.color(180), sketch.get(150, 95));
    }

    @Test
    public void typedTextGivesItsCurvesAndDropsTheImage() throws Exception {
        List<PVector[]> before = curves();
        sketch.useImage = true;
        // The click at (100, 40) must land on the text field, because typed keys reach only the
        // last pressed Textfield; the Enter then sends "AB".
        click(100, 40);
        for (char key : "AB\n".toCharArray()) {
            sketch.postEvent(new KeyEvent(null, 0, KeyEvent.TYPE, 0, key, 0));
        }
        frames(3);
        assertEquals("AB", sketch.text);
        assertFalse(sketch.useImage);
        assertNotEquals(before, curves());
    }

    @Test
    public void fontFileGivesNewCurvesAndCancelChangesNothing() throws Exception {
        File font = new File("ProcessingSansPro-Regular.ttf");
        // Copies the font bundled in Processing's core jar to a real file, since fileSelected
        // takes a File.
        Files.copy(PApplet.class.getResourceAsStream("/font/" + font), font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        List<PVector[]> before = curves();
        // null is what a cancelled dialog passes, so the font and curves must stay as they were.
        sketch.fileSelected(null);
        frames(3);
        assertSame(sketch.defaultFont, sketch.customFont);
        assertEquals(before, curves());
        sketch.fileSelected(font.getAbsoluteFile());
        frames(3);
        assertNotEquals(sketch.defaultFont.getName(), sketch.customFont.getName());
        assertNotEquals(before, curves());
    }

    @Test
    public void imageGivesCurvesInsideItsDarkSquareAndCancelChangesNothing() throws Exception {
        File image = new File("square.png").getAbsoluteFile();
        ImageIO.write(square(100, 100, 40, 40, 20), "png", image);
        List<PVector[]> before = curves();
        sketch.isSelectingImage = true;
        sketch.imageSelected(null);
        frames(3);
        assertFalse(sketch.isSelectingImage || sketch.useImage);
        assertEquals(before, curves());
        sketch.imageSelected(image);
        frames(3);
        assertTrue(sketch.useImage);
        for (PVector[] curve : curves()) {
            // The square covers 0.4 to 0.6 of the image; each start must lie within 0.11 of the
            // sketch's centre on both axes.
            assertEquals(0.5f, curve[0].x / sketch.width, 0.11f);
            assertEquals(0.5f, curve[0].y / sketch.height, 0.11f);
        }
    }

    @Test
    public void videoPlaysAndTheCurvesFollowItsMovingShape() throws Exception {
        File clip = new File("moving-square.mp4").getAbsoluteFile();
        // At 10 fps, 30 frames make a 3 s clip of an 80 px square moving right 8 px a frame, from
        // x 0 to 232, at y 80 to 160, centred on the 240 height.
        AWTSequenceEncoder encoder = AWTSequenceEncoder.createSequenceEncoder(clip, 10);
        for (int i = 0; i < 30; i++) {
            encoder.encodeImage(square(320, 240, 8 * i, 80, 80));
        }
        encoder.finish();
        sketch.videoSelected(null);
        assertNull(sketch.video);
        assertFalse(sketch.useVideo);
        sketch.sampleRate = 1;
        sketch.videoSelected(clip);
        // The size is read right after videoSelected returns, so the Movie and its first decoded
        // frame must exist by then.
        assertEquals(320, sketch.video.width);
        assertEquals(240, sketch.video.height);
        assertTrue(sketch.useVideo);
        Set<Float> places = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            frames(4);
            float left = sketch.width, right = 0;
            for (PVector[] curve : curves()) {
                left = Math.min(left, curve[0].x);
                right = Math.max(right, curve[0].x);
                assertEquals(sketch.height / 2f, curve[0].y, 45);
            }
            // Each sample needs every start within a 320 px band around the centre and spread over
            // under 90 px, about the square's width.
            assertTrue(left >= sketch.width / 2 - 160 && right < sketch.width / 2 + 160 && right - left < 90);
            // left / 20, rounded, puts the position in 20 px buckets; finding two or more buckets
            // over the four samples shows the curves moved.
            places.add((float) Math.round(left / 20));
            Thread.sleep(250);
        }
        assertTrue(places.size() > 1);
    }

    @Test
    public void slidersWriteTheirFieldsAndRegenerate() throws Exception {
        List<PVector[]> before = curves();
        click(22, 350);
        // The delta 1500 only bounds numPoints between -500 and 2500; the real check is that the
        // low value at the bar's left end gives fewer curves.
        assertEquals(1000, sketch.numPoints, 1500);
        assertTrue(curves().size() < before.size());
        click(120, 260);
        // The click at x 120 on the bar at y 260 must give a fontSize within 1 of 500.
        assertEquals(500, sketch.fontSize, 1);
    }

    @Test
    public void updateEachFrameToggleRegeneratesTheCurves() throws Exception {
        List<PVector[]> still = curves();
        frames(6);
        // Without the toggle, frames pass but the snapshot stays equal.
        assertEquals(still, curves());
        click(30, 630);
        assertTrue(sketch.alwaysUpdate);
        List<PVector[]> first = curves();
        frames(6);
        assertNotEquals(first, curves());
    }

    @Test
    public void exportButtonsWritePdfAndPngFiles() throws Exception {
        // The buttons are stacked 40 px apart from y 395; this one writes a single PDF straight
        // into _RENDUS, checked by its %PDF header.
        click(100, 395);
        File[] pdf = files("");
        assertEquals(1, pdf.length);
        assertTrue(new String(Files.readAllBytes(pdf[0].toPath())).startsWith("%PDF"));
        click(100, 435);
        frames(5);
        // The two clicks start and stop a PDF sequence five frames apart; its frames are numbered
        // from 0000 with no gap, so the last name is the count minus one.
        click(100, 475);
        File[] pdfs = files(folder("export_pdf_").getName());
        assertTrue(pdfs.length >= 5);
        assertEquals("0000.pdf", pdfs[0].getName());
        assertEquals(String.format("%04d.pdf", pdfs.length - 1), pdfs[pdfs.length - 1].getName());
        click(100, 515);
        // In name order the second file in _RENDUS must be the PNG snapshot, at the sketch's full
        // width.
        assertEquals(sketch.width, ImageIO.read(files("")[1]).getWidth());
        click(100, 555);
        frames(5);
        click(100, 595);
        File[] pngs = files(folder("export_png_").getName());
        assertTrue(pngs.length >= 5);
        assertEquals(String.format("%04d.png", pngs.length - 1), pngs[pngs.length - 1].getName());
        frames(5);
        // Five more frames after both sequences stop must add no files.
        assertEquals(pdfs.length, files(folder("export_pdf_").getName()).length);
        assertEquals(pngs.length, files(folder("export_png_").getName()).length);
    }
}
