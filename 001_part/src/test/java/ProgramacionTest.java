/*
 * Syllabus-tab tests that build a tree of nodes with the tab's buttons, found by label. Statements
 * are typed into the statement field and confirmed with a DefaultSelection event. Nodes are
 * selected through their database id, and the tree's shape is read back as a nested string by
 * indice. Further tests check the computed end date, appending an imported outline through the
 * native file dialog, and that a statement edit is saved to its own node in either order of focus
 * and selection events.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

public class ProgramacionTest {

	private Programacion p;

	/** El cuaderno en la ficha de programacion de una materia-clase nueva. */
	private PCuaderno abrir() throws Exception {
		PCuaderno app = Cuaderno.abrir();
		Cuaderno.materiaClase();
		Cuaderno.ficha(app.tituloProgramacion);
		p = app.programacion;
		return app;
	}

	private void pulsar(String boton) {
		Cuaderno.pulsar(Cuaderno.buscar(p, Button.class, b -> b.getText().equals(boton)));
	}

	/**
	 * setText alone fires no confirmation, so DefaultSelection is sent to stand in for pressing
	 * Enter.
	 */
	private void enunciado(String texto) {
		Text campo = Cuaderno.ayuda(p, Text.class, "Enunciado del nodo");
		campo.setText(texto);
		Cuaderno.avisar(campo, SWT.DefaultSelection);
	}

	/** Un nodo nuevo tras el elegido por cada enunciado. */
	private void nuevos(String... enunciados) {
		for (String enunciado : enunciados) {
			pulsar("Nuevo");
			enunciado(enunciado);
		}
	}

	private void elegir(String enunciado) {
		// The node's id comes from the first PROGRAMACION_NODO row with that exact statement, so
		// statements must be unique within a test.
		TreeItem nodo = p.getTreeConIdIndice().getNodo(BBDD.consultaSQL("SELECT ID FROM PROGRAMACION_NODO WHERE ENUNCIADO='" + enunciado + "';").get(0).get(0));
		// setSelection does not notify listeners, so the Selection event is sent by hand on the
		// next line.
		p.getTreeConIdIndice().getObjetoTree().setSelection(nodo);
		Cuaderno.avisar(p.getTreeConIdIndice().getObjetoTree(), SWT.Selection);
	}

	private static void tecla(Display display, int tipo, int codigo, char caracter) {
		Event tecla = new Event();
		tecla.type = tipo;
		tecla.keyCode = codigo;
		tecla.character = caracter;
		// Display.post queues the event as real input, so it reaches whichever window has focus,
		// including a native dialog.
		display.post(tecla);
	}

	/** En el dialogo de abrir, Control+L, la ruta del archivo e Intro, con una pausa entre ellos, como el usuario. */
	private static void teclearRuta(Display display, String ruta) {
		tecla(display, SWT.KeyDown, SWT.CTRL, '\0');
		tecla(display, SWT.KeyDown, 0, 'l');
		tecla(display, SWT.KeyUp, 0, 'l');
		tecla(display, SWT.KeyUp, SWT.CTRL, '\0');
		// Each one-second pause gives the dialog time to open the location field and take the path
		// before Enter is sent.
		display.timerExec(1000, () -> {
			for (char c : ruta.toCharArray()) {
				tecla(display, SWT.KeyDown, 0, c);
				tecla(display, SWT.KeyUp, 0, c);
			}
			display.timerExec(1000, () -> {
				tecla(display, SWT.KeyDown, SWT.CR, SWT.CR);
				tecla(display, SWT.KeyUp, SWT.CR, SWT.CR);
			});
		});
	}

	private static String indice(TreeItem[] nodos) {
		String texto = "";
		for (TreeItem nodo : nodos) {
			// Renders siblings separated by commas, with children in brackets, so A holding C and
			// NUEVO followed by B gives "A[C, NUEVO], B".
			texto += (texto.isEmpty() ? "" : ", ") + nodo.getText() + (nodo.getItemCount() > 0 ? "[" + indice(nodo.getItems()) + "]" : "");
		}
		return texto;
	}

	@Test
	public void elIndiceSeEditaMueveYBorraYSusDuracionesDanElFinDeCadaNodo() throws Exception {
		PCuaderno app = Cuaderno.abrir();
		String mc = Cuaderno.materiaClase();
		// Registers Monday for this subject-class. The end-date check below counts Monday
		// sessions.
		BBDD.insertarUHsiguiente(mc, String.valueOf(Calendar.MONDAY));
		Cuaderno.ficha(app.tituloProgramacion);
		p = app.programacion;
		nuevos("A", "B", "C");
		pulsar("Subir");
		assertEquals("A, C, B", indice(p.getTreeConIdIndice().getObjetoTree().getItems()));
		pulsar("Meter");
		elegir("A");
		pulsar("Hijo");
		// Meter moved C, the selected node, under A, and Hijo added a child named NUEVO after it.
		assertEquals("A[C, NUEVO], B", indice(p.getTreeConIdIndice().getObjetoTree().getItems()));
		elegir("C");
		pulsar("Sacar");
		elegir("B");
		pulsar("Bajar");
		elegir("A");
		pulsar("Borrar");
		// Deleting A also removed its child NUEVO.
		assertEquals("C, B", indice(p.getTreeConIdIndice().getObjetoTree().getItems()));

		// Sumario y duracion en sesiones de la clase; B termina en la 5ª sesion (los lunes)
		elegir("C");
		Cuaderno.escribir(p.getTextSumario(), "Resumen de C");
		Cuaderno.escribir(p.getTextDuracion(), "1");
		elegir("B");
		Cuaderno.escribir(p.getTextDuracion(), "4");
		// Each duration appears in parentheses after its node's statement.
		assertEquals("C (1), B (4)", indice(p.getTreeConIdIndice().getObjetoTree().getItems()));
		assertEquals("Resumen de C", BBDD.consultaSQL("SELECT SUMARIO FROM PROGRAMACION_NODO WHERE ENUNCIADO='C';").get(0).get(0));
		Calendar lunes = (Calendar) Fecha.inicioCurso.clone();
		// Counts working Mondays from the start of the course. C uses session 1 and B sessions 2
		// to 5, so B ends on the fifth. The step runs after each pass, so the date ends one day
		// past that Monday.
		for (int sesiones = 0; sesiones < 5; lunes.add(Calendar.DATE, 1)) {
			sesiones += (lunes.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && Fecha.diaLaboral(lunes, true)) ? 1 : 0;
		}
		// Steps back the extra day, onto the fifth Monday.
		lunes.add(Calendar.DATE, -1);
		assertEquals("Termina: " + Fecha.formaFechaDia(lunes), Cuaderno.buscar(p, Label.class, l -> l.getText().startsWith("Termina")).getText());
		Cuaderno.cerrar();
	}

	@Test
	public void nuevoPoneElNodoTrasElElegidoYBajaLosSiguientes() throws Exception {
		abrir();
		nuevos("A", "B", "C");
		elegir("A");
		pulsar("Nuevo");
		assertEquals("A, NUEVO, B, C", indice(p.getTreeConIdIndice().getObjetoTree().getItems()));
		Cuaderno.cerrar();
	}

	@Test
	public void elIndiceImportadoVaTrasLosNodosQueHay() throws Exception {
		PCuaderno app = abrir();
		nuevos("A", "B");
		// The tab before "Leccion" makes it a child of "Unidad".
		Path archivo = Files.writeString(Files.createTempFile("indice", ".txt"), "Unidad\n\tLeccion\nOtra\n");
		archivo.toFile().deleteOnExit();
		// The timer is set before the press because the modal dialog blocks pulsar. The timer
		// still fires while the dialog runs its own event loop.
		app.display.timerExec(2000, () -> teclearRuta(app.display, archivo.toString()));
		pulsar("Importar");
		// The imported nodes go after the existing A and B.
		assertEquals("A, B, Unidad[Leccion], Otra", indice(p.getTreeConIdIndice().getObjetoTree().getItems()));
		Cuaderno.cerrar();
	}

	@Test
	public void elEnunciadoSinIntroSeGuardaEnSuNodoAunqueElArbolYaHayaCambiado() throws Exception {
		abrir();
		nuevos("Uno", "Dos");
		elegir("Uno");
		Text campo = Cuaderno.ayuda(p, Text.class, "Enunciado del nodo");
		campo.setText("Uno editado");
		// Como en GTK: el arbol cambia de nodo, el campo pierde el foco y luego llega la seleccion
		p.getTreeConIdIndice().getObjetoTree().setSelection(p.getTreeConIdIndice().getObjetoTree().getItem(1));
		// The focus loss arrives after the tree already shows "Dos". The edit must still land on
		// "Uno", and the field must then show "Dos".
		Cuaderno.avisar(campo, SWT.FocusOut);
		Cuaderno.avisar(p.getTreeConIdIndice().getObjetoTree(), SWT.Selection);
		assertEquals("Uno editado, Dos", indice(p.getTreeConIdIndice().getObjetoTree().getItems()));
		assertEquals("Dos", campo.getText());
		Cuaderno.cerrar();
	}

	@Test
	public void elEnunciadoSeGuardaAunqueLaSeleccionLlegueAntesQueLaSalidaDelCampo() throws Exception {
		abrir();
		nuevos("Uno", "Dos");
		elegir("Uno");
		Cuaderno.ayuda(p, Text.class, "Enunciado del nodo").setText("Uno editado");
		p.getTreeConIdIndice().getObjetoTree().setSelection(p.getTreeConIdIndice().getObjetoTree().getItem(1));
		Cuaderno.avisar(p.getTreeConIdIndice().getObjetoTree(), SWT.Selection);
		// No FocusOut is sent here, so the Selection event alone must save the edit into the row
		// at POSICION 1.
		assertEquals("Uno editado", BBDD.consultaSQL("SELECT ENUNCIADO FROM PROGRAMACION_NODO WHERE POSICION=1;").get(0).get(0));
		Cuaderno.cerrar();
	}

	@Test
	public void unEnunciadoConPuntoYComaSeGuarda() throws Exception {
		abrir();
		// The semicolon checks that a statement containing one is stored and shown whole.
		nuevos("Tema 1; repaso", "Dos");
		assertEquals("Tema 1; repaso, Dos", indice(p.getTreeConIdIndice().getObjetoTree().getItems()));
		Cuaderno.cerrar();
	}
}
