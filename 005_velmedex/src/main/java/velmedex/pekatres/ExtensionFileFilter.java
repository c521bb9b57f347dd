package velmedex.pekatres;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Ne montre que les dossiers et les fichiers d'une extension donnée, quelle que soit sa casse.
 */
abstract class ExtensionFileFilter extends FileFilter {
    private final String extension;
    private final String description;

    ExtensionFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    @Override
    public final boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
    }

    @Override
    public final String getDescription() {
        return "*" + extension + " (" + description + ")";
    }
}
