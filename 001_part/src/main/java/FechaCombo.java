import java.util.Calendar;
import java.util.Vector;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Combo;

/**
 * Combo de fechas del curso: cada elemento es un dia, con su fecha aaaa-mm-dd como identificador.
 * Al rellenarlo conserva la fecha seleccionada si sigue en la lista, o selecciona la primera.
 */
public class FechaCombo extends ComboConId {

	public FechaCombo(Combo combo) {
		super(combo);
	}

	public void seleccionarPrimera() {
		seleccionarId(primerId());
	}

	public Calendar fechaSeleccionada() {
		String id = idSeleccionado();
		return (id != null) ? Fecha.fecha(id.substring(8, 10), id.substring(5, 7), id.substring(0, 4)) : null;
	}

	public void seleccionarFecha(Calendar fecha) {
		seleccionarId(fecha != null ? Fecha.bbddSoloDia(fecha) : null);
	}

	/** Los dias lectivos del curso (para todas las clases) y el dia dado. */
	public void rellenarLectivosYDiaConcreto(final Calendar dia) {
		rellenar(Fecha.inicioCurso, Fecha.finCurso, new Predicate<Calendar>() {
			public boolean test(Calendar f) {
				return Fecha.diaLaboral(f, false) || Fecha.formaFechaInt(f).equals(Fecha.formaFechaInt(dia));
			}
		});
	}

	/** Todos los dias desde la fecha (desde el inicio del curso si es null) al fin del curso. */
	public void rellenarDesdeFecha(Calendar desde) {
		rellenar(desde != null ? desde : Fecha.inicioCurso, Fecha.finCurso, new Predicate<Calendar>() {
			public boolean test(Calendar f) {
				return true;
			}
		});
	}

	/**
	 * Los dias lectivos del parcial (del curso si es null) desde la fecha (si no es null). Con
	 * materia, solo los dias en que la materia-clase de trabajo tiene clase y no son no lectivos
	 * para su clase.
	 */
	public void rellenarLectivosParcialDesdeFechaMateria(Integer parcial, Calendar desde, final boolean materia) {
		Calendar inicio = (parcial != null) ? Parcial.getFechaInicioParcial(parcial) : Fecha.inicioCurso;
		Calendar fin = (parcial != null) ? Parcial.getFechaFinParcial(parcial) : Fecha.finCurso;
		if (inicio != null && desde != null && desde.after(inicio)) {
			inicio = desde;
		}
		final Vector<Integer> dias = materia ? BBDD.consultarDiasSemanaMateriaClase(MateriaClase.getIdMateriaClaseDeTrabajo()) : null;
		rellenar(inicio, fin, new Predicate<Calendar>() {
			public boolean test(Calendar f) {
				return Fecha.diaLaboral(f, materia) && (!materia || dias.contains(f.get(Calendar.DAY_OF_WEEK)));
			}
		});
	}

	/** Los dias lectivos entre las dos fechas, incluidas. */
	public void rellenarLectivosDesdeHastaFecha(Calendar desde, Calendar hasta, final boolean clase) {
		rellenar(desde, hasta, new Predicate<Calendar>() {
			public boolean test(Calendar f) {
				return Fecha.diaLaboral(f, clase);
			}
		});
	}

	private void rellenar(Calendar desde, Calendar hasta, Predicate<Calendar> incluir) {
		String idAntiguo = idSeleccionado();
		borrar();
		if (desde != null && hasta != null) {
			Calendar fin = Fecha.fechaHoraCero(hasta);
			for (Calendar f = Fecha.fechaHoraCero(desde); !f.after(fin); f.add(Calendar.DATE, 1)) {
				if (incluir.test(f)) {
					addElemento(Fecha.bbddSoloDia(f), Fecha.formaFechaDia(f));
				}
			}
		}
		seleccionarId(idAntiguo);
	}
}
