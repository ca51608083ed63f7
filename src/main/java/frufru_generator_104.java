/*
 * Turns a source, which is text in a chosen font, a loaded image or a looping video, into a field
 * of random cubic Bézier strokes, shown live and exportable as vector PDF or PNG. Each
 * regeneration renders the source into an offscreen layer, samples random pixels, keeps darker
 * ones with a probability scaled by sampleRate, and attaches one curve to each kept point. GUI
 * callbacks and slider listeners only raise typoChanged, and draw() consumes it on the next frame.
 * A second flag, curvesChanged, makes the curve layer re-render only after the curve list changes.
 */
import controlP5.Button;
import controlP5.ControlP5;
import controlP5.Slider;
import controlP5.Textfield;
import controlP5.Toggle;

import java.io.File;
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PVector;
import processing.video.Movie;

public class frufru_generator_104 extends PApplet {

    ControlP5 cp5;
    PGraphics sourceLayer;
    PGraphics pointsLayer;
    PImage selectedImage;
    Movie video;

    ArrayList<PVector> points = new ArrayList<PVector>();
    ArrayList<PVector[]> curves = new ArrayList<PVector[]>();

    PFont customFont;
    PFont defaultFont;

    String text = "FRU";
    /**
     * Acceptance probability for a pure black pixel, set by the 0–1 slider; lighter pixels get
     * proportionally less.
     */
    float sampleRate = 0.05f;
    int fontSize = 600;
    float curveLength = 20;
    float curveAmp = 22;
    /**
     * Number of random samples tried per regeneration, not the number of curves kept; a float
     * because the slider writes it.
     */
    float numPoints = 10000;

    /**
     * Raised by slider listeners and file callbacks, lowered at the start of draw() before
     * regenerating.
     */
    boolean typoChanged = false;
    boolean useImage = false;
    boolean useVideo = false;
    /**
     * Keeps a second image dialog from opening while one is pending; imageSelected clears it even
     * when the dialog is cancelled.
     */
    boolean isSelectingImage = false;
    /**
     * Set by generatePointsAndCurves and cleared by displayCurves, so the cached pointsLayer is
     * redrawn only after new curves exist.
     */
    boolean curvesChanged = false;
    boolean alwaysUpdate = false;

    // Export flags et compteur
    boolean exportingPDFMulti = false;
    boolean exportingPNGMulti = false;
    /**
     * Shared by both multi-frame exports; each active export adds one per frame, and either start
     * method resets it to zero.
     */
    int multiFrameCounter = 0;
    String multiPDFDir = "";
    String multiPNGDir = "";

    /**
     * Called from setup; loads FreeSans.ttf at the starting fontSize of 600 and uses it as
     * customFont until the user loads another.
     */
    public void preload() {
        defaultFont = createFont("FreeSans.ttf", fontSize);
        customFont = defaultFont;
        surfaceSettings();
    }

    public void surfaceSettings() {
        surface.setLocation(0, 0);
        surface.setTitle("FRUFRU MAKER");
    }

    public void setup() {

        // Created up front so the single-file exports, which write into _RENDUS/, have an existing
        // folder.
        File exportDir = new File(sketchPath("_RENDUS"));
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        // Fonts must be set before generatePointsAndCurves draws text with customFont.
        preload();

        createGUI();
        // Both layers match the window, because sampling indexes sourceLayer.pixels with the
        // window width.
        sourceLayer = createGraphics(width, height);
        pointsLayer = createGraphics(width, height);

        drawSource();
        generatePointsAndCurves();
    }

    public void draw() {
        // Lowered before regenerating, so a flag raised during regeneration still triggers the
        // next frame.
        if (typoChanged) {
            typoChanged = false;
            generatePointsAndCurves();
        }

        background(240);

        if (alwaysUpdate && frameCount % 3 == 0) {
            generatePointsAndCurves();
        }

        // Video frames change on their own, so the curves are rebuilt every third frame without
        // waiting for a flag.
        if (useVideo) {
            if (frameCount % 3 == 0) {
                generatePointsAndCurves();
            }
        }

        // Re-renders pointsLayer only if curves changed; otherwise the cached layer is drawn as
        // is.
        displayCurves();
        image(pointsLayer, 0, 0);

        drawThumbnail();

        // Writes only the curves, with no background or thumbnail, one numbered file per frame
        // such as 0007.pdf.
        if (exportingPDFMulti) {
            String fileName = multiPDFDir + "/" + nf(multiFrameCounter, 4) + ".pdf";
            PGraphics pdf = createGraphics(width, height, "processing.pdf.PGraphicsPDF", fileName);
            pdf.beginDraw();
            pdf.stroke(0);
            pdf.noFill();
            for (PVector[] curve : curves) {
                pdf.bezier(curve[0].x, curve[0].y,
                        curve[1].x, curve[1].y,
                        curve[2].x, curve[2].y,
                        curve[3].x, curve[3].y);
            }
            pdf.endDraw();
            pdf.dispose();
            println("PDF exporté : " + fileName);
            multiFrameCounter++;
        }

        if (exportingPNGMulti) {
            String fileName = multiPNGDir + "/" + nf(multiFrameCounter, 4) + ".png";
            // Captures the window as drawn so far this frame, thumbnail included.
            saveFrame(fileName);
            println("PNG exporté : " + fileName);
            multiFrameCounter++;
        }
    }

    public void drawThumbnail() {
        push();
        textAlign(LEFT);
        // Puts a quarter-size preview in the top-right corner: with a 1800×1160 window it is
        // 450×290 at x = 1800 − 450 − 10 = 1340.
        translate(width - sourceLayer.width / 4 - 10, 10);
        image(sourceLayer, 0, 0, sourceLayer.width / 4, sourceLayer.height / 4);
        noFill();
        stroke(150);
        rect(0, 0, sourceLayer.width / 4, sourceLayer.height / 4);
        fill(150);
        noStroke();
        text("Source Layer", 10, 20);
        pop();
    }

    public void createGUI() {
        cp5 = new ControlP5(this);
        int labelSize = 12;
        int sliderWidth = 200;
        int sliderHeight = 20;
        int posX = 20;
        int posY = 20;
        int step = 30;

        cp5.setColorActive(color(180, 0, 250))
                .setColorBackground(color(180))
                .setColorForeground(color(100))
                .setColorCaptionLabel(color(0))
                .setColorValueLabel(color(0));

        // The name inputText makes ControlP5 call inputText(String) when the field submits.
        Textfield myTextField = cp5.addTextfield("inputText").setPosition(posX, posY)
                .setSize(sliderWidth, sliderHeight * 2).setAutoClear(false)
                .setLabel("Enter text");
        myTextField.getCaptionLabel().setSize(labelSize);
        posY += 60;

        createButton("loadmyFont", posX, posY, sliderWidth, "Load Font", labelSize);
        posY += 40;
        createButton("loadImage", posX, posY, sliderWidth, "Load Image", labelSize);
        posY += 40;
        createButton("loadVideo", posX, posY, sliderWidth, "Load Video", labelSize);
        posY += step + 30;

        // Each slider name matches a field, so ControlP5 writes the slider value straight into it.
        createSlider("sampleRate", posX, posY, sliderWidth, sliderHeight, 0, 1, sampleRate, "Sample Rate", labelSize);
        posY += step;
        createSlider("fontSize", posX, posY, sliderWidth, sliderHeight, 1, 1000, fontSize, "Font Size", labelSize);
        posY += step;
        createSlider("curveLength", posX, posY, sliderWidth, sliderHeight, 1, 200, curveLength, "Curve Length", labelSize);
        posY += step;
        createSlider("curveAmp", posX, posY, sliderWidth, sliderHeight, 1, 100, curveAmp, "Curve Amplitude", labelSize);
        posY += step;
        createSlider("numPoints", posX, posY, sliderWidth, sliderHeight, 1000, 100000, numPoints, "Number of Points", labelSize);
        posY += 40;

        createButton("exportPDF", posX, posY, sliderWidth, "Export to PDF", labelSize);
        posY += 40;
        createButton("startExportPDFMulti", posX, posY, sliderWidth, "Start Multi-frame PDF", labelSize);
        posY += 40;
        createButton("stopExportPDFMulti", posX, posY, sliderWidth, "Stop Multi-frame PDF", labelSize);
        posY += 40;
        createButton("exportPNG", posX, posY, sliderWidth, "Export Single Frame PNG", labelSize);
        posY += 40;
        createButton("startExportPNGMulti", posX, posY, sliderWidth, "Start Multi-frame PNG", labelSize);
        posY += 40;
        createButton("stopExportPNGMulti", posX, posY, sliderWidth, "Stop Multi-frame PNG", labelSize);
        posY += 40;
        // Named alwaysUpdate so the switch writes into that field, which draw() reads every frame.
        createToggle("alwaysUpdate", posX, posY, "Update each frame", alwaysUpdate);
    }

    public void createButton(String name, int x, int y, int width, String label, int labelSize) {
        Button btn = cp5.addButton(name).setPosition(x, y).setSize(width, 30);
        btn.setLabel(label);
        btn.getCaptionLabel().setSize(labelSize);
    }

    public void createSlider(String name, int x, int y, int w, int h, float min, float max, float val, String label, int labelSize) {
        Slider slider = cp5.addSlider(name).setPosition(x, y).setSize(w, h).setRange(min, max).setValue(val).setLabel(label);
        slider.getCaptionLabel().setSize(labelSize);
        // Any slider change forces a regeneration on the next frame, even for values such as
        // curveAmp that do not change the source.
        cp5.getController(name).addListener(event -> typoChanged = true);
    }

    public void createToggle(String name, int x, int y, String label, boolean def) {
        Toggle toggle = cp5.addToggle(name).setPosition(x, y).setSize(20, 20);
        toggle.setValue(def).setMode(ControlP5.SWITCH).setLabel(label);
    }

    /**
     * Submitting text returns to text mode by clearing both media flags.
     */
    public void inputText(String theText) {
        text = theText;
        useVideo = false;
        useImage = false;
        typoChanged = true;
    }

    public void loadmyFont() {
        selectInput("Select a font file (.ttf, .otf):", "fileSelected");
    }

    public void loadImage() {
        if (!isSelectingImage) {
            isSelectingImage = true;
            selectInput("Select an image file:", "imageSelected");
        }
    }

    public void loadVideo() {
        selectInput("Select a video file:", "videoSelected");
    }

    public void videoSelected(File selection) {
        if (selection != null) {
            // Looping keeps frames arriving; movieEvent reads each one so drawSource can draw it.
            video = new Movie(this, selection.getAbsolutePath());
            video.loop();
            useVideo = true;
            useImage = false;
            typoChanged = true;
        }
    }

    public void fileSelected(File selection) {
        if (selection != null) {
            // Created at the current fontSize; drawSource still applies textSize, so later size
            // changes take effect without reloading.
            customFont = createFont(selection.getAbsolutePath(), fontSize);
            typoChanged = true;
        }
    }

    public void imageSelected(File selection) {
        isSelectingImage = false;
        if (selection != null) {
            // Calls PApplet's loadImage(String), not the button handler of the same name; a null
            // result leaves useImage false and falls back to text.
            selectedImage = loadImage(selection.getAbsolutePath());
            useImage = selectedImage != null;
            useVideo = false;
            typoChanged = true;
        }
    }

    public void drawSource() {
        sourceLayer.beginDraw();
        sourceLayer.background(255);
        sourceLayer.imageMode(CENTER);

        // Video takes precedence over image, which takes precedence over text; video is drawn at
        // its own size, and the image is stretched to the window.
        if (useVideo && video != null) {
            sourceLayer.image(video, width / 2, height / 2);
        } else if (useImage && selectedImage != null) {
            sourceLayer.image(selectedImage, width / 2, height / 2, width, height);
        } else {
            sourceLayer.fill(0);
            sourceLayer.textFont(customFont);
            sourceLayer.textSize(fontSize);
            sourceLayer.textAlign(CENTER, CENTER);
            sourceLayer.text(text, width / 2, height / 2);
        }

        sourceLayer.endDraw();
    }

    public void generatePointsAndCurves() {
        drawSource();
        points.clear();
        curves.clear();
        // Needed so pixels[] holds what drawSource just rendered before it is sampled.
        sourceLayer.loadPixels();

        int numPointsInt = (int) numPoints;
        for (int i = 0; i < numPointsInt; i++) {
            int x = (int) random(width);
            int y = (int) random(height);
            // Row-major index into the window-sized layer, e.g. x = 100, y = 2 with width 1800
            // gives 100 + 3600 = 3700.
            int index = x + y * width;
            float b = brightness(sourceLayer.pixels[index]);

            // Brightness 0 gives probability sampleRate and 200 gives 0, with values above 200
            // mapping below zero so they are never kept. With sampleRate 0.05, a pixel of
            // brightness 100 is kept with probability 0.025.
            if (random(1) < map(b, 0, 200, sampleRate, 0)) {
                points.add(new PVector(x, y));
                curves.add(generateCurve(x, y));
            }
        }

        curvesChanged = true;
    }

    /**
     * The end point lies within ±curveLength of the start on each axis, and each control point
     * lies within ±curveAmp of its anchor. For example, start (100,100) with curveLength 20 may
     * end at (115,92), with the second control point near that end.
     */
    public PVector[] generateCurve(float x, float y) {
        float endX = x + random(-curveLength, curveLength);
        float endY = y + random(-curveLength, curveLength);
        return new PVector[]{
                new PVector(x, y),
                new PVector(x + random(-curveAmp, curveAmp), y + random(-curveAmp, curveAmp)),
                new PVector(endX + random(-curveAmp, curveAmp), endY + random(-curveAmp, curveAmp)),
                new PVector(endX, endY)
        };
    }

    public void displayCurves() {
        if (!curvesChanged) return;

        pointsLayer.beginDraw();
        // Same grey as the main background, so the layer covers the previous frame completely.
        pointsLayer.background(240);
        pointsLayer.stroke(0);
        pointsLayer.noFill();

        for (PVector[] curve : curves) {
            pointsLayer.bezier(curve[0].x, curve[0].y,
                    curve[1].x, curve[1].y,
                    curve[2].x, curve[2].y,
                    curve[3].x, curve[3].y);
        }

        pointsLayer.endDraw();
        curvesChanged = false;
    }

    // Export single-frame PDF
    public void exportPDF() {
        // Timestamped name ending with the current text, e.g. "-FRU.pdf" for the default text.
        String fileName = "_RENDUS/" + year() + "-" + nf(month(), 2) + "-" + nf(day(), 2) + "_"
                + nf(hour(), 2) + "-" + nf(minute(), 2) + "-" + nf(second(), 2) + "-" + text
                + ".pdf";

        PGraphics pdf = createGraphics(width, height, "processing.pdf.PGraphicsPDF", fileName);
        pdf.beginDraw();
        pdf.stroke(0);
        pdf.noFill();
        for (PVector[] curve : curves) {
            pdf.bezier(curve[0].x, curve[0].y,
                    curve[1].x, curve[1].y,
                    curve[2].x, curve[2].y,
                    curve[3].x, curve[3].y);
        }
        pdf.endDraw();
        // The file is only complete after endDraw; dispose then releases the PDF renderer.
        pdf.dispose();
        println("PDF single exporté : " + fileName);
    }

    // Démarrer l'export multi-frame en PDF
    public void startExportPDFMulti() {
        // A new timestamped folder per export session, so frame numbers restarting at 0000 do not
        // overwrite earlier runs.
        multiPDFDir = "_RENDUS/" + "export_pdf_" + year() + "-" + nf(month(), 2) + "-" + nf(day(), 2) + "_"
                + nf(hour(), 2) + "-" + nf(minute(), 2) + "-" + nf(second(), 2);
        File dir = new File(multiPDFDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // From here on, draw() writes one PDF per frame until stopExportPDFMulti lowers the flag.
        exportingPDFMulti = true;
        multiFrameCounter = 0;
        println("Export multi-frame PDF démarré dans le dossier : " + multiPDFDir);
    }

    // Arrêter l'export multi-frame en PDF
    public void stopExportPDFMulti() {
        exportingPDFMulti = false;
        println("Export multi-frame PDF arrêté.");
    }

    // Export single-frame PNG
    public void exportPNG() {
        // Same timestamp scheme as the PDF export but without the text, saved as a PNG screenshot
        // of the window.
        String fileName = "_RENDUS/export_" + year() + "-" + nf(month(), 2) + "-" + nf(day(), 2) + "_"
                + nf(hour(), 2) + "-" + nf(minute(), 2) + "-" + nf(second(), 2) + ".png";
        saveFrame(fileName);
        println("PNG single exporté : " + fileName);
    }

    // Démarrer l'export multi-frame en PNG
    public void startExportPNGMulti() {
        multiPNGDir = "_RENDUS/" + "export_png_" + year() + "-" + nf(month(), 2) + "-" + nf(day(), 2) + "_"
                + nf(hour(), 2) + "-" + nf(minute(), 2) + "-" + nf(second(), 2);
        File dir = new File(multiPNGDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // From here on, draw() saves one PNG per frame until stopExportPNGMulti lowers the flag.
        exportingPNGMulti = true;
        multiFrameCounter = 0;
        println("Export multi-frame PNG démarré dans le dossier : " + multiPNGDir);
    }

    // Arrêter l'export multi-frame en PNG
    public void stopExportPNGMulti() {
        exportingPNGMulti = false;
        println("Export multi-frame PNG arrêté.");
    }

    /**
     * Called by the video library when a new frame is ready; read() makes it the frame that
     * image() draws.
     */
    public void movieEvent(Movie m) {
        m.read();
    }

    @Override
    public void settings() {
        size(1800, 1160);
    }

    static public void main(String[] passedArgs) {
        // The sketch class name comes last, so any passed arguments are appended after it as
        // arguments to the sketch.
        String[] appletArgs = new String[]{"--full-screen", "--bgcolor=#666666", "--stop-color=#cccccc",
                "frufru_generator_104"};
        if (passedArgs != null) {
            PApplet.main(concat(appletArgs, passedArgs));
        } else {
            PApplet.main(appletArgs);
        }
    }
}
