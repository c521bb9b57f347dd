/*
 * An SWT panel that edits the syllabus tree of the working subject-class and shows the planned
 * sessions against the teaching calendar. Picking a subject-class makes it the working one, and
 * then actualizarIndice refills the tree. actualizarIndice goes on to actualizarNodo, which loads
 * the selected node into the fields and the end-date label, and then to actualizarPorImpartir.
 * Summary and duration are saved through TextoDemorado, with fijarIds supplying their ids, while
 * the statement is written directly. Each button goes through accion, which first flushes any
 * pending delayed write, then calls BBDD and refills the tree.
 */
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Programacion de la materia de trabajo: un indice en arbol (nuevo, hijo, subir, bajar, sacar,
 * meter, borrar, importar), el enunciado y el sumario de cada nodo y su duracion en sesiones para
 * la clase de trabajo, con la fecha en que terminaria y las sesiones que quedan por impartir.
 */
public class Programacion extends Composite {

	private ComboConId comboConIdMateriaClase;
	private TreeConId treeConIdIndice;
	private Text textEnunciado, textSumario, textDuracion;
	private Label labelTermina, labelPorImpartir;
	private Button btnNuevo, btnHijo, btnBorrar, btnSubir, btnBajar, btnSacar, btnMeter, btnImportar;
	// El nodo cuyo enunciado muestra el campo; en GTK el arbol ya ha cambiado de nodo al salir del campo
	private TreeItem nodoEnunciado;

	public Text getTextSumario() {
		return textSumario;
	}

	public Text getTextDuracion() {
		return textDuracion;
	}

	public TreeConId getTreeConIdIndice() {
		return treeConIdIndice;
	}

	public Programacion(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * Reselects the working subject-class after refilling the combo, so fijarMateriaClase usually
	 * finds it unchanged and only refreshes the index.
	 */
	public void actualizar() {
		comboConIdMateriaClase.rellenarMateriaClase(false);
		comboConIdMateriaClase.seleccionarId(MateriaClase.getIdMateriaClaseDeTrabajo());
		fijarMateriaClase();
	}

	// La materia-clase elegida pasa a ser la de trabajo
	private void fijarMateriaClase() {
		String id = comboConIdMateriaClase.idSeleccionado();
		// Re-fixing the same id is skipped because MateriaClase.fijarMateriaClase also reloads the
		// terms and the class's non-teaching days.
		if (id != null && !id.equals(MateriaClase.getIdMateriaClaseDeTrabajo())) {
			MateriaClase.fijarMateriaClase(id);
		}
		actualizarIndice(null);
	}

	private void initialize() {
		setLayout(new GridLayout(3, false));
		setSize(new Point(685, 340));

		new Label(this, SWT.NONE).setText("Materia-Clase:");
		Combo comboMateriaClase = new Combo(this, SWT.READ_ONLY);
		comboMateriaClase.setToolTipText("Elija la materia y la clase de la programación.");
		comboMateriaClase.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		comboConIdMateriaClase = new ComboConId(comboMateriaClase);
		comboMateriaClase.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fijarMateriaClase();
			}
		});

		Tree tree = new Tree(this, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		tree.setToolTipText("Índice de la programación; entre paréntesis, su duración en sesiones.");
		GridData gdTree = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdTree.widthHint = 300;
		tree.setLayoutData(gdTree);
		treeConIdIndice = new TreeConId(tree);
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				actualizarNodo();
			}
		});

		Composite compositeBotones = new Composite(this, SWT.NONE);
		compositeBotones.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		compositeBotones.setLayout(new GridLayout(1, true));
		btnNuevo = boton(compositeBotones, "Nuevo", "Añade un nodo tras el seleccionado.");
		btnHijo = boton(compositeBotones, "Hijo", "Añade un nodo dentro del seleccionado, al final.");
		btnSubir = boton(compositeBotones, "Subir", "Pone el nodo antes de su hermano anterior.");
		btnBajar = boton(compositeBotones, "Bajar", "Pone el nodo después de su hermano siguiente.");
		btnSacar = boton(compositeBotones, "Sacar", "Saca el nodo de su padre y lo pone antes de él.");
		btnMeter = boton(compositeBotones, "Meter", "Mete el nodo al final de su hermano anterior.");
		btnBorrar = boton(compositeBotones, "Borrar", "Borra el nodo y los que contiene.");
		btnImportar = boton(compositeBotones, "Importar", "Añade un índice desde un archivo de texto con una línea por nodo, sangrada con tabuladores.");

		new Label(this, SWT.NONE).setText("Enunciado:");
		textEnunciado = new Text(this, SWT.BORDER);
		textEnunciado.setTextLimit(256);
		textEnunciado.setToolTipText("Enunciado del nodo; se guarda al pulsar Intro o al salir del campo.");
		textEnunciado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		textEnunciado.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event e) {
				guardarEnunciado();
			}
		});
		textEnunciado.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event e) {
				guardarEnunciado();
			}
		});

		new Label(this, SWT.NONE).setText("Duración:");
		textDuracion = new Text(this, SWT.BORDER);
		textDuracion.setToolTipText("Sesiones del nodo en la clase de trabajo.");
		textDuracion.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		// Integer of up to three digits that may be left empty. This listener is added after
		// TextoDemorado's own Modify listener, so TextoDemorado.clase is already this field when
		// fijarIds runs.
		TextoDemorado.add(textDuracion, true, 3, null, null, true, null, null);
		textDuracion.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				fijarIds();
			}
		});
		labelTermina = new Label(this, SWT.NONE);
		labelTermina.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		new Label(this, SWT.NONE).setText("Sumario:");
		textSumario = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		textSumario.setToolTipText("Sumario del nodo.");
		GridData gdSumario = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gdSumario.heightHint = 50;
		textSumario.setLayoutData(gdSumario);
		// Free text of up to 1024 characters that may be left empty; the same listener order as
		// for the duration applies.
		TextoDemorado.add(textSumario, false, 1024, null, null, true, null, null);
		textSumario.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				fijarIds();
			}
		});

		labelPorImpartir = new Label(this, SWT.NONE);
		labelPorImpartir.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		// Runs last because actualizarIndice touches the buttons, fields and labels created above.
		actualizar();
	}

	/**
	 * Every button shares one listener; accion tells them apart by comparing the widget with the
	 * fields.
	 */
	private Button boton(Composite padre, String texto, String ayuda) {
		Button boton = new Button(padre, SWT.NONE);
		boton.setText(texto);
		boton.setToolTipText(ayuda);
		boton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		boton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				accion((Button) e.widget);
			}
		});
		return boton;
	}

	// Los campos sin listas escriben en el nodo seleccionado y la clase de trabajo
	private void fijarIds() {
		// Only the summary and duration have no lists, so their record is the selected node plus
		// the working class. Other panels' fields keep the ids their lists gave.
		if (TextoDemorado.clase != null && (TextoDemorado.clase.ctrl == textSumario || TextoDemorado.clase.ctrl == textDuracion)) {
			TextoDemorado.sqlId1 = treeConIdIndice.idSeleccionado();
			TextoDemorado.sqlId2 = MateriaClase.getIdClaseDeTrabajo();
		}
	}

	private void accion(Button boton) {
		// Flushes a pending summary or duration first, so it is written to the node it was typed
		// for before the tree changes.
		TextoDemorado.escribeSiHay();
		String idMateria = MateriaClase.getIdMateriaDeTrabajo();
		TreeItem nodo = treeConIdIndice.nodoSeleccionado();
		String id = TreeConId.getId(nodo);
		String idSeleccionar = id;
		if (boton == btnImportar) {
			BBDD.importarProgramacion(idMateria);
		} else if (boton == btnNuevo) {
			// With a node selected, inserts a sibling after it. With none, inserts a root node
			// (parent "NULL") after the current top-level items.
			idSeleccionar = (nodo != null) ? BBDD.insertarProgramacionNodoHermano(id)
					: BBDD.insertarProgramacionNodo("NUEVO", "NULL", treeConIdIndice.getObjetoTree().getItemCount() + 1, idMateria);
		} else if (nodo == null) {
			return;
		} else if (boton == btnHijo) {
			// Position itemCount + 1 places the child after the node's existing children.
			idSeleccionar = BBDD.insertarProgramacionNodo("NUEVO", id, nodo.getItemCount() + 1, idMateria);
		} else if (boton == btnBorrar) {
			if (PCuaderno.MiPCuaderno.pregunta("Se borrará el nodo '" + TreeConId.getEnunciado(nodo) + "' y todos los que contiene. ¿Desea borrarlo?") != SWT.OK) {
				return;
			}
			BBDD.borrarProgramacionNodo(id);
			// The deleted node and its contents disappear, so nothing is reselected.
			idSeleccionar = null;
		} else if (boton == btnSacar && nodo.getParentItem() != null) {
			BBDD.modificarProgramcionNodoSubirNodo(id);
		} else {
			// Example with siblings [A, B, C] and B selected (i = 1): Subir swaps B with A, Bajar
			// swaps B with C, and Meter moves B into A. With A selected, all three need i > 0 or a
			// following sibling, so only Bajar acts. Sacar on a root node also lands here and
			// matches nothing.
			List<TreeItem> hermanos = Arrays.asList(treeConIdIndice.hermanos(nodo));
			int i = hermanos.indexOf(nodo);
			if (boton == btnSubir && i > 0) {
				BBDD.modificarProgramcionNodoIntercambiaPos(id, TreeConId.getId(hermanos.get(i - 1)));
			} else if (boton == btnBajar && i < hermanos.size() - 1) {
				BBDD.modificarProgramcionNodoIntercambiaPos(id, TreeConId.getId(hermanos.get(i + 1)));
			} else if (boton == btnMeter && i > 0) {
				BBDD.modificarProgramcionNodoBajarNodo(id, TreeConId.getId(hermanos.get(i - 1)), false);
			}
		}
		// The tree is refilled from the database after every action, even when nothing changed.
		actualizarIndice(idSeleccionar);
	}

	private void guardarEnunciado() {
		// Uses nodoEnunciado rather than the current selection, so the text goes to the node it
		// was loaded from.
		TreeItem nodo = nodoEnunciado;
		// An empty or unchanged statement is not written, and neither is one from a disabled field
		// (no node).
		if (nodo != null && textEnunciado.isEnabled() && !textEnunciado.getText().isEmpty()
				&& !textEnunciado.getText().equals(TreeConId.getEnunciado(nodo))) {
			BBDD.modificarProgramcionNodoEnunciado(TreeConId.getId(nodo), textEnunciado.getText());
			// Updates only the item's label instead of refilling the whole tree.
			treeConIdIndice.actualizaEnunciado(nodo, textEnunciado.getText());
		}
	}

	public void actualizarIndice(String idSeleccionado) {
		treeConIdIndice.rellenar(MateriaClase.getIdMateriaDeTrabajo(), MateriaClase.getIdClaseDeTrabajo());
		treeConIdIndice.seleccionarId(idSeleccionado);
		// New and Import only need a working subject; the node buttons are handled in
		// actualizarNodo.
		btnNuevo.setEnabled(MateriaClase.getIdMateriaDeTrabajo() != null);
		btnImportar.setEnabled(MateriaClase.getIdMateriaDeTrabajo() != null);
		actualizarNodo();
		actualizarPorImpartir();
	}

	private void actualizarNodo() {
		TextoDemorado.escribeSiHay();
		TreeItem nodo = treeConIdIndice.nodoSeleccionado();
		// Saves the previous node's statement before nodoEnunciado moves on; a disposed item is
		// skipped.
		if (nodoEnunciado != null && !nodoEnunciado.isDisposed()) {
			guardarEnunciado();
		}
		nodoEnunciado = nodo;
		for (Button boton : new Button[] { btnHijo, btnBorrar, btnSubir, btnBajar, btnSacar, btnMeter }) {
			boton.setEnabled(nodo != null);
		}
		if (nodo == null) {
			// modificaSinActualizar re-enables the field, so setEnabled(false) must come after it.
			for (Text texto : new Text[] { textEnunciado, textSumario, textDuracion }) {
				TextoDemorado.modificaSinActualizar(texto, "");
				texto.setEnabled(false);
			}
		} else {
			Vector<Vector<String>> datos = BBDD.consultarProgramacionNodo(TreeConId.getId(nodo));
			// Columns 4 and 5 of the node row hold its statement and summary.
			textEnunciado.setText(datos.get(0).get(4));
			textEnunciado.setEnabled(true);
			TextoDemorado.modificaSinActualizar(textSumario, datos.get(0).get(5));
			int duracion = TreeConId.getDuracion(nodo);
			// A duration of 0 is shown as an empty field.
			TextoDemorado.modificaSinActualizar(textDuracion, duracion > 0 ? String.valueOf(duracion) : "");
			// The duration is stored per class, so it stays disabled without a working class.
			textDuracion.setEnabled(MateriaClase.getIdClaseDeTrabajo() != null);
		}
		actualizarTerminaNodo();
	}

	/** La fecha en que terminaria el nodo seleccionado, dando el indice en orden desde el inicio del curso. */
	public void actualizarTerminaNodo() {
		TreeItem nodo = treeConIdIndice.nodoSeleccionado();
		String texto = "";
		if (nodo != null) {
			// Sesiones hasta el ultimo nodo que contiene el seleccionado
			TreeItem ultimo = nodo;
			while (ultimo.getItemCount() > 0) {
				ultimo = ultimo.getItem(ultimo.getItemCount() - 1);
			}
			int sesiones = 0;
			// Adds durations in the order nodos() returns them, up to and including that
			// descendant.
			for (TreeItem item : treeConIdIndice.nodos()) {
				sesiones += TreeConId.getDuracion(item);
				if (item == ultimo) {
					break;
				}
			}
			// A fresh copy, because sesiones moves the Calendar it is given to the day of the n-th
			// session.
			Calendar termina = Fecha.fechaHoraCero(Fecha.inicioCurso);
			if (sesiones > 0) {
				// If the course has fewer sessions than needed, sesiones returns fewer than asked.
				// With zero sessions the label is left empty.
				texto = (sesiones(termina, sesiones) >= sesiones) ? "Termina: " + Fecha.formaFechaDia(termina) : "No termina en el curso.";
			}
		}
		labelTermina.setText(texto);
	}

	/** Sesiones de la materia-clase de trabajo que quedan desde la fecha de trabajo y sesiones programadas. */
	public void actualizarPorImpartir() {
		int programadas = 0;
		for (TreeItem item : treeConIdIndice.nodos()) {
			programadas += TreeConId.getDuracion(item);
		}
		// Each start date is a fechaHoraCero copy, so counting never moves the shared
		// fechaDeTrabajo or inicioCurso.
		labelPorImpartir.setText("Sesiones por impartir: " + sesiones(Fecha.fechaHoraCero(Fecha.fechaDeTrabajo), 0)
				+ " de " + sesiones(Fecha.fechaHoraCero(Fecha.inicioCurso), 0) + " en el curso. Programadas: " + programadas + ".");
	}

	// Cuenta las sesiones de la materia-clase de trabajo en los dias lectivos desde el dia dado al
	// fin del curso; con n > 0 se para en el dia de la sesion n, que queda en dia.
	private int sesiones(Calendar dia, int n) {
		// Counts from the given day through finCurso; finCurso is at midnight, so its own day is
		// still included. n = 0 counts the whole range.
		int[] sesionesDia = sesionesPorDiaSemana();
		int sesiones = 0;
		// Example with Monday = 2 sessions, Tuesday = 1 and n = 3, starting on a teaching Monday.
		// Monday gives 2, which is still below 3. Tuesday brings the total to 3, the loop steps to
		// Wednesday and stops. The result can pass n: with n = 1, Monday alone returns 2.
		for (; !dia.after(Fecha.finCurso) && (n == 0 || sesiones < n); dia.add(Calendar.DATE, 1)) {
			sesiones += Fecha.diaLaboral(dia, true) ? sesionesDia[dia.get(Calendar.DAY_OF_WEEK)] : 0;
		}
		// The loop steps one day past the last day it counted, so this moves dia back onto that
		// day.
		dia.add(Calendar.DATE, -1);
		return sesiones;
	}

	private int[] sesionesPorDiaSemana() {
		// Size NDiasSemana + 1 so Calendar.DAY_OF_WEEK (1 to 7) indexes it directly; slot 0 is
		// unused.
		int[] sesiones = new int[Fecha.NDiasSemana + 1];
		Vector<Vector<String>> uhs = BBDD.consultarUHMateriaClase(MateriaClase.getIdMateriaClaseDeTrabajo());
		if (uhs != null) {
			for (Vector<String> uh : uhs) {
				// Column 1 of each time-unit row is the day of the week, and each row counts as
				// one session on that day. A null query result leaves every day at zero.
				sesiones[Integer.parseInt(uh.get(1))]++;
			}
		}
		return sesiones;
	}
}
