import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Composite with a class/subject combo, a term combo and a grade table. The table has column 0 for
 * the student, one column per evaluable, one per evaluable type and a final Total column.
 */
public class GrupoClase extends Composite {

	private Label		     labelGrupoMateria	= null;
	private Combo		     comboMateriaClase		= null;
	private ComboConId	     comboConIdMateriaClase	= null;
	private Label		     labelParcial			= null;
	private Combo		     comboParcial			= null;
	private Table		     tableLista			= null;
	private TableConId	     tableConIdLista		= null;

	/**
	 * Constructor
	 */
	public GrupoClase(Composite parent, int style) {
		// The layout and the initial fill-in happen in initialize(), so the widget is ready as
		// soon as it is constructed.
		super(parent, style);
		initialize();
	}

	/**
	 * Actualiza lo que tenga que ser actualizado en el objeto
	 */
	public void actualizar() {

		// Combo Grupo/Materia
		comboConIdMateriaClase.rellenarMateriaClase(false);
		comboConIdMateriaClase
			.seleccionarId(MateriaClase.getIdMateriaClaseDeTrabajo());

		// Combo de Parcial
		Parcial.rellenarParciales(comboParcial);
		// The combo index is zero-based and the term number starts at 1, so term 2 selects index
		// 1.
		comboParcial.select(Parcial.getParcial(Fecha.fechaDeTrabajo) - 1);

		// Tabla de estudiantes con notas
		listarEstudiantesNota();

	}

	/**
	 * Crea y configura los controles
	 */
	private void initialize() {

		// Layout datos estudiante
		GridData gridDataTableLista = new GridData();
		gridDataTableLista.horizontalSpan = 4;
		gridDataTableLista.verticalAlignment = GridData.FILL;
		gridDataTableLista.grabExcessHorizontalSpace = true;
		gridDataTableLista.grabExcessVerticalSpace = true;
		gridDataTableLista.horizontalAlignment = GridData.FILL;

		labelGrupoMateria = new Label(this, SWT.NONE);
		labelGrupoMateria.setText("Clase/Materia:");
		labelGrupoMateria
			.setToolTipText("Seleccione a la derecha el grupo de estudiantes y la materia sobre los que quiere trabajar.");

		GridLayout gridLayoutClase = new GridLayout();
		gridLayoutClase.horizontalSpacing = 2;
		gridLayoutClase.marginWidth = 2;
		gridLayoutClase.marginHeight = 2;
		gridLayoutClase.numColumns = 4;
		gridLayoutClase.verticalSpacing = 2;
		GridData gridDataClase = new GridData();
		gridDataClase.horizontalAlignment = GridData.FILL;
		gridDataClase.grabExcessHorizontalSpace = true;
		gridDataClase.grabExcessVerticalSpace = true;
		gridDataClase.verticalAlignment = GridData.FILL;
		setLayoutData(gridDataClase);

		createComboGrupoMateria();

		setLayout(gridLayoutClase);
		// This size only applies until the parent layout resizes the composite through
		// gridDataClase.
		setSize(new org.eclipse.swt.graphics.Point(685, 340));

		labelParcial = new Label(this, SWT.NONE);
		labelParcial.setText("Parcial:");
		labelParcial
			.setToolTipText("Seleccione a la derecha el parcial sobre el que quiere trabajar.");

		createComboParcial();

		tableLista = new Table(this, SWT.BORDER);
		tableLista.setHeaderVisible(true);
		tableLista.setLayoutData(gridDataTableLista);
		tableLista.setLinesVisible(true);

		// tableConIdLista holds the row ids, column ids and tooltips that run parallel to
		// tableLista. Every rebuild must keep those lists in step with the rows and columns.
		tableConIdLista = new TableConId(tableLista);

		// Tabla de estudiantes con notas
		listarEstudiantesNota();

		tableLista.update();

		// Listener que limpia el ToolTipText cuando el ratón sale de la tabla
		tableLista.addListener(SWT.MouseExit, new Listener() {
			public void handleEvent(Event arg0) {
				tableLista.setToolTipText("");
			}
		});

		// Listener para los ToolTipText de la tabla
		// Cojo los de tableConId y los pongo como del control
		tableLista.addListener(SWT.MouseMove, new Listener() {
			// Finds the cell under the pointer and shows its per-cell tooltip from getEmergente(),
			// which is indexed by row and then column.
			public void handleEvent(Event event) {
				// Finalmente coloco el ToolTipText de la tabla
				Rectangle clientArea = tableLista.getClientArea();

				Point puntero = new Point(event.x, event.y);

				// Para que al hacer un scroll encuentre las celdas buenas
				int fila = tableLista.getTopIndex();
				while (fila < tableLista.getItemCount()) {
					boolean visible = false;
					TableItem item = tableLista.getItem(fila);
					for (int columna = 0; columna < tableLista
						.getColumnCount(); columna++) {
						Rectangle rect = item.getBounds(columna);
						if (rect.contains(puntero)) {
							tableLista.setToolTipText(tableConIdLista
								.getEmergente().get(fila).get(columna));
						}
						if (!visible && rect.intersects(clientArea)) {
							visible = true;
						}
					}
					if (!visible)
						return;
					fila++;
				}
			}
		});

		// Listener que fija notas en la tabla
		final TableEditor editor = new TableEditor(tableLista);
		editor.horizontalAlignment = SWT.CENTER;
		editor.grabHorizontal = true;

		// Opens an inline editor when a grade cell is released. It returns after the first hit, so
		// only one cell is edited per click.
		tableLista.addListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Rectangle clientArea = tableLista.getClientArea();
				Point puntero = new Point(event.x, event.y);
				int fila = tableLista.getTopIndex();
				while (fila < tableLista.getItemCount()) {
					boolean visible = false;
					final TableItem item = tableLista.getItem(fila);
					for (int columna = 0; columna < tableLista
						.getColumnCount(); columna++) {
						Rectangle rect = item.getBounds(columna);
						// Only evaluable columns carry a non-empty id. The student, type and Total
						// columns hold "" and so are never editable.
						if (rect.contains(puntero)
							&& !tableConIdLista.getIdColumna().get(columna)
								.equals("")) {
							final int fColumna = columna;
							final int fFila = fila;

							// Colorea las celdas del grupo evaluable
							final String idEstudiante = tableConIdLista
								.getIdFila().get(fFila);
							final String idEvaluable = tableConIdLista
								.getIdColumna().get(fColumna);
							final String idEvalEvaluable = BBDD
								.consultarIdEvalEstudianteEvaluable(
									idEstudiante, idEvaluable);

							// Si no existe... no lo colorea
							if (idEvalEvaluable != null) {
								coloreaGrupoEvaluable(tableConIdLista,
									columna, fila, idEvalEvaluable);
							}

							// Pone el Text box y lo configura para fijar la nota
							final Text text = new Text(tableLista, SWT.NONE);
							text.setToolTipText("Presione 'Escape (Esc)' para deshacer los cambios. Use coma ',' para los decimales");

							// One listener handles both leaving the field and pressing Enter or
							// Escape. A null nota means nothing changed, so the cell keeps its
							// previous text.
							final Listener textListener = new Listener() {
								@Override
								public void handleEvent(final Event e) {
									String nota = null;
									switch (e.type) {
										// When focus is lost, the value is saved as if Enter had
										// been pressed. An invalid entry leaves the old text in
										// the cell.
										case SWT.FocusOut :
											nota = editarNota(text.getText(),
												idEvaluable, idEstudiante);
											if (nota == null)
												nota = item.getText(fColumna);
											item.setText(fColumna, nota);
											text.dispose();
											break;
										case SWT.Traverse :
											switch (e.detail) {
												// Enter saves the value and then falls into the
												// Escape case, which disposes the editor. nota is
												// then re-read from the cell, so it holds whatever
												// was just written there.
												case SWT.TRAVERSE_RETURN :
													nota = editarNota(
														text.getText(),
														idEvaluable,
														idEstudiante);
													if (nota == null)
														nota = item
															.getText(fColumna);
													item.setText(fColumna, nota);
												// FALL THROUGH
												case SWT.TRAVERSE_ESCAPE :
													nota = item.getText(fColumna);
													text.dispose();
													// Cancels the default traversal so that Enter or
													// Escape does not also move the focus or close the
													// shell.
													e.doit = false;
											}
											break;
									}
									// Grades of 5 or more are shown dark green, lower grades red,
									// and an empty cell black.
									if (nota != null) {
										final Color color;
										if (!nota.isEmpty()) {
											color = tableConIdLista
												.getObjetoTable()
												.getDisplay()
												.getSystemColor(
													Numero
														.numeroDecimal(nota)
														.doubleValue() >= 5 ? SWT.COLOR_DARK_GREEN
														: SWT.COLOR_RED);
										} else
											color = tableConIdLista
												.getObjetoTable().getDisplay()
												.getSystemColor(SWT.COLOR_BLACK);
										item.setForeground(fColumna, color);
										// If there was no evaluation before the edit, the grade
										// had to be inserted, so its id is queried again to get
										// the new record.
										if (idEvalEvaluable == null) {
											// Si no existe idEvalEvaluable... es porque es
											// nuevo es decir no había ninguna nota por lo que
											// en rigor el borrado no es necesario, de hecho
											// llevaría a contar dos veces la nota (crecería)
											// Por tanto sólo lo hago en caso contrario
											// NOTA: úsese == "" porque si no se mete por
											// "if(nota != null)
											if (nota != "")
												actualizaGrupoEvaluableTotales(
													tableConIdLista,
													nota,
													fColumna,
													fFila,
													BBDD.consultarIdEvalEstudianteEvaluable(
														idEstudiante,
														idEvaluable));
										} else
											actualizaGrupoEvaluableTotales(
												tableConIdLista, nota, fColumna,
												fFila, idEvalEvaluable);
									}
								}
							};

							// The listener has to be attached before the editor takes focus, so
							// that the first FocusOut is seen.
							text.addListener(SWT.FocusOut, textListener);
							text.addListener(SWT.Traverse, textListener);
							editor.setEditor(text, item, columna);
							// The editor starts with the cell's current text, fully selected, so
							// typing replaces it.
							text.setText(item.getText(columna));
							text.selectAll();
							text.setFocus();

							// Deja de iterar
							return;
						}
						if (!visible && rect.intersects(clientArea)) {
							visible = true;
						}
					}
					// Rows below the visible area cannot receive the click.
					if (!visible)
						return;
					fila++;
				}
			}
		});

		// Una vez que está todo creado, lo actualizo
		actualizar();

	}

	/**
	 * This method initializes comboGrupoMateria
	 */
	private void createComboGrupoMateria() {
		GridData gridDataComboGrupoMateria = new GridData();
		gridDataComboGrupoMateria.grabExcessHorizontalSpace = true;
		gridDataComboGrupoMateria.verticalAlignment = GridData.CENTER;
		gridDataComboGrupoMateria.horizontalAlignment = GridData.FILL;
		gridDataComboGrupoMateria.minimumWidth = 200;
		comboMateriaClase = new Combo(this, SWT.READ_ONLY);
		comboMateriaClase.setLayoutData(gridDataComboGrupoMateria);
		// Changing the class/subject makes it the working pair. It also refills the term list,
		// which depends on it, and reselects the term for the working date before listing.
		comboMateriaClase.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Coloco el grupo y la materia como los de trabajo
				MateriaClase
					.fijarMateriaClase(comboConIdMateriaClase.idSeleccionado());
				Parcial.rellenarParciales(comboParcial);
				// The same zero-based offset as in actualizar(): term n selects index n - 1.
				comboParcial.select(Parcial.getParcial(Fecha.fechaDeTrabajo) - 1);
				// Rellena la lista con los estudiantes y notas correspondientes
				listarEstudiantesNota();
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		comboMateriaClase
			.setToolTipText("Seleccione el grupo de estudiantes y la materia sobre los que quiere trabajar.");
		comboConIdMateriaClase = new ComboConId(comboMateriaClase);

	}

	/**
	 * This method initializes comboParcial
	 */
	private void createComboParcial() {
		GridData gridDataComboParcial = new GridData();
		gridDataComboParcial.widthHint = 60;
		comboParcial = new Combo(this, SWT.READ_ONLY);
		comboParcial.setLayoutData(gridDataComboParcial);
		comboParcial.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Coloco el parcial como parcial de trabajo
				Parcial.setParcialDeTrabajo(comboParcial.getSelectionIndex() + 1);

				// Rellena la lista con los estudiantes y notas correspondientes
				listarEstudiantesNota();
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		comboParcial
			.setToolTipText("Seleccione el parcial sobre el que quiere trabajar.");

		// Rellena el combo con los parciales
		Parcial.rellenarParciales(comboParcial);

	}

	/**
	 * Saves the grade typed for one student and one evaluable. Returns the stored grade text, ""
	 * when the grade is to be removed, or null when nothing was stored.
	 */
	private String editarNota(String texto, String idEvaluable,
		String idEstudiante) {

		// Consulta la evaluación existente
		String idEvaluacion = BBDD.consultarIdEvalEstudianteEvaluable(
			idEstudiante, idEvaluable);
		String idNuevo = null;
		String nota = null;

		// Si está vacío
		if (texto.equals("")) {
			if (idEvaluacion != null) {
				Vector<Vector<String>> evaluacion = BBDD
					.consultarEval(idEvaluacion);
				// Columns 3 and 4 of the evaluation row (observations and group) are checked for
				// other data. If there is none, the whole record is to be deleted: "" makes
				// actualizaGrupoEvaluableTotales delete it once the totals are updated.
				if (evaluacion.get(0).get(3).equals("") && evaluacion.get(0).get(4).equals("")) { // No hay más datos además de la nota
					nota = "";
				} else
				// Hay otros datos...
				if (evaluacion.get(0).get(2).equals("0")) { // Hay otros datos... sólo quiero borrar la nota
					nota = "";
				} else { // Hay otros datos... pongo la nota a 0
					BBDD.modificarNotaEvalEvaluable("0", idEvaluacion);
					nota = "0";
				}
			}
		} else {
			// Convierte el texto en número con formato Java (decimales=.)
			nota = Numero.validarNumeroDecimal(texto, Numero.notaMax, true);
			if (nota != null)
				if (idEvaluacion == null)
					idNuevo = BBDD.insertarEvalEstudianteEvaluable(idEstudiante,
						idEvaluable, nota);
				else
					BBDD.modificarNotaEvalEvaluable(nota, idEvaluacion);
		}

		// idNuevo is not returned. Callers look up the new id again through
		// consultarIdEvalEstudianteEvaluable.
		return nota;
	}

	/**
	 * Rewrites the edited grade for every student who shares idEvalEvaluable, then recomputes
	 * their per-type subtotals and Total. When mNota is empty, the evaluation is left out of the
	 * sums and deleted at the end.
	 */
	private void actualizaGrupoEvaluableTotales(TableConId tableConIdLista,
		String mNota, int mColumna, int mFila, String idEvalEvaluable) {

		// Variables que uso
		Vector<Vector<String>> evaluables = new Vector<Vector<String>>();
		Vector<Vector<String>> tiposEvaluable = new Vector<Vector<String>>();

		// Consulto los estudiantes a los que afectan las notas de este evaluable
		Vector<Vector<String>> estudiantes = BBDD
			.consultarIdEstudiantesEvalEvaluable(idEvalEvaluable);

		// Variables que uso
		Color color = null;

		// Consulto los eval. evaluable del grupo/materia/parcial para
		//	asociar id_evaluable a columna y tipo del mismo
		evaluables = BBDD.consultarEvaluablesMateriaClaseParcial(
			comboConIdMateriaClase.idSeleccionado(),
			comboParcial.getSelectionIndex() + 1);

		// Consulto los tipos evaluable del grupo/materia/parcial
		// Variables que uso
		HashMap<String, Double> tipoMinimo = new HashMap<String, Double>();
		// tipoMinimo maps a type id (column 0) to its minimum grade (column 4). A grade below the
		// minimum blanks out that type's subtotal and the Total with "-".
		tiposEvaluable = BBDD.consultarTiposEvaluableMateriaClaseParcial(
			comboConIdMateriaClase.idSeleccionado(),
			comboParcial.getSelectionIndex() + 1);
		if (tiposEvaluable != null) {
			for (int i = 0; i < tiposEvaluable.size(); i++)
				tipoMinimo.put(tiposEvaluable.get(i).get(0), Double
					.parseDouble(tiposEvaluable.get(i).get(4)));
		}

		// Cargo la nota
		if (!mNota.isEmpty()) {
			// Variable que uso
			color = tableConIdLista
				.getObjetoTable()
				.getDisplay()
				.getSystemColor(
					Numero.numeroDecimal(mNota).doubleValue() >= 5 ? SWT.COLOR_DARK_GREEN
						: SWT.COLOR_RED);
		} else {
			// Variable que uso
			color = tableConIdLista.getObjetoTable().getDisplay().getSystemColor(SWT.COLOR_BLACK);
			mNota = "";
		}

		// Actualiza las columnas de todos los estudiantes asociados
		for (int i = 0; i < estudiantes.size(); i++) {

			// Variable que uso
			int nfila = tableConIdLista.getIdFila().indexOf(
				estudiantes.get(i).get(0));
			// nfila is -1 if the student is not listed in the table. Every affected student is
			// expected to be listed.
			TableItem fila = tableConIdLista.getObjetoTable().getItem(nfila);

			// Fijo la nota del grupo evaluable
			fila.setText(mColumna, mNota);
			fila.setForeground(mColumna, color);

			// Variables que uso
			Vector<Vector<String>> notas = null;

			// Consulto las evaluaciones de este estudiante en eval. evaluables
			// en este grupo/materia/parcial
			notas = BBDD.consultarEvalEvaluablesPorEstudianteEnMateriaClaseParcial(
				estudiantes.get(i).get(0),
				comboConIdMateriaClase.idSeleccionado(),
				comboParcial.getSelectionIndex() + 1);

			// Recorre las notas sumándolas, ponderadas con su peso del tipo
			// evaluable
			HashMap<String, Double> sumaTipoEvaluable = new HashMap<String, Double>();
			HashMap<String, Double> pesoTipoEvaluable = new HashMap<String, Double>();
			Vector<String> tipoHayMenorMinimo = new Vector<String>();
			for (int j = 0; j < notas.size(); j++) {
				// Salta la evaluación modificada si se ha borrado su nota
				if (!(notas.get(j).get(0).equals(idEvalEvaluable) && mNota
					.equals(""))) {
					// Busco la columna a la que pertenecen las notas
					int columna = tableConIdLista.getIdColumna().indexOf(
						notas.get(j).get(1));

					// Variables que uso
					String tipo = (evaluables.get(columna - 1).get(9)); // OJO:
					// el ID_Tipo_Evaluable
					Double nota = new Double(notas.get(j).get(2));

					// Si la nota es menor que el mínimo del tipo hay que ponerlo
					if (tipoHayMenorMinimo.indexOf(tipo) < 0
						&& tipoMinimo.containsKey(tipo)
						&& (nota < tipoMinimo.get(tipo)))
						tipoHayMenorMinimo.add(tipo);

					// Variable que uso
					Double peso = new Double(
						evaluables.get(columna - 1).get(8));

					// Lo acumulo en su posición
					if (sumaTipoEvaluable.containsKey(tipo)) {
						sumaTipoEvaluable.put(tipo, sumaTipoEvaluable.get(tipo)
							+ (nota * peso));
						pesoTipoEvaluable.put(tipo, pesoTipoEvaluable.get(tipo)
							+ peso);
					} else {
						sumaTipoEvaluable.put(tipo, nota * peso);
						pesoTipoEvaluable.put(tipo, peso);
					}
				}
			}

			// Lo normalizo a su suma de los pesos y lo ponderola con la configuración
			// del grupo evaluable. La suma ponderada y la suma de los pesos los uso
			// para luego calcular el Total.
			// Variables que uso
			Double sumaTipoEvaluableTotal = new Double(0);
			Double pesoTipoEvaluableTotal = new Double(0);
			boolean tieneAlgunaNota = false;
			for (int j = 0; j < tiposEvaluable.size(); j++) {
				// Variables que uso
				int columna = tableConIdLista.getObjetoTable().getColumnCount()
					- tiposEvaluable.size() - 1 + j;
				// Si tiene notas de este tipo evaluable
				if (sumaTipoEvaluable.containsKey(tiposEvaluable.get(j).get(0))) {
					// Variable que uso
					Double nota = sumaTipoEvaluable.get(tiposEvaluable.get(j)
						.get(0))
						/ pesoTipoEvaluable.get(tiposEvaluable.get(j).get(0));

					// Ahora debo ponderarla con el peso del tipo evaluable dentro del Total
					// Y también acumularla en el Total
					if (tipoHayMenorMinimo.indexOf(tiposEvaluable.get(j).get(0)) < 0) {
						// OK
						fila.setText(columna, Numero.cadena(nota));
						fila.setForeground(
							columna,
							tableConIdLista
								.getObjetoTable()
								.getDisplay()
								.getSystemColor(
									nota >= 5 ? SWT.COLOR_DARK_GREEN : SWT.COLOR_RED));
					} else {
						// debajo del mínimo de un tipo evaluable
						fila.setText(columna, "-");
						fila.setForeground(
							columna,
							tableConIdLista.getObjetoTable().getDisplay()
								.getSystemColor(SWT.COLOR_RED));
					}

					// Variable que uso
					Double peso = new Double(tiposEvaluable.get(j).get(3));

					// Acumulo las sumas
					sumaTipoEvaluableTotal = sumaTipoEvaluableTotal
						+ (nota * peso);
					// The Total is the mean of the subtotals, weighted by each type's weight in
					// column 3. Subtotals 5 (weight 1) and 8 (weight 3) give (5 + 24) / 4 = 7.25.
					pesoTipoEvaluableTotal = pesoTipoEvaluableTotal + peso;

					// No lo borra porque tiene alguna nota
					tieneAlgunaNota = true;
				} else {
					// A type with no grades is cleared and adds nothing to the Total's weights.
					fila.setText(columna, "");
					fila.setForeground(
						columna,
						tableConIdLista.getObjetoTable().getDisplay()
							.getSystemColor(SWT.COLOR_BLACK));
				}
			}

			// Variable que uso
			int columna = tableConIdLista.getObjetoTable().getColumnCount() - 1;

			// Sólo si tiene algún dato... debe poner el Total
			if (tieneAlgunaNota) {
				// Variable que uso
				double notaTotal = sumaTipoEvaluableTotal
					/ pesoTipoEvaluableTotal;
				// Si no hay ninguna nota por debajo del mínimo de algún tipo...
				if (tipoHayMenorMinimo.size() == 0) {
					// Muestra la nota total
					fila.setText(columna, Numero.cadena(notaTotal));
					fila.setForeground(
						columna,
						tableConIdLista.getObjetoTable().getDisplay()
							.getSystemColor(notaTotal >= 5 ? SWT.COLOR_DARK_GREEN:SWT.COLOR_RED));
				} else {
					// Sí que hay notas por debajo del mínimo de algún tipo...
					fila.setText(columna, "-");
					fila.setForeground(
						columna,
						tableConIdLista.getObjetoTable().getDisplay()
							.getSystemColor(SWT.COLOR_RED));
				}
			} else {
				// With no grades at all, the Total is left blank instead of dividing 0 by 0.
				fila.setText(columna, "");
				fila.setForeground(
					columna,
					tableConIdLista.getObjetoTable().getDisplay()
						.getSystemColor(SWT.COLOR_BLACK));
			}
		}

		// Si está vacío debo borrarlo
		if (mNota == "")
			BBDD.borrarEvalEvaluable(idEvalEvaluable);
	}

	/**
	 * Grays the edited column for every student who shares the evaluation, so the group affected
	 * by the edit is visible.
	 */
	private void coloreaGrupoEvaluable(TableConId tableConIdLista, int columna,
		int fila, String idEvalEvaluable) {
		Vector<Vector<String>> tabla = BBDD
			.consultarIdEstudiantesEvalEvaluable(idEvalEvaluable);
		for (int i = 0; i < tabla.size(); i++) {
			// ifila is -1 for a student who is not listed in the table.
			int ifila = tableConIdLista.getIdFila().indexOf(tabla.get(i).get(0));
			tableConIdLista
				.getObjetoTable()
				.getItem(ifila)
				.setForeground(
					columna,
					tableConIdLista.getObjetoTable().getDisplay()
						.getSystemColor(SWT.COLOR_GRAY));
		}

	}

	/**
	 * Rellena la tabla con los estudiantes de la clase/materia seleccionada,
	 * sus notas del parcial seleccionado y los subtotales y el total
	 */
	public void listarEstudiantesNota() {

		// Variables que uso
		Vector<Vector<String>> estudiantes = new Vector<Vector<String>>();
		Vector<Vector<String>> evaluables = new Vector<Vector<String>>();
		Vector<Vector<String>> tiposEvaluable = new Vector<Vector<String>>();
		TableColumn tableColumnLista = null;

		// Borra los elementos de la lista
		tableConIdLista.borrar();

		if (comboConIdMateriaClase.idSeleccionado() != null) {
			// Consulta todos los estudiantes que tiene esta materia en este grupo
			estudiantes = BBDD.consultarEstudiantesMateriaClase(
				comboConIdMateriaClase.idSeleccionado(), null); // null -> sin fecha

			if (estudiantes.size() > 0) {

				// Columna 1: El/los nombres de estudiante.
				tableColumnLista = new TableColumn(tableConIdLista
					.getObjetoTable(), SWT.NONE);
				tableColumnLista.setText("Estudiante");
				// Every column appends one id, so getIdColumna() stays aligned with the column
				// indexes. Non-evaluable columns get "".
				tableConIdLista.getIdColumna().add("");

				// Rellena son los eval. evaluables del grupo / materia / parcial
				// Variables que uso
				evaluables = BBDD.consultarEvaluablesMateriaClaseParcial(
					comboConIdMateriaClase.idSeleccionado(),
					comboParcial.getSelectionIndex() + 1);

				if (evaluables != null) {
					for (int i = 0; i < evaluables.size(); i++) {
						// Variable que uso
						Calendar fecha = Calendar.getInstance();
						// Fields 1 to 5 of the evaluable row are year, month (from 1), day, hour
						// and minute; Calendar.set counts months from 0.
						fecha.set(Integer.parseInt(evaluables.get(i).get(1)),
							Integer.parseInt(evaluables.get(i).get(2)) - 1, Integer
								.parseInt(evaluables.get(i).get(3)), Integer
								.parseInt(evaluables.get(i).get(4)), Integer
								.parseInt(evaluables.get(i).get(5)));
						tableColumnLista = new TableColumn(tableConIdLista
							.getObjetoTable(), SWT.NONE);
						tableColumnLista
							.setText(evaluables.get(i).get(6).equals("") ? "..."
								: evaluables.get(i).get(6));
						tableColumnLista.setToolTipText("Fin/Entrega: "
							+ Fecha.formaFechaDiaHora(fecha) + "\n"

							+ "Enunciado: " + evaluables.get(i).get(7) + "\n"

							+ "Tipo: " + evaluables.get(i).get(11) + "\n"

							+ "Peso dentro del tipo de evaluable: "
							+ Numero.cadenaEntero(Integer.parseInt(evaluables
								.get(i).get(8))));
						tableConIdLista.getIdColumna().add(
							evaluables.get(i).get(0));
						tableColumnLista.setWidth(80);
						tableColumnLista.pack();
						tableColumnLista.setAlignment(SWT.CENTER);
					}
				}

				// Ahora, rellena son los tipos de eval.evaluable
				// Variables que uso
				HashMap<String, Double> tipoMinimo = new HashMap<String, Double>();
				tiposEvaluable = BBDD
					.consultarTiposEvaluableMateriaClaseParcial(
						comboConIdMateriaClase.idSeleccionado(),
						comboParcial.getSelectionIndex() + 1);
				if (tiposEvaluable != null) {
					for (int i = 0; i < tiposEvaluable.size(); i++) {
						tableColumnLista = new TableColumn(tableConIdLista
							.getObjetoTable(), SWT.NONE);
						tableColumnLista.setText(tiposEvaluable.get(i).get(1));
						tableColumnLista.setToolTipText("Enunciado: "
							+ tiposEvaluable.get(i).get(2) + "\n"

							+ "Mínimo para subtotal: "
							+ Numero.cadenaDecimal(Double
								.parseDouble(tiposEvaluable.get(i).get(4)))
							+ "\n"

							+ "Peso en el Total: "
							+ Numero.cadenaEntero(Integer
								.parseInt(tiposEvaluable.get(i).get(3))));
						// Type columns get an empty id, which also keeps them out of the
						// click-to-edit handler.
						tableConIdLista.getIdColumna().add("");
						tableColumnLista.setWidth(80);
						tableColumnLista.pack();
						tableColumnLista.setAlignment(SWT.CENTER);
						// Filled while the columns are created, so that the grade loop can check
						// minimums for this term.
						tipoMinimo.put(tiposEvaluable.get(i).get(0), Double
							.parseDouble(tiposEvaluable.get(i).get(4)));
					}
				}

				// Última columa es el total
				tableColumnLista = new TableColumn(tableConIdLista
					.getObjetoTable(), SWT.NONE);
				tableColumnLista.setText("Total");
				tableConIdLista.getIdColumna().add("");
				tableColumnLista.pack();
				tableColumnLista.setAlignment(SWT.LEFT);

				// Rellena la tabla con los estudiantes
				for (int i = 0; i < estudiantes.size(); i++) {
					// Variable que uso
					Vector<String> emergenteFila = new Vector<String>();

					tableConIdLista.getIdFila().addElement(
						estudiantes.get(i).get(0));
					// Each row id is added before its TableItem, so row index i matches
					// getIdFila() index i.
					TableItem fila = new TableItem(tableConIdLista
						.getObjetoTable(), SWT.NONE);

					// Variable que uso
					String[] columnas = new String[tableConIdLista
						.getObjetoTable().getColumnCount()];

					// Every cell starts empty, and exactly one tooltip is added per column. Column
					// 0 holds the student data and the evaluable columns hold the evaluable
					// details. Total repeats the student tooltip and the type cells start empty.
					for (int j = 0; j < columnas.length; j++) {
						columnas[j] = "";
						// Cada celda tiene su emergente, uno por estudiante
						if (j == 0) {
							// Variable que uso
							String emergenteCelda = estudiantes.get(i).get(1)
								+ "," + estudiantes.get(i).get(2) + "\n"

								+ "Datos: "
								+ (estudiantes.get(i).get(3) != null ? estudiantes
									.get(i).get(3) : "");

							emergenteFila.addElement(emergenteCelda);
						} else if (j <= (evaluables != null ? evaluables.size()
							: 0)) {
							// Variable que uso
							Calendar fecha = Calendar.getInstance();
							fecha.set(Integer.parseInt(evaluables.get(j - 1)
								.get(1)), Integer.parseInt(evaluables.get(j - 1)
								.get(2)) - 1, Integer.parseInt(evaluables.get(j - 1)
								.get(3)), Integer.parseInt(evaluables.get(j - 1)
								.get(4)), Integer.parseInt(evaluables.get(j - 1)
								.get(5)));

							emergenteFila
								.addElement("Estudiante: "
									+ estudiantes.get(i).get(1)
									+ ","
									+ estudiantes.get(i).get(2)
									+ "\n"

									+ "Tipo: "
									+ evaluables.get(j - 1).get(11)
									+ "\n"

									+ "Enunciado: "
									+ evaluables.get(j - 1).get(7)
									+ "\n"

									+ "Peso: "
									+ Numero.cadenaEntero(Integer
										.parseInt(evaluables.get(j - 1)
											.get(8)))
									+ " Fin/Entrega: "
									+ Fecha.formaFechaDiaHora(fecha));
						} else if (j == (columnas.length - 1))
							// Última columa => Total
							emergenteFila.addElement(emergenteFila.get(0));
						else
							// Celdas de Tipos
							emergenteFila.addElement("");
					}

					// En la primera columna está la cabecera del estudiante
					columnas[0] = estudiantes.get(i).get(1) + ", "
						+ estudiantes.get(i).get(2);

					// The whole row is written first. The grades and subtotals below then
					// overwrite single cells.
					fila.setText(columnas);

					// Variables que uso
					Vector<Vector<String>> notas = null;

					// Consulto las evaluaciones de este estudiante en eval. evaluables
					// en este grupo/materia/parcial
					notas = BBDD
						.consultarEvalEvaluablesPorEstudianteEnMateriaClaseParcial(
							estudiantes.get(i).get(0),
							comboConIdMateriaClase.idSeleccionado(),
							comboParcial.getSelectionIndex() + 1);

					// Recorre las notas sumándolas, ponderadas con su peso del tipo
					// evaluable. Además, pone la nota en su sitio
					// Variables que uso
					HashMap<String, Double> sumaTipoEvaluable = new HashMap<String, Double>();
					HashMap<String, Double> pesoTipoEvaluable = new HashMap<String, Double>();
					Vector<String> tipoHayMenorMinimo = new Vector<String>();
					if (notas != null)
						for (int j = 0; j < notas.size(); j++) {
							// Busco la columna a la que pertenecen las notas
							int columna = tableConIdLista.getIdColumna()
								.indexOf(notas.get(j).get(1));
							// The grade is placed in the column whose id equals the evaluable id
							// in field 1 of the grade row.
							fila.setText(columna, Numero.cadenaDecimal(Double
								.parseDouble(notas.get(j).get(2))));
							fila.setForeground(
								columna,
								tableConIdLista
									.getObjetoTable()
									.getDisplay()
									.getSystemColor(
										Float.parseFloat(notas.get(j).get(2)) >= 5 ? SWT.COLOR_DARK_GREEN
											: SWT.COLOR_RED));

							// Añade al emergenteFila de la celda
							// Variable que uso
							Calendar fecha = Calendar.getInstance();
							fecha.set(Integer.parseInt(evaluables.get(
								columna - 1).get(1)), Integer
								.parseInt(evaluables.get(columna - 1).get(2)) - 1,
								Integer.parseInt(evaluables.get(columna - 1)
									.get(3)), Integer.parseInt(evaluables.get(
									columna - 1).get(4)), Integer
									.parseInt(evaluables.get(columna - 1)
										.get(5)));
							// The group and observations of the grade are added to the cell's
							// existing tooltip.
							emergenteFila.set(columna, emergenteFila
								.get(columna)
								+ "\n"

								+ "Grupo: "
								+ notas.get(j).get(4)
								+ "\n"

								+ "Observaciones: " + notas.get(j).get(3));

							// Variables que uso
							Double nota = new Double(notas.get(j).get(2));
							// Field 9 of the evaluable is its type id, which links the grade to a
							// tipoMinimo entry and to a type column.
							String tipo = (evaluables.get(columna - 1).get(9)); // OJO:
							// el ID_Tipo_Evaluable

							// Si la nota es menor que el mínimo del tipo hay que ponerlo
							if (tipoHayMenorMinimo.indexOf(tipo) < 0
								&& tipoMinimo.containsKey(tipo)
								&& (nota < tipoMinimo.get(tipo)))
								tipoHayMenorMinimo.add(tipo);

							// Variable que uso
							Double peso = new Double(evaluables.get(columna - 1)
								.get(8));

							// Lo acumulo en su posición
							if (sumaTipoEvaluable.containsKey(tipo)) {
								sumaTipoEvaluable.put(tipo, sumaTipoEvaluable
									.get(tipo)
									+ (nota * peso));
								pesoTipoEvaluable.put(tipo, pesoTipoEvaluable
									.get(tipo)
									+ peso);
							} else {
								sumaTipoEvaluable.put(tipo, nota * peso);
								pesoTipoEvaluable.put(tipo, peso);
							}
						}

					// Lo normalizo a su suma de los pesos y lo ponderola con la
					// configuración del grupo evaluable. La suma ponderada y la suma
					// de los pesos los uso para luego calcular el Total.
					// Variables que uso
					Double sumaTipoEvaluableTotal = new Double(0);
					Double pesoTipoEvaluableTotal = new Double(0);
					boolean tieneAlgunaNota = false;
					// Same column arithmetic as in actualizaGrupoEvaluableTotales: the type
					// columns come just before Total.
					if (tiposEvaluable != null)
						for (int j = 0; j < tiposEvaluable.size(); j++) {
							// Variable que uso
							int columna = tableConIdLista.getObjetoTable()
								.getColumnCount()
								- tiposEvaluable.size() - 1 + j;

							if (sumaTipoEvaluable.containsKey(tiposEvaluable.get(j)
								.get(0))) {
								// Variable que uso
								Double nota = sumaTipoEvaluable.get(tiposEvaluable
									.get(j).get(0))
									/ pesoTipoEvaluable.get(tiposEvaluable.get(j).get(0));

								// Ahora debo ponderarla con el peso del tipo evaluable
								// dentro del Total
								// Y también acumularla en el Total
								if (tipoHayMenorMinimo.indexOf(tiposEvaluable.get(j).get(0)) < 0) {
									// OK
									fila.setText(columna, Numero.cadena(nota));
									fila.setForeground(
										columna,
										tableConIdLista
											.getObjetoTable()
											.getDisplay()
											.getSystemColor(
												nota >= 5 ? SWT.COLOR_DARK_GREEN
													: SWT.COLOR_RED));
								} else {
									// debajo del mínimo de un tipo evaluable
									fila.setText(columna, "-");
									fila.setForeground(
										columna,
										tableConIdLista.getObjetoTable().getDisplay().getSystemColor(SWT.COLOR_RED));
								}

								// Variable que uso
								Double peso = new Double(
									tiposEvaluable.get(j).get(3));

								// Acumulo las sumas
								sumaTipoEvaluableTotal = sumaTipoEvaluableTotal
									+ (nota * peso);
								pesoTipoEvaluableTotal = pesoTipoEvaluableTotal + peso;

								// No lo borra porque tiene alguna nota
								tieneAlgunaNota = true;
							}

							// The type cell's tooltip is replaced, not appended to, whether or not
							// the type has grades.
							emergenteFila
								.set(columna, "Estudiante: "
									+ estudiantes.get(i).get(1)
									+ ","
									+ estudiantes.get(i).get(2)
									+ "\n"

									+ "Tipo: "
									+ tiposEvaluable.get(j).get(2)
									+ "\n"

									+ "Peso en Total: "
									+ (Numero.cadenaEntero(Integer.parseInt(tiposEvaluable.get(j).get(3)))));
						}

					// Variable que uso
					int columna = tableConIdLista.getObjetoTable().getColumnCount() - 1;

					// Sólo si tiene algún dato... debe poner el Total
					if (tieneAlgunaNota) {
						// Variable que uso
						double notaTotal = sumaTipoEvaluableTotal / pesoTipoEvaluableTotal;

						// Si no hay ninguna nota por debajo del mínimo de algún tipo...
						if (tipoHayMenorMinimo.size() == 0) {
							// Muestra la nota total
							fila.setText(columna, Numero.cadena(notaTotal));
							fila.setForeground(
								columna,
								tableConIdLista.getObjetoTable().getDisplay().getSystemColor(
									notaTotal >= 5 ? SWT.COLOR_DARK_GREEN : SWT.COLOR_RED));
						} else {
							// Sí que hay notas por debajo del mínimo de algún tipo...
							fila.setText(columna, "-");
							fila.setForeground(columna, tableConIdLista
								.getObjetoTable().getDisplay().getSystemColor(
									SWT.COLOR_RED));
						}
					}

					// Añado el texto del emergenta a la tabla
					tableConIdLista.getEmergente().add(emergenteFila);
				}

				// Packea la 1ª columna por si acaso
				tableConIdLista.getObjetoTable().getColumn(0).pack();
			}
		}
	}

}
