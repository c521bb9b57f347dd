/*
 * Builds and drives an SWT panel for editing the evaluable items of one materia-clase and partial.
 * It has a selection area with the item list and the Nueva/Borrar buttons, a start/end
 * date-and-hour area, a content area for type, reference, weight and statement, and an evaluations
 * area for groups, students, mark and remarks. Data flows from BBDD queries through the
 * ComboConId, ListConId, FechaCombo and UHCombo wrappers into the widgets, and the selection
 * handlers write changes back through BBDD before refreshing. The refresh methods form a chain:
 * actualizarListaEvaluables ends in actualizarDatosEvaluable, which loads the selected row and
 * calls actualizarGrupoEvaluacion, which refreshes the group buttons, the student list and the
 * mark fields. The constructor only builds widgets, and actualizar must be called to load any
 * data.
 */
import java.util.Calendar;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * A Composite subclass, placed in a parent like any widget; the GridData that initialize sets on
 * it only takes effect when the parent lays out with a GridLayout.
 */
public class Evaluable extends Composite {

	/**
	 * Static captions: only their text, tooltips and layout data are set, and no later code
	 * changes them.
	 */
	private Label					labelGrupo, labelParcial, labelTipo, labelReferencia, labelEnunciado, labelPeso,
	labelInicioHora, labelFinHora;

	/**
	 * Editors for the selected evaluable's reference, weight and statement;
	 * actualizarDatosEvaluable empties and disables them when no evaluable is selected and fills
	 * them from the database row otherwise.
	 */
	private Text					textReferencia, textPeso, textAreaEnunciado;

	/**
	 * Raw item list; apart from its layout and listener setup, code reaches it through
	 * listConIdEvaluables, which is built on it at the end of createGroupSeleccion.
	 */
	private List					listEvaluables;

	/**
	 * comboParcial's zero-based selection index plus one is the partial number used throughout:
	 * index 0 is partial 1, and an index of -1, with nothing selected, becomes 0.
	 */
	private Combo					comboParcial, comboTipo;

	/**
	 * Raw date and hour combos, used directly only while they are built; later code reaches them
	 * through the FechaCombo and UHCombo wrappers.
	 */
	private Combo					 comboInicioFecha, comboInicioHora, comboFinHora, comboFinFecha; 

	/**
	 * Containers for the panel's areas; the order in which initialize creates them fixes where
	 * they land in the two-column grid.
	 */
	private Group					groupSeleccion;
	private Composite				compositeAcciones;
	private Group					groupContenido, groupCuando, groupInicio, groupFin;

	private Group					groupEvaluaciones;
	/**
	 * Nueva and Borrar act on evaluables; Borrar is disabled while no evaluable is selected and
	 * enabled again when one is loaded.
	 */
	private Button					buttonNueva, buttonBorrar;
	/**
	 * listEvaluacionesEstudiantes is multi-select, and several handlers branch on how many
	 * students are selected.
	 */
	private List					listEvaluacionesEstudiantes, listEvaluacionesGrupos;
	private Label					labelEvaluacionesNota, labelEvaluacionesObservaciones, labelEvaluacionesMoverA;
	private Text					textEvaluacionesNota, textAreaEvaluacionesObservaciones;
	private Group					groupEvaluacionesGrupo, groupEvaluacionesEstudiantes;
	/**
	 * After actualizarNombreNuevoBorrar exactly one of these is enabled: Nuevo when the selected
	 * group id is null or empty, Borrar otherwise.
	 */
	private Button					buttonEvaluacionesNuevoGrupo, buttonEvaluacionesBorrarGrupo;
	/**
	 * Selecting an entry here moves the selected students at once, so the combo acts as a command
	 * rather than a stored setting.
	 */
	private Combo					comboEvaluacionesMoverA;
	/**
	 * Wrappers built around the raw widgets; handlers read and set selections as ids through these
	 * rather than through the Combo or List directly.
	 */
	private ComboConId				comboConIdMateriaClase;
	private ListConId				listConIdEvaluables;
	private ComboConId				comboConIdTipo;
	/**
	 * The end-date wrapper is refilled starting from the start date, and the end-hour wrapper is
	 * filled from the start hour when both dates are equal.
	 */
	private FechaCombo fechaComboFin, fechaComboInicio;
	private UHCombo uHComboInicio,uHComboFin;	
	private ListConId				listConIdEvaluacionesEstudiantes, listConIdEvaluacionesGrupos;
	/**
	 * Name of the selected evaluation group, capped at 10 characters by setTextLimit.
	 */
	private Text					textEvaluacionGrupoNombre;
	/**
	 * These public getters return the live Text widgets themselves, so outside code that changes
	 * them edits what this panel shows.
	 */
	public Text getTextReferencia() {
		return textReferencia;
	}

	public Text getTextPeso() {
		return textPeso;
	}

	public Text getTextAreaEnunciado() {
		return textAreaEnunciado;
	}

	public Text getTextEvaluacionesNota() {
		return textEvaluacionesNota;
	}

	public Text getTextAreaEvaluacionesObservaciones() {
		return textAreaEvaluacionesObservaciones;
	}


	/**
	 * Caption for the group name field in the Grupos box.
	 */
	private Label labelReferenciaGrupo=null;
	/**
	 * Wrapper around comboEvaluacionesMoverA, refilled from the group list minus the selected
	 * group after every group change.
	 */
	private ComboConId comboConIdEvaluacionesMoverA;
	public Text getTextEvaluacionGrupoNombre() {
		return textEvaluacionGrupoNombre;
	}

	/**
	 * Row inside Contenido that holds the type, reference and weight controls as three label/field
	 * pairs in a six-column grid.
	 */
	private Composite composite;

	/**
	 * Builds the widget tree only; nothing is read from the database until actualizar is called.
	 */
	public Evaluable(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * Reloads everything from the working state: the materia-clase combo is filled and its
	 * selection set first, because the list refresh at the end reads the combo's selected id. The
	 * list is then refreshed with null as the id to select.
	 */
	public void actualizar() {
		comboConIdMateriaClase.rellenarMateriaClase(false);
		comboConIdMateriaClase.seleccionarId(MateriaClase.getIdMateriaClaseDeTrabajo());
		comboConIdTipo.rellenarTipoEvaluable(MateriaClase.getIdMateriaDeTrabajo());
		Parcial.rellenarParciales(comboParcial);
		actualizarFechaEvaluables();
		actualizarListaEvaluables(null);
	}

	/**
	 * Lays the panel out as a two-column grid and creates the areas in a fixed order. GridLayout
	 * fills cells row by row: Seleccion takes column 1 of rows 1-2, Cuando takes row 1 column 2,
	 * Evaluaciones (verticalSpan 2) takes column 2 of rows 2-3, and Contenido lands in column 1 of
	 * row 3. Reordering the create calls moves the boxes.
	 */
	private void initialize() {
		GridLayout gridLayoutEvaluable = new GridLayout();
		gridLayoutEvaluable.horizontalSpacing = 2;
		gridLayoutEvaluable.verticalSpacing = 2;
		gridLayoutEvaluable.marginWidth = 2;
		gridLayoutEvaluable.marginHeight = 2;
		gridLayoutEvaluable.numColumns = 2;
		GridData gridDataEvaluable = new GridData();
		gridDataEvaluable.grabExcessHorizontalSpace = true;
		gridDataEvaluable.grabExcessVerticalSpace = true;
		gridDataEvaluable.horizontalAlignment = SWT.FILL;
		gridDataEvaluable.verticalAlignment = SWT.FILL;
		this.setLayoutData(gridDataEvaluable);
		this.setLayout(gridLayoutEvaluable);
		this.setSize(new Point(685, 340));
		createGroupSeleccion();
		createGroupCuando();
		createGroupEvaluaciones();
		createGroupContenido();
	}

	/**
	 * Three-column grid. Row 1 holds the Grupo label and the materia-clase combo spanning two
	 * columns. From row 2 the item list spans columns 1-2 for three rows, leaving column 3 for the
	 * Parcial label, the partial combo and the action buttons in rows 2-4. For that reason the
	 * list is created before the Parcial label, even though its layout data is set later.
	 */
	private void createGroupSeleccion() {
		GridLayout gridLayoutGroupSeleccion = new GridLayout();
		gridLayoutGroupSeleccion.numColumns = 3;
		gridLayoutGroupSeleccion.verticalSpacing = 2;
		gridLayoutGroupSeleccion.marginWidth = 2;
		gridLayoutGroupSeleccion.marginHeight = 2;
		gridLayoutGroupSeleccion.horizontalSpacing = 2;
		GridData gridDataGroupSeleccion = new GridData();
		gridDataGroupSeleccion.widthHint = 300;
		gridDataGroupSeleccion.horizontalAlignment = SWT.FILL;
		gridDataGroupSeleccion.grabExcessVerticalSpace = true;
		gridDataGroupSeleccion.grabExcessHorizontalSpace = true;
		gridDataGroupSeleccion.verticalSpan = 2;
		gridDataGroupSeleccion.verticalAlignment = SWT.FILL;
		groupSeleccion = new Group(this, SWT.NONE);
		groupSeleccion.setToolTipText("");
		groupSeleccion.setText("Item Evaluable");
		groupSeleccion.setLayoutData(gridDataGroupSeleccion);
		groupSeleccion.setLayout(gridLayoutGroupSeleccion);

		labelGrupo = new Label(groupSeleccion, SWT.NONE);
		labelGrupo.setText("Grupo:");
		labelGrupo.setToolTipText("Elija la clase sobre la que ver, modificar, crear o borrar las activiadades.");
		// Layout data for labelParcial, built here and applied once the label exists, after the
		// list.
		GridData gridDataLabelParcial = new GridData();
		gridDataLabelParcial.grabExcessHorizontalSpace = false;
		gridDataLabelParcial.verticalAlignment = GridData.END;
		gridDataLabelParcial.horizontalAlignment = GridData.CENTER;


		createComboGrupoMateria();

		listEvaluables = new List(groupSeleccion, SWT.BORDER | SWT.V_SCROLL);
		listEvaluables.setToolTipText("Elegir el item evaluable sobre la que ver, modificar o crear información.");

		labelParcial = new Label(groupSeleccion, SWT.NONE);
		labelParcial.setLayoutData(gridDataLabelParcial);
		labelParcial.setText("Parcial:");
		labelParcial.setToolTipText("Elegir el parcial sobre el que ver, modificar o crear elementos evaluables.");

		createComboParcial();
		createGroupAcciones();
		GridData gridDataListEvaluables = new GridData();
		gridDataListEvaluables.minimumHeight = 50;
		gridDataListEvaluables.horizontalAlignment = GridData.FILL;
		gridDataListEvaluables.verticalAlignment = GridData.FILL;
		gridDataListEvaluables.grabExcessHorizontalSpace = true;
		gridDataListEvaluables.horizontalSpan = 2;
		gridDataListEvaluables.verticalSpan = 3;
		gridDataListEvaluables.grabExcessVerticalSpace = true;
		listEvaluables.setLayoutData(gridDataListEvaluables);
		// Selecting an evaluable loads its row into every editor.
		listEvaluables.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				actualizarDatosEvaluable();
			}
		});
		// The wrapper is created after the listener, which only reads it when a selection event
		// arrives, by which time it is set.
		listConIdEvaluables=new ListConId(listEvaluables);
	}

	/**
	 * Read-only materia-clase combo wrapped in comboConIdMateriaClase; its handler switches the
	 * working materia-clase and reloads everything that depends on it.
	 */
	private void createComboGrupoMateria() {
		GridData gridDataComboGrupoMateria = new GridData();
		gridDataComboGrupoMateria.widthHint = 100;
		gridDataComboGrupoMateria.horizontalAlignment = GridData.FILL;
		gridDataComboGrupoMateria.horizontalSpan = 2;
		gridDataComboGrupoMateria.verticalAlignment = GridData.CENTER;

		Combo comboMateriaClase = new Combo(groupSeleccion, SWT.READ_ONLY);

		comboMateriaClase.setText("9ºXXXXX");
		comboMateriaClase.setToolTipText("Elija aquí la clase sobre la que ver, modificar, crear o borrar las activiadades.");
		comboMateriaClase.setLayoutData(gridDataComboGrupoMateria);
		comboMateriaClase.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// MateriaClase.fijarMateriaClase runs before the refreshes below, several of which
				// read MateriaClase's working ids.
				MateriaClase.fijarMateriaClase(comboConIdMateriaClase.idSeleccionado());
				// When consultarUHvacio is true for the new id, the partial combo is emptied
				// instead of refilled; with no partial index selected, actualizarListaEvaluables
				// then clears the list.
				if (!BBDD.consultarUHvacio(comboConIdMateriaClase.idSeleccionado()))
					Parcial.rellenarParciales(comboParcial);
				else comboParcial.removeAll();
				comboConIdTipo.rellenarTipoEvaluable(MateriaClase.getIdMateriaDeTrabajo());
				// actualizarListaEvaluables ends in actualizarDatosEvaluable, so the editors
				// follow whatever the refreshed list holds.
				actualizarFechaEvaluables();
				actualizarListaEvaluables(null);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		comboMateriaClase.setToolTipText("Seleccione el grupo de estudiantes y la materia sobre los que quiere trabajar.");
		comboConIdMateriaClase=new ComboConId(comboMateriaClase);
	}

	/**
	 * Read-only partial combo; its selection index plus one is the partial number passed to the
	 * date, list and Parcial calls.
	 */
	private void createComboParcial() {
		GridData gridDataComboParcial = new GridData();
		gridDataComboParcial.widthHint = 50;
		gridDataComboParcial.verticalAlignment = GridData.BEGINNING;
		gridDataComboParcial.grabExcessVerticalSpace = true;
		gridDataComboParcial.horizontalAlignment = GridData.CENTER;
		comboParcial = new Combo(groupSeleccion, SWT.READ_ONLY);
		comboParcial.setText("9");
		comboParcial.setToolTipText("Elegir el parcial sobre el que ver, modificar o crear elementos evaluables.");
		comboParcial.setLayoutData(gridDataComboParcial);
		comboParcial.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Dates and list follow the new partial, the list is asked to select null, and
				// actualizarDatosEvaluable then reloads or disables the editors to match.
				actualizarFechaEvaluables();
				actualizarListaEvaluables(null);
				listConIdEvaluables.seleccionarId(null);
				actualizarDatosEvaluable();
				// Choosing the second entry (index 1) stores working partial 2.
				Parcial.setParcialDeTrabajo(comboParcial.getSelectionIndex()+1);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		comboParcial.setToolTipText("Seleccione el parcial sobre el que quiere trabajar.");
	}

	
	/**
	 * One-column composite that stacks Nueva over Borrar in the third column of the selection
	 * grid.
	 */
	private void createGroupAcciones() {
		GridData gd_compositeAcciones = new GridData();
		gd_compositeAcciones.horizontalAlignment = GridData.BEGINNING;
		gd_compositeAcciones.verticalAlignment = GridData.END;
		GridLayout gl_compositeAcciones = new GridLayout();
		gl_compositeAcciones.horizontalSpacing = 2;
		gl_compositeAcciones.marginWidth = 2;
		gl_compositeAcciones.marginHeight = 2;
		gl_compositeAcciones.numColumns = 1;
		gl_compositeAcciones.verticalSpacing = 2;
		compositeAcciones = new Composite(groupSeleccion, SWT.NONE);
		compositeAcciones.setLayout(gl_compositeAcciones);
		compositeAcciones.setLayoutData(gd_compositeAcciones);

		buttonNueva = new Button(compositeAcciones, SWT.NONE);
		buttonNueva.setText("Nueva");
		buttonNueva.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Guards run in order and stop at the first failure, each reported through
				// PCuaderno.MiPCuaderno.error: no materia-clase entries, none selected, no hour
				// units for the working materia-clase, no partials, no partial selected, no
				// evaluable types. Once past them, comboParcial has a selection, which
				// actualizarListaEvaluables needs in order to show the new item.
				if (comboConIdMateriaClase.numeroElementos().equals(0) )
					PCuaderno.MiPCuaderno.error("No puede crear un nuevo evaluable sin haber creado una materia y una clase para un nivel.");
				else if (comboConIdMateriaClase.idSeleccionado() == null)
					PCuaderno.MiPCuaderno.error("No puede crear un nuevo evaluable sin haber seleccionado una materia-clase.");
				else if (BBDD.consultarUHvacio(MateriaClase.getIdMateriaClaseDeTrabajo()))
					PCuaderno.MiPCuaderno.error("No puede crear un nuevo evaluable sin haber creado una unidad horaria en la pestaña 'Horario' para la materia-clase seleccionada.");
				else if (comboParcial.getItemCount()==0)
					PCuaderno.MiPCuaderno.error("No puede crear un nuevo evaluable sin haber creado al menos un parcial en la pestaña 'Mantenimiento' para la materia seleccionada.");
				else if (comboParcial.getSelectionIndex()<0)
					PCuaderno.MiPCuaderno.error("No puede crear un nuevo evaluable sin haber seleccionado un parcial.");
				else if (comboConIdTipo.numeroElementos().equals(0))
					PCuaderno.MiPCuaderno.error("No puede crear un nuevo evaluable sin haber creado una tipo de ítem evaluable genérico o especifico para esta materia en la pestaña 'Mantenimiento'.");
				else {
					// With no type chosen, the first id in the combo is used; the guard above
					// ensures the combo has at least one entry.
					String tipo=comboConIdTipo.idSeleccionado();
					if (tipo==null)
						tipo=comboConIdTipo.primerId();
					// insertarEvaluable returns the new id, and the new row is read back to learn
					// the end date stored for it (columns 7, 6 and 5).
					String id=BBDD.insertarEvaluable(tipo);
					Vector<Vector<String>> evaluable=BBDD.consultarEvaluable(id);
					Calendar fecha=Fecha.fecha(evaluable.get(0).get(7),evaluable.get(0).get(6),evaluable.get(0).get(5));
					// The new item is shown under the partial its end date maps to, not
					// necessarily the partial on screen. For example, if the combo shows index 0
					// (partial 1) and the date maps to partial 2, the combo selects index 1, the
					// start-date combo is refilled and the working partial becomes 2.
					int parcial=Parcial.getParcial(fecha);
					if (comboParcial.getSelectionIndex()+1!=parcial) {
						comboParcial.select(parcial-1);
						actualizarFechaEvaluables();
						Parcial.setParcialDeTrabajo(parcial);
					}
					// Refills the list with the new id selected, then puts the cursor in the
					// reference field.
					actualizarListaEvaluables(id);
					textReferencia.setFocus();
				}
			}
		});

		buttonBorrar = new Button(compositeAcciones, SWT.NONE);
		buttonBorrar.setText("Borrar");
		buttonBorrar.setToolTipText("Pulse aquí para borrar el elemento evaluable seleccionada.");
		buttonBorrar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Deletes the selected evaluable; actualizarDatosEvaluable disables this button
				// while nothing is selected.
				BBDD.borrarEvaluable(listConIdEvaluables.idSeleccionado());
				actualizarListaEvaluables(null);
			}
		});
	}
	/**
	 * Contenido box: the type/reference/weight row sits above the Enunciado label and a statement
	 * area that grabs the remaining height.
	 */
	private void createGroupContenido() {

		GridLayout gridLayoutgroupContenido = new GridLayout();
		gridLayoutgroupContenido.verticalSpacing = 2;
		gridLayoutgroupContenido.marginWidth = 2;
		gridLayoutgroupContenido.marginHeight = 2;
		gridLayoutgroupContenido.horizontalSpacing = 2;
		GridData gridDataGroupContenido = new GridData();
		gridDataGroupContenido.widthHint = 300;
		gridDataGroupContenido.minimumHeight = 50;
		gridDataGroupContenido.horizontalAlignment = GridData.FILL;
		gridDataGroupContenido.grabExcessHorizontalSpace = true;
		gridDataGroupContenido.grabExcessVerticalSpace = true;
		gridDataGroupContenido.verticalAlignment = GridData.FILL;
		groupContenido = new Group(this, SWT.NONE);
		groupContenido.setText("Contenido");
		groupContenido.setLayout(gridLayoutgroupContenido);
		groupContenido.setLayoutData(gridDataGroupContenido);

		createComboTipo();

		GridData gridDataLabelEnunciado = new GridData();
		gridDataLabelEnunciado.verticalAlignment = GridData.END;
		gridDataLabelEnunciado.horizontalAlignment = GridData.BEGINNING;
		labelEnunciado = new Label(groupContenido, SWT.NONE);
		labelEnunciado.setText("Enunciado:");
		labelEnunciado.setToolTipText("Especifique el enunciado o la descripción de la activiadad.");
		labelEnunciado.setLayoutData(gridDataLabelEnunciado);

		GridData gridDataTextAreaEnunciado = new GridData();
		gridDataTextAreaEnunciado.heightHint = 15;
		gridDataTextAreaEnunciado.horizontalAlignment = GridData.FILL;
		gridDataTextAreaEnunciado.verticalAlignment = GridData.FILL;
		gridDataTextAreaEnunciado.grabExcessHorizontalSpace = true;
		gridDataTextAreaEnunciado.grabExcessVerticalSpace = true;
		textAreaEnunciado = new Text(groupContenido, SWT.MULTI | SWT.WRAP
				| SWT.V_SCROLL | SWT.BORDER);
		textAreaEnunciado.setToolTipText("Especifique el enunciado o la descripción de la activiadad.");
		textAreaEnunciado.setLayoutData(gridDataTextAreaEnunciado);
		// Like the reference and weight fields, the statement is registered with TextoDemorado
		// together with listConIdEvaluables; actualizarDatosEvaluable writes loaded rows into
		// these fields through TextoDemorado.modificaSinActualizar.
		TextoDemorado.add(textAreaEnunciado, false, 512, null, null, true, listConIdEvaluables, null);
	}

	/**
	 * Fills the six-column row with the Tipo, Ref. and Peso pairs; each label is right-aligned,
	 * and each field grabs horizontal space from a 20-pixel width hint.
	 */
	private void createComboTipo() {
		composite = new Composite(groupContenido, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout gl_composite = new GridLayout(6, false);
		gl_composite.verticalSpacing = 2;
		gl_composite.marginWidth = 2;
		gl_composite.marginHeight = 2;
		gl_composite.horizontalSpacing = 2;
		composite.setLayout(gl_composite);
		labelTipo = new Label(composite, SWT.NONE);
		labelTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		labelTipo.setText("Tipo:");
		labelTipo.setToolTipText("Elegir el tipo del elemento evaluable. Los tipos se permitiran agrupar la nota obtenida con otras del mismo tipo, asignandole un peso dento de este grupo.");
		comboTipo = new Combo(composite, SWT.READ_ONLY);
		GridData gd_comboTipo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_comboTipo.widthHint = 20;
		comboTipo.setLayoutData(gd_comboTipo);
		comboTipo.setText("XXX");
		comboTipo.setToolTipText("Elegir el tipo del elemento evaluable. Los tipos se permitiran agrupar la nota obtenida con otras del mismo tipo, asignandole un peso dento de este grupo.");
		comboTipo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A type change is saved straight away for the selected evaluable; only the list
				// is refilled, so the editors keep their contents.
				BBDD.modificarTipoDeEvaluable(listConIdEvaluables.idSeleccionado(),comboConIdTipo.idSeleccionado());
				actualizarSoloListaEvaluables();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// The wrapper is created right after the combo, before any event can reach the handler
		// above.
		comboConIdTipo=new ComboConId(comboTipo);
		labelReferencia = new Label(composite, SWT.NONE);
		labelReferencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		labelReferencia.setText("Ref.:");
		labelReferencia.setToolTipText("Especifique una abreviatura para referirse a este elemento evaluable en concreto. No repita el tipo.");
		textReferencia = new Text(composite, SWT.BORDER);
		GridData gd_textReferencia = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_textReferencia.widthHint = 20;
		textReferencia.setLayoutData(gd_textReferencia);
		textReferencia.setToolTipText("Especifique una abreviatura para referirse a este elemento evaluable en concreto. No repita el tipo.");
		TextoDemorado.add(textReferencia, false, 8, null, null, false, listConIdEvaluables, null);
		labelPeso = new Label(composite, SWT.NONE);
		labelPeso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		labelPeso.setText("Peso:");
		labelPeso.setToolTipText("Especifique un peso para este elemento evaluable en concreto dentro el grupo de elementos evaluables del mismo tipo.");
		textPeso = new Text(composite, SWT.BORDER);
		GridData gd_textPeso = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_textPeso.widthHint = 20;
		textPeso.setLayoutData(gd_textPeso);
		textPeso.setToolTipText("Especifique un peso para este elemento evaluable en concreto dentro el grupo de elementos evaluables del mismo tipo.");
		TextoDemorado.add(textPeso, true, 3, null, null, false, listConIdEvaluables, null);
	}

	/**
	 * Cuando box: a two-column grid that holds the Inicio and Fin boxes side by side.
	 */
	private void createGroupCuando() {
		GridLayout gridLayoutGroupCuando = new GridLayout();
		gridLayoutGroupCuando.horizontalSpacing = 2;
		gridLayoutGroupCuando.marginWidth = 2;
		gridLayoutGroupCuando.marginHeight = 2;
		gridLayoutGroupCuando.numColumns = 2;
		gridLayoutGroupCuando.verticalSpacing = 2;
		GridData gridDataGroupCuando = new GridData();
		gridDataGroupCuando.widthHint = 300;
		gridDataGroupCuando.horizontalAlignment = GridData.FILL;
		gridDataGroupCuando.grabExcessHorizontalSpace = true;
		gridDataGroupCuando.verticalAlignment = GridData.FILL;
		groupCuando = new Group(this, SWT.NONE);
		groupCuando.setText("Cuando");
		createGroupInicio();
		groupCuando.setLayoutData(gridDataGroupCuando);
		groupCuando.setLayout(gridLayoutGroupCuando);

		createGroupFin();
	}

	/**
	 * Two-column grid: the date combo spans both columns, and the Hora label and hour combo share
	 * the next row.
	 */
	private void createGroupInicio() {

		GridData gridDataGroupInicio = new GridData();
		gridDataGroupInicio.grabExcessHorizontalSpace = true;
		gridDataGroupInicio.verticalAlignment = GridData.FILL;
		gridDataGroupInicio.horizontalAlignment = GridData.FILL;
		GridLayout gridLayoutGroupInicio = new GridLayout();
		gridLayoutGroupInicio.numColumns = 2;
		gridLayoutGroupInicio.verticalSpacing = 2;
		gridLayoutGroupInicio.marginWidth = 2;
		gridLayoutGroupInicio.marginHeight = 2;
		gridLayoutGroupInicio.horizontalSpacing = 2;
		groupInicio = new Group(groupCuando, SWT.NONE);
		groupInicio.setText("Inicio");
		groupInicio.setLayoutData(gridDataGroupInicio);
		groupInicio.setLayout(gridLayoutGroupInicio);
		createComboInicioFecha();
		labelInicioHora = new Label(groupInicio, SWT.NONE);
		labelInicioHora.setText("Hora:");
		createComboInicioHora();
	}

	private void createComboInicioFecha() {
		GridData gridDataComboInicioFecha = new GridData();
		gridDataComboInicioFecha.horizontalAlignment = GridData.FILL;
		gridDataComboInicioFecha.grabExcessHorizontalSpace = true;
		gridDataComboInicioFecha.widthHint = 100;
		gridDataComboInicioFecha.horizontalSpan = 2;
		gridDataComboInicioFecha.verticalAlignment = GridData.CENTER;

		comboInicioFecha = new Combo(groupInicio, SWT.READ_ONLY);
		comboInicioFecha.setText("00/00/0000");
		comboInicioFecha.setLayoutData(gridDataComboInicioFecha);
		comboInicioFecha.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Changing the start date refills, in this order, the start hours for that date,
				// the end dates starting from the new start date, and then the end hours; each
				// step reads the selection produced by the one before it.
				uHComboInicio.rellenaUHMateriaClaseDesdeHora(MateriaClase.getIdMateriaClaseDeTrabajo(), fechaComboInicio.fechaSeleccionada(), null);
				fechaComboFin.rellenarLectivosParcialDesdeFechaMateria(comboParcial.getSelectionIndex()+1, fechaComboInicio.fechaSeleccionada(), true);
				// When start and end compare equal, the end hours are filled from the start hour
				// id; when they fall on different dates, null is passed instead.
				if (fechaComboInicio.fechaSeleccionada().compareTo(fechaComboFin.fechaSeleccionada()) == 0 )
					uHComboFin.rellenaUHMateriaClaseDesdeHora(MateriaClase.getIdMateriaClaseDeTrabajo(), fechaComboFin.fechaSeleccionada(), uHComboInicio.idSelecionado());
				else uHComboFin.rellenaUHMateriaClaseDesdeHora(MateriaClase.getIdMateriaClaseDeTrabajo(), fechaComboFin.fechaSeleccionada(), null);
				// All five values are saved together, so a change to any one of the four combos
				// rewrites the whole date/hour set of the selected evaluable.
				BBDD.modificarFechaHoraEvaluable(listConIdEvaluables.idSeleccionado(), fechaComboInicio.fechaSeleccionada(), uHComboInicio.idSelecionado(), fechaComboFin.fechaSeleccionada(), uHComboFin.idSelecionado());
				// The full list refresh also reloads the editors through actualizarDatosEvaluable.
				actualizarListaEvaluables(null);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		fechaComboInicio=new FechaCombo(comboInicioFecha);
	}

	private void createComboInicioHora() {
		GridData gridDataComboInicioHora = new GridData();
		gridDataComboInicioHora.grabExcessHorizontalSpace = true;
		gridDataComboInicioHora.verticalAlignment = GridData.CENTER;
		gridDataComboInicioHora.widthHint = 100;
		gridDataComboInicioHora.horizontalAlignment = GridData.FILL;

		comboInicioHora = new Combo(groupInicio, SWT.READ_ONLY);
		comboInicioHora.setText("00:00-00:00");
		comboInicioHora.setLayoutData(gridDataComboInicioHora);
		comboInicioHora.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The end hours depend on the start hour only when both dates are equal, so on
				// different dates the end-hour combo is left as it is before saving.
				if (fechaComboInicio.fechaSeleccionada().compareTo(fechaComboFin.fechaSeleccionada() ) == 0 )
					uHComboFin.rellenaUHMateriaClaseDesdeHora(comboConIdMateriaClase.idSeleccionado(), 
							fechaComboFin.fechaSeleccionada(),
							uHComboInicio.idSelecionado()
							);
				BBDD.modificarFechaHoraEvaluable(listConIdEvaluables.idSeleccionado(), fechaComboInicio.fechaSeleccionada(), uHComboInicio.idSelecionado(), fechaComboFin.fechaSeleccionada(), uHComboFin.idSelecionado());
				actualizarListaEvaluables(null);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}});
		uHComboInicio=new UHCombo(comboInicioHora);
	}

	private void createGroupFin() {
		GridLayout gridLayoutGroupFin = new GridLayout();
		gridLayoutGroupFin.numColumns = 2;
		gridLayoutGroupFin.verticalSpacing = 2;
		gridLayoutGroupFin.marginWidth = 2;
		gridLayoutGroupFin.marginHeight = 2;
		gridLayoutGroupFin.horizontalSpacing = 2;
		GridData gridDataGroupFin = new GridData();
		gridDataGroupFin.horizontalAlignment = GridData.FILL;
		gridDataGroupFin.grabExcessVerticalSpace = false;
		gridDataGroupFin.grabExcessHorizontalSpace = true;
		gridDataGroupFin.verticalAlignment = GridData.FILL;
		groupFin = new Group(groupCuando, SWT.NONE);
		groupFin.setText("Fin");
		groupFin.setLayout(gridLayoutGroupFin);
		groupFin.setLayoutData(gridDataGroupFin);
		createComboFinFecha();
		labelFinHora = new Label(groupFin, SWT.NONE);
		labelFinHora.setText("Hora:");
		createComboFinHora();
	}

	private void createComboFinFecha() {
		GridData gridDataComboFinFecha = new GridData();
		gridDataComboFinFecha.horizontalAlignment = GridData.FILL;
		gridDataComboFinFecha.grabExcessHorizontalSpace = true;
		gridDataComboFinFecha.widthHint = 100;
		gridDataComboFinFecha.horizontalSpan = 2;
		gridDataComboFinFecha.verticalAlignment = GridData.CENTER;
		comboFinFecha = new Combo(groupFin, SWT.READ_ONLY);
		comboFinFecha.setText("00/00/0000");
		comboFinFecha.setLayoutData(gridDataComboFinFecha);
		comboFinFecha.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Refills the end hours by the same equal-date rule as the start-date handler, but
				// takes the materia-clase id from the combo rather than from MateriaClase.
				String idMateria=comboConIdMateriaClase.idSeleccionado();
				if (fechaComboInicio.fechaSeleccionada().compareTo(fechaComboFin.fechaSeleccionada() ) == 0 ) uHComboFin.rellenaUHMateriaClaseDesdeHora(idMateria, fechaComboFin.fechaSeleccionada(), uHComboInicio.idSelecionado());
				else uHComboFin.rellenaUHMateriaClaseDesdeHora(idMateria, fechaComboFin.fechaSeleccionada(),null);
				BBDD.modificarFechaHoraEvaluable(listConIdEvaluables.idSeleccionado(), fechaComboInicio.fechaSeleccionada(), uHComboInicio.idSelecionado(), fechaComboFin.fechaSeleccionada(), uHComboFin.idSelecionado());
				// Only the list is refilled here, unlike in the start-date and start-hour
				// handlers, so the editors are not reloaded.
				actualizarSoloListaEvaluables();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		fechaComboFin=new FechaCombo(comboFinFecha);
	}

	private void createComboFinHora() {
		GridData gridDataComboFinHora = new GridData();
		gridDataComboFinHora.horizontalAlignment = GridData.FILL;
		gridDataComboFinHora.grabExcessHorizontalSpace = true;
		gridDataComboFinHora.widthHint = 100;
		gridDataComboFinHora.verticalAlignment = GridData.CENTER;
		comboFinHora = new Combo(groupFin, SWT.READ_ONLY);
		comboFinHora.setText("00:00-00:00");
		comboFinHora.setLayoutData(gridDataComboFinHora);
		comboFinHora.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The end hour depends on no other combo, so it is only saved and the list
				// refilled.
				BBDD.modificarFechaHoraEvaluable(listConIdEvaluables.idSeleccionado(), fechaComboInicio.fechaSeleccionada(), uHComboInicio.idSelecionado(), fechaComboFin.fechaSeleccionada(), uHComboFin.idSelecionado());
				actualizarSoloListaEvaluables();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		uHComboFin=new UHCombo(comboFinHora);
	}

	/**
	 * Evaluaciones box, three columns: Grupos in column 1 and Estudiantes spanning columns 2-3 on
	 * the first row, then the Observaciones label, the Nota label and the mark field, then the
	 * remarks area across all three columns.
	 */
	private void createGroupEvaluaciones() {
		GridData gridDataGroupEvaluaciones = new GridData();
		gridDataGroupEvaluaciones.widthHint = 300;
		gridDataGroupEvaluaciones.horizontalAlignment = GridData.FILL;
		gridDataGroupEvaluaciones.grabExcessHorizontalSpace = true;
		gridDataGroupEvaluaciones.grabExcessVerticalSpace = true;
		gridDataGroupEvaluaciones.verticalSpan = 2;
		gridDataGroupEvaluaciones.verticalAlignment = GridData.FILL;
		GridLayout gridLayoutGroupEvaluaciones = new GridLayout();
		gridLayoutGroupEvaluaciones.horizontalSpacing = 2;
		gridLayoutGroupEvaluaciones.marginWidth = 2;
		gridLayoutGroupEvaluaciones.marginHeight = 2;
		gridLayoutGroupEvaluaciones.numColumns = 3;
		gridLayoutGroupEvaluaciones.verticalSpacing = 2;
		groupEvaluaciones = new Group(this, SWT.NONE);
		groupEvaluaciones.setText("Evaluaciones");
		groupEvaluaciones.setLayoutData(gridDataGroupEvaluaciones);
		groupEvaluaciones.setLayout(gridLayoutGroupEvaluaciones);
		// Both sub-boxes are built before the mark and remarks fields, because the
		// TextoDemorado.add calls below are passed listConIdEvaluacionesEstudiantes, which
		// createGroupEvaluacionesEstudiantes assigns; built any later, that field would still be
		// null there.
		createGroupEvaluacionesGrupo();
		createGroupEvaluacionesEstudiantes();
		labelEvaluacionesObservaciones = new Label(groupEvaluaciones, SWT.NONE);
		labelEvaluacionesObservaciones.setText("Observaciones:");
		labelEvaluacionesObservaciones.setToolTipText("Indique las observaciones pertinentes referentes a la evaluación.");
		GridData gridDataLabelEvaluacionesNota = new GridData();
		gridDataLabelEvaluacionesNota.grabExcessHorizontalSpace = true;
		gridDataLabelEvaluacionesNota.verticalAlignment = GridData.CENTER;
		gridDataLabelEvaluacionesNota.horizontalAlignment = GridData.END;
		labelEvaluacionesNota = new Label(groupEvaluaciones, SWT.NONE);
		labelEvaluacionesNota.setText("Nota:");
		labelEvaluacionesNota.setLayoutData(gridDataLabelEvaluacionesNota);
		labelEvaluacionesNota.setToolTipText("Nota obtenida por un estudiante sin grupo o por un grupo de estudiantes (todos ellos tendrán la misma nota).");

		textEvaluacionesNota = new Text(groupEvaluaciones, SWT.BORDER);
		textEvaluacionesNota.setToolTipText("Especifique aquí la nota obtenida por un estudiante sin grupo o por un grupo de estudiantes (todos ellos tendrán la misma nota).");
		TextoDemorado.add(textEvaluacionesNota, true, 1, 2, Numero.notaMax, true, listConIdEvaluacionesEstudiantes, listConIdEvaluables);

		GridData gridDataTextAreaEvaluacionesObservaciones = new GridData();
		gridDataTextAreaEvaluacionesObservaciones.horizontalSpan = 3;
		gridDataTextAreaEvaluacionesObservaciones.verticalAlignment = GridData.FILL;
		gridDataTextAreaEvaluacionesObservaciones.grabExcessHorizontalSpace = true;
		gridDataTextAreaEvaluacionesObservaciones.grabExcessVerticalSpace = true;
		gridDataTextAreaEvaluacionesObservaciones.horizontalAlignment = GridData.FILL;
		textAreaEvaluacionesObservaciones = new Text(groupEvaluaciones, SWT.MULTI
				| SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		textAreaEvaluacionesObservaciones.setToolTipText("Indique aquí las observaciones pertinentes referentes a la evaluación.");
		textAreaEvaluacionesObservaciones.setLayoutData(gridDataTextAreaEvaluacionesObservaciones);
		TextoDemorado.add(textAreaEvaluacionesObservaciones, false, 512, null, null, true, listConIdEvaluacionesEstudiantes, listConIdEvaluables);
	}

	/**
	 * Grupos box: the group list spans three columns, then the Ref. label sits with the name field
	 * spanning two, then Nuevo spans two columns with Borrar in the third.
	 */
	private void createGroupEvaluacionesGrupo() {
		GridLayout gridLayoutGroupEvaluacionesGrupo = new GridLayout();
		gridLayoutGroupEvaluacionesGrupo.horizontalSpacing = 2;
		gridLayoutGroupEvaluacionesGrupo.marginWidth = 2;
		gridLayoutGroupEvaluacionesGrupo.marginHeight = 2;
		gridLayoutGroupEvaluacionesGrupo.numColumns = 3;
		gridLayoutGroupEvaluacionesGrupo.verticalSpacing = 2;
		GridData gridDataGroupEvaluacionesGrupo = new GridData();
		gridDataGroupEvaluacionesGrupo.widthHint = 100;
		gridDataGroupEvaluacionesGrupo.horizontalAlignment = GridData.FILL;
		gridDataGroupEvaluacionesGrupo.verticalSpan = 1;
		gridDataGroupEvaluacionesGrupo.horizontalSpan = 1;
		gridDataGroupEvaluacionesGrupo.grabExcessHorizontalSpace = true;
		gridDataGroupEvaluacionesGrupo.verticalAlignment = GridData.FILL;
		groupEvaluacionesGrupo = new Group(groupEvaluaciones, SWT.NONE);
		groupEvaluacionesGrupo.setLayoutData(gridDataGroupEvaluacionesGrupo);
		groupEvaluacionesGrupo.setLayout(gridLayoutGroupEvaluacionesGrupo);
		groupEvaluacionesGrupo.setText("Grupos");
		GridData gridDataListEvaluacionesGrupos = new GridData();
		gridDataListEvaluacionesGrupos.horizontalAlignment = GridData.FILL;
		gridDataListEvaluacionesGrupos.grabExcessVerticalSpace = true;
		gridDataListEvaluacionesGrupos.horizontalSpan = 3;
		gridDataListEvaluacionesGrupos.grabExcessHorizontalSpace = true;
		gridDataListEvaluacionesGrupos.heightHint = SWT.DEFAULT;
		gridDataListEvaluacionesGrupos.widthHint = SWT.DEFAULT;
		gridDataListEvaluacionesGrupos.verticalAlignment = GridData.FILL;
		listEvaluacionesGrupos = new List(groupEvaluacionesGrupo, SWT.BORDER | SWT.V_SCROLL);
		listEvaluacionesGrupos.setToolTipText("Elegir un grupo ha evaluar o elija 'Sin grupo' para poder seleccionar un estudiante no incluido en ningún grupo.");
		listEvaluacionesGrupos.setLayoutData(gridDataListEvaluacionesGrupos);
		listEvaluacionesGrupos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A group change refreshes the name and buttons, then that group's students, then
				// the move-to targets without the new selection; the last step reads
				// listConIdEvaluacionesGrupos, so it must come after the selection.
				actualizarNombreNuevoBorrar();
				actualizarEstudiantesEvaluacion();
				comboConIdEvaluacionesMoverA.rellenarConListaSalvoSeleccionado(listConIdEvaluacionesGrupos);
			}
		});
		listConIdEvaluacionesGrupos=new ListConId(listEvaluacionesGrupos);
		labelReferenciaGrupo = new Label(groupEvaluacionesGrupo, SWT.NONE);
		labelReferenciaGrupo.setText("Ref.:");
		GridData gridDataTextEvaluacionGrupoNombre = new GridData();
		gridDataTextEvaluacionGrupoNombre.horizontalAlignment = GridData.FILL;
		gridDataTextEvaluacionGrupoNombre.grabExcessHorizontalSpace = true;
		gridDataTextEvaluacionGrupoNombre.horizontalSpan = 2;
		gridDataTextEvaluacionGrupoNombre.verticalAlignment = GridData.CENTER;
		textEvaluacionGrupoNombre = new Text(groupEvaluacionesGrupo, SWT.BORDER);
		textEvaluacionGrupoNombre.setTextLimit(10);
		textEvaluacionGrupoNombre.setLayoutData(gridDataTextEvaluacionGrupoNombre);
		TextoDemorado.add(textEvaluacionGrupoNombre, false, 10, null, null, false, listConIdEvaluacionesGrupos, null);
		GridData gridDataButtonEvaluacionesNuevoGrupo = new GridData();
		gridDataButtonEvaluacionesNuevoGrupo.horizontalSpan = 2;
		buttonEvaluacionesNuevoGrupo = new Button(groupEvaluacionesGrupo, SWT.NONE);
		buttonEvaluacionesNuevoGrupo.setText("Nuevo");
		buttonEvaluacionesNuevoGrupo.setLayoutData(gridDataButtonEvaluacionesNuevoGrupo);
		buttonEvaluacionesNuevoGrupo.setToolTipText("Pulse aquí para crear un grupo de estudiantes evaluados colectivamente.");
		buttonEvaluacionesNuevoGrupo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Forms a group around the first selected student. For example, with A, B and C
				// selected, the evaluation records of B and C (indexes 1 and 2) are deleted; A's
				// record is looked up, or created with mark "0" if absent; it is given the name
				// "GrupoNuevo"; and B and C are added to it.
				String idEval=BBDD.consultarIdEvalEstudianteEvaluable(listConIdEvaluacionesEstudiantes.idSeleccionado(), listConIdEvaluables.idSeleccionado());
				int nEstudiantes=listConIdEvaluacionesEstudiantes.idSeleccionados().size();
				for (int i=1; i<nEstudiantes; i++)
					BBDD.borrarEvalEvaluable(BBDD.consultarIdEvalEstudianteEvaluable(listConIdEvaluacionesEstudiantes.idSeleccionados().get(i), listConIdEvaluables.idSeleccionado()));
				if (idEval!=null){
					BBDD.modificarGrupoEvalEvaluable("GrupoNuevo", idEval);
					for (int i=1; i<nEstudiantes; i++)
						BBDD.insertarEstudianteGrupoEvalEvaluable(listConIdEvaluacionesEstudiantes.idSeleccionados().get(i), idEval);
				} else {
					idEval=BBDD.insertarEvalEstudianteEvaluable(listConIdEvaluacionesEstudiantes.idSeleccionado(), listConIdEvaluables.idSeleccionado(), "0");
					BBDD.modificarGrupoEvalEvaluable("GrupoNuevo", idEval);
					for (int i=1; i<nEstudiantes; i++)
						BBDD.insertarEstudianteGrupoEvalEvaluable(listConIdEvaluacionesEstudiantes.idSeleccionados().get(i), idEval);
				}
				// Refills the group list, selects the new group id and runs the same chain as a
				// manual group selection.
				actualizarGrupoEvaluacion();
				listConIdEvaluacionesGrupos.seleccionarId(idEval);
				actualizarNombreNuevoBorrar();
				actualizarEstudiantesEvaluacion();
				comboConIdEvaluacionesMoverA.rellenarConListaSalvoSeleccionado(listConIdEvaluacionesGrupos);
			}
		});
		GridData gridDataButtonEvaluacionesBorrarGrupo = new GridData();
		gridDataButtonEvaluacionesBorrarGrupo.horizontalAlignment = GridData.END;
		gridDataButtonEvaluacionesBorrarGrupo.verticalAlignment = GridData.CENTER;
		buttonEvaluacionesBorrarGrupo = new Button(groupEvaluacionesGrupo, SWT.NONE);
		buttonEvaluacionesBorrarGrupo.setText("Borrar");
		buttonEvaluacionesBorrarGrupo.setToolTipText("Pulse aquí para borrar un grupo de estudiantes evaluados colectivamente.");
		buttonEvaluacionesBorrarGrupo.setLayoutData(gridDataButtonEvaluacionesBorrarGrupo);
		buttonEvaluacionesBorrarGrupo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Deletes the evaluation found for the selected student and the selected
				// evaluable, then rebuilds the group list and everything that follows from it.
				BBDD.borrarEvalEvaluable(BBDD.consultarIdEvalEstudianteEvaluable(listConIdEvaluacionesEstudiantes.idSeleccionado(), listConIdEvaluables.idSeleccionado()));
				actualizarGrupoEvaluacion();
			}
		});
	}

	/**
	 * Estudiantes box: a one-column stack of the multi-select student list, the Mover al grupo
	 * label and the target combo.
	 */
	private void createGroupEvaluacionesEstudiantes() {
		GridLayout gridLayoutGroupEvaluacionesEstudiantes = new GridLayout();
		gridLayoutGroupEvaluacionesEstudiantes.horizontalSpacing = 2;
		gridLayoutGroupEvaluacionesEstudiantes.marginWidth = 2;
		gridLayoutGroupEvaluacionesEstudiantes.marginHeight = 2;
		gridLayoutGroupEvaluacionesEstudiantes.numColumns = 1;
		gridLayoutGroupEvaluacionesEstudiantes.verticalSpacing = 2;
		GridData gridDataGroupEvaluacionesEstudiantes = new GridData();
		gridDataGroupEvaluacionesEstudiantes.horizontalAlignment = GridData.FILL;
		gridDataGroupEvaluacionesEstudiantes.verticalSpan = 1;
		gridDataGroupEvaluacionesEstudiantes.horizontalSpan = 2;
		gridDataGroupEvaluacionesEstudiantes.grabExcessHorizontalSpace = true;
		gridDataGroupEvaluacionesEstudiantes.grabExcessVerticalSpace = true;
		gridDataGroupEvaluacionesEstudiantes.widthHint = 175;
		gridDataGroupEvaluacionesEstudiantes.verticalAlignment = GridData.FILL;
		groupEvaluacionesEstudiantes = new Group(groupEvaluaciones, SWT.NONE);
		groupEvaluacionesEstudiantes.setLayoutData(gridDataGroupEvaluacionesEstudiantes);
		groupEvaluacionesEstudiantes.setLayout(gridLayoutGroupEvaluacionesEstudiantes);
		groupEvaluacionesEstudiantes.setText("Estudiantes");
		groupEvaluacionesGrupo.setToolTipText("Si en grupos eligió 'Sin grupo' eliga aquí un estudiante para asignarle una nota. Si ha elegido un grupo aquí podrá elegir los estudiantes pertenecientes al grupo.");
		GridData gridDataListEvaluacionesEstudiantes = new GridData();
		gridDataListEvaluacionesEstudiantes.grabExcessHorizontalSpace = true;
		gridDataListEvaluacionesEstudiantes.horizontalAlignment = GridData.FILL;
		gridDataListEvaluacionesEstudiantes.verticalAlignment = GridData.FILL;
		gridDataListEvaluacionesEstudiantes.grabExcessVerticalSpace = true;
		gridDataListEvaluacionesEstudiantes.heightHint = 50;
		listEvaluacionesEstudiantes = new List(groupEvaluacionesEstudiantes, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		listEvaluacionesEstudiantes.setToolTipText("Si en grupos eligió 'Sin grupo' eliga aquí un estudiante para asignarle una nota. Si ha elegido un grupo aquí podrá elegir los estudiantes pertenecientes al grupo.");
		listEvaluacionesEstudiantes.setLayoutData(gridDataListEvaluacionesEstudiantes);
		listEvaluacionesEstudiantes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Mark and remarks follow the student selection; with more than one student
				// selected, the mark field is cleared and disabled.
				actualizarNotaObservaciones();
			}
		});
		listConIdEvaluacionesEstudiantes=new ListConId(listEvaluacionesEstudiantes);
		GridData gridDataLabelEvaluacionesMoverA = new GridData();
		gridDataLabelEvaluacionesMoverA.horizontalAlignment = GridData.END;
		gridDataLabelEvaluacionesMoverA.verticalAlignment = GridData.CENTER;
		labelEvaluacionesMoverA = new Label(groupEvaluacionesEstudiantes, SWT.NONE);
		labelEvaluacionesMoverA.setText("Mover al grupo:");
		labelEvaluacionesMoverA.setLayoutData(gridDataLabelEvaluacionesMoverA);
		labelEvaluacionesMoverA.setToolTipText("Para mover los estudiantes seleccionados al grupo que elija acontinuación.");
		createComboEvaluacionesMoverA();

	}

	/**
	 * The wrapper is created before the listener is added, so the handler always finds it set.
	 */
	private void createComboEvaluacionesMoverA() {
		GridData gridDataComboEvaluacionesMoverA = new GridData();
		gridDataComboEvaluacionesMoverA.widthHint = 100;
		gridDataComboEvaluacionesMoverA.horizontalAlignment = GridData.FILL;
		gridDataComboEvaluacionesMoverA.verticalAlignment = GridData.CENTER;
		gridDataComboEvaluacionesMoverA.grabExcessHorizontalSpace = true;
		comboEvaluacionesMoverA = new Combo(groupEvaluacionesEstudiantes, SWT.READ_ONLY);
		comboEvaluacionesMoverA.setToolTipText("Seleccionando aquí un grupo moverá los estudiantes seleccionados al grupo elegido aquí.");
		comboEvaluacionesMoverA.setLayoutData(gridDataComboEvaluacionesMoverA);
		comboConIdEvaluacionesMoverA=new ComboConId(comboEvaluacionesMoverA);
		comboEvaluacionesMoverA.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Events with no entry selected are ignored, and an entry whose id and text are
				// both empty only clears the combo's selection without moving anyone.
				if (comboEvaluacionesMoverA.getSelectionIndex()>=0) {
					if (comboConIdEvaluacionesMoverA.idSeleccionado().equals("") && comboConIdEvaluacionesMoverA.eSeleccionado().equals(""))
						comboEvaluacionesMoverA.select(-1);
					else {
						// First the selected students leave their current evaluation, if the first
						// selected student has one. For example, a group of 4 with 2 selected
						// loses those 2, while a group of 2 with 2 selected is deleted entirely
						// and the group list rebuilt.
						String idEval=BBDD.consultarIdEvalEstudianteEvaluable(listConIdEvaluacionesEstudiantes.idSeleccionado(), listConIdEvaluables.idSeleccionado());
						if (idEval!=null) {
							Vector<Vector<String>> estudiantes= BBDD.consultarEstudiantesEvalEvaluable(listConIdEvaluacionesGrupos.idSeleccionado());
							int ne=listConIdEvaluacionesEstudiantes.idSeleccionados().size();
							// Strictly more members than selected students means some members
							// remain after the removal.
							if (estudiantes.size()>ne) {
								for (int i=0; i<ne;i++){ 
									BBDD.borrarEstudianteGrupoEvalEvaluable(listConIdEvaluacionesEstudiantes.idSeleccionados().get(i),listConIdEvaluacionesGrupos.idSeleccionado());
								}
							} else {
									BBDD.borrarEvalEvaluable(idEval);
									actualizarGrupoEvaluacion();
								}
							}
						// Then every selected student is added to the target; a null or empty
						// target id adds nobody, which leaves the students outside any group.
						idEval= comboConIdEvaluacionesMoverA.idSeleccionado();
						if (idEval==null)idEval="";
						if (!idEval.equals("")) {
							int ne=listConIdEvaluacionesEstudiantes.idSeleccionados().size();
							for (int i=0; i<ne;i++) BBDD.insertarEstudianteGrupoEvalEvaluable(listConIdEvaluacionesEstudiantes.idSeleccionados().get(i),idEval);
						}
						// The target becomes the selected group, and the panel refreshes as for a
						// manual group selection.
						listConIdEvaluacionesGrupos.seleccionarId(idEval);
						actualizarNombreNuevoBorrar();
						actualizarEstudiantesEvaluacion();
						comboConIdEvaluacionesMoverA.rellenarConListaSalvoSeleccionado(listConIdEvaluacionesGrupos);
					}
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * Calls rellenarLectivosParcialDesdeFechaMateria with the partial number and a null date, or
	 * empties the combo when no partial is selected. Either way the combo stays disabled until
	 * actualizarDatosEvaluable loads an evaluable and enables it.
	 */
	private void actualizarFechaEvaluables() {
		if (comboParcial.getSelectionIndex()>=0) fechaComboInicio.rellenarLectivosParcialDesdeFechaMateria(comboParcial.getSelectionIndex()+1, null, true);
		else fechaComboInicio.borrar();
		fechaComboInicio.deshabilitar();
	}

	/**
	 * Shows evaluables only when both a materia-clase and a partial are selected, and clears the
	 * list otherwise; the final actualizarDatosEvaluable runs in both cases, so every call also
	 * resets or reloads the editors.
	 */
	public void actualizarListaEvaluables(String idSeleccionado) {
		if (comboConIdMateriaClase.idSeleccionado()!=null&&comboParcial.getSelectionIndex()>=0) {
			actualizarSoloListaEvaluables();
			listConIdEvaluables.seleccionarId(idSeleccionado);
		} else listConIdEvaluables.borrar();
		actualizarDatosEvaluable();
	}

	/**
	 * Refills the list for the selected materia-clase and partial (index plus one) without
	 * touching the editors; with no partial selected it passes 0.
	 */
	public void actualizarSoloListaEvaluables() {
		listConIdEvaluables.rellenarEvaluables(comboConIdMateriaClase.idSeleccionado(),comboParcial.getSelectionIndex()+1);
	}

	/**
	 * Has two states. With no evaluable selected, every editor is emptied and disabled, including
	 * the group and student controls and Borrar. Otherwise row 0 of BBDD.consultarEvaluable is
	 * spread over the editors by column: 1-3 start date, 4 start hour id, 5-7 end date, 8 end hour
	 * id, 9 reference, 10 statement, 11 weight, 12 type id.
	 */
	private void actualizarDatosEvaluable() {
		if (listConIdEvaluables.idSeleccionado() == null) {
			textReferencia.setEnabled(false);
			textReferencia.setText("");
			textPeso.setEnabled(false);
			textPeso.setText("");
			textAreaEnunciado.setEnabled(false);
			textAreaEnunciado.setText("");
			textAreaEvaluacionesObservaciones.setEnabled(false);
			textAreaEvaluacionesObservaciones.setText("");
			textEvaluacionesNota.setEnabled(false);
			textEvaluacionesNota.setText("");
			comboConIdTipo.deshabilitar();
			fechaComboInicio.seleccionarPrimera();
			fechaComboInicio.deshabilitar();
			fechaComboFin.borrar();
			uHComboInicio.getCombo().setEnabled(false);
			uHComboInicio.borrar();
			fechaComboFin.deshabilitar();
			uHComboFin.borrar();
			uHComboFin.getCombo().setEnabled(false);
			listConIdEvaluacionesEstudiantes.deshabilitar();
			listConIdEvaluacionesGrupos.borrar();
			listConIdEvaluacionesGrupos.deshabilitar();
			textEvaluacionGrupoNombre.setEnabled(false);
			textEvaluacionGrupoNombre.setText("");
			comboEvaluacionesMoverA.setEnabled(false);
			buttonEvaluacionesBorrarGrupo.setEnabled(false);
			buttonEvaluacionesNuevoGrupo.setEnabled(false);
			buttonBorrar.setEnabled(false);
		} else {
			// Runs before any field is overwritten with the new row.
			TextoDemorado.escribeSiHay();
			Vector<Vector<String>>  evaluable=BBDD.consultarEvaluable(listConIdEvaluables.idSeleccionado());
			TextoDemorado.modificaSinActualizar(textReferencia,evaluable.get(0).get(9));
			TextoDemorado.modificaSinActualizar(textPeso,evaluable.get(0).get(11));
			comboConIdTipo.seleccionarId(evaluable.get(0).get(12));
			comboTipo.setEnabled(true);
			TextoDemorado.modificaSinActualizar(textAreaEnunciado,evaluable.get(0).get(10));
			textAreaEnunciado.setEnabled(true);
			// Each hour combo is filled for its date before seleccionarId picks the stored hour,
			// and the end-date combo is refilled from the start date before the stored end date is
			// selected.
			fechaComboInicio.seleccionarFecha(Fecha.fecha(evaluable.get(0).get(3),evaluable.get(0).get(2),evaluable.get(0).get(1)));
			fechaComboInicio.habilitar();
			uHComboInicio.rellenaUHMateriaClaseDesdeHora(MateriaClase.getIdMateriaClaseDeTrabajo(), fechaComboInicio.fechaSeleccionada(),null);
			uHComboInicio.seleccionarId(evaluable.get(0).get(4));
			uHComboInicio.getCombo().setEnabled(true);
			fechaComboFin.rellenarLectivosParcialDesdeFechaMateria(comboParcial.getSelectionIndex()+1, fechaComboInicio.fechaSeleccionada(),true);				
			fechaComboFin.seleccionarFecha(Fecha.fecha(evaluable.get(0).get(7),evaluable.get(0).get(6),evaluable.get(0).get(5)));
			fechaComboFin.habilitar();
			// Same rule as in the date handlers: the end hours depend on the start hour only when
			// both dates compare equal.
			if (fechaComboInicio.fechaSeleccionada().compareTo(fechaComboFin.fechaSeleccionada() ) == 0 )
				uHComboFin.rellenaUHMateriaClaseDesdeHora(MateriaClase.getIdMateriaClaseDeTrabajo(), fechaComboFin.fechaSeleccionada(), uHComboInicio.idSelecionado());
			else uHComboFin.rellenaUHMateriaClaseDesdeHora(MateriaClase.getIdMateriaClaseDeTrabajo(), fechaComboFin.fechaSeleccionada(),null);
			uHComboFin.seleccionarId(evaluable.get(0).get(8));
			uHComboFin.getCombo().setEnabled(true);
			// Rebuilds the group list, students and mark fields for this evaluable before enabling
			// the lists.
			actualizarGrupoEvaluacion();
			listConIdEvaluacionesGrupos.habilitar();
			listConIdEvaluacionesEstudiantes.habilitar();
			actualizarNotaObservaciones();
			buttonBorrar.setEnabled(true);
		}
	}

	/**
	 * Shows the members of the selected group, or empties the student list when no group is
	 * selected; the mark fields then follow the new student selection.
	 */
	private void actualizarEstudiantesEvaluacion() {
		if (listConIdEvaluacionesGrupos.idSeleccionado()!= null)
			listConIdEvaluacionesEstudiantes.rellenarEstudiantesGrupoEval(listConIdEvaluables.idSeleccionado(), listConIdEvaluacionesGrupos.idSeleccionado());
		else listConIdEvaluacionesEstudiantes.borrar();
		actualizarNotaObservaciones();
	}

	/**
	 * Rebuilds the group list for the selected evaluable and restores the previously selected id
	 * if there was one, then refreshes the name and buttons, the students and the move-to targets.
	 * The move-to combo is enabled only when it has at least one entry.
	 */
	public void actualizarGrupoEvaluacion() {
		String idAntiguo=listConIdEvaluacionesGrupos.idSeleccionado();
		listConIdEvaluacionesGrupos.borrar();
		listConIdEvaluacionesGrupos.rellenarGrupoEvalEvaluable(listConIdEvaluables.idSeleccionado());
		if (idAntiguo!=null) listConIdEvaluacionesGrupos.seleccionarId(idAntiguo);
		actualizarNombreNuevoBorrar();
		actualizarEstudiantesEvaluacion();
		comboConIdEvaluacionesMoverA.rellenarConListaSalvoSeleccionado(listConIdEvaluacionesGrupos);
		if (comboConIdEvaluacionesMoverA.numeroElementos()>0)comboConIdEvaluacionesMoverA.habilitar();
		else comboConIdEvaluacionesMoverA.deshabilitar();
	}

	public void actualizarNotaObservaciones() {
		// With more than one student selected, the mark is cleared and disabled, and the remarks
		// are left as they were.
		if (listConIdEvaluacionesEstudiantes.idSeleccionados().size()>1) {
			TextoDemorado.modificaSinActualizar(textEvaluacionesNota,"");
			textEvaluacionesNota.setEnabled(false);
		} else {
			textEvaluacionesNota.setEnabled(true);
			// Otherwise the mark is looked up for the evaluable and the selected student. A stored
			// "7.5" is parsed to 7.5 and reformatted by Numero.cadenaDecimal; a non-numeric string
			// would make Double.parseDouble throw NumberFormatException.
			String nota = BBDD.consultarEvalNota(listConIdEvaluables.idSeleccionado(), listConIdEvaluacionesEstudiantes.idSeleccionado());
			if (nota!=null) {
				TextoDemorado.modificaSinActualizar(textEvaluacionesNota, Numero.cadenaDecimal(Double.parseDouble(nota)));
				TextoDemorado.modificaSinActualizar(textAreaEvaluacionesObservaciones, BBDD.consultarEvalObservaciones(listConIdEvaluables.idSeleccionado(), listConIdEvaluacionesEstudiantes.idSeleccionado()));
			} else {
				TextoDemorado.modificaSinActualizar(textEvaluacionesNota,"");
				TextoDemorado.modificaSinActualizar(textAreaEvaluacionesObservaciones,"");
				textAreaEvaluacionesObservaciones.setEnabled(false);
			}
		}
	}

	/**
	 * A null or empty group id counts as no group: the name is cleared and disabled, Borrar is
	 * turned off and Nuevo on. Otherwise the name field shows the selected entry's text, Borrar is
	 * on and Nuevo off.
	 */
	private void actualizarNombreNuevoBorrar() {
		if (listConIdEvaluacionesGrupos.idSeleccionado()== null || listConIdEvaluacionesGrupos.idSeleccionado().isEmpty()){
			TextoDemorado.modificaSinActualizar(textEvaluacionGrupoNombre,"");
			textEvaluacionGrupoNombre.setEnabled(false);
			buttonEvaluacionesBorrarGrupo.setEnabled(false);
			buttonEvaluacionesNuevoGrupo.setEnabled(true);
		}
		else {
			TextoDemorado.modificaSinActualizar(textEvaluacionGrupoNombre, listConIdEvaluacionesGrupos.elementoSeleccionado());
			buttonEvaluacionesBorrarGrupo.setEnabled(true);
			buttonEvaluacionesNuevoGrupo.setEnabled(false);
		}
	}

}
