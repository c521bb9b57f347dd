package velmedex.pekatres;

/**
 * Ne montre que les dossiers et les fichiers *.html (Pages HTML)
 */
final class ExportFileFilter extends ExtensionFileFilter {

    ExportFileFilter(JournalDialog owner) {
        super(".html", "Pages HTML");
    }
}
