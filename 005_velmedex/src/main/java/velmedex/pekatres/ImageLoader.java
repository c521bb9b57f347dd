package velmedex.pekatres;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

/**
 * Loads images from the class path.
 */
public class ImageLoader {

    /** Application logger */
    private static final org.apache.log4j.Logger log = AppLog.configure(org.apache.log4j.Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));

    /** True when the classes are loaded from a jar file */
    public static final boolean IS_IN_JAR;
    
    static {
    
        boolean inJar;
        try {
            // The result decides whether resource names get a leading "/". This is also used by
            // Database for its SQL scripts.
            inJar = ImageLoader.class.getResource("ImageLoader.class").toString().startsWith("jar:");
        }
        catch(Exception e) {
            // If detection fails, jar-style paths are assumed.
            inJar = true;
        }
        IS_IN_JAR = inJar;
            
    }
	
	/**
	 * Load an image.
	 * @param name the short, not localized, image name.
	 * @param comp the dummy component (i.e. the canvas)
	 * @return the loaded image.
	 */
    public static Image loadImage(String name, Component comp) {
        
        try {
            Image img = Toolkit.getDefaultToolkit().getImage(ImageLoader.class.getResource((IS_IN_JAR?"/":"") + name));
            try {
                MediaTracker mt = new MediaTracker(comp);
                mt.addImage(img, 0);
                // Wait until the image is fully loaded before returning it. If the MediaTracker
                // fails, the error is ignored and a partly loaded image may be returned.
                mt.waitForAll();
            }
            catch(Exception e) {
                // On ignore les exceptions si jamais le MediaTracker
                // ne fonctionne pas.
            }
            return img;
        } catch (Exception e) {
            log.log(org.apache.log4j.Level.ERROR,"Impossible de charger l'image \"" + name + "\": " + e.getMessage());
            // Callers get null when loading throws.
            return null;
        }
        
    }
	
}
