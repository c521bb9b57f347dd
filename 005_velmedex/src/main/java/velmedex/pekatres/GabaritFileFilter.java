package velmedex.pekatres;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Désigne le fichier de paramètres d'utilisation (gabarit + planning).
 */
final class GabaritFileFilter extends FileFilter {
    
    private MultiActivityDialog	owner;

    GabaritFileFilter(MultiActivityDialog mad ) {
        this.owner = mad;
    }
    
    /**
     * Accepte les dossiers et le fichier indiqué par le numéro de série du portier.
     * @param f Le fichier à tester.
     * @return <b>true</b> si c'est un dossier ou le bon fichier, sinon <b>false</b>.
     */
    public final boolean accept(File f) {
        // Only the exact name built from the current portier serial is accepted. The serial is
        // read on every call, so the accepted name follows the portier that is currently loaded.
        return ( 
            f.isDirectory() || 
            f.getName().equals("gabarit" + owner.parent.portier.serial + ".pdb") );
    }

    /**
     * Retourne le nom du fichier accepté.
     */
    public final String getDescription() {
        return "gabarit" + owner.parent.portier.serial + ".pdb";
    }
}
