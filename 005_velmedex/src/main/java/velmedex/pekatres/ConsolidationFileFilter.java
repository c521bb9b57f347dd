package velmedex.pekatres;

/**
 * Ne montre que les dossiers et les fichiers *.csv (Historique des codes distribués)
 */
final class ConsolidationFileFilter extends ExtensionFileFilter {

    ConsolidationFileFilter(JournalDialog owner) {
        super(".csv", "Historique des codes distribués");
    }
}
