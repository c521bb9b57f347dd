/*
 * End-to-end tests of the maintenance tab that click and type into the live widgets and then check
 * the effect in the database through BBDD. Each test opens the app with Cuaderno.abrir, switches
 * to the maintenance tab and keeps app.mantenimiento in m, then closes with Cuaderno.cerrar. The
 * tests cover evaluable types, non-teaching days, teachers and terms, then backup, clean, restore
 * and key change. The last test covers cleaning and a key change that is refused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.List;
import org.junit.Test;

public class MantenimientoTest {

	private Mantenimiento m;

	/**
	 * Presses the button that Cuaderno.ayuda finds in m from the given text, so m must be assigned
	 * before the first call.
	 */
	private void pulsar(String ayuda) {
		Cuaderno.pulsar(Cuaderno.ayuda(m, Button.class, ayuda));
	}

	@Test
	public void tiposDiasNoLectivosProfesoresYParciales() throws Exception {
		PCuaderno app = Cuaderno.abrir();
		Cuaderno.materiaClase();
		String materia = MateriaClase.getIdMateriaDeTrabajo();
		Cuaderno.ficha(app.tituloMantenimiento);
		m = app.mantenimiento;

		// Tipo de evaluable de la materia; un minimo por encima de la nota maxima no se guarda
		Cuaderno.elegir(Cuaderno.ayuda(m, Combo.class, "Elige la materia en la que"), 1);
		pulsar("Crear un nuevo tipo");
		Cuaderno.escribir(m.getTxtTiposEvaluablesReferencia(), "Exm");
		Cuaderno.escribir(m.getTxtTiposEvaluablesDescripcion(), "Examenes");
		Cuaderno.escribir(m.getTxtTiposEvaluablesPeso(), "3");
		Cuaderno.escribir(m.getTxtTiposEvaluablesMinimo(), "3,5");
		// "12" replaces the accepted "3,5" in the field. The stored row keeps 3.5 with a dot,
		// while the field below shows it with a comma.
		Cuaderno.escribir(m.getTxtTiposEvaluablesMinimo(), "12");
		assertEquals("[Exm, Examenes, 3, 3.5]", BBDD.consultarTiposEvaluablesParaMateria(materia).get(0).subList(1, 5).toString());
		// Choosing the type again refills the fields, so the minimum shown is the stored 3,5 and
		// not the rejected 12 still typed in the field.
		Cuaderno.elegir(Cuaderno.ayuda(m, List.class, "Los tipos"), 0);
		assertEquals("3,5", m.getTxtTiposEvaluablesMinimo().getText());

		// Dia no lectivo: de la clase y luego de nuevo para todas
		pulsar("Crear un nuevo dia no lectivo");
		Cuaderno.escribir(m.getTxtDiaNoLectivoDescripcion(), "Excursion");
		// The new day is the first row, and columns 2 to 4 go to Fecha.fecha to rebuild its date.
		Vector<String> dia = BBDD.consultarDiasNoLectivos().get(0);
		Calendar fecha = Fecha.fecha(dia.get(2), dia.get(3), dia.get(4));
		Combo clase = Cuaderno.ayuda(m, Combo.class, "Clase a la que afecta");
		// Index 1 ties the day to the working class, so column 1 holds its id and the date still
		// counts as a working day. Index 0 leaves column 1 null and makes the date non-working for
		// everyone.
		Cuaderno.elegir(clase, 1);
		assertEquals(MateriaClase.getIdClaseDeTrabajo(), BBDD.consultarDiaNoLectivo(dia.get(0)).get(1));
		assertTrue(Fecha.diaLaboral(fecha, false));
		Cuaderno.elegir(clase, 0);
		assertNull(BBDD.consultarDiaNoLectivo(dia.get(0)).get(1));
		assertFalse(Fecha.diaLaboral(fecha, false));
		assertEquals("Excursion", BBDD.consultarDiaNoLectivo(dia.get(0)).get(5));
		pulsar("Borrar el dia lectivo");
		assertEquals(0, BBDD.consultarDiasNoLectivos().size());

		// Profesores: el nuevo se borra, el usuario no
		pulsar("Crear un profesor nuevo");
		Cuaderno.escribir(m.getTxtProfesorNombre(), "Maria");
		Cuaderno.escribir(m.getTxtProfesorApellidos(), "Lopez");
		// The count of two is the user's own teacher plus the one just created.
		assertEquals(2, BBDD.consultarProfesor(null).size());
		assertEquals("Lopez, Maria", Cuaderno.ayuda(m, List.class, "Profesores definidos").getSelection()[0]);
		pulsar("Borrar el profesor");
		assertEquals(1, BBDD.consultarProfesor(null).size());
		// After the delete only the user's teacher is left at index 0. The delete is refused, and
		// the last entry in Cuaderno.mensajes is the rejection text.
		Cuaderno.elegir(Cuaderno.ayuda(m, List.class, "Profesores definidos"), 0);
		pulsar("Borrar el profesor");
		assertEquals("El profesor usuario no puede ser borrardo.", Cuaderno.mensajes.get(Cuaderno.mensajes.size() - 1));

		// Parciales: el primero ocupa el curso; acortado, el segundo empieza tras el
		pulsar("Crear un nuevo parcial");
		Combo fin = Cuaderno.ayuda(m, Combo.class, "\u00daltimo d\u00eda");
		// Ending the first term at entry 20 shortens it, so the second term is created after it.
		Cuaderno.elegir(fin, 20);
		pulsar("Crear un nuevo parcial");
		assertEquals(2, Parcial.numeroParciales());
		// The clone keeps the add below from moving the end date that Parcial holds.
		Calendar segundo = (Calendar) Parcial.getFechaFinParcial(1).clone();
		segundo.add(Calendar.DATE, 1);
		// If the day after the first term is not a working day, it moves to the next one, which
		// must match the start of the second term.
		segundo = Fecha.diaLaboralOSiguiente(segundo, true);
		assertEquals(Fecha.formaFechaInt(segundo), Fecha.formaFechaInt(Parcial.getFechaInicioParcial(2)));
		assertEquals(1, Parcial.getParcial(Parcial.getFechaFinParcial(1)));
		// A time of 10:00 on the first day of the second term must still map to term 2.
		segundo.set(Calendar.HOUR_OF_DAY, 10);
		assertEquals(2, Parcial.getParcial(segundo));
		Cuaderno.cerrar();
	}

	@Test
	public void copiaLimpiaRestauraYCambiaLaClave() throws Exception {
		PCuaderno app = Cuaderno.abrir();
		Cuaderno.materiaClase();
		Cuaderno.estudiante("Ana", "Garcia");
		Cuaderno.ficha(app.tituloMantenimiento);
		m = app.mantenimiento;

		pulsar("Hacer una copia");
		// The backup is a zip named pCuaderno_copia_*.zip in the working directory. Exactly one is
		// expected, so no other such file may be there.
		File[] copias = new File(".").listFiles((d, n) -> n.startsWith("pCuaderno_copia_") && n.endsWith(".zip"));
		assertEquals(1, copias.length);

		// "Limpiar" is found by its label, not its help text.
		Cuaderno.pulsar(Cuaderno.buscar(m, Button.class, b -> b.getText().equals("Limpiar")));
		// Cleaning removes the students but keeps the user's teacher row.
		assertEquals(0, BBDD.consultarEstudiantesClase(null, null).size());
		assertEquals(1, BBDD.consultarProfesor(null).size());

		// Restaurar, como tras elegir el archivo: con la clave de la copia
		BBDD.cerrarBBDD();
		// The restore is given only the file name, which resolves in the same working directory
		// where the copy was found.
		BBDD.copiaSeguridadRestaurar(copias[0].getName());
		assertFalse(BBDD.acceso(app.md5("otra clave")));
		assertTrue(BBDD.acceso(app.md5(Cuaderno.clave)));
		assertEquals("Garcia", BBDD.consultarEstudiantesClase(null, null).get(0).get(1));

		// Cuaderno.entrada is set before the press and holds the new key that the assertions below
		// expect to open the database.
		Cuaderno.entrada = "clave nueva";
		pulsar("Cambiar la clave");
		BBDD.cerrarBBDD();
		assertFalse(BBDD.acceso(app.md5(Cuaderno.clave)));
		assertTrue(BBDD.acceso(app.md5("clave nueva")));
		assertEquals("Garcia", BBDD.consultarEstudiantesClase(null, null).get(0).get(1));

		Cuaderno.pulsar(Cuaderno.buscar(m, Button.class, b -> b.getText().equals("Acerca de")));
		assertTrue(Cuaderno.mensajes.get(Cuaderno.mensajes.size() - 1).startsWith("pCuaderno versi\u00f3n 0.1"));
		Cuaderno.cerrar();
	}

	@Test
	public void limpiarYCambiarLaClaveNoPierdenDatos() throws Exception {
		PCuaderno app = Cuaderno.abrir();
		Cuaderno.ficha(app.tituloMantenimiento);
		m = app.mantenimiento;
		Cuaderno.elegir(Cuaderno.ayuda(m, List.class, "Profesores definidos"), 0);
		// The apostrophe checks that a quote in a surname survives the clean unchanged.
		Cuaderno.escribir(m.getTxtProfesorApellidos(), "O'Neill");
		Cuaderno.pulsar(Cuaderno.buscar(m, Button.class, b -> b.getText().equals("Limpiar")));
		assertEquals("O'Neill", BBDD.consultarProfesor(BBDD.consultarIdPropio()).get(0).get(2));

		// Con un volcado que quedo de un cambio anterior la clave no cambia y los datos siguen
		Cuaderno.materiaClase();
		Cuaderno.estudiante("Ana", "Garcia");
		// createNewFile makes an empty file, and its presence alone is the condition being set up.
		new File(BBDD.archivoDUMP).createNewFile();
		assertFalse(BBDD.modificarClave(app.md5("clave nueva")));
		BBDD.cerrarBBDD();
		assertTrue(BBDD.acceso(app.md5(Cuaderno.clave)));
		assertEquals("Garcia", BBDD.consultarEstudiantesClase(null, null).get(0).get(1));
		Cuaderno.cerrar();
	}
}
