/*
 * Keeps directories, so the user can still move between folders, and files whose name ends in
 * ".spef"; the match is case-sensitive, so ".SPEF" stays hidden.
 */
package velmedex.pekatres;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Ne montre que les dossiers et les fichiers *.spef
 */
final class FirmwareFileFilter extends FileFilter {
    
    FirmwareFileFilter(FirmwareUpdateDialog fud) { }
    
    @Override
    public final boolean accept(File f) {
        if (f.isDirectory() || f.getName().endsWith(".spef"))
            return true;
        return false;
    }

    @Override
    public final String getDescription() {
        return "*.spef (Fichiers Firmware Horalto)";
    }

}
