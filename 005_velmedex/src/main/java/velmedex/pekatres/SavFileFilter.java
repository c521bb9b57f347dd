package velmedex.pekatres;

/**
 * Ne montre que les dossiers et les fichiers *.zip (Fichiers S.A.V.)
 */
final class SavFileFilter extends ExtensionFileFilter {

    SavFileFilter(SavFileAction owner) {
        super(".zip", "Fichiers S.A.V.");
    }
}
