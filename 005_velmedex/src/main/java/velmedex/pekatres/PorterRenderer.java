package velmedex.pekatres;

import javax.swing.DefaultListCellRenderer;

/**
 * Affiche les portiers, les codes, les oppositions et les lignes de journal des listes par leur
 * texte (toString), le HTML compris ; une case vide reste vide.
 */
final class PorterRenderer extends DefaultListCellRenderer {
}
