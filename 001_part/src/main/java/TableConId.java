/*
 * Wraps an SWT `Table` together with row id and column id lists and a list of popup entries, which
 * callers fill in step with the table's rows and columns. `borrar` empties the table and all three
 * lists together so they stay aligned.
 */
import java.util.Vector;

import org.eclipse.swt.widgets.Table;

public class TableConId {

	private Vector<String> idFila = new Vector<String>();
	private Vector<String> idColumna = new Vector<String>();
	private Vector<Vector<String>> emergente = new Vector<Vector<String>>();
	private Table objetoTable = null;
	
	public TableConId(Table objetoTable) {
		this.objetoTable = objetoTable;
	}

	public Vector<String> getIdFila() {
		return idFila;
	}

	public Vector<String> getIdColumna() {
		return idColumna;
	}

	public Vector<Vector<String>> getEmergente() {
		return emergente;
	}

	public void setEmergente(Vector<Vector<String>> emergente) {
		this.emergente = emergente;
	}

	public Table getObjetoTable() {
		return objetoTable;
	}

	public void setObjetoTable(Table objetoTable) {
		this.objetoTable = objetoTable;
	}
	
	public void borrar() {
		getObjetoTable().removeAll();
		// `getColumns` returns a new array on each call, so the loop keeps disposing the current
		// first column until none remain.
		while(getObjetoTable().getColumns().length > 0) {
			getObjetoTable().getColumns()[0].dispose();
		}
		getObjetoTable().update();
		
		idColumna.removeAllElements();
		idFila.removeAllElements();
		getEmergente().removeAllElements();
	}
	
}
