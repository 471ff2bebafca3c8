/*
 * Lifecycle entry point: reads the version and default language from the descriptor into TextUtil
 * and creates the single GameCanvas. It forwards start, pause and destroy to that canvas.
 */
package common;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import canvas.GameCanvas;

public class MainMIDlet extends MIDlet {
    public MainMIDlet() {
        super();
        try {
            TextUtil.version = getAppProperty("MIDlet-Version");
            // A missing or non-numeric value falls back to 0, and numbers are clamped to 0..3, so
            // 7 becomes 3.
            TextUtil.defaultLanguage = Integer.parseInt(getAppProperty("default-lang"));
            if (TextUtil.defaultLanguage >= 4) TextUtil.defaultLanguage = 3;
            if (TextUtil.defaultLanguage < 0) TextUtil.defaultLanguage = 0;
        } catch (Exception e) {
            TextUtil.defaultLanguage = 0;
        }
        gameCanvas = new GameCanvas(this);
    }
    public void startApp() throws MIDletStateChangeException {
        show(gameCanvas);
        // On the first start this launches the loop thread; on later starts it only unpauses.
        gameCanvas.resume();
    }
    public final void show(Displayable displayable) {
        Display.getDisplay(this).setCurrent(displayable);
    }
    public void pauseApp() {
        gameCanvas.pause();
        notifyPaused();
    }
    public void destroyApp(boolean unconditional) {
        gameCanvas.stop();
    }
    public final void exit() {
        // Stops the loop through destroyApp, then tells the platform the MIDlet has ended.
        destroyApp(false);
        notifyDestroyed();
    }

    public final GameCanvas gameCanvas;
}
