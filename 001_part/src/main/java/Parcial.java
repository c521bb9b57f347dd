/*
 * Keeps the list of partial periods for the current working subject and answers which partial a
 * date falls in. `defParciales` reloads the list from the database, with each period starting at
 * 00:00 of its first date and ending at 23:59 of its last. Partials are numbered from 1, matching
 * the list order returned by the query. The list is static and shared, and it stays empty until
 * `defParciales` runs.
 */
import java.util.Calendar;
import java.util.Vector;

import org.eclipse.swt.widgets.Combo;

/* Parcial: Fecha inicio y fin */

public class Parcial {
	private Calendar fPrimera;
	private Calendar fUltima;

	private Parcial(Calendar primera, Calendar ultima) {
		this.fPrimera = primera;
		this.fUltima = ultima;
	}

	public Calendar getfPrimera() {
		return fPrimera;
	}

	public Calendar getfUltima() {
		return fUltima;
	}

	private static Vector<Parcial> parciales = new Vector<Parcial>();
	
	public static void inicializar() {
	}
	
	public static void defParciales() {
		parciales.removeAllElements();
		Vector<Vector<String>> fechas = BBDD.consultarParcial(MateriaClase.getIdMateriaDeTrabajo(),null);
		if(fechas!=null) {
			for (int i=0; i<fechas.size();i++) {
				// Columns 2–4 give the start date and columns 5–7 the end date, in the order
				// `Fecha.fechaHora` expects.
				Calendar fi = Fecha.fechaHora(fechas.get(i).get(2),fechas.get(i).get(3),fechas.get(i).get(4),"0","0");
				Calendar ff = Fecha.fechaHora(fechas.get(i).get(5),fechas.get(i).get(6),fechas.get(i).get(7),"23","59");
				Parcial p = new Parcial(fi,ff);
				parciales.add(p);				
				
			}
		}		
	}
	
	/**
	 * If the chosen partial is the one containing the current working date-time, work continues
	 * from now. Otherwise the working date moves to the first working moment at or after that
	 * partial's start.
	 */
	public static void setParcialDeTrabajo(Integer p) {
		Calendar fechaActual = Fecha.getFechaHoraLaboralOSiguiente(Calendar.getInstance(),true);
		Integer parcialActual = getParcial(fechaActual);
		if(p.equals(parcialActual)) {
			Fecha.fechaDeTrabajo = fechaActual;
		} else {
			Fecha.fechaDeTrabajo = Fecha.getFechaHoraLaboralOSiguiente(getFechaInicioParcial(p),true);
		}
	}
	
	/**
	 * Fills the combo with "1" to "n". It selects the partial that contains
	 * `Fecha.fechaDeTrabajo`, or the first entry if none matches.
	 */
	public static void rellenarParciales(Combo comboParciales){
		if(comboParciales!=null) {
			comboParciales.removeAll();
			for (int p=1;p<=parciales.size();p++) {
				comboParciales.add(String.valueOf(p));
				if(p==getParcial(Fecha.fechaDeTrabajo)) {
					comboParciales.select(p-1);
				}
			}
			if(comboParciales.getSelectionIndex()<0) {
				comboParciales.select(0);
			}
		}		
	}
	
	/**
	 * Returns the 1-based partial whose start is the last one before `f`. Dates before the first
	 * start count as partial 1, and -1 means no partials are loaded. With starts on 10 Sep, 8 Jan
	 * and 2 Apr, 1 Feb passes the first check (p=0), then p=1 and 1 Feb > 8 Jan gives p=2, and 1
	 * Feb > 2 Apr fails, so the result is 2.
	 */
	public static int getParcial(Calendar f) {
		int p=-1;
		if(parciales.size()>0) {
			if (f.compareTo(parciales.get(0).getfPrimera())>= 0) {
				p=0;
				do {
					p++;					
				} while(p<parciales.size() && f.compareTo(parciales.get(p).getfPrimera())>0);
			} else {
				p=1;
			}
		}
		return p;
	}
	
	public static Calendar getFechaInicioParcial(int p) {
		Calendar f = null;
		if(p>0 && p<=parciales.size()) {
			f = parciales.get(p-1).getfPrimera();
		}
		return f;
	}
	
	public static Calendar getFechaFinParcial(int p) {
		Calendar f = null;
		if(p>0 && p<=parciales.size()) {
			f = parciales.get(p-1).getfUltima();
		}
		return f;		
	}
	
	/**
	 * Days from the start of the first partial to the end of the last, rounded. From 10 Sep 00:00
	 * to 12 Sep 23:59 is about 2.999 days, which rounds to 3.
	 */
	public static int numeroDiasCurso() {
		if (numeroParciales() == 0) {
			return 0;
		}
		long ms = getFechaFinParcial(numeroParciales()).getTimeInMillis() - getFechaInicioParcial(1).getTimeInMillis();
		return (int) Math.round(ms / 86400000.0);
	}
	public static int numeroParciales() {
		return parciales.size();
	}
	
	public static void imprimirParciales() {
		for (int i=1; i<=parciales.size(); i++) {
		}
	}
}
