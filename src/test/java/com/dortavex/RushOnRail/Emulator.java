package com.dortavex.RushOnRail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Test helper: starts the MIDlet headless in MicroEmulator, paints canvases, reads fields. */
public final class Emulator {

    /** Starts a new MIDlet on the large device and waits for its splash. */
    public static RushOnRail start() throws Exception {
        RushOnRail previous = RushOnRail.midlet;
        Headless.main(new String[] {"--appclassloader", "system", "--device",
                "org/microemu/device/large/device.xml", RushOnRail.class.getName()});
        for (int i = 0; i < 100 && (RushOnRail.midlet == previous || current() == null); i++) {
            Thread.sleep(50);
        }
        return RushOnRail.midlet;
    }

    public static Displayable current() {
        return RushOnRail.display == null ? null : RushOnRail.display.getCurrent();
    }

    /** Waits for a screen change that the emulator makes on its own thread. */
    public static Displayable currentOf(Class type) throws InterruptedException {
        for (int i = 0; i < 100 && !type.isInstance(current()); i++) {
            Thread.sleep(50);
        }
        return current();
    }

    /** Paints the canvas into a screen-sized image, as the emulator does on a repaint. */
    public static Image paint(Canvas canvas) throws Exception {
        Image image = Image.createImage(240, 320);
        java.lang.reflect.Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(canvas, image.getGraphics());
        return image;
    }

    /** Presses a key on a canvas of another package, as the emulator does. */
    public static void press(Canvas canvas, int keyCode) throws Exception {
        java.lang.reflect.Method keyPressed = canvas.getClass().getDeclaredMethod("keyPressed", int.class);
        keyPressed.setAccessible(true);
        keyPressed.invoke(canvas, Integer.valueOf(keyCode));
    }

    public static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
