/*
 * Shows a weekly timetable of time units (unidades horarias) read through BBDD, with an editor
 * below it for creating, deleting and changing one unit. actualizarHorario reads every unit, puts
 * each in the table row for its formatted time span and the column for its weekday, and fills
 * idHorario in step so a clicked cell can be mapped back to a unit id. A table click or a list
 * choice goes through actualizarUHsLista and actualizarUHDatos, which load the selected unit into
 * the combos. Each edit to day, start or end is checked: start must not be after end and the unit
 * must not overlap another. Only then is it written with modificarUH, after which the table and
 * the list are rebuilt, so idHorario always matches the rows on screen.
 */
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class Horario extends Composite {

	/**
	 * Read-only grid with one row per distinct time span: column 0 holds the span text and each
	 * later column holds one working day.
	 */
	private Table tableHorario;
	private Button btnUHNuevo;
	private Button btnUHBorrar;

	/**
	 * These wrappers pair each SWT widget with database ids, so selections are read and set by id
	 * rather than by visible text.
	 */
	private ComboConId comboConIdMateriaClase;
	private ComboConId comboConIdDiaSemana;
	private ListConId listConIdUHs;

	/**
	 * The start and end of the selected unit are split across hour and minute combos; each
	 * validation reads all four of them together.
	 */
	private HoraCombo horaComboInicio;
	private MinutoCombo minutoComboInicio;
	private HoraCombo horaComboFin;
	private MinutoCombo minutoComboFin;

	/**
	 * Mirrors the table cell by cell: row i, column j holds the id of the unit shown in that cell.
	 * Column 0 and empty cells hold "". It is null until actualizarHorario first runs.
	 */
	private Vector<Vector<String>> idHorario;

	/**
	 * Only builds the widgets. The table stays empty and idHorario stays null until actualizar or
	 * actualizarHorario is called.
	 */
	public Horario(Composite padre, int estilo) {
		super(padre, estilo);
		initialize();

	}

	/**
	 * Fixes the hour column at 100 px and splits the rest of the client width evenly among the day
	 * columns. For example, a width of 700 with 6 columns gives (700 - 100) / 5 = 120 each. A
	 * width of 500 gives 400 / 5 = 80, which is under 100, so each day column gets the fixed 80
	 * and the table scrolls horizontally.
	 */
	private void redimensiona() {
		tableHorario.getColumns()[0].setWidth(100);
		int anchura = (tableHorario.getClientArea().width - tableHorario.getColumns()[0].getWidth()) / (tableHorario.getColumnCount() - 1);
		if (anchura < 100) {
			anchura = 80;
		}
		for (int i = 1; i < tableHorario.getColumnCount(); i++) {
			tableHorario.getColumn(i).setWidth(anchura);
		}
		// The second pass recomputes from the client area as it stands after the first widths were
		// applied, so the final widths reflect the table's state after the first resize.
		anchura = (tableHorario.getClientArea().width - tableHorario.getColumns()[0].getWidth()) / (tableHorario.getColumnCount() - 1);
		if (anchura < 100) {
			anchura = 80;
		}
		for (int i = 1; i < tableHorario.getColumnCount(); i++) {
			tableHorario.getColumn(i).setWidth(anchura);
		}
	}

	/**
	 * Refills the materia-clase combo first, so that actualizarUHDatos can select the unit's
	 * materia-clase id in it. Then the table is rebuilt and the list is reloaded with no requested
	 * selection.
	 */
	public void actualizar() {
		comboConIdMateriaClase.rellenarMateriaClase(false);
		actualizarHorario();
		actualizarUHsLista(null);
	}

	/**
	 * Builds the layout in this order: table, then the units group with Nueva/Borrar, the list,
	 * the materia-clase and day combos and the time combos. The day and time combos are filled at
	 * the end, once every listener is attached.
	 */
	private void initialize() {
		final GridLayout gridLayoutHorario = new GridLayout();
		gridLayoutHorario.horizontalSpacing = 2;
		gridLayoutHorario.verticalSpacing = 2;
		gridLayoutHorario.marginWidth = 2;
		gridLayoutHorario.marginHeight = 2;
		final GridData gridDataHorario = new GridData();
		gridDataHorario.grabExcessHorizontalSpace = true;
		gridDataHorario.grabExcessVerticalSpace = true;
		gridDataHorario.horizontalAlignment = SWT.FILL;
		gridDataHorario.verticalAlignment = SWT.FILL;
		setLayoutData(gridDataHorario);
		setLayout(gridLayoutHorario);
		setSize(new Point(685, 340));

		final GridData gridDataTableHorario = new GridData();
		gridDataTableHorario.grabExcessVerticalSpace = true;
		gridDataTableHorario.heightHint = 200;
		gridDataTableHorario.horizontalAlignment = SWT.FILL;
		gridDataTableHorario.grabExcessHorizontalSpace = true;
		gridDataTableHorario.verticalAlignment = SWT.FILL;
		tableHorario = new Table(this, SWT.BORDER | SWT.READ_ONLY);
		tableHorario.setHeaderVisible(true);
		tableHorario.setLayoutData(gridDataTableHorario);
		tableHorario.setLinesVisible(true);
		tableHorario.setToolTipText("Horario de la semana");
		// Busca la celda pulsada entre las filas visibles y muestra su unidad horaria
		tableHorario.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				final Rectangle area = tableHorario.getClientArea();
				final Point punto = new Point(event.x, event.y);
				// Starts at the first visible row and walks down. It stops at the first row none
				// of whose cells intersect the client area, so rows scrolled below the view are
				// never tested.
				int fila = tableHorario.getTopIndex();
				while (fila < tableHorario.getItemCount()) {
					boolean visible = false;
					final TableItem item = tableHorario.getItem(fila);
					for (int columna = 0; columna < tableHorario.getColumnCount(); columna++) {
						final Rectangle rect = item.getBounds(columna);
						if (rect.contains(punto)) {
							// Column 0 only shows the time span and has no unit id behind it, so
							// clicks there select nothing.
							if (columna > 0) {
								if (fila >= 0) {
									// Row and column index idHorario exactly as they index the
									// table, because actualizarHorario builds both from the same
									// loop.
									actualizarUHsLista(idHorario.get(fila).get(columna));

								}
							}
						}
						if (!visible && rect.intersects(area)) {
							visible = true;
						}
					}
					if (!visible) {
						return;
					}
					fila++;
				}
			}
		});

		final TableColumn tableColumnHoras = new TableColumn(tableHorario, SWT.RIGHT);
		tableColumnHoras.setText("Hora");
		tableColumnHoras.setWidth(100);
		tableColumnHoras.setToolTipText("Hora de inicio y fin de la clase.");
		tableColumnHoras.setAlignment(SWT.RIGHT);
		// Adds one column per working day. It starts at Fecha.PrimerDiaSemanaLaboral, counts
		// upward and wraps from NDiasSemana - 1 back to 0, and stops when it reaches
		// PrimerDiaSemanaFestivo. actualizarHorario maps stored weekdays to columns in this same
		// order.
		int i = Fecha.PrimerDiaSemanaLaboral;
		do {
			final TableColumn cabeceraDia = new TableColumn(tableHorario, SWT.CENTER);
			cabeceraDia.setAlignment(SWT.LEFT);
			final Calendar fecha = Calendar.getInstance();
			// Moves a current Calendar to weekday i only to get that day's long name in the
			// default locale for the header.
			fecha.set(Calendar.DAY_OF_WEEK, i);
			cabeceraDia.setText(fecha.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
			if (i < Fecha.NDiasSemana - 1) {
				i++;
			} else {
				i = 0;
			}
		} while (i != Fecha.PrimerDiaSemanaFestivo);
		// Recomputes the column widths whenever the table is resized, so the day columns keep
		// sharing the width.
		tableHorario.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				redimensiona();
			}
		});

		Group grpUHs = new Group(this, SWT.NONE);
		// A four-column grid. The button group and the list each span four rows, and the labels
		// and combos fill the remaining cells.
		GridLayout gl_grpUHs = new GridLayout(4, false);
		gl_grpUHs.verticalSpacing = 2;
		gl_grpUHs.marginWidth = 2;
		gl_grpUHs.marginHeight = 2;
		gl_grpUHs.horizontalSpacing = 2;
		grpUHs.setLayout(gl_grpUHs);
		GridData gd_grpUHs = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_grpUHs.heightHint = 130;
		grpUHs.setLayoutData(gd_grpUHs);
		grpUHs.setText("Unidades horarias:");
		Group groupUHNuevaBorrar = new Group(grpUHs, SWT.NONE);
		groupUHNuevaBorrar.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 4));
		GridLayout gl_groupUHNuevaBorrar = new GridLayout(1, false);
		gl_groupUHNuevaBorrar.verticalSpacing = 2;
		gl_groupUHNuevaBorrar.marginWidth = 2;
		gl_groupUHNuevaBorrar.marginHeight = 2;
		gl_groupUHNuevaBorrar.horizontalSpacing = 2;
		groupUHNuevaBorrar.setLayout(gl_groupUHNuevaBorrar);

		btnUHNuevo = new Button(groupUHNuevaBorrar, SWT.NONE);
		btnUHNuevo.setToolTipText("Para crear una unidad horaria.");
		// A new unit copies the materia-clase and day shown in the combos when a unit is selected.
		// With no selection it uses the first entry of each combo. If either combo is empty it
		// only shows a message. The id returned by insertarUHsiguiente is selected after the
		// rebuild, so the editor opens on the new unit.
		btnUHNuevo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tableHorario.deselectAll();
				if (listConIdUHs.idSeleccionado() != null) {
					final String id = BBDD.insertarUHsiguiente(comboConIdMateriaClase.idSeleccionado(), comboConIdDiaSemana.idSeleccionado());
					actualizarHorario();
					actualizarUHsLista(id);
				} else {
					final String idMateriaClase = comboConIdMateriaClase.primerId();
					final String idDiaSemana = comboConIdDiaSemana.primerId();
					if (idMateriaClase != null && idDiaSemana != null) {
						final String id = BBDD.insertarUHsiguiente(idMateriaClase, idDiaSemana);
						actualizarHorario();
						actualizarUHsLista(id);
					} else {
						PCuaderno.MiPCuaderno.informacion("Antes de insertar una nueva unidad horaria debe insertar una clase y una materia para algún nivel de algún título de alguna materia");
					}
				}
			}
		});
		btnUHNuevo.setText("Nueva");
		btnUHBorrar = new Button(groupUHNuevaBorrar, SWT.NONE);
		btnUHBorrar.setToolTipText("Para borrar la unidad horaria seleccionada.");
		// Deletes only after the confirmation dialog returns SWT.OK. The message warns that
		// evaluable items starting or ending in this unit, and their evaluations, are deleted too.
		// The table and list are rebuilt after the database change so they no longer show the
		// removed id.
		btnUHBorrar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tableHorario.deselectAll();
				final String m = "Se borrará la unidad horaria seleccionada, todos los item evaluables que empezaran o terminaran en esa unidad horaria y todas las evaluaciones de esos item. Es preferible que la modifique mejor que borrarla. ¿Desea borrarla?";
				final int buttonID = PCuaderno.MiPCuaderno.pregunta(m);
				if (buttonID == SWT.OK) {
					BBDD.borrarUH(listConIdUHs.idSeleccionado());
					listConIdUHs.seleccionarSiguienteOAnterior();
					actualizarHorario();
					actualizarUHsLista(null);
				}
			}
		});
		btnUHBorrar.setText("Borrar");

		final List listUHs = new List(grpUHs, SWT.BORDER | SWT.V_SCROLL);
		listUHs.setToolTipText("Unidades horarias.");
		GridData gd_listUHs = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4);
		gd_listUHs.widthHint = 200;
		gd_listUHs.heightHint = 50;
		listUHs.setLayoutData(gd_listUHs);
		listConIdUHs = new ListConId(listUHs);
		// Choosing a unit in the list clears any table highlight and loads that unit into the
		// editor combos.
		listUHs.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tableHorario.deselectAll();
				actualizarUHDatos();
			}
		});

		Label lblMateriaclase = new Label(grpUHs, SWT.NONE);
		lblMateriaclase.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		lblMateriaclase.setText("MateriaClase:");
		// An empty label fills the grid cell beside the materia-clase label, so the combo below
		// starts in the next row.
		new Label(grpUHs, SWT.NONE);

		Combo comboMateriaClase = new Combo(grpUHs, SWT.READ_ONLY);
		comboMateriaClase.setToolTipText("Seleccione la materia-clase del la unidad horaria seleccionada.");
		GridData gd_comboMateriaClase = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		gd_comboMateriaClase.widthHint = 150;
		comboMateriaClase.setLayoutData(gd_comboMateriaClase);
		comboConIdMateriaClase = new ComboConId(comboMateriaClase);
		// Changing the materia-clase is refused while some evaluable item uses this unit as its
		// end unit. In that case the combo is set back to the stored materia-clase, column 1 of
		// the unit row. Otherwise every editor value is saved and the views are rebuilt.
		comboMateriaClase.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!BBDD.consultarEvaluableConUHvacio(listConIdUHs.idSeleccionado())) {
					PCuaderno.MiPCuaderno.error("Hay algúnos ítem evaluables con esta unidad horaria como unidad horaria de finalización.\n\nNo podrá cambiar la materia-clase hasta que no haya ningún ítem evaluable con esta unidad horaria como unidad horaria de finalización.");
					final Vector<Vector<String>> tabla = BBDD.consultarUH(null, listConIdUHs.idSeleccionado(), false);
					comboConIdMateriaClase.seleccionarId(tabla.get(0).get(1));
				} else {
					tableHorario.deselectAll();
					BBDD.modificarUH(listConIdUHs.idSeleccionado(), comboConIdDiaSemana.idSeleccionado(), comboConIdMateriaClase.idSeleccionado(), horaComboInicio.horaSeleccionada(),
							minutoComboInicio.minutoSeleccionada(), horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada());
					actualizarHorario();
					actualizarUHsLista(null);
				}
			}
		});

		Label lblDiaSemana = new Label(grpUHs, SWT.NONE);
		lblDiaSemana.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDiaSemana.setText("Dia Semana:");
		Combo comboDiaSemana = new Combo(grpUHs, SWT.READ_ONLY);
		comboDiaSemana.setToolTipText("Seleccione el día de la semana de la unidad horaria seleccionada.");
		GridData gd_comboDiaSemana = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_comboDiaSemana.widthHint = 150;
		comboDiaSemana.setLayoutData(gd_comboDiaSemana);
		comboConIdDiaSemana = new ComboConId(comboDiaSemana);
		// The day combo and the four time combos share the same handler. A start after the end
		// marks only the time combos. An overlap marks the day as well. In either failure case
		// nothing is written, so the database keeps the previous values while the combos show the
		// rejected ones until the user fixes them.
		comboDiaSemana.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tableHorario.deselectAll();
				final Calendar inicio = Fecha.hora(horaComboInicio.horaSeleccionada(), minutoComboInicio.minutoSeleccionada());
				final Calendar fin = Fecha.hora(horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada());
				// Equal start and end pass this check, because only a start strictly after the end
				// is rejected. For example, 10:00-10:00 is accepted and 11:00-10:30 is refused.
				if (inicio.after(fin)) {
					tramoValido(false);
					PCuaderno.MiPCuaderno.informacion("El tramo horario no es correcto, el inico debe ser anterior al fin, estos cambios no serán almacenados hasta que esta situación cambie. Modifique el inicio o fin para solucionar el problema.");
				} else {
					// The unit's own id is passed so the overlap check can tell it apart from
					// other units on the chosen day.
					if (BBDD.consultarUHsolapada(listConIdUHs.idSeleccionado(), comboConIdDiaSemana.idSeleccionado(), horaComboInicio.horaSeleccionada(), minutoComboInicio.minutoSeleccionada(),
							horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada())) {
						uHValida(false);
						PCuaderno.MiPCuaderno.informacion("Hay una unidad horario solapada con otra, estos cambios no serán almacenados hasta que esta situación cambie. Modifique el inicio, fin o el día de la semana para que dejen de solaparse.");
					} else {
						uHValida(true);
						BBDD.modificarUH(listConIdUHs.idSeleccionado(), comboConIdDiaSemana.idSeleccionado(), comboConIdMateriaClase.idSeleccionado(), horaComboInicio.horaSeleccionada(),
								minutoComboInicio.minutoSeleccionada(), horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada());
						actualizarHorario();
						actualizarUHsLista(null);
					}
				}
			}
		});

		Group groupInicioFin = new Group(grpUHs, SWT.NONE);
		GridData gd_groupInicioFin = new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1);
		gd_groupInicioFin.widthHint = 200;
		groupInicioFin.setLayoutData(gd_groupInicioFin);
		GridLayout gl_groupInicioFin = new GridLayout(7, false);
		gl_groupInicioFin.verticalSpacing = 2;
		gl_groupInicioFin.marginWidth = 2;
		gl_groupInicioFin.marginHeight = 2;
		gl_groupInicioFin.horizontalSpacing = 2;
		groupInicioFin.setLayout(gl_groupInicioFin);
		Combo comboHoraInicio = new Combo(groupInicioFin, SWT.READ_ONLY);
		comboHoraInicio.setToolTipText("Seleccione la hora de inicio de la unidad horaria seleccionada.");
		GridData gd_comboHoraInicio = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_comboHoraInicio.widthHint = 60;
		comboHoraInicio.setLayoutData(gd_comboHoraInicio);
		comboHoraInicio.setText("99");
		horaComboInicio = new HoraCombo(comboHoraInicio);
		// Same check-then-save sequence as the day combo, triggered by a change to the start hour.
		comboHoraInicio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tableHorario.deselectAll();
				final Calendar inicio = Fecha.hora(horaComboInicio.horaSeleccionada(), minutoComboInicio.minutoSeleccionada());
				final Calendar fin = Fecha.hora(horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada());
				if (inicio.after(fin)) {
					tramoValido(false);
					PCuaderno.MiPCuaderno.informacion("El tramo horario no es correcto, el inico debe ser anterior al fin, estos cambios no serán almacenados hasta que esta situación cambie. Modifique el inicio o fin para solucionar el problema.");
				} else {
					if (BBDD.consultarUHsolapada(listConIdUHs.idSeleccionado(), comboConIdDiaSemana.idSeleccionado(), horaComboInicio.horaSeleccionada(), minutoComboInicio.minutoSeleccionada(),
							horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada())) {
						uHValida(false);
						PCuaderno.MiPCuaderno.informacion("Hay una unidad horario solapada con otra, estos cambios no serán almacenados hasta que esta situación cambie. Modifique el inicio, fin o el día de la semana para que dejen de solaparse.");
					} else {
						uHValida(true);
						BBDD.modificarUH(listConIdUHs.idSeleccionado(), comboConIdDiaSemana.idSeleccionado(), comboConIdMateriaClase.idSeleccionado(), horaComboInicio.horaSeleccionada(),
								minutoComboInicio.minutoSeleccionada(), horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada());
						actualizarHorario();
						actualizarUHsLista(null);
					}
				}
			}
		});

		Label labelDosPuntosInicio = new Label(groupInicioFin, SWT.NONE);
		labelDosPuntosInicio.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		labelDosPuntosInicio.setBounds(0, 0, 68, 17);
		labelDosPuntosInicio.setText(":");
		Combo comboMinutoInicio = new Combo(groupInicioFin, SWT.READ_ONLY);
		comboMinutoInicio.setToolTipText("Seleccione el minuto de inicio de la unidad horaria seleccionada.");
		GridData gd_comboMinutoInicio = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_comboMinutoInicio.widthHint = 60;
		comboMinutoInicio.setLayoutData(gd_comboMinutoInicio);
		comboMinutoInicio.setText("99");
		minutoComboInicio = new MinutoCombo(comboMinutoInicio);
		// Same check-then-save sequence, triggered by a change to the start minute.
		comboMinutoInicio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tableHorario.deselectAll();
				final Calendar inicio = Fecha.hora(horaComboInicio.horaSeleccionada(), minutoComboInicio.minutoSeleccionada());
				final Calendar fin = Fecha.hora(horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada());
				if (inicio.after(fin)) {
					tramoValido(false);
					PCuaderno.MiPCuaderno.informacion("El tramo horario no es correcto, el inico debe ser anterior al fin, estos cambios no serán almacenados hasta que esta situación cambie. Modifique el inicio o fin para solucionar el problema.");
				} else {
					if (BBDD.consultarUHsolapada(listConIdUHs.idSeleccionado(), comboConIdDiaSemana.idSeleccionado(), horaComboInicio.horaSeleccionada(), minutoComboInicio.minutoSeleccionada(),
							horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada())) {
						uHValida(false);
						PCuaderno.MiPCuaderno.informacion("Hay una unidad horario solapada con otra, estos cambios no serán almacenados hasta que esta situación cambie. Modifique el inicio, fin o el día de la semana para que dejen de solaparse.");
					} else {
						uHValida(true);
						BBDD.modificarUH(listConIdUHs.idSeleccionado(), comboConIdDiaSemana.idSeleccionado(), comboConIdMateriaClase.idSeleccionado(), horaComboInicio.horaSeleccionada(),
								minutoComboInicio.minutoSeleccionada(), horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada());
						actualizarHorario();
						actualizarUHsLista(null);
					}
				}
			}
		});
		Label labelGuion = new Label(groupInicioFin, SWT.NONE);
		labelGuion.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		labelGuion.setText("-");
		Combo comboHoraFin = new Combo(groupInicioFin, SWT.READ_ONLY);
		comboHoraFin.setToolTipText("Seleccione la hora de finalización de la unidad horaria seleccionada.");
		GridData gd_comboHoraFin = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_comboHoraFin.widthHint = 60;
		comboHoraFin.setLayoutData(gd_comboHoraFin);
		comboHoraFin.setText("99");
		horaComboFin = new HoraCombo(comboHoraFin);
		// Same check-then-save sequence, triggered by a change to the end hour.
		comboHoraFin.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tableHorario.deselectAll();
				final Calendar inicio = Fecha.hora(horaComboInicio.horaSeleccionada(), minutoComboInicio.minutoSeleccionada());
				final Calendar fin = Fecha.hora(horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada());
				if (inicio.after(fin)) {
					tramoValido(false);
					PCuaderno.MiPCuaderno.informacion("El tramo horario no es correcto, el inico debe ser anterior al fin, estos cambios no serán almacenados hasta que esta situación cambie. Modifique el inicio o fin para solucionar el problema.");
				} else {
					if (BBDD.consultarUHsolapada(listConIdUHs.idSeleccionado(), comboConIdDiaSemana.idSeleccionado(), horaComboInicio.horaSeleccionada(), minutoComboInicio.minutoSeleccionada(),
							horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada())) {
						uHValida(false);
						PCuaderno.MiPCuaderno.informacion("Hay una unidad horario solapada con otra, estos cambios no serán almacenados hasta que esta situación cambie. Modifique el inicio, fin o el día de la semana para que dejen de solaparse.");
					} else {
						uHValida(true);
						BBDD.modificarUH(listConIdUHs.idSeleccionado(), comboConIdDiaSemana.idSeleccionado(), comboConIdMateriaClase.idSeleccionado(), horaComboInicio.horaSeleccionada(),
								minutoComboInicio.minutoSeleccionada(), horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada());
						actualizarHorario();
						actualizarUHsLista(null);
					}
				}
			}
		});
		Label labelDosPuntosFin = new Label(groupInicioFin, SWT.NONE);
		labelDosPuntosFin.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		labelDosPuntosFin.setText(":");
		Combo comboMinutoFin = new Combo(groupInicioFin, SWT.READ_ONLY);
		comboMinutoFin.setToolTipText("Seleccione el minuto de finalización de la unidad horaria seleccionada.");
		GridData gd_comboMinutoFin = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_comboMinutoFin.widthHint = 60;
		comboMinutoFin.setLayoutData(gd_comboMinutoFin);
		comboMinutoFin.setText("99");
		minutoComboFin = new MinutoCombo(comboMinutoFin);
		// Same check-then-save sequence, triggered by a change to the end minute.
		comboMinutoFin.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tableHorario.deselectAll();
				final Calendar inicio = Fecha.hora(horaComboInicio.horaSeleccionada(), minutoComboInicio.minutoSeleccionada());
				final Calendar fin = Fecha.hora(horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada());
				if (inicio.after(fin)) {
					tramoValido(false);
					PCuaderno.MiPCuaderno.informacion("El tramo horario no es correcto, el inico debe ser anterior al fin, estos cambios no serán almacenados hasta que esta situación cambie. Modifique el inicio o fin para solucionar el problema.");
				} else {
					if (BBDD.consultarUHsolapada(listConIdUHs.idSeleccionado(), comboConIdDiaSemana.idSeleccionado(), horaComboInicio.horaSeleccionada(), minutoComboInicio.minutoSeleccionada(),
							horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada())) {
						uHValida(false);
						PCuaderno.MiPCuaderno.informacion("Hay una unidad horario solapada con otra, estos cambios no serán almacenados hasta que esta situación cambie. Modifique el inicio, fin o el día de la semana para que dejen de solaparse.");
					} else {
						uHValida(true);
						BBDD.modificarUH(listConIdUHs.idSeleccionado(), comboConIdDiaSemana.idSeleccionado(), comboConIdMateriaClase.idSeleccionado(), horaComboInicio.horaSeleccionada(),
								minutoComboInicio.minutoSeleccionada(), horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada());
						actualizarHorario();
						actualizarUHsLista(null);
					}
				}
			}
		});

		// Only the day and time combos are filled here. The materia-clase combo is filled by
		// actualizar, so it stays empty until that is called.
		comboConIdDiaSemana.rellenarDiasSemana();

		horaComboInicio.rellenaComboLaborales();
		horaComboFin.rellenaComboLaborales();
		minutoComboInicio.rellena();
		minutoComboFin.rellena();
	}

	/**
	 * Marks the day combo and all four time combos valid or invalid, which is used for the overlap
	 * result because the day also takes part in an overlap.
	 */
	public void uHValida(boolean valido) {
		comboConIdDiaSemana.valido(valido);
		tramoValido(valido);
	}

	/**
	 * Marks only the four time combos, which is used when just the start/end order is wrong.
	 */
	public void tramoValido(boolean valido) {
		horaComboInicio.valido(valido);
		minutoComboInicio.valido(valido);
		horaComboFin.valido(valido);
		minutoComboFin.valido(valido);
	}

	/**
	 * Rebuilds the table rows and idHorario from scratch on every call. Any clicks handled
	 * afterwards use the new ids.
	 */
	public void actualizarHorario() {
		tableHorario.removeAll();
		// Disposes any items that removeAll left behind, so no old rows remain when the new ones
		// are added.
		while (tableHorario.getItems().length > 0) {
			tableHorario.getItems()[0].dispose();
		}
		String tramo;
		int fila, columna, dia;
		final Vector<String> horas = new Vector<>();
		final Vector<Vector<String>> horario = new Vector<>();
		idHorario = null;
		idHorario = new Vector<Vector<String>>();
		Vector<Vector<String>> uhs = new Vector<Vector<String>>();
		// Each unit row is read by position: 0 is the id, 2 the weekday, 3 to 6 the start hour,
		// start minute, end hour and end minute, and 7 to 10 the parts of the cell label.
		uhs = BBDD.consultarUH(null, null, false);
		if (uhs != null && uhs.size() > 0) {
			for (int i = 0; i < uhs.size(); i++) {
				tramo = Fecha.formaUHoraria(uhs.get(i).get(3), uhs.get(i).get(4), uhs.get(i).get(5), uhs.get(i).get(6));
				final String materiaClase = uhs.get(i).get(7) + " " + uhs.get(i).get(8) + "º" + uhs.get(i).get(9) + " " + uhs.get(i).get(10);
				// Rows are keyed by the formatted span text, so units with the same span on
				// different days share one row. Rows appear in the order their span first occurs
				// in the query result.
				fila = horas.indexOf(tramo);
				if (fila < 0) {
					horas.addElement(tramo);
					fila = horas.size() - 1;

					idHorario.add(new Vector<String>());
					// Each row gets NDiasSemanaLaborales + 1 cells: the span column plus one per
					// working day, matching the columns built in initialize.
					for (int j = 0; j < Fecha.NDiasSemanaLaborales + 1; j++) {
						idHorario.get(fila).add("");
					}

					horario.add(new Vector<String>());
					for (int j = 0; j < Fecha.NDiasSemanaLaborales + 1; j++) {
						horario.get(fila).add("");
					}
					horario.get(fila).set(0, tramo);
				}
				dia = Integer.parseInt(uhs.get(i).get(2));
				// La columna 0 es la hora; los días se cuentan desde el primer día laboral
				columna = dia >= Fecha.PrimerDiaSemanaLaboral ? dia + 1 - Fecha.PrimerDiaSemanaLaboral : dia + 1 + Fecha.NDiasSemana - Fecha.PrimerDiaSemanaLaboral;
				// Two units with the same span and day fall into the same cell, so the later one
				// in the query result overwrites the earlier in both the table and idHorario.
				horario.get(fila).set(columna, materiaClase);
				idHorario.get(fila).set(columna, uhs.get(i).get(0));
			}
		}

		for (int i = 0; i < horario.size(); i++) {
			final TableItem item = new TableItem(tableHorario, SWT.NONE);
			// The bound comes from row 0, which is correct because every row is created with the
			// same number of cells.
			for (int j = 0; j < horario.get(0).size(); j++) {
				item.setText(j, horario.get(i).get(j));
			}
		}
		redimensiona();
	}

	/**
	 * Reloads the list and then selects the given id, so a new or changed unit is found in the
	 * refreshed entries. The editor is then loaded from whatever selection results.
	 */
	public void actualizarUHsLista(String id) {
		listConIdUHs.rellenarUHs();
		listConIdUHs.seleccionarId(id);
		actualizarUHDatos();
	}

	/**
	 * With nothing selected, it clears all error marks and disables every editor and the Borrar
	 * button, so no handler can act without a unit id.
	 */
	public void actualizarUHDatos() {
		if (listConIdUHs.idSeleccionado() == null) {
			uHValida(true);
			comboConIdMateriaClase.deshabilitar();
			comboConIdDiaSemana.deshabilitar();
			horaComboInicio.deshabilitar();
			minutoComboInicio.deshabilitar();
			horaComboFin.deshabilitar();
			minutoComboFin.deshabilitar();
			btnUHBorrar.setEnabled(false);
		} else {
			// The unit is re-read from BBDD rather than taken from the table, so the combos show
			// the stored values.
			final Vector<Vector<String>> uh = BBDD.consultarUH(null, listConIdUHs.idSeleccionado(), false);
			comboConIdMateriaClase.seleccionarId(uh.get(0).get(1));
			comboConIdMateriaClase.habilitar();
			comboConIdDiaSemana.seleccionarId(uh.get(0).get(2));
			comboConIdDiaSemana.habilitar();
			horaComboInicio.seleccionarHora(uh.get(0).get(3));
			minutoComboInicio.seleccionarMinuto(uh.get(0).get(4));
			horaComboFin.seleccionarHora(uh.get(0).get(5));
			minutoComboFin.seleccionarMinuto(uh.get(0).get(6));
			horaComboInicio.habilitar();
			minutoComboInicio.habilitar();
			horaComboFin.habilitar();
			minutoComboFin.habilitar();
			// Re-runs the same order and overlap checks as the edit handlers, but only to mark and
			// warn. Loading a unit never writes anything.
			final Calendar inicio = Fecha.hora(horaComboInicio.horaSeleccionada(), minutoComboInicio.minutoSeleccionada());
			final Calendar fin = Fecha.hora(horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada());
			if (inicio.after(fin)) {
				tramoValido(false);
				PCuaderno.MiPCuaderno.informacion("El tramo horario no es correcto, el inico debe ser anterior al fin. Modifique el inicio o fin para solucionar el problema.");
			} else {
				if (BBDD.consultarUHsolapada(listConIdUHs.idSeleccionado(), comboConIdDiaSemana.idSeleccionado(), horaComboInicio.horaSeleccionada(), minutoComboInicio.minutoSeleccionada(),
						horaComboFin.horaSeleccionada(), minutoComboFin.minutoSeleccionada())) {
					uHValida(false);
					PCuaderno.MiPCuaderno.informacion("Hay una unidad horario solapada con otra. Modifique el inicio, fin o el día de la semana para que dejen de solaparse.");
				} else {
					uHValida(true);
				}
			}
			// Borrar is enabled only on this branch, so it is active only while a unit is
			// selected.
			btnUHBorrar.setEnabled(true);
		}
	}
}
