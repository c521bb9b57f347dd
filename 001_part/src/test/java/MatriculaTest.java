/*
 * Enrolment-tab tests that build the teaching structure through the tab's buttons. The chain runs
 * from teaching and title through level and class to subject. The first test then sets a tutor,
 * adds one student by hand and two from a CSV, enrols all three and unenrols one. The second test
 * checks that a level holding a subject cannot be deleted while an empty one can. Results are read
 * back through BBDD and MateriaClase.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.util.Vector;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.List;
import org.junit.Test;

public class MatriculaTest {

	/**
	 * Returns the Button that Cuaderno.ayuda finds in the tab from the text fragment passed.
	 */
	private static Button boton(Matricula m, String ayuda) {
		return Cuaderno.ayuda(m, Button.class, ayuda);
	}

	@Test
	public void creaLaEstructuraLosEstudiantesYLosMatricula() throws Exception {
		PCuaderno app = Cuaderno.abrir();
		Matricula m = app.matricula;
		Cuaderno.ficha(app.tituloMatricula);
		Cuaderno.pulsar(boton(m, "Para crear una nueva ense"));
		Cuaderno.escribir(m.getTxtEnsenanzaRef(), "ESO");
		Cuaderno.pulsar(boton(m, "Para crear un nuevo t"));
		Cuaderno.escribir(m.getTxtTituloRef(), "LOE");
		Cuaderno.pulsar(boton(m, "Para crear un nuevo nivel"));
		Cuaderno.escribir(m.getTxtNivelRef(), "1");
		Cuaderno.pulsar(boton(m, "Para crear una nueva clase"));
		Cuaderno.escribir(m.getTxtClaseRef(), "A");
		Cuaderno.pulsar(boton(m, "Para crear una nueva materia"));
		Cuaderno.escribir(m.getTxtMateriaRef(), "MAT");
		Cuaderno.escribir(m.getTxtMateria(), "Matematicas");
		// The newly created class becomes the working class. Its row starts with that id, level
		// "1", group "A" and title "LOE".
		String idClase = MateriaClase.getIdClaseDeTrabajo();
		assertEquals("[" + idClase + ", 1, A, LOE]", BBDD.consultarClase(null, idClase).get(0).subList(0, 4).toString());
		assertEquals("MAT", BBDD.consultarMateria(MateriaClase.getIdMateriaDeTrabajo()).get(0).get(1));

		// El tutor de la clase
		String maria = BBDD.insertarProfesor("Maria", "Lopez", "");
		// The class is selected first so the tutor choice below applies to it. Index 1 in the
		// combo is expected to be the teacher just inserted.
		Cuaderno.elegir(Cuaderno.ayuda(m, List.class, "Lista de las clases"), 0);
		Cuaderno.elegir(Cuaderno.ayuda(m, Combo.class, "Seleccione aqui el profesor tutor"), 1);
		assertEquals(maria, BBDD.consultarClase(null, idClase).get(0).get(4));

		// Un estudiante escrito y dos importados de un CSV (con cabecera), como tras los dialogos de Importar
		Cuaderno.pulsar(boton(m, "Para crear un nuevo estudiante"));
		Cuaderno.escribir(m.getTxtEstudianteNombre(), "Ana");
		Cuaderno.escribir(m.getTxtEstudianteApellidos(), "Garcia");
		try (FileOutputStream csv = new FileOutputStream("alumnos.csv")) {
			// Bytes are encoded as ISO-8859-1, so í is one byte in the file. Rows are
			// "surname,name", and the second row uses quotes, which the import must strip.
			csv.write("Estudiante\nMart\u00ednez Sanz,Carla\n\"Ortega\",\"Pablo\"\n".getBytes("ISO-8859-1"));
		}
		BBDD.importarEstudiantes("alumnos.csv", idClase, true);
		// The import writes straight to the database, so the list is refreshed by hand before
		// selecting from it.
		m.actualizarEstudiantes(null);
		Vector<Vector<String>> estudiantes = BBDD.consultarEstudiantesClase(idClase, null);
		// Columns 1 and 2 hold surname and name. The typed student comes first, then the two
		// imported rows in file order.
		assertEquals("[Garcia, Ana] [Mart\u00ednez Sanz, Carla] [Ortega, Pablo]",
				estudiantes.get(0).subList(1, 3) + " " + estudiantes.get(1).subList(1, 3) + " " + estudiantes.get(2).subList(1, 3));

		// Matricula a los tres en la materia-clase y desmatricula al primero
		Cuaderno.elegir(Cuaderno.ayuda(m, List.class, "Lista de los estudiantes"), 0, 1, 2);
		Cuaderno.pulsar(boton(m, "Para matricular"));
		String idMateriaClase = MateriaClase.getIdMateriaClaseDeTrabajo();
		assertEquals(3, BBDD.consultarEstudiantesMateriaClase(idMateriaClase, null).size());
		// The first enrolled student is removed, which leaves two of the three.
		Cuaderno.elegir(Cuaderno.ayuda(m, List.class, "Estudiantes de la clase matriculados"), 0);
		Cuaderno.pulsar(boton(m, "Desmatricular"));
		assertEquals(2, BBDD.consultarEstudiantesMateriaClase(idMateriaClase, null).size());
		Cuaderno.cerrar();
	}

	@Test
	public void unNivelConMateriaNoSeBorraYUnoVacioSi() throws Exception {
		PCuaderno app = Cuaderno.abrir();
		Matricula m = app.matricula;
		Cuaderno.ficha(app.tituloMatricula);
		Cuaderno.pulsar(boton(m, "Para crear una nueva ense"));
		Cuaderno.pulsar(boton(m, "Para crear un nuevo t"));
		Cuaderno.pulsar(boton(m, "Para crear un nuevo nivel"));
		Cuaderno.pulsar(boton(m, "Para crear una nueva materia"));
		// The level now holds a subject, so the delete is refused with a message and NIVELES keeps
		// its one row.
		Cuaderno.pulsar(boton(m, "Para borrar el nivel"));
		assertTrue(Cuaderno.mensajes.toString().contains("no contenga ninguna materia"));
		assertEquals(1, BBDD.consultaSQL("SELECT ID FROM NIVELES;").size());
		// The new empty level is the one selected, so the next delete succeeds and brings the
		// count back to one.
		Cuaderno.pulsar(boton(m, "Para crear un nuevo nivel"));
		assertEquals(2, BBDD.consultaSQL("SELECT ID FROM NIVELES;").size());
		Cuaderno.pulsar(boton(m, "Para borrar el nivel"));
		assertEquals(1, BBDD.consultaSQL("SELECT ID FROM NIVELES;").size());
		Cuaderno.cerrar();
	}
}
