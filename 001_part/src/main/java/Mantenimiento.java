/*
 * Builds the maintenance tab of the main window, with editors for four kinds of stored records:
 * evaluable item types per subject, non-teaching days, teachers and partial periods, plus an
 * actions column for backup, restore, wipe, password change and an about box. Each editor follows
 * one pattern: a ListConId wraps a List, an actualizar...Lista method refills it from BBDD and
 * selects an id, and the matching actualizar...Datos method loads the selected row into the edit
 * fields and enables or disables them. Buttons and combos write straight to BBDD and then call the
 * same refresh methods. Edits to dates also refresh the shared Fecha caches, the calendar tab and
 * the programming tab through PCuaderno.MiPCuaderno. actualizar must run after construction,
 * because the subject and class combos stay empty until it fills them.
 */
import java.util.Calendar;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * A Composite that the caller places inside a GridLayout parent; initialize sets its own GridData
 * to fill and grab space in both directions.
 */
public class Mantenimiento extends Composite {
	
	private Text txtDiaNoLectivoDescripcion;
	private Combo comboDiaNoLectivoFecha;
	private List listDiasNoLectivos;
	/**
	 * Wraps listDiasNoLectivos so the code can read and select rows by database id instead of by
	 * list index.
	 */
	private ListConId listConIdDiasNoLectivos;
	private Button btnDiaNoLectivoBorrar;
	private Button btnDiaNoLectivoNuevo;
	/**
	 * Wraps comboDiaNoLectivoFecha; actualizarDiaNoLectivoDatos fills it, and the date handlers
	 * read fechaSeleccionada from it.
	 */
	private FechaCombo fechaComboDiaNoLectivoFecha;
	private Text txtTiposEvaluablesReferencia;
	private Text txtTiposEvaluablesPeso;
	private Text txtTiposEvaluablesMinimo;
	private Text txtTiposEvaluablesDescripcion;
	private Combo comboTiposEvaluablesGrupoMateria;
	private List listTiposEvaluables;
	private Button btnTiposEvaluablesNuevo;
	private Button btnTiposEvaluablesBorrar;
	/**
	 * Id wrapper over listTiposEvaluables; each TextoDemorado editor in the item-type group is
	 * registered with it.
	 */
	private ListConId listConIdTiposEvaluables;
	/**
	 * Wraps the read-only subject combo of the item-type group; its selected id filters
	 * listConIdTiposEvaluables.
	 */
	private ComboConId comboConIdTiposEvaluablesMateria;
	
	private Text txtProfesorNombre;
	private Text txtProfesorApellidos;
	private Text txtProfesorDatos;
	private Button btnParcialNuevo;
	private Button btnParcialBorrar;
	private Button btnProfesorNuevo;
	private Button btnProfesorBorrar;
	/**
	 * Id wrapper over the class combo of a non-teaching day; it holds the "#DiaCompleto" entry
	 * besides the real classes.
	 */
	private ComboConId comboConIdDiaNoLectivoClase;
	private ListConId listConIdProfesores;
	private Button btnProfesorClave;
	private ComboConId comboConIdParcialesMateria;
	/**
	 * Id wrapper over the partials list; the start and end date combos only make sense while it
	 * has a selection.
	 */
	private ListConId listConIdParciales;
	/**
	 * Start and end date pickers of the selected partial; actualizarParcialDatos limits each one
	 * to the days that keep partials in order and without overlap.
	 */
	private FechaCombo fechaComboParcialInicio;
	private FechaCombo fechaComboParcialFin;

	/**
	 * Read-only access to the edit fields for other classes; the fields exist only once the
	 * constructor has run initialize.
	 */
	public Text getTxtDiaNoLectivoDescripcion() {
		return txtDiaNoLectivoDescripcion;
	}

	public Text getTxtTiposEvaluablesReferencia() {
		return txtTiposEvaluablesReferencia;
	}

	public Text getTxtTiposEvaluablesPeso() {
		return txtTiposEvaluablesPeso;
	}
	
	public Text getTxtTiposEvaluablesMinimo() {
		return txtTiposEvaluablesMinimo;
	}

	public Text getTxtTiposEvaluablesDescripcion() {
		return txtTiposEvaluablesDescripcion;
	}

	public Text getTxtProfesorNombre() {
		return txtProfesorNombre;
	}

	public Text getTxtProfesorApellidos() {
		return txtProfesorApellidos;
	}
	
	public Text getTxtProfesorDatos() {
		return txtProfesorDatos;
	}
	


	/**
	 * Creates every widget at once, but loads no data; the owner calls actualizar afterwards to
	 * fill the lists.
	 */
	public Mantenimiento(Composite parent, int style) {
		super(parent, style);
		initialize();
	}
	
	/**
	 * Reloads every editor from the database. Each subject or class combo is filled before its
	 * list, because the list refresh reads the combo's selected id. Passing null to each list
	 * refresh means no particular row is asked for.
	 */
	public void actualizar() {
		comboConIdTiposEvaluablesMateria.rellenarMaterias(true);
		actualizarTiposEvaluablesLista(null);
		comboConIdDiaNoLectivoClase.rellenarClases(null, "#DiaCompleto", "Dia Completo");
		actualizarDiasNoLectivosLista(null);
		actualizarProfesoresLista(null);
		// The partials combo gets false, so it has no all-subjects entry. It is then set to the
		// working subject held in MateriaClase, which keeps it in step with the rest of the
		// program.
		comboConIdParcialesMateria.rellenarMaterias(false);
		comboConIdParcialesMateria.seleccionarId(MateriaClase.getIdMateriaDeTrabajo());
		actualizarParcialesLista(null);
	}
	
	/**
	 * Lays out the tab as a three-column grid. The item-type group takes one cell and the
	 * non-teaching-day group spans two, so they fill the first row. Teachers, partials and actions
	 * then fill the second row, one cell each.
	 */
	private void initialize() {
		GridLayout gridLayoutMantener = new GridLayout();
		gridLayoutMantener.numColumns = 3;
		gridLayoutMantener.horizontalSpacing = 2;
		gridLayoutMantener.verticalSpacing = 2;
		gridLayoutMantener.marginWidth = 2;
		gridLayoutMantener.marginHeight= 2;
		GridData gridDataMantener = new GridData();
		gridDataMantener.grabExcessHorizontalSpace = true;
		gridDataMantener.grabExcessVerticalSpace = true;
		gridDataMantener.horizontalAlignment = GridData.FILL;
		gridDataMantener.verticalAlignment = GridData.FILL;
		this.setLayoutData(gridDataMantener);
		this.setLayout(gridLayoutMantener);
		// This is only a starting size; the GridData set above lets the parent's layout stretch
		// the tab in both directions.
		this.setSize(new Point(685, 340));
		
		Group grpTiposDeEvaluables = new Group(this, SWT.NONE);
		GridData gd_grpTiposDeEvaluables = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_grpTiposDeEvaluables.widthHint = 200;
		gd_grpTiposDeEvaluables.heightHint = 150;
		grpTiposDeEvaluables.setLayoutData(gd_grpTiposDeEvaluables);
		grpTiposDeEvaluables.setText("Tipos de \u00edtem Evaluable:");
		// Six columns inside the group: label (2) + subject combo (4); list (4, two rows tall) +
		// Nuevo/Borrar (2); the Peso and Mínimo boxes take columns 5 and 6 beside the list's
		// second row; Ref. label (1) + ref text (2) + description (3).
		GridLayout gl_grpTiposDeEvaluables = new GridLayout(6, false);
		gl_grpTiposDeEvaluables.horizontalSpacing = 2;
		gl_grpTiposDeEvaluables.marginHeight = 2;
		gl_grpTiposDeEvaluables.marginWidth = 2;
		gl_grpTiposDeEvaluables.verticalSpacing = 2;
		grpTiposDeEvaluables.setLayout(gl_grpTiposDeEvaluables);
		
		Label lblTiposEvaluablesGrupo = new Label(grpTiposDeEvaluables, SWT.NONE);
		lblTiposEvaluablesGrupo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblTiposEvaluablesGrupo.setText("Materia:");
		
		comboTiposEvaluablesGrupoMateria = new Combo(grpTiposDeEvaluables, SWT.READ_ONLY);
		comboTiposEvaluablesGrupoMateria.setToolTipText("Elige la materia en la que estar\u00e1 definido el tipo de \u00edtem evaluable.");
		comboTiposEvaluablesGrupoMateria.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Changing the subject reloads the item types without asking for a particular row.
				actualizarTiposEvaluablesLista(null);
			}
		});
		comboTiposEvaluablesGrupoMateria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		// The wrapper is built right after the combo and before anything fills it; actualizar
		// fills it later.
		comboConIdTiposEvaluablesMateria = new ComboConId(comboTiposEvaluablesGrupoMateria);
		
		listTiposEvaluables = new List(grpTiposDeEvaluables, SWT.BORDER | SWT.V_SCROLL);
		listTiposEvaluables.setToolTipText("Los tipos \u00edtem definidos para la materia seleccionada. Por ejemplo: Trb - trabajos, Eje - Ejercicios, Exm - Examenes, etc.");
		listTiposEvaluables.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selecting a row loads that item type into the edit fields below.
				actualizarTiposEvaluablesDatos();
			}
		});
		GridData gd_listTiposEvaluables = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 2);
		gd_listTiposEvaluables.widthHint = 40;
		gd_listTiposEvaluables.heightHint = 25;
		gd_listTiposEvaluables.minimumWidth = 100;
		gd_listTiposEvaluables.minimumHeight = 25;
		listTiposEvaluables.setLayoutData(gd_listTiposEvaluables);
		// The wrapper must exist before the TextoDemorado.add calls further down, which receive it
		// as an argument.
		listConIdTiposEvaluables = new ListConId(listTiposEvaluables);
		
		Composite comositeTiposEvaluablesNuevoBorrar = new Composite(grpTiposDeEvaluables, SWT.NONE);
		comositeTiposEvaluablesNuevoBorrar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
		GridLayout gl_comositeTiposEvaluablesNuevoBorrar = new GridLayout(2, false);
		gl_comositeTiposEvaluablesNuevoBorrar.verticalSpacing = 2;
		gl_comositeTiposEvaluablesNuevoBorrar.marginWidth = 2;
		gl_comositeTiposEvaluablesNuevoBorrar.marginHeight = 2;
		gl_comositeTiposEvaluablesNuevoBorrar.horizontalSpacing = 2;
		comositeTiposEvaluablesNuevoBorrar.setLayout(gl_comositeTiposEvaluablesNuevoBorrar);
		
		btnTiposEvaluablesNuevo = new Button(comositeTiposEvaluablesNuevoBorrar, SWT.NONE);
		btnTiposEvaluablesNuevo.setToolTipText("Crear un nuevo tipo de \u00edtem evaluable.");
		btnTiposEvaluablesNuevo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Inserts a new item type under the selected subject with the placeholder
				// reference "Aaa", an empty description and the fixed values 1 and "0". The
				// returned id is then used to select the new row.
				String idTipo = BBDD.insertarTipoEvaluable(comboConIdTiposEvaluablesMateria.idSeleccionado(), "Aaa", "", 1, "0");
				actualizarTiposEvaluablesLista(idTipo);
				// Focus goes to the reference and its text is selected, so the first keystroke
				// replaces the placeholder.
				txtTiposEvaluablesReferencia.setFocus();
				txtTiposEvaluablesReferencia.selectAll();
			}
		});
		btnTiposEvaluablesNuevo.setText("Nuevo");
		
		btnTiposEvaluablesBorrar = new Button(comositeTiposEvaluablesNuevoBorrar, SWT.NONE);
		btnTiposEvaluablesBorrar.setToolTipText("Borrar el tipo de \u00edtem evaluable seleccionado. Borrar\u00e1 el tipo, todos los \u00edtem evaluables de ese tipo y todas las evaluaciones de los \u00edtem evaluables de ese tipo.");
		btnTiposEvaluablesBorrar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String m = "Se borrar\u00e1 el tipo de item evaluable seleccionado, todos los item evaluables de ese tipo y todas las evaluaciones de los item de este tipo. \u00bfDesea borrarla?";
				// Nothing is deleted unless the confirmation dialog returns SWT.OK; the message
				// warns that the items of that type and their marks go too.
				int buttonID = PCuaderno.MiPCuaderno.pregunta(m);
				if (buttonID == SWT.OK) {
					BBDD.borrarTipoEvaluable(listConIdTiposEvaluables.idSeleccionado());
					// The neighbour row is selected before the list is refilled, so the selection
					// moves off the deleted row.
					listConIdTiposEvaluables.seleccionarSiguienteOAnterior();
					actualizarTiposEvaluablesLista(null);
				}
			}
		});
		btnTiposEvaluablesBorrar.setText("Borrar");
		
		Composite compositePeso = new Composite(grpTiposDeEvaluables, SWT.NONE);
		compositePeso.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false, 1, 1));
		GridLayout gl_compositePeso = new GridLayout(1, false);
		gl_compositePeso.verticalSpacing = 0;
		gl_compositePeso.marginWidth = 0;
		gl_compositePeso.marginHeight = 0;
		gl_compositePeso.horizontalSpacing = 0;
		compositePeso.setLayout(gl_compositePeso);
		
		Label lblTiposEvaluablesPeso = new Label(compositePeso, SWT.NONE);
		lblTiposEvaluablesPeso.setText("Peso:");
		txtTiposEvaluablesPeso = new Text(compositePeso, SWT.BORDER);
		txtTiposEvaluablesPeso.setToolTipText("Peso que tendr\u00e1 el tipo de \u00edtem respesto de los dem\u00e1s tipos.");
		// The "000", "0.0" and "XXX" texts set at creation are shown only until
		// actualizarTiposEvaluablesDatos overwrites or clears them.
		txtTiposEvaluablesPeso.setText("000");
		// The weight box is registered with TextoDemorado, tied to listConIdTiposEvaluables. The
		// item-type minimum, reference and description boxes below are registered the same way,
		// each with its own arguments.
		TextoDemorado.add(txtTiposEvaluablesPeso, true, 3, null, null, false, listConIdTiposEvaluables, null);
		
		Composite compositeMinimo = new Composite(grpTiposDeEvaluables, SWT.NONE);
		compositeMinimo.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, true, 1, 1));
		GridLayout gl_compositeMinimo = new GridLayout(1, false);
		gl_compositeMinimo.verticalSpacing = 0;
		gl_compositeMinimo.marginWidth = 0;
		gl_compositeMinimo.marginHeight = 0;
		gl_compositeMinimo.horizontalSpacing = 0;
		compositeMinimo.setLayout(gl_compositeMinimo);
		
		Label lblTiposEvaluablesMinimo = new Label(compositeMinimo, SWT.NONE);
		lblTiposEvaluablesMinimo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTiposEvaluablesMinimo.setText("M\u00ednimo:");
		txtTiposEvaluablesMinimo = new Text(compositeMinimo, SWT.BORDER);
		txtTiposEvaluablesMinimo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		txtTiposEvaluablesMinimo.setToolTipText("Ser\u00e1 la calificaci\u00f3n m\u00ednima que debe tener el estudiante para calcular el subtotal para este tipo de \u00edtem evaluable.");
		txtTiposEvaluablesMinimo.setText("0.0");
		// The minimum box is the only one here that passes Numero.notaMax.
		TextoDemorado.add(txtTiposEvaluablesMinimo, true, 1, 2, Numero.notaMax, false, listConIdTiposEvaluables, null);
		
		Label lblTiposEvaluablesReferencia = new Label(grpTiposDeEvaluables, SWT.NONE);
		lblTiposEvaluablesReferencia.setText("Ref.:");
		txtTiposEvaluablesReferencia = new Text(grpTiposDeEvaluables, SWT.BORDER);
		txtTiposEvaluablesReferencia.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		txtTiposEvaluablesReferencia.setText("XXX");
		txtTiposEvaluablesReferencia.setToolTipText("Referencia del tipo de \u00edtem evaluable.");
		TextoDemorado.add(txtTiposEvaluablesReferencia, false, 3, null, null, false, listConIdTiposEvaluables, null);
		
		txtTiposEvaluablesDescripcion = new Text(grpTiposDeEvaluables, SWT.BORDER);
		txtTiposEvaluablesDescripcion.setToolTipText("Descripci\u00f3n larga del tipo de \u00edtem evaluable");
		txtTiposEvaluablesDescripcion.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		TextoDemorado.add(txtTiposEvaluablesDescripcion, false, 256, null, null, true, listConIdTiposEvaluables, null);
		
		Group grpDiasNoLectivos = new Group(this, SWT.NONE);
		GridData gd_grpDiasNoLectivos = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd_grpDiasNoLectivos.widthHint = 300;
		gd_grpDiasNoLectivos.heightHint = 150;
		grpDiasNoLectivos.setLayoutData(gd_grpDiasNoLectivos);
		grpDiasNoLectivos.setText("Dias No Lectivos:");
		// Two columns: the list sits next to the Nuevo/Borrar column; the class-and-date strip and
		// the description box then span both.
		GridLayout gl_grpDiasNoLectivos = new GridLayout(2, false);
		gl_grpDiasNoLectivos.horizontalSpacing = 2;
		gl_grpDiasNoLectivos.verticalSpacing = 2;
		gl_grpDiasNoLectivos.marginWidth = 2;
		gl_grpDiasNoLectivos.marginHeight = 2;
		grpDiasNoLectivos.setLayout(gl_grpDiasNoLectivos);
	
		listDiasNoLectivos = new List(grpDiasNoLectivos, SWT.BORDER | SWT.V_SCROLL);
		listDiasNoLectivos.setToolTipText("Dias no lectivos. Por ejemplo: Semana Santa, Baja Resfriado, Excursi\u00f3n, etc.");
		listDiasNoLectivos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selecting a day loads its description, date and class into the editors.
				actualizarDiaNoLectivoDatos();
			}
		});
		listDiasNoLectivos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		listConIdDiasNoLectivos = new ListConId(listDiasNoLectivos);
		
		Composite compositeDiaNoLectivoNuevoBorrar = new Composite(grpDiasNoLectivos, SWT.NONE);
		compositeDiaNoLectivoNuevoBorrar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		GridLayout gl_compositeDiaNoLectivoNuevoBorrar = new GridLayout(1, false);
		gl_compositeDiaNoLectivoNuevoBorrar.horizontalSpacing = 2;
		gl_compositeDiaNoLectivoNuevoBorrar.marginHeight = 2;
		gl_compositeDiaNoLectivoNuevoBorrar.verticalSpacing = 2;
		gl_compositeDiaNoLectivoNuevoBorrar.marginWidth = 2;
		compositeDiaNoLectivoNuevoBorrar.setLayout(gl_compositeDiaNoLectivoNuevoBorrar);
		
		btnDiaNoLectivoNuevo = new Button(compositeDiaNoLectivoNuevoBorrar, SWT.NONE);
		btnDiaNoLectivoNuevo.setToolTipText("Crear un nuevo dia no lectivo.");
		btnDiaNoLectivoNuevo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Creates a full-day record (null class) with an empty description. Its date is
				// Fecha.fechaDeTrabajo, or the day Fecha.diaLaboralOSiguiente moves it to.
				String idNoLectivo = BBDD.insertarDiaNoLectivo(Fecha.diaLaboralOSiguiente(Fecha.fechaDeTrabajo,
										false),
								null, "");
				// The full-day cache is refreshed first, so the list refresh and the views updated
				// below see the new day.
				Fecha.actualizarDiasNoLectivosCompletos();
				actualizarDiasNoLectivosLista(idNoLectivo);
				txtDiaNoLectivoDescripcion.setFocus();
				// Reads the date back from fechaComboDiaNoLectivoFecha. That works only because
				// actualizarDiasNoLectivosLista above has just loaded the new record into that
				// combo, so this call must stay after it.
				PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(fechaComboDiaNoLectivoFecha.fechaSeleccionada());
				// The programming tab is told to recompute its pending items and its node end
				// dates, since a non-teaching day changes the available teaching days.
				PCuaderno.MiPCuaderno.programacion.actualizarPorImpartir();
				PCuaderno.MiPCuaderno.programacion.actualizarTerminaNodo();
			}
		});
		btnDiaNoLectivoNuevo.setText("Nuevo");
		
		btnDiaNoLectivoBorrar = new Button(compositeDiaNoLectivoNuevoBorrar, SWT.NONE);
		btnDiaNoLectivoBorrar.setToolTipText("Borrar el dia lectivo seleccionado.");
		btnDiaNoLectivoBorrar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String id = listConIdDiasNoLectivos.idSeleccionado();
				// The record is read before it is deleted; its fields 2, 3 and 4 give the date
				// whose calendar label must be refreshed afterwards, and that is no longer
				// possible once the row is gone.
				java.util.Vector<String> noLectivo = BBDD.consultarDiaNoLectivo(id);
				Calendar f = Fecha.fecha(noLectivo.get(2), noLectivo.get(3), noLectivo.get(4));
				BBDD.borrarDiaNoLectivo(id);
				// Both caches are rebuilt, because the deleted day may have been either a full day
				// or a class-only day.
				Fecha.actualizarDiasNoLectivosCompletos();
				Fecha.actualizarDiasNoLectivosClase();
				PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(f);
				PCuaderno.MiPCuaderno.programacion.actualizarPorImpartir();
				PCuaderno.MiPCuaderno.programacion.actualizarTerminaNodo();
				listConIdDiasNoLectivos.seleccionarSiguienteOAnterior();
				actualizarDiasNoLectivosLista(null);
				// Focus goes back to the list so the user can keep moving through it from the
				// keyboard.
				listConIdDiasNoLectivos.fijarFoco();
			}
		});
		btnDiaNoLectivoBorrar.setText("Borrar");
		
		Composite compositeDiasNoLectivosEstructural = new Composite(grpDiasNoLectivos, SWT.NONE);
		compositeDiasNoLectivosEstructural.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// Four columns in one row: "Clase:" label, class combo, "Fecha:" label, date combo.
		GridLayout gl_compositeDiasNoLectivosEstructural = new GridLayout(4, false);
		gl_compositeDiasNoLectivosEstructural.marginWidth = 0;
		gl_compositeDiasNoLectivosEstructural.marginHeight = 0;
		compositeDiasNoLectivosEstructural.setLayout(gl_compositeDiasNoLectivosEstructural);
		
		Label lblDiaNoLectivoClase = new Label(compositeDiasNoLectivosEstructural, SWT.NONE);
		lblDiaNoLectivoClase.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDiaNoLectivoClase.setText("Clase:");
		
		Combo comboDiaNoLectivoClase = new Combo(compositeDiasNoLectivosEstructural, SWT.READ_ONLY);
		comboDiaNoLectivoClase.setToolTipText("Clase a la que afecta el dia no lectivo seleccionado. Por ejemplo: Festivo - Dia Completo, Excursi\u00f3n - 2\u00baA ESO, etc.");
		comboDiaNoLectivoClase.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// "Dia Completo" is stored as a null class
				BBDD.modificarDiaNoLectivoClase(listConIdDiasNoLectivos.idSeleccionado(), 
								BBDD.idDiaCompleto.equals(comboConIdDiaNoLectivoClase.idSeleccionado()) ? null : comboConIdDiaNoLectivoClase.idSeleccionado());
				// After the class changes, both caches are rebuilt, since the day may move from
				// full-day to class-only or the other way round. The calendar label and the
				// programming tab then update for the selected date.
				Fecha.actualizarDiasNoLectivosCompletos();
				Fecha.actualizarDiasNoLectivosClase();
				PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(fechaComboDiaNoLectivoFecha.fechaSeleccionada());
				PCuaderno.MiPCuaderno.programacion.actualizarPorImpartir();
				PCuaderno.MiPCuaderno.programacion.actualizarTerminaNodo();
			}
		});
		GridData gd_lblDiaNoLectivoEstructural = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_lblDiaNoLectivoEstructural.widthHint = 75;
		comboDiaNoLectivoClase.setLayoutData(gd_lblDiaNoLectivoEstructural);
		comboConIdDiaNoLectivoClase = new ComboConId(comboDiaNoLectivoClase);
		
		Label lblDiaNoLectivoFecha = new Label(compositeDiasNoLectivosEstructural, SWT.H_SCROLL);
		lblDiaNoLectivoFecha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDiaNoLectivoFecha.setText("Fecha:");
		
		comboDiaNoLectivoFecha = new Combo(compositeDiasNoLectivosEstructural, SWT.READ_ONLY);
		comboDiaNoLectivoFecha.setToolTipText("Fecha del d\u00eda no lectivo seleccionado.");
		GridData gd_comboDiaNoLectivoFecha = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_comboDiaNoLectivoFecha.widthHint = 150;
		comboDiaNoLectivoFecha.setLayoutData(gd_comboDiaNoLectivoFecha);
		comboDiaNoLectivoFecha.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String idNoLectivo = listConIdDiasNoLectivos.idSeleccionado();
				// The record is read before the change, so the old date is still known for its
				// calendar label at the end.
				java.util.Vector<String> antiguo = BBDD.consultarDiaNoLectivo(idNoLectivo);
				BBDD.modificarDiaNoLectivoFecha(idNoLectivo, fechaComboDiaNoLectivoFecha.fechaSeleccionada());
				// This branch looks at comboConIdDiaNoLectivoClase.idSeleccionado() being null to
				// pick a cache to refresh; both caches are then refreshed again unconditionally
				// further down.
				if (comboConIdDiaNoLectivoClase.idSeleccionado() == null) {
					Fecha.actualizarDiasNoLectivosCompletos();
				}
				else {
					Fecha.actualizarDiasNoLectivosClase();
				}
				// Refilling the list may reorder the rows after the date change, so the edited day
				// is selected again by its id.
				actualizarDiasNoLectivosLista(null);
				listConIdDiasNoLectivos.seleccionarId(idNoLectivo);
				Fecha.actualizarDiasNoLectivosCompletos();
				Fecha.actualizarDiasNoLectivosClase();
				// Two labels are refreshed: the day the record left and the day it moved to.
				PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(Fecha.fecha(antiguo.get(2), antiguo.get(3), antiguo.get(4)));
				PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(fechaComboDiaNoLectivoFecha.fechaSeleccionada());
				PCuaderno.MiPCuaderno.programacion.actualizarPorImpartir();
				PCuaderno.MiPCuaderno.programacion.actualizarTerminaNodo();
			}
		});
		fechaComboDiaNoLectivoFecha = new FechaCombo(comboDiaNoLectivoFecha);
	
		// The description box spans both columns of the group and is registered with TextoDemorado
		// against the non-teaching-day list.
		txtDiaNoLectivoDescripcion = new Text(grpDiasNoLectivos, SWT.BORDER);
		txtDiaNoLectivoDescripcion.setToolTipText("Descripci\u00f3n del dia no lectivo.");
		txtDiaNoLectivoDescripcion.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		TextoDemorado.add(txtDiaNoLectivoDescripcion, false, 256, null, null, true, listConIdDiasNoLectivos, null);
		
		Group grpProfesores = new Group(this, SWT.NONE);
		// Six columns: list (5) + Nuevo/Borrar (1); "Nombre:" label (2) + name (1) + comma (1) +
		// surnames (2); "Datos:" label (1) + data box (5).
		GridLayout gl_grpProfesores = new GridLayout(6, false);
		gl_grpProfesores.verticalSpacing = 2;
		gl_grpProfesores.marginWidth = 2;
		gl_grpProfesores.marginHeight = 2;
		gl_grpProfesores.horizontalSpacing = 2;
		grpProfesores.setLayout(gl_grpProfesores);
		GridData gd_grpProfesores = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_grpProfesores.widthHint = 200;
		gd_grpProfesores.heightHint = 150;
		grpProfesores.setLayoutData(gd_grpProfesores);
		grpProfesores.setText("Profesores:");
		
		List listProfesores = new List(grpProfesores, SWT.BORDER | SWT.V_SCROLL);
		listProfesores.setToolTipText("Profesores definidos para el programa, como el usuario y los dem\u00e1s tutores de los grupos a las que le d\u00e1mos clase.");
		GridData gd_list = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		gd_list.minimumHeight = 25;
		gd_list.heightHint = 25;
		listProfesores.setLayoutData(gd_list);
		// The wrapper is built before the selection listener is attached, and before any
		// TextoDemorado.add call that receives it.
		listConIdProfesores = new ListConId(listProfesores);
		listProfesores.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				actualizarProfesorDatos();
			}
		});
		
		Composite compositeProfesoresNuevoBorrar = new Composite(grpProfesores, SWT.NONE);
		compositeProfesoresNuevoBorrar.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		GridLayout gl_compositeProfesoresNuevoBorrar = new GridLayout(1, false);
		gl_compositeProfesoresNuevoBorrar.horizontalSpacing = 2;
		gl_compositeProfesoresNuevoBorrar.marginHeight = 2;
		gl_compositeProfesoresNuevoBorrar.verticalSpacing = 2;
		gl_compositeProfesoresNuevoBorrar.marginWidth = 2;
		compositeProfesoresNuevoBorrar.setLayout(gl_compositeProfesoresNuevoBorrar);
		
		btnProfesorNuevo = new Button(compositeProfesoresNuevoBorrar, SWT.NONE);
		btnProfesorNuevo.setToolTipText("Crear un profesor nuevo.");
		btnProfesorNuevo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Inserts a teacher with the placeholder texts "Nombre" and "Apellidos" and empty
				// data, then selects the new row and selects the name text so typing replaces it.
				String idProfesor = BBDD.insertarProfesor("Nombre", "Apellidos", "");
				actualizarProfesoresLista(idProfesor);
				txtProfesorNombre.setFocus();
				txtProfesorNombre.selectAll();
			}
		});
		btnProfesorNuevo.setText("Nuevo");
		
		btnProfesorBorrar = new Button(compositeProfesoresNuevoBorrar, SWT.NONE);
		btnProfesorBorrar.setToolTipText("Borrar el profesor seleccionado.");
		btnProfesorBorrar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The user's own teacher record, whose id comes from BBDD.consultarIdPropio, can
				// never be deleted. Borrar is disabled by actualizarProfesorDatos whenever nothing
				// is selected.
				if (!listConIdProfesores.idSeleccionado().equals(BBDD.consultarIdPropio())) {
					// A teacher who tutors a class is refused as well; a non-null tutored class id
					// stops the deletion before the confirmation dialog.
					String claseTutoria = BBDD.consultarIdClaseTutoria(listConIdProfesores.idSeleccionado());
					if (claseTutoria != null) {
						java.util.Vector<java.util.Vector<String>> clase = BBDD.consultarClase(null, claseTutoria);
						// The message is built from the first class row: fields 5 and 6 are the
						// tutor's name and surnames, and fields 1, 2 and 3 name the class, with
						// "º" placed after field 1.
						PCuaderno.MiPCuaderno.informacion("El profesor " + clase.get(0).get(5) +
								" " + clase.get(0).get(6) + " es tutor de la clase " +
								clase.get(0).get(1) + "\u00ba" + clase.get(0).get(2) + " " +
								clase.get(0).get(3) + ". Para poder ser borrado cambie el tutor de la clase antes."
								+ " Un profesor que es tutor de alguna clase no puede ser borrado.");
					}
					else {
						String m = "Se borrar\u00e1 el profesor. \u00bfDesea continuar?";
						int buttonID = PCuaderno.MiPCuaderno.pregunta(m);
						if (buttonID == SWT.OK) {
							BBDD.borrarProfesor(listConIdProfesores.idSeleccionado());
							// As in the other editors, the neighbour is selected before the list
							// is refilled.
							listConIdProfesores.seleccionarSiguienteOAnterior();
							actualizarProfesoresLista(null);
						}
					}
				}
				else {
					PCuaderno.MiPCuaderno.informacion("El profesor usuario no puede ser borrardo.");
				}
			}
		});
		btnProfesorBorrar.setText("Borrar");
		
		Label lblProfesorNombre = new Label(grpProfesores, SWT.NONE);
		lblProfesorNombre.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblProfesorNombre.setText("Nombre:");
		
		txtProfesorNombre = new Text(grpProfesores, SWT.BORDER);
		txtProfesorNombre.setToolTipText("Nombre del profesor seleccionado.");
		txtProfesorNombre.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		TextoDemorado.add(txtProfesorNombre, false, 256, null, null, false, listConIdProfesores, null);
		
		Label labelProfesorComa = new Label(grpProfesores, SWT.NONE);
		labelProfesorComa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		labelProfesorComa.setText(",");
		
		txtProfesorApellidos = new Text(grpProfesores, SWT.BORDER);
		txtProfesorApellidos.setToolTipText("Apellidos del profesor seleccionado.");
		GridData gd_textProfesorApellidos = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_textProfesorApellidos.widthHint = 100;
		txtProfesorApellidos.setLayoutData(gd_textProfesorApellidos);
		TextoDemorado.add(txtProfesorApellidos, false, 256, null, null, true, listConIdProfesores, null);
		
		Label lblProfesorDatos = new Label(grpProfesores, SWT.NONE);
		lblProfesorDatos.setText("Datos:");
		
		txtProfesorDatos = new Text(grpProfesores, SWT.BORDER);
		txtProfesorDatos.setToolTipText("Informaci\u00f3n del profesor seleccionado.");
		txtProfesorDatos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		TextoDemorado.add(txtProfesorDatos, false, 256, null, null, true, listConIdProfesores, null);
		
		Group grpParciales = new Group(this, SWT.NONE);
		grpParciales.setText("Parciales:");
		// Three columns: "Materia:" label + subject combo (2); list (3); "Inicio:" label + start
		// combo + the Nuevo/Borrar column spanning two rows; "Fin:" label + end combo, whose third
		// cell the button column already fills.
		GridLayout gl_grpParciales = new GridLayout(3, false);
		gl_grpParciales.verticalSpacing = 2;
		gl_grpParciales.marginWidth = 2;
		gl_grpParciales.horizontalSpacing = 2;
		gl_grpParciales.marginHeight = 2;
		grpParciales.setLayout(gl_grpParciales);
		GridData gd_grpParciales = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_grpParciales.widthHint = 200;
		gd_grpParciales.heightHint = 150;
		grpParciales.setLayoutData(gd_grpParciales);
		
		Label lblParcialesMateriaClase = new Label(grpParciales, SWT.NONE);
		lblParcialesMateriaClase.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblParcialesMateriaClase.setText("Materia:");
		
		Combo comboParcialesMateriaClase = new Combo(grpParciales, SWT.READ_ONLY);
		comboParcialesMateriaClase.setToolTipText("Elige la materia para gestionar sus parciales.");
		comboParcialesMateriaClase.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The wrapper is created before the listener below, which reads its selected id.
		comboConIdParcialesMateria = new ComboConId(comboParcialesMateriaClase);
		comboParcialesMateriaClase.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Actualizamos los globales de materia y clase.
				MateriaClase.fijarMateriaClase(comboConIdParcialesMateria.idSeleccionado(), 
						MateriaClase.getIdClaseDeTrabajo());
				// After the working subject is set, the list reloads the partials of the newly
				// chosen subject.
				actualizarParcialesLista(null);
			}
		});
		
		List listParciales = new List(grpParciales, SWT.BORDER | SWT.V_SCROLL);
		listParciales.setToolTipText("Parciales de la materia seleccionada.");
		GridData gd_listParciales = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd_listParciales.heightHint = 50;
		listParciales.setLayoutData(gd_listParciales);
		listConIdParciales = new ListConId(listParciales);
		listParciales.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				actualizarParcialDatos();
			}
		});
		
		Label lblParcialInicio = new Label(grpParciales, SWT.NONE);
		lblParcialInicio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblParcialInicio.setText("Inicio:");
		
		Combo comboParcialInicio = new Combo(grpParciales, SWT.READ_ONLY);
		comboParcialInicio.setToolTipText("Primer d\u00eda del parcial seleccionado.");
		comboParcialInicio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		fechaComboParcialInicio = new FechaCombo(comboParcialInicio);
		comboParcialInicio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Changing the start date saves the start and the current end together, then
				// refreshes the list. Parcial.defParciales is called last, after the database
				// change, and the end-date handler below does the same.
				BBDD.modificarParcial(listConIdParciales.idSeleccionado(),
						fechaComboParcialInicio.fechaSeleccionada(),
						fechaComboParcialFin.fechaSeleccionada());
				actualizarParcialesLista(null);
				Parcial.defParciales();
			}
		});
		
		Composite compositeParcialesNuevoBorrar = new Composite(grpParciales, SWT.NONE);
		compositeParcialesNuevoBorrar.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 2));
		GridLayout gl_compositeParcialesNuevoBorrar = new GridLayout(1, false);
		gl_compositeParcialesNuevoBorrar.horizontalSpacing = 2;
		gl_compositeParcialesNuevoBorrar.marginHeight = 2;
		gl_compositeParcialesNuevoBorrar.verticalSpacing = 2;
		gl_compositeParcialesNuevoBorrar.marginWidth = 2;
		compositeParcialesNuevoBorrar.setLayout(gl_compositeParcialesNuevoBorrar);
		
		btnParcialNuevo = new Button(compositeParcialesNuevoBorrar, SWT.NONE);
		btnParcialNuevo.setToolTipText("Crear un nuevo parcial para la materia seleccionada.");
		btnParcialNuevo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads every partial of the selected subject; in each row, fields 5, 6 and 7 give
				// the end date.
				java.util.Vector<Vector<String>> parciales = BBDD.consultarParcial(comboConIdParcialesMateria.idSeleccionado(),
						null);
				Calendar inicio = null;
				Calendar fin = Fecha.finCurso;
				// The last partial is the last row, so i is -1 when the subject has none, and the
				// first partial then starts on Fecha.inicioCurso.
				int i = parciales.size() - 1;
				if (i < 0) {
					inicio = Fecha.inicioCurso;
				}
				else {
					// Otherwise the new partial starts the day after the last one ends, moved
					// forward by Fecha.diaLaboralOSiguiente; e.g. a last end of Friday gives
					// Saturday, which the helper may push on to a later working day.
					inicio = Fecha.fecha(parciales.get(i).get(5), parciales.get(i).get(6), parciales.get(i).get(7));
					inicio.add(Calendar.DATE, 1);
					inicio = Fecha.diaLaboralOSiguiente(inicio, true);
				}
				// If that start is not before Fecha.finCurso, nothing is inserted and a message is
				// shown. If it is earlier, the new partial runs from it to the end of the course.
				if (Fecha.finCurso.compareTo(inicio) <= 0) {
					PCuaderno.MiPCuaderno.informacion("No quedan d\u00edas para otro parcial. Imposible a\u00f1adir un nuevo parcial.");
				}
				else {
					String id = BBDD.insertarParcial(comboConIdParcialesMateria.idSeleccionado(),
							inicio, fin);
					actualizarParcialesLista(id);
					// Parcial.defParciales runs after each insert, change or delete of a partial.
					Parcial.defParciales();
				}
			}
		});
		btnParcialNuevo.setText("Nuevo");
		
		btnParcialBorrar = new Button(compositeParcialesNuevoBorrar, SWT.NONE);
		btnParcialBorrar.setToolTipText("Borrar el parcial seleccionado.");
		btnParcialBorrar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no partial selected the button does nothing.
				if (listConIdParciales.idSeleccionado() != null) {
					BBDD.borrarParcial(listConIdParciales.idSeleccionado());
					listConIdParciales.seleccionarSiguienteOAnterior();
					actualizarParcialesLista(null);
					Parcial.defParciales();
				}
			}
		});
		btnParcialBorrar.setText("Borrar");
		
		Label lblParcialFin = new Label(grpParciales, SWT.NONE);
		lblParcialFin.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblParcialFin.setText("Fin:");
		
		Combo comboParcialFin = new Combo(grpParciales, SWT.READ_ONLY);
		comboParcialFin.setToolTipText("\u00daltimo d\u00eda del parcial seleccionado.");
		comboParcialFin.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		fechaComboParcialFin = new FechaCombo(comboParcialFin);
		comboParcialFin.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				BBDD.modificarParcial(listConIdParciales.idSeleccionado(),
						fechaComboParcialInicio.fechaSeleccionada(),
						fechaComboParcialFin.fechaSeleccionada());
				actualizarParcialesLista(null);
				Parcial.defParciales();
			}
		});
		
		Group groupAlmacen = new Group(this, SWT.NONE);
		groupAlmacen.setText("Acciones:");
		GridData gd_groupAlmacen = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_groupAlmacen.widthHint = 100;
		gd_groupAlmacen.heightHint = 150;
		groupAlmacen.setLayoutData(gd_groupAlmacen);
		GridLayout gl_groupAlmacen = new GridLayout(1, false);
		gl_groupAlmacen.verticalSpacing = 2;
		gl_groupAlmacen.marginWidth = 2;
		gl_groupAlmacen.marginHeight = 2;
		gl_groupAlmacen.horizontalSpacing = 2;
		groupAlmacen.setLayout(gl_groupAlmacen);

		// Makes a backup through BBDD.copiaSeguridadHacer with no confirmation; the tooltip warns
		// that the current password is still needed to use it.
		Button btnAlmacenHacer = new Button(groupAlmacen, SWT.NONE);
		btnAlmacenHacer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		btnAlmacenHacer.setText("Copiar");
		btnAlmacenHacer.setToolTipText("Hacer una copia de seguridad del informaci\u00f3n actual. Seguira siendo necesaria la clave actual para poder utilizar esta copia en el futuro.");
		btnAlmacenHacer.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				BBDD.copiaSeguridadHacer();
			}
		});

		Button btnAlmacenRestaurar = new Button(groupAlmacen, SWT.NONE);
		btnAlmacenRestaurar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		btnAlmacenRestaurar.setText("Restaurar");
		btnAlmacenRestaurar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String m = "Se borrar\u00e1n todos los datos actuales y se implantar\u00e1n los almacenados en la copia de seguridad que seleccione. Necesitar\u00e1 saber la clave de la copia que desee restaurar. \u00bfDesea continuar?";
				int buttonID = PCuaderno.MiPCuaderno.pregunta(m);
				// Only after confirmation is a file asked for. The dialog opens in the database
				// directory and first offers .zip files, then any file.
				if (buttonID == SWT.OK) {
					FileDialog fd = new FileDialog(PCuaderno.MiPCuaderno.shellPrincipal, SWT.OPEN);
					fd.setText("Restaurar la copia del archivo");
					fd.setFilterPath(BBDD.dirBBDD);
					String[] filterExt = { "*.zip", "*.*" };
					fd.setFilterExtensions(filterExt);
					String nomArchivo = fd.open();
					// A cancelled dialog returns null, and then nothing is touched.
					if (nomArchivo != null) {
						// The open database is closed before the backup file is restored over it.
						BBDD.cerrarBBDD();
						BBDD.copiaSeguridadRestaurar(nomArchivo);
						// The password typed is hashed with PCuaderno.MiPCuaderno.md5 and then
						// passed to BBDD.acceso to open the restored data.
						String acceso = PCuaderno.MiPCuaderno.md5(
								PCuaderno.MiPCuaderno.entrada("Clave",
										"Introduzca la clave que ten\u00eda definida cuando hizo copia de seguridad que desea restaurar. Esta ser\u00e1 la usada a partir de ahora para acceder al programa.", 
										true));
						if (acceso != null && BBDD.acceso(acceso)) {
							acceso = null;
							// When access succeeds, the program state is started again and this
							// tab and the calendar reload from the restored data.
							PCuaderno.MiPCuaderno.iniciar();
							actualizar();
							PCuaderno.MiPCuaderno.calendario.actualizarCalendario();
						}
						else {
							acceso = null;
							m = "No pudo conectar con la base de datos, probablemente sea por que la clave introducida no es correcta. El programa se cerrar\u00e1.";
							PCuaderno.MiPCuaderno.informacion(m);
							// When access fails, the main shell and the display are disposed,
							// which ends the user interface.
							PCuaderno.MiPCuaderno.shellPrincipal.dispose();
							PCuaderno.MiPCuaderno.display.dispose();
						}
					}
				}
			}
		});

		Button btnAlmacenLimpiar = new Button(groupAlmacen, SWT.NONE);
		btnAlmacenLimpiar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		btnAlmacenLimpiar.setText("Limpiar");
		btnAlmacenLimpiar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String m = "Se borrar\u00e1n todos los datos actuales. \u00bfDesea continuar?";
				// Wiping uses aviso rather than pregunta for its dialog, and proceeds only on
				// SWT.OK.
				int buttonID = PCuaderno.MiPCuaderno.aviso(m);
				if (buttonID == SWT.OK) {
						// After the wipe the program state is restarted and this tab and the
						// calendar reload, all from the emptied database.
						BBDD.limpiarBBDD();
						PCuaderno.MiPCuaderno.iniciar();
						actualizar();
						actualizar();
						PCuaderno.MiPCuaderno.calendario.actualizarCalendario();
					}
			}
		});
		
		btnProfesorClave = new Button(groupAlmacen, SWT.CENTER);
		btnProfesorClave.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		btnProfesorClave.setToolTipText("Cambiar la clave del usuario.");
		btnProfesorClave.setText("Clave");
		btnProfesorClave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String m = "Se hara una copia de seguridad y a continuaci\u00f3n se le pedir\u00e1 la nueva clave. \u00bfDesea continuar?";
				int buttonID = PCuaderno.MiPCuaderno.pregunta(m);
				if (buttonID == SWT.OK) {
					// The new password is hashed the same way as on restore and handed to
					// BBDD.modificarClave. A true result reloads the tab; false shows a message
					// and disposes the shell and display, as a failed restore does.
					if (BBDD.modificarClave(PCuaderno.MiPCuaderno.md5(
							PCuaderno.MiPCuaderno.entrada("Nueva clave",
									"Introduzca la NUEVA clave para acceder al programa.", 
									true)))) {
						actualizar();
					}
					else {
						m = "No pudo conectar con la base de datos, probablemente sea por que la clave introducida no es correcta. El programa se cerrar\u00e1.";
						PCuaderno.MiPCuaderno.informacion(m);
						PCuaderno.MiPCuaderno.shellPrincipal.dispose();
						PCuaderno.MiPCuaderno.display.dispose();
					}
				}
			}
		});

		Button btnAcercaDe = new Button(groupAlmacen, SWT.NONE);
		btnAcercaDe.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		btnAcercaDe.setText("Acerca de");
		btnAcercaDe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Joins the main window's title, version, description and usando texts with blank
				// lines, adds fixed author and licence lines, and shows the result in an
				// information dialog.
				String m = PCuaderno.MiPCuaderno.titulo + " versi\u00f3n " +
						PCuaderno.MiPCuaderno.version + "\n\n" + PCuaderno.MiPCuaderno.descripcion + "\n\n" +
						PCuaderno.MiPCuaderno.usando + "\n\n" + "Autor: Juan EJEMPLO." + "\n" +
						"Licencia EUPLv1.1 Copyright 2012";
				PCuaderno.MiPCuaderno.informacion(m);
			}
		});
	}

	/**
	 * Refills the partials of the subject chosen in the combo, selects idSeleccionado and loads
	 * the date editors. The Nuevo and Parcial handlers pass the id they just inserted; the other
	 * callers pass null.
	 */
	public void actualizarParcialesLista(String idSeleccionado) {
		listConIdParciales.rellenarParciales(comboConIdParcialesMateria.idSeleccionado());
		listConIdParciales.seleccionarId(idSeleccionado);
		actualizarParcialDatos();
	}
	
	/**
	 * Sets the allowed range of each date picker so partials stay in order and never overlap. The
	 * start may range from the day after the previous partial's end (or course start) up to the
	 * day before this partial's end. The end may range from the day after this partial's start up
	 * to the day before the next partial's start (or course end).
	 */
	public void actualizarParcialDatos() {
		if (listConIdParciales.idSeleccionado() != null) {
			java.util.Vector<Vector<String>> parciales = BBDD.consultarParcial(comboConIdParcialesMateria.idSeleccionado(),
					null);
			Calendar linInfInicio = null;
			Calendar linSupInicio =null;
			Calendar linInfFin = null;
			Calendar linSupFin = null;
			Calendar inicio = null;
			Calendar fin = null;
			int i;
			// Finds the selected partial's index in the subject's rows. Its neighbours at i-1 and
			// i+1 give the limits, and the loop stops at the match.
			for (i = 0; i < parciales.size(); i++) {
				if (parciales.get(i).get(0).equals(listConIdParciales.idSeleccionado())) {
					if (i == 0) {
						// The first partial's lower limit is a clone of Fecha.inicioCurso, so the
						// shared value is not altered.
						linInfInicio = (Calendar) Fecha.inicioCurso.clone();
					}
					else {
						// Example: with partials A (ends on a Friday), B and C, when B is selected
						// its earliest start is the Saturday after A ends, which
						// diaLaboralOSiguiente then moves on to the day it picks.
						linInfInicio = Fecha.fecha(parciales.get(i - 1).get(5), parciales.get(i - 1).get(6), parciales.get(i - 1).get(7));
						linInfInicio.add(Calendar.DATE, 1);
						linInfInicio = Fecha.diaLaboralOSiguiente(linInfInicio, true);					
					}
					inicio = Fecha.fecha(parciales.get(i).get(2), parciales.get(i).get(3), parciales.get(i).get(4));
					// Cloning keeps inicio unchanged while the end's lower limit is built from it
					// one day later; linSupInicio is built from fin the same way, one day earlier.
					linInfFin = (Calendar) inicio.clone();
					linInfFin.add(Calendar.DATE, 1);
					linInfFin = Fecha.diaLaboralOSiguiente(linInfFin, true);
					fin = Fecha.fecha(parciales.get(i).get(5), parciales.get(i).get(6), parciales.get(i).get(7));
					linSupInicio = (Calendar) fin.clone();
					linSupInicio.add(Calendar.DATE, -1);
					linSupInicio = Fecha.diaLaboralOAnterior(linSupInicio, true);
					if (i == parciales.size() - 1) {
						// The last partial may end as late as the end of the course.
						linSupFin = (Calendar) Fecha.finCurso.clone();
					}
					else {
						linSupFin = Fecha.fecha(parciales.get(i + 1).get(2), parciales.get(i + 1).get(3), parciales.get(i + 1).get(4));
						linSupFin.add(Calendar.DATE, -1);
						linSupFin = Fecha.diaLaboralOAnterior(linSupFin, true);
					}
					break;
				}
			}
			fechaComboParcialInicio.rellenarLectivosDesdeHastaFecha(linInfInicio, linSupInicio, true);
			fechaComboParcialInicio.seleccionarFecha(inicio);
			fechaComboParcialInicio.habilitar();
			fechaComboParcialFin.rellenarLectivosDesdeHastaFecha(linInfFin, linSupFin, true);
			fechaComboParcialFin.seleccionarFecha(fin);
			fechaComboParcialFin.habilitar();
			btnParcialBorrar.setEnabled(true);
			btnParcialNuevo.setEnabled(true);
			// Si es el ultimo parcial y ocupa todo el hueco, desabilitamos el boton nuevo.
			int uP = parciales.size() - 1;
			// uP is -1 when no partials exist, so the check is skipped; otherwise Nuevo is greyed
			// out by the same end-of-course test that the Nuevo handler uses.
			if (uP >= 0) {
				if (Fecha.finCurso.compareTo(Fecha.fecha(parciales.get(uP).get(5), parciales.get(uP).get(6), 
						parciales.get(uP).get(7))) <= 0) {
					btnParcialNuevo.setEnabled(false);
				}
			}
		}
		else {
			// With no selection the date editors are cleared and disabled, and Nuevo stays
			// available.
			btnParcialNuevo.setEnabled(true);
			btnParcialBorrar.setEnabled(false);
			fechaComboParcialInicio.borrar();
			fechaComboParcialInicio.deshabilitar();
			fechaComboParcialFin.borrar();
			fechaComboParcialFin.deshabilitar();
		}
		// Si no hay materia definida, deshabilitamos el boton nuevo.
		if (comboConIdParcialesMateria.idSeleccionado() == null) {
			btnParcialNuevo.setEnabled(false);
		}
	}
	
	
	/**
	 * Refills the teachers list, selects idSeleccionado and loads that teacher's fields.
	 */
	public void actualizarProfesoresLista(String idSeleccionado) {
		listConIdProfesores.rellenarProfesores();
		listConIdProfesores.seleccionarId(idSeleccionado);
		actualizarProfesorDatos();
	}

	/**
	 * Empties and disables the three boxes when nothing is selected. Otherwise it loads the first
	 * row of the teacher query: field 1 is the name, 2 the surnames and 3 the data, with a null in
	 * field 3 shown as an empty box. Loading uses TextoDemorado.modificaSinActualizar.
	 */
	public void actualizarProfesorDatos() {
		// The else branch does not re-enable the boxes.
		if (listConIdProfesores.idSeleccionado() == null) {
			TextoDemorado.modificaSinActualizar(txtProfesorNombre, "");
			txtProfesorNombre.setEnabled(false);
			TextoDemorado.modificaSinActualizar(txtProfesorApellidos, "");
			txtProfesorApellidos.setEnabled(false);
			TextoDemorado.modificaSinActualizar(txtProfesorDatos, "");
			txtProfesorDatos.setEnabled(false);
			btnProfesorBorrar.setEnabled(false);
		}
		else {
			java.util.Vector<java.util.Vector<String>> profesores = BBDD.consultarProfesor(listConIdProfesores.idSeleccionado());
			TextoDemorado.modificaSinActualizar(txtProfesorNombre, profesores.get(0).get(1));
			TextoDemorado.modificaSinActualizar(txtProfesorApellidos, profesores.get(0).get(2));
			TextoDemorado.modificaSinActualizar(txtProfesorDatos, (profesores.get(0).get(3) != null) ? profesores.get(0).get(3) : "");
			btnProfesorBorrar.setEnabled(true);
		}
	}

	public void actualizarTiposEvaluablesLista(String idSeleccionado) {
		listConIdTiposEvaluables.rellenarTiposEvaluables((comboConIdTiposEvaluablesMateria.idSeleccionado().equals("#Todos")) ?
				null : comboConIdTiposEvaluablesMateria.idSeleccionado());
		listConIdTiposEvaluables.seleccionarId(idSeleccionado);
		actualizarTiposEvaluablesDatos();
	}

	/**
	 * With no selection, the four boxes are cleared and disabled and Borrar is greyed out.
	 */
	public void actualizarTiposEvaluablesDatos() {
		if (listConIdTiposEvaluables.idSeleccionado() == null) {
			txtTiposEvaluablesDescripcion.setEnabled(false);
			txtTiposEvaluablesDescripcion.setText("");
			txtTiposEvaluablesReferencia.setEnabled(false);
			txtTiposEvaluablesReferencia.setText("");
			txtTiposEvaluablesPeso.setEnabled(false);
			txtTiposEvaluablesPeso.setText("");
			txtTiposEvaluablesMinimo.setEnabled(false);
			txtTiposEvaluablesMinimo.setText("");
			btnTiposEvaluablesBorrar.setEnabled(false);
		}
		else {
			// TextoDemorado.escribeSiHay is called before the fields are overwritten, while they
			// still hold the previous row's text.
			TextoDemorado.escribeSiHay();
			// From the first row of the query: field 1 is the reference, 2 the description, 3 the
			// weight and 5 the minimum.
			java.util.Vector<java.util.Vector<String>> tipoEvaluable = BBDD.consultarTiposEvaluables(listConIdTiposEvaluables.idSeleccionado());
			TextoDemorado.modificaSinActualizar(txtTiposEvaluablesReferencia, tipoEvaluable.get(0).get(1));
			TextoDemorado.modificaSinActualizar(txtTiposEvaluablesDescripcion, tipoEvaluable.get(0).get(2));
			TextoDemorado.modificaSinActualizar(txtTiposEvaluablesPeso, tipoEvaluable.get(0).get(3));
			// The minimum must parse as a double; it is then formatted back into text by
			// Numero.cadenaDecimal.
			TextoDemorado.modificaSinActualizar(txtTiposEvaluablesMinimo, Numero.cadenaDecimal(
					Double.parseDouble(tipoEvaluable.get(0).get(5))));
			btnTiposEvaluablesBorrar.setEnabled(true);
		}
	}

	/**
	 * Refills the non-teaching days, selects idSeleccionado and loads that day's editors; the
	 * Nuevo handler passes the new id so it ends up selected.
	 */
	public void actualizarDiasNoLectivosLista(String idSeleccionado) {
		listConIdDiasNoLectivos.rellenarDiasNoLectivos();
		listConIdDiasNoLectivos.seleccionarId(idSeleccionado);
		actualizarDiaNoLectivoDatos();
	}
	
	public void actualizarDiaNoLectivoDatos() {
		if (listConIdDiasNoLectivos.idSeleccionado() == null) {
			// Deshabilitamos la caja de descripción.
			txtDiaNoLectivoDescripcion.setEnabled(false);
			txtDiaNoLectivoDescripcion.setText("");
			// Borramos la caja de fecha y la deshabilitamos.
			fechaComboDiaNoLectivoFecha.borrar();
			fechaComboDiaNoLectivoFecha.deshabilitar();
			// Deshabilitamos la caja de clase.
			comboConIdDiaNoLectivoClase.deshabilitar();
			// Deshabilitamos el boton de borrado.
			btnDiaNoLectivoBorrar.setEnabled(false);
		}
		else {
			// As in the item-type editor, TextoDemorado.escribeSiHay runs before the description
			// box takes the new row's text.
			TextoDemorado.escribeSiHay();
			// Field 5 of the record is the description, fields 2, 3 and 4 build the date, and
			// field 1 is the class id.
			java.util.Vector<String> noLectivo = BBDD.consultarDiaNoLectivo(listConIdDiasNoLectivos.idSeleccionado());
			TextoDemorado.modificaSinActualizar(txtDiaNoLectivoDescripcion, noLectivo.get(5));
			// The same date is passed to the fill and then selected, so the combo can show the
			// day's current date.
			fechaComboDiaNoLectivoFecha.rellenarLectivosYDiaConcreto(Fecha.fecha(noLectivo.get(2), noLectivo.get(3), noLectivo.get(4)));
			fechaComboDiaNoLectivoFecha.seleccionarFecha(Fecha.fecha(noLectivo.get(2), noLectivo.get(3), noLectivo.get(4)));
			// A null class id is shown as the "#DiaCompleto" entry that actualizar adds to the
			// class combo.
			comboConIdDiaNoLectivoClase.seleccionarId((noLectivo.get(1) != null) ? noLectivo.get(1) : "#DiaCompleto");
			// Habilitamos la caja de fecha.
			fechaComboDiaNoLectivoFecha.habilitar();
			// Habilitamos la caja de clase.
			comboConIdDiaNoLectivoClase.habilitar();
			// Habilitamos el boton de borrado.
			btnDiaNoLectivoBorrar.setEnabled(true);
		}
	}
	
}
