/*
 * Stand-in for the Processing video library's Movie, whose served version needs GStreamer 0.10:
 * plays an H.264 MP4 decoded by jcodec, with only the members that FRUFRU MAKER calls.
 */
package processing.video;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;

import org.jcodec.api.awt.AWTFrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;

import processing.core.PApplet;
import processing.core.PImage;

public class Movie extends PImage {

    final File file;
    FileChannelWrapper channel;
    AWTFrameGrab grab;
    long frameMillis;
    volatile BufferedImage frame;

    public Movie(PApplet parent, String filename) {
        this.parent = parent;
        file = new File(filename);
        try {
            open();
            frame = grab.getFrame();
        } catch (Exception e) {
            throw new RuntimeException("Could not open the movie " + filename, e);
        }
        // The first frame is decoded and read here, so width, height and pixels are set once the
        // constructor returns; the Processing Movie knows its size only after a frame has been
        // read.
        init(frame.getWidth(), frame.getHeight(), RGB, 1);
        read();
    }

    void open() throws Exception {
        if (channel != null) channel.close();
        channel = NIOUtils.readableChannel(file);
        grab = AWTFrameGrab.createAWTFrameGrab(channel);
        DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
        frameMillis = Math.round(1000 * meta.getTotalDuration() / meta.getTotalFrames());
    }

    // plays in the background at the movie's frame rate, from the start again at the end
    public void loop() {
        Thread player = new Thread(() -> {
            try {
                Method movieEvent = parent.getClass().getMethod("movieEvent", Movie.class);
                while (true) {
                    long due = System.currentTimeMillis() + frameMillis;
                    BufferedImage next = grab.getFrame();
                    if (next == null) {
                        open();
                        next = grab.getFrame();
                    }
                    Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
                    frame = next;
                    movieEvent.invoke(parent, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "Movie " + file.getName());
        player.setDaemon(true);
        player.start();
    }

    public void read() {
        frame.getRGB(0, 0, width, height, pixels, 0, width);
        updatePixels();
    }
}
