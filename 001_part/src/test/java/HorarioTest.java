/*
 * Checks the timetable tab through the UI and the overlap query directly. Units are added, moved
 * to Tuesday, refused when they overlap, and deleted. In the second test, overlap means sharing
 * some time on the same day.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

public class HorarioTest {

	@Test
	public void anadeEditaYBorraUnidadesHorariasSinSolapes() throws Exception {
		PCuaderno app = Cuaderno.abrir();
		Cuaderno.materiaClase();
		Cuaderno.ficha(app.tituloHorario);
		Horario h = app.horario;
		Button nueva = Cuaderno.ayuda(h, Button.class, "Para crear una unidad");
		// Two clicks give two consecutive one-hour Monday units, 8:00-9:00 and 9:00-10:00. In the
		// table, column 0 holds the time span, column 1 Monday and column 2 Tuesday.
		Cuaderno.pulsar(nueva);
		Cuaderno.pulsar(nueva);
		Table tabla = Cuaderno.buscar(h, Table.class, t -> true);
		assertEquals("08:00-09:00 MAT 1\u00baA LOE", tabla.getItem(0).getText(0) + " " + tabla.getItem(0).getText(1));
		assertEquals("09:00-10:00 MAT 1\u00baA LOE", tabla.getItem(1).getText(0) + " " + tabla.getItem(1).getText(1));

		// La segunda pasa al martes
		Cuaderno.elegir(Cuaderno.ayuda(h, Combo.class, "Seleccione el d"), 1);
		// Moving the selected second unit to day index 1 empties its Monday cell and fills
		// Tuesday.
		assertEquals("MAT 1\u00baA LOE", tabla.getItem(1).getText(2));
		assertEquals("", tabla.getItem(1).getText(1));

		// De vuelta al lunes, empezar a las 8 la solaparia con la primera: no se guarda
		Cuaderno.elegir(Cuaderno.ayuda(h, Combo.class, "Seleccione el d"), 0);
		// Start hour index 0 is 8:00, which would overlap the first unit. A message is shown and
		// the row keeps 09:00-10:00.
		Cuaderno.elegir(Cuaderno.ayuda(h, Combo.class, "Seleccione la hora de inicio"), 0);
		assertTrue(Cuaderno.mensajes.get(0).startsWith("Hay una unidad horario solapada"));
		assertEquals("09:00-10:00", tabla.getItem(1).getText(0));

		Cuaderno.pulsar(Cuaderno.ayuda(h, Button.class, "Para borrar la unidad"));
		// The delete removes the selected unit, leaving one in the database.
		assertEquals(1, BBDD.consultarUH(null, null, false).size());
		Cuaderno.cerrar();
	}

	@Test
	public void seSolapanLosTramosConTiempoComunElMismoDia() throws Exception {
		Cuaderno.abrir();
		String uh = BBDD.insertarUHsiguiente(Cuaderno.materiaClase(), "2"); // lunes 8:00-9:00
		String lunes = "2";
		// The first argument is a unit id left out of the check, and "-1" leaves none out. A span
		// that only touches 9:00 does not overlap. Passing the unit's own id keeps it from
		// colliding with itself.
		assertTrue(BBDD.consultarUHsolapada("-1", lunes, "8", "30", "9", "30"));
		assertTrue(BBDD.consultarUHsolapada("-1", lunes, "7", "30", "8", "30"));
		assertTrue(BBDD.consultarUHsolapada("-1", lunes, "8", "0", "9", "0"));
		assertTrue(BBDD.consultarUHsolapada("-1", lunes, "8", "15", "8", "45"));
		assertTrue("la que la contiene", BBDD.consultarUHsolapada("-1", lunes, "7", "0", "10", "0"));
		assertTrue("la que empieza a la vez y dura mas", BBDD.consultarUHsolapada("-1", lunes, "8", "0", "10", "0"));
		assertFalse("la siguiente", BBDD.consultarUHsolapada("-1", lunes, "9", "0", "10", "0"));
		assertFalse("otro dia", BBDD.consultarUHsolapada("-1", "3", "8", "0", "9", "0"));
		assertFalse("ella misma", BBDD.consultarUHsolapada(uh, lunes, "8", "0", "9", "0"));
		Cuaderno.cerrar();
	}
}
