/*
 * Checks Numero's parsing and formatting of grades and integers. It also checks Fecha's weekday
 * holidays, non-lecture days for everyone and for the working class, the partial a date falls in,
 * and the next class hour. The second test needs the database and working materia-clase that
 * Cuaderno opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class FechaNumeroTest {

	@Test
	public void numeroAceptaComaOPuntoEntreCeroYElMaximo() {
		// Decimals accept a comma or a point and surrounding spaces. They come back in point form,
		// and anything above notaMax, negative or not numeric gives null.
		assertEquals("7.5", Numero.validarNumeroDecimal("7,5", Numero.notaMax, false));
		assertEquals("7.5", Numero.validarNumeroDecimal(" 7.5 ", Numero.notaMax, false));
		assertEquals("10.0", Numero.validarNumeroDecimal("10", Numero.notaMax, false));
		assertNull(Numero.validarNumeroDecimal("10,1", Numero.notaMax, false));
		assertNull(Numero.validarNumeroDecimal("-1", Numero.notaMax, false));
		assertNull(Numero.validarNumeroDecimal("siete", Numero.notaMax, false));
		assertEquals("7", Numero.validarNumeroEntero("07", null, false));
		assertNull(Numero.validarNumeroEntero("3,5", null, false));
		assertNull(Numero.validarNumeroEntero("4", 3, false));
		assertNull(Numero.numeroDecimal(""));
		// cadena rounds to two decimals, so 6.875 becomes "6,88". cadenaDecimal always shows one
		// decimal.
		assertEquals("6,88 7,0 3", Numero.cadena(6.875) + " " + Numero.cadenaDecimal(7) + " " + Numero.cadenaEntero(3));
	}

	@Test
	public void diasLectivosParcialesYHorasDeClase() throws Exception {
		Cuaderno.abrir();
		String mc = Cuaderno.materiaClase();
		// Day 0 counts as a holiday, as do Saturday and Sunday.
		assertTrue(Fecha.diaSemanaFestivo(Calendar.SATURDAY) && Fecha.diaSemanaFestivo(0) && Fecha.diaSemanaFestivo(Calendar.SUNDAY));
		assertFalse(Fecha.diaSemanaFestivo(Calendar.MONDAY) || Fecha.diaSemanaFestivo(Calendar.FRIDAY));

		// Una semana de octubre: el miercoles no es lectivo para nadie, el jueves no lo es para la clase
		Calendar lunes = Fecha.fecha(1, 10, Fecha.inicioCurso.get(Calendar.YEAR));
		// Moves forward to the first Monday on or after 1 October.
		while (lunes.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			lunes.add(Calendar.DATE, 1);
		}
		Calendar miercoles = dia(lunes, 2), jueves = dia(lunes, 3);
		BBDD.insertarDiaNoLectivo(miercoles, null, "Fiesta");
		BBDD.insertarDiaNoLectivo(jueves, MateriaClase.getIdClaseDeTrabajo(), "Excursion");
		// The non-lecture caches must be reloaded after the inserts, or diaLaboral would not see
		// them.
		Fecha.actualizarDiasNoLectivosCompletos();
		Fecha.actualizarDiasNoLectivosClase();
		assertFalse(Fecha.diaLaboral(dia(lunes, 5), false));
		assertFalse(Fecha.diaLaboral(miercoles, false));
		// With false only days off for everyone count, so the class's Thursday excursion is a
		// working day. With true it is not.
		assertTrue(Fecha.diaLaboral(jueves, false));
		assertFalse(Fecha.diaLaboral(jueves, true));
		assertEquals(Fecha.formaFechaInt(jueves), Fecha.formaFechaInt(Fecha.diaLaboralOSiguiente(miercoles, false)));
		// From Wednesday, the next working day is Thursday ignoring class days and Friday counting
		// them. Going back from Thursday with true skips Wednesday to Tuesday.
		assertEquals(Fecha.formaFechaInt(dia(lunes, 4)), Fecha.formaFechaInt(Fecha.diaLaboralOSiguiente(miercoles, true)));
		assertEquals(Fecha.formaFechaInt(dia(lunes, 1)), Fecha.formaFechaInt(Fecha.diaLaboralOAnterior(jueves, true)));

		// Parciales de la materia, cargados al fijar la materia-clase
		String materia = MateriaClase.getIdMateriaDeTrabajo();
		// Partial 1 ends on Tuesday and partial 2 starts on Friday. Monday at 10 falls in 1 and
		// Friday at 10 in 2, once fijarMateriaClase reloads them.
		BBDD.insertarParcial(materia, Fecha.inicioCurso, dia(lunes, 1));
		BBDD.insertarParcial(materia, dia(lunes, 4), Fecha.finCurso);
		MateriaClase.fijarMateriaClase(mc);
		assertEquals(2, Parcial.numeroParciales());
		assertEquals(1, Parcial.getParcial(hora(lunes, 0, 10)));
		assertEquals(2, Parcial.getParcial(hora(lunes, 4, 10)));

		// La hora de clase: dentro de una unidad horaria, esa; si no, el comienzo de la siguiente
		BBDD.insertarUHsiguiente(mc, String.valueOf(Calendar.MONDAY));
		// The only unit is Monday 8:00-9:00. Monday at 8 is inside it and comes back unchanged.
		// Wednesday at 10 moves to the next Monday, seven days on, at 8.
		assertEquals(Fecha.formaFechaDiaHora(hora(lunes, 0, 8)), Fecha.formaFechaDiaHora(Fecha.getFechaHoraLaboralOSiguiente(hora(lunes, 0, 8), true)));
		assertEquals(Fecha.formaFechaDiaHora(hora(lunes, 7, 8)), Fecha.formaFechaDiaHora(Fecha.getFechaHoraLaboralOSiguiente(hora(miercoles, 0, 10), true)));
		Cuaderno.cerrar();
	}

	private static Calendar dia(Calendar desde, int dias) {
		// Works on a clone so the Monday passed in stays unchanged for later calls.
		Calendar d = (Calendar) desde.clone();
		d.add(Calendar.DATE, dias);
		return d;
	}

	private static Calendar hora(Calendar desde, int dias, int hora) {
		Calendar d = dia(desde, dias);
		// Only the hour is set. Minutes and smaller fields keep whatever the base date had.
		d.set(Calendar.HOUR_OF_DAY, hora);
		return d;
	}
}
