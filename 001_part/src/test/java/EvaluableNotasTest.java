import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class EvaluableNotasTest {

	private Evaluable ev;
	private List estudiantes;

	// Ana, Carla y Pablo, por ese orden en la lista
	private void nota(int estudiante, String nota) {
		Cuaderno.elegir(estudiantes, estudiante);
		Cuaderno.escribir(ev.getTextEvaluacionesNota(), nota);
	}

	private void nuevo(String referencia, String peso) {
		Cuaderno.pulsar(Cuaderno.buscar(ev, Button.class, b -> b.getText().equals("Nueva")));
		Cuaderno.escribir(ev.getTextReferencia(), referencia);
		Cuaderno.escribir(ev.getTextPeso(), peso);
	}

	/** Fija la materia-clase de trabajo y abre la ficha Evaluables en el inicio del curso. */
	private void fichaEvaluables(PCuaderno app, String mc) {
		MateriaClase.fijarMateriaClase(mc);
		Fecha.fechaDeTrabajo = Fecha.inicioCurso;
		Cuaderno.ficha(app.tituloEvaluables);
		ev = app.evaluable;
		estudiantes = Cuaderno.ayuda(ev, List.class, "Si en grupos");
	}

	/** El indice de la columna con ese titulo, o -1 si no la hay. */
	private static int columna(Table tabla, String titulo) {
		TableColumn[] columnas = tabla.getColumns();
		for (int i = 0; i < columnas.length; i++) {
			if (columnas[i].getText().equals(titulo)) {
				return i;
			}
		}
		return -1;
	}

	private static String celda(Table tabla, int fila, String columna) {
		int i = columna(tabla, columna);
		return i < 0 ? null : tabla.getItem(fila).getText(i);
	}

	/** Pulsa la celda de la hoja de notas, escribe la nota en su editor y pulsa Intro. */
	private static void notaEnHoja(Table tabla, int fila, String columna, String nota) {
		Rectangle rect = tabla.getItem(fila).getBounds(columna(tabla, columna));
		Event clic = new Event();
		clic.x = rect.x + rect.width / 2;
		clic.y = rect.y + rect.height / 2;
		tabla.notifyListeners(SWT.MouseUp, clic);
		Text editor = Cuaderno.buscar(tabla, Text.class, t -> true);
		editor.setText(nota);
		Event intro = new Event();
		intro.detail = SWT.TRAVERSE_RETURN;
		editor.notifyListeners(SWT.Traverse, intro);
		Cuaderno.procesar();
	}

	@Test
	public void evaluablesConNotasYGruposDanLosTotalesPonderadosConMinimo() throws Exception {
		PCuaderno app = Cuaderno.abrir();
		String mc = Cuaderno.materiaClase();
		String materia = MateriaClase.getIdMateriaDeTrabajo();
		BBDD.insertarUHsiguiente(mc, "2");
		BBDD.insertarParcial(materia, Fecha.inicioCurso, Fecha.finCurso);
		BBDD.insertarTipoEvaluable(materia, "Exm", "Examenes", 3, "3,5");
		BBDD.insertarTipoEvaluable(materia, "Trb", "Trabajos", 1, "0");
		String ana = Cuaderno.estudiante("Ana", "A");
		Cuaderno.estudiante("Carla", "C");
		Cuaderno.estudiante("Pablo", "P");
		fichaEvaluables(app, mc);
		nuevo("Ex1", "2");
		nota(0, "7,5");
		nota(1, "3");
		nota(2, "6");
		nuevo("Ex2", "1");
		nota(0, "10");
		nuevo("T1", "1");
		Combo tipo = Cuaderno.ayuda(ev, Combo.class, "Elegir el tipo");
		Cuaderno.elegir(tipo, tipo.indexOf("Trb"));
		nota(0, "5");
		// Carla y Pablo hacen el trabajo en grupo: la nota del grupo es de los dos
		Cuaderno.elegir(estudiantes, 1, 2);
		Cuaderno.pulsar(Cuaderno.ayuda(ev, Button.class, "Pulse aqu\u00ed para crear un grupo"));
		Cuaderno.escribir(ev.getTextEvaluacionGrupoNombre(), "G1");
		nota(0, "9");
		assertEquals("[G1]", BBDD.consultarEvaluacionesEvaluableGrupos(BBDD.consultarEvaluablesMateriaClaseParcial(mc, 1).get(2).get(0)).get(0).subList(4, 5).toString());

		// La hoja de notas: subtotal por tipo ponderado con los pesos de sus evaluables y total
		// ponderado con los pesos de los tipos; por debajo del minimo de un tipo no hay total
		Cuaderno.ficha(app.tituloClase);
		Table tabla = Cuaderno.buscar(app.grupoClase, Table.class, t -> true);
		String[] filas = new String[3];
		for (int i = 0; i < 3; i++) {
			filas[i] = tabla.getItem(i).getText(0) + " " + celda(tabla, i, "Ex1") + " " + celda(tabla, i, "Ex2") + " " + celda(tabla, i, "T1")
					+ " " + celda(tabla, i, "Exm") + " " + celda(tabla, i, "Trb") + " " + celda(tabla, i, "Total");
		}
		assertEquals("[A, Ana 7,5 10,0 5,0 8,33 5,00 7,50, C, Carla 3,0  9,0 - 9,00 -, P, Pablo 6,0  9,0 6,00 9,00 6,75]", Arrays.toString(filas));
		// La ayuda de cada evaluable da su fecha y hora de entrega
		Vector<String> ex1 = BBDD.consultarEvaluablesMateriaClaseParcial(mc, 1).get(0);
		String entrega = Fecha.formaFechaDiaHora(Fecha.fechaHora(ex1.get(3), ex1.get(2), ex1.get(1), ex1.get(4), ex1.get(5)));
		assertEquals("Fin/Entrega: " + entrega, tabla.getColumn(1).getToolTipText().split("\n")[0]);
		// Borrar en la hoja la nota del trabajo de Ana deja su total en el de los examenes
		notaEnHoja(tabla, 0, "T1", "");
		assertEquals(" 8,33", celda(tabla, 0, "Trb") + " " + celda(tabla, 0, "Total"));
		assertEquals(null, BBDD.consultarIdEvalEstudianteEvaluable(ana, BBDD.consultarEvaluablesMateriaClaseParcial(mc, 1).get(2).get(0)));
		Cuaderno.cerrar();
	}

	@Test
	public void borrarLaNotaConservaLasObservacionesYElGrupo() throws Exception {
		PCuaderno app = Cuaderno.abrir();
		String mc = Cuaderno.materiaClase();
		BBDD.insertarUHsiguiente(mc, "2");
		BBDD.insertarParcial(MateriaClase.getIdMateriaDeTrabajo(), Fecha.inicioCurso, Fecha.finCurso);
		BBDD.insertarTipoEvaluable(MateriaClase.getIdMateriaDeTrabajo(), "Exm", "Examenes", 1, "0");
		String ana = Cuaderno.estudiante("Ana", "A");
		Cuaderno.estudiante("Carla", "C");
		fichaEvaluables(app, mc);
		nuevo("Ex1", "2");
		String ex1 = BBDD.consultarEvaluablesMateriaClaseParcial(mc, 1).get(0).get(0);
		nota(0, "7");
		Cuaderno.escribir(ev.getTextAreaEvaluacionesObservaciones(), "Repite");
		nota(0, "");
		assertEquals("Repite", BBDD.consultarEvalObservaciones(ex1, ana));
		Cuaderno.elegir(estudiantes, 1);
		Cuaderno.pulsar(Cuaderno.ayuda(ev, Button.class, "Pulse aqu\u00ed para crear un grupo"));
		Cuaderno.escribir(ev.getTextEvaluacionGrupoNombre(), "G1");
		nota(0, "9");
		nota(0, "");
		assertEquals(1, BBDD.consultarEvaluacionesEvaluableGrupos(ex1).size());
		Cuaderno.cerrar();
	}
}
