import java.util.Calendar;
import java.util.Vector;

import org.eclipse.swt.widgets.Combo;

/**
 * Combo de unidades horarias de una materia-clase en el dia de la semana de una fecha.
 */
public class UHCombo extends ComboConId {

	private Combo combo = null;

	public UHCombo(Combo combo) {
		super(combo);
		this.combo = combo;
	}

	public Combo getCombo() {
		return combo;
	}

	public String idSelecionado() {
		return idSeleccionado();
	}

	/**
	 * Rellena con las unidades horarias de la materia-clase el dia de la semana de la fecha; con
	 * idUH, solo desde esa unidad horaria. Conserva la seleccion si sigue en la lista.
	 */
	public void rellenaUHMateriaClaseDesdeHora(String idMateriaClase, Calendar fecha, String idUH) {
		String idAntiguo = idSeleccionado();
		borrar();
		if (fecha != null) {
			Calendar desde = Fecha.fechaHoraCero(fecha);
			Vector<Vector<String>> uh = (idUH != null) ? BBDD.consultarUH(null, idUH, false) : null;
			if (uh != null && uh.size() > 0) {
				desde.set(Calendar.HOUR_OF_DAY, Integer.parseInt(uh.get(0).get(3)));
				desde.set(Calendar.MINUTE, Integer.parseInt(uh.get(0).get(4)));
			}
			Vector<Vector<String>> uhs = BBDD.consultarUHMateriaClaseDiaDesdeHora(idMateriaClase, desde);
			if (uhs != null) {
				for (Vector<String> u : uhs) {
					addElemento(u.get(0), Fecha.formaUHoraria(u.get(1), u.get(2), u.get(3), u.get(4)));
				}
			}
		}
		seleccionarId(idAntiguo);
	}
}
