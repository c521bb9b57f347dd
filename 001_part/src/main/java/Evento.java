/*
 * Shows an SWT panel for browsing and editing school events, with each change written straight to
 * BBDD. A type combo and the "Pasado" check box choose which events actualizarListaEventos loads
 * into listConIdEventos. Selecting an event runs actualizarDatosEvento, which fills the shared
 * date, hour, minute and text fields and enables only the group that matches the event's type
 * code. Every edit handler reads the selected id from listConIdEventos, writes to BBDD, rebuilds
 * the list and refreshes the affected day label through PCuaderno.MiPCuaderno.calendario. The list
 * wrapper is also passed to TextoDemorado for each free-text field, so the list must exist before
 * any text area is registered.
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
 * 
 * Panel para consultar, crear, modificar y borrar eventos.
 */
public class Evento extends Composite {
	/**
	 * Left column of the panel. Its one-column layout stacks the type row, the event list, the
	 * date/time row and the three shared text areas in creation order.
	 */
	private Composite compositeContenido;
	/**
	 * Holds the class combo and description of type 1 events. Its enabled flag also shows whether
	 * it currently shows data.
	 */
	private Group groupEvaluacion = null;
	/**
	 * Holds the student list and relation text for type 4 events.
	 */
	private Group groupCitaTutores = null;
	/**
	 * Holds the Ordinario/Extraordinario radios shared by type 2 and type 3 events.
	 */
	private Group groupCCEscolar = null;
	/**
	 * Holds the free description of type 6 events.
	 */
	private Group groupOtro = null;

	private Label labelTipo = null;
	private Label labelFecha = null;

	private Label labelDosPuntos = null;

	private Label labelSumario = null;

	private Label labelPreparativos = null;

	private Label labelConclusion = null;
		
	private Label labelEvaluacionClase = null;
	private Label labelCitaTutoresRelacion = null;
	private Text textCitaTutoresRelacion = null;
	public Text getTextCitaTutoresRelacion() {
		return textCitaTutoresRelacion;
	}

	private Text textAreaSumario = null;
	public Text getTextAreaSumario() {
		return textAreaSumario;
	}

	private Text textAreaPreparativos = null;
	public Text getTextAreaPreparativos() {
		return textAreaPreparativos;
	}

	private Text textAreaConclusion = null;
	public Text getTextAreaConclusion() {
		return textAreaConclusion;
	}

	private Text textAreaEvaluacionDescripcion = null;
	public Text getTextAreaEvaluacionDescripcion() {
		return textAreaEvaluacionDescripcion;
	}

	private Text textAreaOtroDescripcion = null;
	public Text getTextAreaOtroDescripcion() {
		return textAreaOtroDescripcion;
	}

	private Combo comboEventosEvaluacionClase = null;
	private Combo comboFecha = null;
	private Combo comboHoras = null;
	private Combo comboMinutos = null;
	private Combo comboTipo = null;
	/**
	 * Wraps comboTipo. Its selected id is the type code sent to BBDD queries and inserts, and
	 * compared against 1 to 6 in the handlers.
	 */
	private ComboConId comboConIdTipo = null;

	private FechaCombo fechaComboFecha = null;
	public FechaCombo getFechaComboFecha() {
		return fechaComboFecha;
	}

	private MinutoCombo minutoComboMinutos = null;
	private HoraCombo horaComboHoras = null;

	private List listEventos = null;
	private List listCitaTutoresEstudiantes = null;

	/**
	 * Wraps listEventos. Its selected id is the event that every edit handler, and every
	 * TextoDemorado registration, writes to.
	 */
	private ListConId listConIdEventos = null;
	private Button buttonNuevo = null;
	private Button buttonBorrar = null;
	private Button radioButtonCCEOrdinario = null;
	private Button radioButtonCCEExtraordinario = null;
	/**
	 * Unchecked, event queries and date combos start at Fecha.fechaDeTrabajo; checked, they get
	 * null instead.
	 */
	private Button checkBoxPasado = null;

	/**
	 * Wraps the evaluation class combo; created in createGroupEvaluacion and refilled by
	 * actualizar.
	 */
	private ComboConId comboConIdClase;
	/**
	 * Wraps the multi-select student list of the tutor-meeting group; refilled by actualizar.
	 */
	private ListConId listConIdCitaTutoresEstudiantes;

	/**
	 * Builds the whole widget tree and loads the first event list before the constructor returns.
	 */
	public Evento(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * Reloads the class combo, the tutoring student list and the type combo, then rebuilds the
	 * event list. The classes and students come first, so the event shown afterwards can select
	 * its class and students among fresh items.
	 */
	public void actualizar() {
		comboConIdClase.rellenarClases(null, null, null);
		listConIdCitaTutoresEstudiantes.rellenaListConIdTutoria();
		actualizarTipo();
	}

	/**
	 * The outer grid has 2 columns and compositeContenido spans 4 rows, so the four groups created
	 * after it, each 1x1, land in column 2, one per row. Order matters: the content part creates
	 * listConIdEventos and comboConIdTipo, which the groups use. actualizarTipo runs last because
	 * actualizarDatosEvento touches all four groups.
	 */
	private void initialize() {
		GridLayout gridLayoutCompositeEvento = new GridLayout();
		gridLayoutCompositeEvento.horizontalSpacing = 2;
		gridLayoutCompositeEvento.verticalSpacing = 2;
		gridLayoutCompositeEvento.marginWidth = 2;
		gridLayoutCompositeEvento.marginHeight = 2;
		gridLayoutCompositeEvento.numColumns = 2;
		GridData gridDataCompositeEvento = new GridData();
		gridDataCompositeEvento.grabExcessHorizontalSpace = true;
		gridDataCompositeEvento.grabExcessVerticalSpace = true;
		gridDataCompositeEvento.horizontalAlignment = GridData.FILL;
		gridDataCompositeEvento.verticalAlignment = GridData.FILL;
		setLayoutData(gridDataCompositeEvento);
		setLayout(gridLayoutCompositeEvento);
		setSize(new Point(685, 340));
		
		createGroupContenido();
		createGroupEvaluacion();
		createGroupCitaTutores();
		createGroupClaustroCEscolar();
		createGroupOtro();
		actualizarTipo();
	}

	private void createGroupAcciones() {
	}

	/**
	 * Creates the left column. The event list is wrapped in listConIdEventos before any text area
	 * is registered with TextoDemorado, since each registration receives that wrapper.
	 */
	private void createGroupContenido() {
		GridLayout gl_compositeContenido = new GridLayout();
		gl_compositeContenido.horizontalSpacing = 2;
		gl_compositeContenido.marginWidth = 2;
		gl_compositeContenido.marginHeight = 2;
		gl_compositeContenido.verticalSpacing = 2;
		GridData gd_compositeContenido = new GridData();
		gd_compositeContenido.verticalAlignment = SWT.FILL;
		gd_compositeContenido.grabExcessHorizontalSpace = true;
		gd_compositeContenido.grabExcessVerticalSpace = true;
		gd_compositeContenido.verticalSpan = 4;
		gd_compositeContenido.horizontalAlignment = SWT.FILL;
		compositeContenido = new Composite(this, SWT.NONE);
		compositeContenido.setLayoutData(gd_compositeContenido);
		compositeContenido.setLayout(gl_compositeContenido);
		
		createComboTipo();
		createGroupAcciones();		
		GridData gridDataListEventos = new GridData();
		gridDataListEventos.horizontalAlignment = GridData.FILL;
		gridDataListEventos.verticalAlignment = GridData.FILL;
		gridDataListEventos.heightHint = 75;
		gridDataListEventos.grabExcessVerticalSpace = true;
		gridDataListEventos.grabExcessHorizontalSpace = true;
		listEventos = new List(compositeContenido, SWT.BORDER | SWT.V_SCROLL);
		listEventos.setLayoutData(gridDataListEventos);
		listEventos.setToolTipText("Seleccione un evento para consultarlo, modificarlo (cambiando los valores mostrados automáticamente se modificará)o borrarlo (pulsando el botón 'borrar' una vez seleccionado un evento).");
		// Choosing an event only reloads the detail fields; the list itself is not rebuilt.
		listEventos.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				actualizarDatosEvento();
			}
		});
		listConIdEventos = new ListConId(listEventos);
		
		createComboFecha();
		createComboHora();
		createComboMinuto();
		GridData gridDataLabelSumario = new GridData();
		gridDataLabelSumario.horizontalAlignment = GridData.FILL;
		gridDataLabelSumario.verticalAlignment = GridData.END;
		labelSumario = new Label(compositeContenido, SWT.H_SCROLL);
		labelSumario.setText("Sumario:");
		labelSumario.setLayoutData(gridDataLabelSumario);
		GridData gridDataTextAreaSumario = new GridData();
		gridDataTextAreaSumario.minimumHeight = 25;
		gridDataTextAreaSumario.horizontalAlignment = GridData.FILL;
		gridDataTextAreaSumario.grabExcessVerticalSpace = true;
		gridDataTextAreaSumario.grabExcessHorizontalSpace = true;
		gridDataTextAreaSumario.heightHint = 50;
		gridDataTextAreaSumario.verticalSpan = 1;
		gridDataTextAreaSumario.verticalAlignment = GridData.FILL;
		textAreaSumario = new Text(compositeContenido, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		textAreaSumario.setToolTipText("Este es el sumario del evento seleccionado, si modifica el texto el evento será modificado y almacenado automáticamente.");
		textAreaSumario.setLayoutData(gridDataTextAreaSumario);
		// Each shared text area is handed to TextoDemorado with listConIdEventos, so its text is
		// tied to the selected event rather than saved here. The numeric argument differs between
		// areas: 1024 here, 512 for the next two.
		TextoDemorado.add(textAreaSumario, false, 1024, null, null, true, listConIdEventos, null);

		GridData gridDataLabelPreparativos = new GridData();
		gridDataLabelPreparativos.horizontalAlignment = GridData.FILL;
		gridDataLabelPreparativos.grabExcessVerticalSpace = false;
		gridDataLabelPreparativos.verticalAlignment = GridData.END;
		labelPreparativos = new Label(compositeContenido, SWT.NONE);
		labelPreparativos.setText("Preparativos:");
		labelPreparativos.setLayoutData(gridDataLabelPreparativos);
		GridData gridDataTextAreaPreparativos = new GridData();
		gridDataTextAreaPreparativos.minimumHeight = 25;
		gridDataTextAreaPreparativos.horizontalAlignment = GridData.FILL;
		gridDataTextAreaPreparativos.grabExcessVerticalSpace = true;
		gridDataTextAreaPreparativos.grabExcessHorizontalSpace = true;
		gridDataTextAreaPreparativos.heightHint = 50;
		gridDataTextAreaPreparativos.verticalAlignment = GridData.FILL;
		textAreaPreparativos = new Text(compositeContenido, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		textAreaPreparativos.setToolTipText("Esto son los preparativos para evento seleccionado, si modifica el texto el evento será modificado y almacenado automáticamente.");
		textAreaPreparativos.setLayoutData(gridDataTextAreaPreparativos);
		TextoDemorado.add(textAreaPreparativos, false, 512, null, null, true, listConIdEventos, null);

		GridData gridDataLabelConclusion = new GridData();
		gridDataLabelConclusion.horizontalAlignment = GridData.FILL;
		gridDataLabelConclusion.verticalAlignment = GridData.END;
		labelConclusion = new Label(compositeContenido, SWT.NONE);
		labelConclusion.setText("Conclusión:");
		labelConclusion.setLayoutData(gridDataLabelConclusion);
		GridData gridDataTextAreaConclusion = new GridData();
		gridDataTextAreaConclusion.minimumHeight = 25;
		gridDataTextAreaConclusion.horizontalAlignment = GridData.FILL;
		gridDataTextAreaConclusion.grabExcessVerticalSpace = true;
		gridDataTextAreaConclusion.grabExcessHorizontalSpace = true;
		gridDataTextAreaConclusion.heightHint = 50;
		gridDataTextAreaConclusion.verticalAlignment = GridData.FILL;
		textAreaConclusion = new Text(compositeContenido, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		textAreaConclusion.setToolTipText("Esta es la conclusión del evento seleccionado, si modifica el texto el evento será modificado y almacenado automáticamente.");
		textAreaConclusion.setLayoutData(gridDataTextAreaConclusion);
		TextoDemorado.add(textAreaConclusion, false, 512, null, null, true, listConIdEventos, null);
	}

	/**
	 * Builds the 5-column row: label, type combo, Pasado check box, Nuevo and Borrar. Both buttons
	 * start disabled; actualizarListaEventos and actualizarDatosEvento turn them on later.
	 */
	private void createComboTipo() {
		Composite composite = new Composite(compositeContenido, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout gl_composite = new GridLayout(5, false);
		gl_composite.horizontalSpacing = 2;
		gl_composite.marginHeight = 2;
		gl_composite.marginWidth = 2;
		gl_composite.verticalSpacing = 2;
		composite.setLayout(gl_composite);
		labelTipo = new Label(composite, SWT.NONE);
		labelTipo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		labelTipo.setText("Tipo:");
		comboTipo = new Combo(composite, SWT.READ_ONLY);
		GridData gd_comboTipo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_comboTipo.widthHint = 100;
		comboTipo.setLayoutData(gd_comboTipo);
		comboTipo.setText("No iniciado.");
		comboTipo.setToolTipText("Si elije un tipo en concreto solo verá eventos de ese tipo y podrá añadir uno nuevo.");
		// A new type clears the list and rebuilds it; passing null keeps the old selected id if it
		// is still in the new list.
		comboTipo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				actualizarListaEventos(null);
				listConIdEventos.fijarFoco();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		comboConIdTipo = new ComboConId(comboTipo);
		checkBoxPasado = new Button(composite, SWT.CHECK);
		checkBoxPasado.setToolTipText("Se verán también los eventos ya pasados.");
		checkBoxPasado.setText("Pasado");
		// Toggling Pasado changes the query's start date, so the list is rebuilt the same way as
		// for a type change.
		checkBoxPasado.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				actualizarListaEventos(null);
				listConIdEventos.fijarFoco();
			}
		});
		buttonNuevo = new Button(composite, SWT.NONE);
		buttonNuevo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		buttonNuevo.setText("Nuevo");
		buttonNuevo.setEnabled(false);
		buttonNuevo.setToolTipText("Se añadirá un evento del tipo seleccionado. Luego rellene y modifique el nuevo evento");
		// Creates an event of the selected type for the working date, then shows it selected with
		// the focus in the summary.
		buttonNuevo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Vector<Vector<String>> estudiantes = BBDD.consultarEstudiantesTutoriaProfesor(BBDD.consultarIdPropio());				
				Vector<Vector<String>> clases = BBDD.consultarClase(null, null);
				
				// Empty results become null, so each check below needs only one null test.
				if(estudiantes != null && estudiantes.size() == 0)
					estudiantes = null;
				if(clases != null && clases.size() == 0)
					clases = null;
				
				// Type 1 (evaluation) needs at least one class and type 4 (tutor meeting) at least
				// one tutoring student; otherwise an error is shown and nothing is inserted.
				if(Integer.parseInt(comboConIdTipo.idSeleccionado()) == 1 && clases == null) {
					PCuaderno.MiPCuaderno.error("No hay clases definidas, antes de crear un evento de evaluación debe crear alguna clase.");
				} else if(Integer.parseInt(comboConIdTipo.idSeleccionado()) == 4 && estudiantes == null) {
					PCuaderno.MiPCuaderno.error("No hay estudiantes definidos para la tutoria, antes de crear un evento de cita tutor debe crear algun estudiante.");
				} else {
					// Type 6 keeps Fecha.fechaDeTrabajo as is; every other type takes
					// Fecha.diaLaboralOSiguiente of it. actualizarDatosEvento uses the same split
					// when it chooses how to fill the date combo.
					String id = BBDD.insertarEvento(Integer.parseInt(comboConIdTipo.idSeleccionado()), 
						Integer.valueOf(comboConIdTipo.idSeleccionado()) == 6 ? Fecha.fechaDeTrabajo : Fecha.diaLaboralOSiguiente(Fecha.fechaDeTrabajo, false));
					// Passing the new id makes the rebuilt list select it. The date combo then
					// holds the new event's date, so the calendar refresh below marks the right
					// day.
					actualizarListaEventos(id);
					PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(fechaComboFecha.fechaSeleccionada());
					textAreaSumario.setFocus();
				}
			}
		});
		buttonBorrar = new Button(composite, SWT.NONE);
		buttonBorrar.setText("Borrar");
		buttonBorrar.setEnabled(false);
		buttonBorrar.setToolTipText("Se borrará el evento seleccionado.");
		// Deletes the selected event and moves the selection to a neighbour.
		buttonBorrar.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Vector<Vector<String>> evento = new Vector<Vector<String>>();
				String id = listConIdEventos.idSeleccionado();
				// The row is read before deletion, because its columns 1 to 3 give the day whose
				// calendar label must be refreshed after the row is gone.
				evento = BBDD.consultarEvento(id);
				Calendar f = Fecha.fecha(evento.get(0).get(1), evento.get(0).get(2), evento.get(0).get(3));
				BBDD.borrarEvento(id);
				PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(f);
				// The selection moves before the rebuild, so actualizarListaEventos(null) reads
				// the neighbour's id and selects it again in the new list.
				listConIdEventos.seleccionarSiguienteOAnterior();
				actualizarListaEventos(null);
				listConIdEventos.fijarFoco();
			}
		});
	}

	/**
	 * Builds the 7-column date/time row: label (span 2) + date combo (span 2) + hour + ":" +
	 * minutes = 7 cells. It also creates the hour and minute combos.
	 */
	private void createComboFecha() {
		Composite compositeFechaHora = new Composite(compositeContenido, SWT.NONE);
		compositeFechaHora.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout gl_compositeFechaHora = new GridLayout(7, false);
		gl_compositeFechaHora.verticalSpacing = 2;
		gl_compositeFechaHora.marginWidth = 2;
		gl_compositeFechaHora.marginHeight = 2;
		gl_compositeFechaHora.horizontalSpacing = 2;
		compositeFechaHora.setLayout(gl_compositeFechaHora);
		labelFecha = new Label(compositeFechaHora, SWT.NONE);
		labelFecha.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		labelFecha.setText("Fecha:");
		comboFecha = new Combo(compositeFechaHora, SWT.READ_ONLY);
		GridData gd_comboFecha = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_comboFecha.widthHint = 100;
		comboFecha.setLayoutData(gd_comboFecha);
		comboFecha.setToolTipText("Esta es la fecha del evento seleccionado, para cambiar la fecha pulse el botón 'Cambiar'.");
		comboFecha.setText("aaa 00-aaa-0000");
		comboFecha.addSelectionListener(new SelectionListener() {
			// Ignored while the combo has no selected item. A valid pick moves the event to the
			// chosen date and rebuilds the list.
			public void widgetSelected(SelectionEvent e) {
				if (comboFecha.getSelectionIndex() >= 0) {
					String idEvento = new String(listConIdEventos.idSeleccionado());
					// The old row is read before the update, so both the old day and the new day
					// get their calendar labels refreshed.
					Vector<Vector<String>> antiguo = BBDD.consultarEvento(idEvento);
					BBDD.modificarFechaEvento(idEvento, fechaComboFecha.fechaSeleccionada());
					actualizarListaEventos(null);
					listConIdEventos.seleccionarId(idEvento);
					PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(Fecha.fecha(antiguo.get(0).get(1), antiguo.get(0).get(2), antiguo.get(0).get(3)));
					PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(fechaComboFecha.fechaSeleccionada());
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		fechaComboFecha = new FechaCombo(comboFecha);
		comboHoras = new Combo(compositeFechaHora, SWT.READ_ONLY);
		GridData gd_comboHoras = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_comboHoras.widthHint = 10;
		comboHoras.setLayoutData(gd_comboHoras);
		comboHoras.setToolTipText("Esta es la hora del evento seleccionado, si modifica la hora el evento será modificado y almacenado automáticamente.");
		comboHoras.setText("00");
		comboHoras.addSelectionListener(new SelectionListener() {
			// Hour and minute are always stored together: Fecha.hora joins this combo's hour with
			// the current minute combo value.
			public void widgetSelected(SelectionEvent e) {
				if (comboHoras.getSelectionIndex() >= 0) {
					String idEvento = new String(listConIdEventos.idSeleccionado());
					BBDD.modificarHoraEvento(idEvento, Fecha.hora(horaComboHoras.horaSeleccionada(), minutoComboMinutos.minutoSeleccionada()));
					actualizarListaEventos(null);
					listConIdEventos.seleccionarId(idEvento);
					PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(fechaComboFecha.fechaSeleccionada());
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		horaComboHoras = new HoraCombo(comboHoras);
		labelDosPuntos = new Label(compositeFechaHora, SWT.NONE);
		labelDosPuntos.setText(":");
		comboMinutos = new Combo(compositeFechaHora, SWT.READ_ONLY);
		comboMinutos.setToolTipText("Este es el minuto del evento seleccionado, si modifica la hora el evento será modificado y almacenado automáticamente.");
		GridData gd_comboMinutos = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_comboMinutos.widthHint = 10;
		comboMinutos.setLayoutData(gd_comboMinutos);
		comboMinutos.setText("00");
		comboMinutos.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Guards on the wrapper's minute value instead of the selection index used by the
				// hour and date combos.
				if (minutoComboMinutos.minutoSeleccionada() != null) {
					String idEvento = new String(listConIdEventos.idSeleccionado());
					BBDD.modificarHoraEvento(idEvento, Fecha.hora(horaComboHoras.horaSeleccionada(), minutoComboMinutos.minutoSeleccionada()));
					actualizarListaEventos(null);
					listConIdEventos.seleccionarId(idEvento);
					PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(fechaComboFecha.fechaSeleccionada());
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		minutoComboMinutos = new MinutoCombo(comboMinutos);
	}

	private void createComboHora() {
	}

	private void createComboMinuto() {
	}

	/**
	 * Fills the class combo. A pick stores the class id on the selected event, rebuilds the list
	 * so its label shows the new class, and moves the focus to the description.
	 */
	private void createComboEvaluacionClase() {
		GridData gridDataComboEventosEvaluacionClase = new GridData();
		gridDataComboEventosEvaluacionClase.grabExcessHorizontalSpace = true;
		gridDataComboEventosEvaluacionClase.verticalAlignment = GridData.FILL;
		gridDataComboEventosEvaluacionClase.horizontalAlignment = GridData.FILL;
		comboEventosEvaluacionClase = new Combo(groupEvaluacion, SWT.READ_ONLY);
		comboEventosEvaluacionClase.setToolTipText("Elija la clase sobre la que tratara la evaluación.");
		comboEventosEvaluacionClase.setLayoutData(gridDataComboEventosEvaluacionClase);
		comboEventosEvaluacionClase.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				BBDD.modificarClaseEvaluacion(listConIdEventos.idSeleccionado(), comboConIdClase.idSeleccionado());
				actualizarListaEventos(null);
				PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(fechaComboFecha.fechaSeleccionada());
				textAreaEvaluacionDescripcion.setFocus();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		comboConIdClase = new ComboConId(comboEventosEvaluacionClase);
		comboConIdClase.rellenarClases(null, null, null);
	}

	/**
	 * Grid of 2 columns: the label and the class combo share the first row, and the description
	 * spans both columns below them. The combo comes from createComboEvaluacionClase, which is
	 * called between the label and the text area so the children keep that order.
	 */
	private void createGroupEvaluacion() {
		GridLayout gridLayoutGroupEvaluacion = new GridLayout();
		gridLayoutGroupEvaluacion.numColumns = 2;
		gridLayoutGroupEvaluacion.verticalSpacing = 2;
		gridLayoutGroupEvaluacion.marginWidth = 2;
		gridLayoutGroupEvaluacion.marginHeight = 2;
		gridLayoutGroupEvaluacion.horizontalSpacing = 2;
		GridData gridDataGroupEvaluacion = new GridData();
		gridDataGroupEvaluacion.horizontalAlignment = GridData.FILL;
		gridDataGroupEvaluacion.grabExcessVerticalSpace = true;
		gridDataGroupEvaluacion.grabExcessHorizontalSpace = true;
		gridDataGroupEvaluacion.verticalAlignment = GridData.FILL;
		groupEvaluacion = new Group(this, SWT.NONE);
		groupEvaluacion.setText("Evaluación");
		groupEvaluacion.setEnabled(true);
		groupEvaluacion.setLayout(gridLayoutGroupEvaluacion);
		groupEvaluacion.setLayoutData(gridDataGroupEvaluacion);
		GridData gridDataLabelEvaluacionClase = new GridData();
		gridDataLabelEvaluacionClase.horizontalAlignment = GridData.END;
		gridDataLabelEvaluacionClase.grabExcessHorizontalSpace = false;
		gridDataLabelEvaluacionClase.verticalAlignment = GridData.CENTER;
		labelEvaluacionClase = new Label(groupEvaluacion, SWT.NONE);
		labelEvaluacionClase.setLayoutData(gridDataLabelEvaluacionClase);
		labelEvaluacionClase.setText("Clase:");
		GridData gridDataTextAreaEvaluacionDescripcion = new GridData();
		gridDataTextAreaEvaluacionDescripcion.horizontalAlignment = GridData.FILL;
		gridDataTextAreaEvaluacionDescripcion.grabExcessHorizontalSpace = true;
		gridDataTextAreaEvaluacionDescripcion.grabExcessVerticalSpace = true;
		// -1 is SWT.DEFAULT, so the description's height comes from its preferred size while
		// grabbing excess vertical space.
		gridDataTextAreaEvaluacionDescripcion.heightHint = -1;
		gridDataTextAreaEvaluacionDescripcion.horizontalSpan = 2;
		gridDataTextAreaEvaluacionDescripcion.verticalAlignment = GridData.FILL;

		createComboEvaluacionClase();

		textAreaEvaluacionDescripcion = new Text(groupEvaluacion, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		textAreaEvaluacionDescripcion.setToolTipText("Descripción de la evaluación.");
		textAreaEvaluacionDescripcion.setText("");
		textAreaEvaluacionDescripcion.setLayoutData(gridDataTextAreaEvaluacionDescripcion);
		TextoDemorado.add(textAreaEvaluacionDescripcion, false, 256, null, null, true, listConIdEventos, null);
	}

	/**
	 * Grid of 2 columns: the student list spans both columns on top, and the relation label and
	 * text share the second row.
	 */
	private void createGroupCitaTutores() {
		GridLayout gridLayoutGroupCitaTutores = new GridLayout();
		gridLayoutGroupCitaTutores.numColumns = 2;
		gridLayoutGroupCitaTutores.verticalSpacing = 2;
		gridLayoutGroupCitaTutores.marginWidth = 2;
		gridLayoutGroupCitaTutores.horizontalSpacing = 2;
		GridData gridDataGroupCitaTutores = new GridData();
		gridDataGroupCitaTutores.grabExcessHorizontalSpace = false;
		gridDataGroupCitaTutores.grabExcessVerticalSpace = true;
		gridDataGroupCitaTutores.horizontalAlignment = GridData.FILL;
		gridDataGroupCitaTutores.verticalAlignment = GridData.FILL;
		groupCitaTutores = new Group(this, SWT.NONE);
		groupCitaTutores.setText("Cita con tutores de los estudiantes");
		groupCitaTutores.setLayout(gridLayoutGroupCitaTutores);
		groupCitaTutores.setLayoutData(gridDataGroupCitaTutores);
		GridData gridDataListCitaTutoresEstudiantes = new GridData();
		gridDataListCitaTutoresEstudiantes.horizontalAlignment = GridData.FILL;
		gridDataListCitaTutoresEstudiantes.grabExcessHorizontalSpace = true;
		gridDataListCitaTutoresEstudiantes.grabExcessVerticalSpace = true;
		gridDataListCitaTutoresEstudiantes.heightHint = 50;
		gridDataListCitaTutoresEstudiantes.horizontalSpan = 2;
		gridDataListCitaTutoresEstudiantes.verticalAlignment = GridData.FILL;
		listCitaTutoresEstudiantes = new List(groupCitaTutores, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		listCitaTutoresEstudiantes.setToolTipText("Elija los estudiantes citados. Puede elejir varios dejando pulsada la tecla de control (\"Ctrl\").");
		listCitaTutoresEstudiantes.setLayoutData(gridDataListCitaTutoresEstudiantes);
		// With SWT.MULTI, every selection change writes the full set of selected student ids for
		// the event, not only the one clicked.
		listCitaTutoresEstudiantes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BBDD.modificarEstudiantesCitaTutor(listConIdEventos.idSeleccionado(), listConIdCitaTutoresEstudiantes.idSeleccionados());
				actualizarListaEventos(null);
				PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(fechaComboFecha.fechaSeleccionada());
				// Focus goes back to the list after the rebuild, so Ctrl-clicking can continue.
				listCitaTutoresEstudiantes.setFocus();
			}
		});
		listConIdCitaTutoresEstudiantes = new ListConId(listCitaTutoresEstudiantes);
		labelCitaTutoresRelacion = new Label(groupCitaTutores, SWT.NONE);
		labelCitaTutoresRelacion.setText("Relacion tutor:");
		GridData gridDataTextCitaTutoresRelacion = new GridData();
		gridDataTextCitaTutoresRelacion.grabExcessHorizontalSpace = true;
		gridDataTextCitaTutoresRelacion.horizontalAlignment = GridData.FILL;
		gridDataTextCitaTutoresRelacion.verticalAlignment = GridData.FILL;
		gridDataTextCitaTutoresRelacion.grabExcessVerticalSpace = false;
		textCitaTutoresRelacion = new Text(groupCitaTutores, SWT.BORDER);
		textCitaTutoresRelacion.setToolTipText("Relación del tutor que vendrá con los estudiantes.");
		textCitaTutoresRelacion.setLayoutData(gridDataTextCitaTutoresRelacion);
		TextoDemorado.add(textCitaTutoresRelacion, false, 256, null, null, true, listConIdEventos, null);
	}

	/**
	 * The two radios share one group, so SWT keeps exactly one of them selected.
	 */
	private void createGroupClaustroCEscolar() {
		GridLayout gridLayoutGroupCCEscolar = new GridLayout();
		gridLayoutGroupCCEscolar.numColumns = 2;
		gridLayoutGroupCCEscolar.marginWidth = 5;
		gridLayoutGroupCCEscolar.verticalSpacing = 2;
		gridLayoutGroupCCEscolar.horizontalSpacing = 2;
		gridLayoutGroupCCEscolar.marginHeight = 2;
		GridData gridDataGroupCCEscolar = new GridData();
		gridDataGroupCCEscolar.grabExcessHorizontalSpace = false;
		gridDataGroupCCEscolar.grabExcessVerticalSpace = false;
		gridDataGroupCCEscolar.horizontalAlignment = GridData.FILL;
		gridDataGroupCCEscolar.verticalAlignment = GridData.CENTER;
		groupCCEscolar = new Group(this, SWT.NONE);
		groupCCEscolar.setText("Claustro o Consejo Escolar");
		groupCCEscolar.setLayout(gridLayoutGroupCCEscolar);
		groupCCEscolar.setLayoutData(gridDataGroupCCEscolar);
		radioButtonCCEOrdinario = new Button(groupCCEscolar, SWT.RADIO);
		radioButtonCCEOrdinario.setText("Ordinario");
		// SWT sends a selection event to a radio both when it turns on and when it turns off.
		// Clicking Extraordinario therefore runs this listener with getSelection() false and
		// stores the event as not ordinary.
		radioButtonCCEOrdinario.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BBDD.modificarOrdinarioEvento(listConIdEventos.idSeleccionado(), radioButtonCCEOrdinario.getSelection());
				actualizarListaEventos(null);
				PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(fechaComboFecha.fechaSeleccionada());
				listConIdEventos.fijarFoco();
			}
		});
		radioButtonCCEExtraordinario = new Button(groupCCEscolar, SWT.RADIO);
		radioButtonCCEExtraordinario.setText("Extraordinario");
	}

	/**
	 * A one-column group holding only the description of type 6 events.
	 */
	private void createGroupOtro() {
		GridLayout gridLayoutGroupOtro = new GridLayout();
		gridLayoutGroupOtro.numColumns = 1;
		gridLayoutGroupOtro.verticalSpacing = 2;
		gridLayoutGroupOtro.marginWidth = 2;
		gridLayoutGroupOtro.marginHeight = 2;
		gridLayoutGroupOtro.horizontalSpacing = 2;
		GridData gridDataGroupOtro = new GridData();
		gridDataGroupOtro.verticalAlignment = GridData.FILL;
		gridDataGroupOtro.grabExcessHorizontalSpace = false;
		gridDataGroupOtro.grabExcessVerticalSpace = true;
		gridDataGroupOtro.horizontalAlignment = GridData.FILL;
		groupOtro = new Group(this, SWT.NONE);
		groupOtro.setText("Otro tipo de evento");
		groupOtro.setLayout(gridLayoutGroupOtro);
		groupOtro.setLayoutData(gridDataGroupOtro);
		GridData gridDataTextAreaOtroDescripcion = new GridData();
		gridDataTextAreaOtroDescripcion.minimumHeight = 25;
		gridDataTextAreaOtroDescripcion.horizontalAlignment = GridData.FILL;
		gridDataTextAreaOtroDescripcion.verticalAlignment = GridData.FILL;
		gridDataTextAreaOtroDescripcion.grabExcessHorizontalSpace = true;
		gridDataTextAreaOtroDescripcion.grabExcessVerticalSpace = true;
		gridDataTextAreaOtroDescripcion.heightHint = -1;
		textAreaOtroDescripcion = new Text(groupOtro, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		textAreaOtroDescripcion.setToolTipText("Descripción del evento.");
		textAreaOtroDescripcion.setText("");
		textAreaOtroDescripcion.setLayoutData(gridDataTextAreaOtroDescripcion);
		TextoDemorado.add(textAreaOtroDescripcion, false, 256, null, null, true, listConIdEventos, null);
	}

	/**
	 * Refills the type combo from its source, then rebuilds the event list for the resulting
	 * selection.
	 */
	public void actualizarTipo() {
		comboConIdTipo.rellenarTipoEvento();
		actualizarListaEventos(null);
	}

	/**
	 * Empties and rebuilds the event list for the selected type, then selects idSeleccionado, or
	 * the previously selected id when it is null, and reloads the detail fields. With no type
	 * selected, the list stays empty and the details are not reloaded.
	 */
	private void actualizarListaEventos(String idSeleccionado) {
		if (idSeleccionado == null)
			idSeleccionado = String.valueOf(listConIdEventos.idSeleccionado());
		listConIdEventos.borrar();
		if (comboConIdTipo.idSeleccionado() != null) {
			// Columns used below: 0 is the id, 1 to 5 the date and time, 9 the type code and 10 a
			// text added to every label.
			Vector<Vector<String>> eventos = BBDD.consultarEventosTipoDesdeFecha(comboConIdTipo.idSeleccionado(), !checkBoxPasado.getSelection() ? Fecha.fechaDeTrabajo : null);
			for (int i = 0; i < eventos.size(); i++) {
				java.util.Calendar fecha = null;
				// Each label starts with the formatted date and time plus a space. Each branch
				// below then adds another space, so the two parts are separated by two spaces.
				fecha = Fecha.fechaHora(eventos.get(i).get(1), eventos.get(i).get(2), eventos.get(i).get(3), eventos.get(i).get(4), eventos.get(i).get(5));
				String info = Fecha.formaFechaDiaHora(fecha) + " ";
				// A second query per row fetches the type-specific data used in the label.
				Vector<Vector<String>> eventoTipo = BBDD.consultarEventoTipoDatos(eventos.get(i).get(0), Integer.parseInt(eventos.get(i).get(9)));
				if (Integer.parseInt(eventos.get(i).get(9)) == 1) {
					// Type 1 adds columns 3 and 4 joined by "º", then column 5. Types 2 and 3 add
					// Ordinario or Extraordinario from column 1 equal to "TRUE".
					info += " " + eventos.get(i).get(10) + " " + eventoTipo.get(0).get(3) + "º" + eventoTipo.get(0).get(4) + " " + eventoTipo.get(0).get(5);
				} else if (Integer.parseInt(eventos.get(i).get(9)) == 2) {
					info += " " + eventos.get(i).get(10) + " " + (eventoTipo.get(0).get(1).equals("TRUE") ? "Ordinario" : "Extraordinario");
				} else if (Integer.parseInt(eventos.get(i).get(9)) == 3) {
					info += " " + eventos.get(i).get(10) + " " + (eventoTipo.get(0).get(1).equals("TRUE") ? "Ordinario" : "Extraordinario");
				} else if (Integer.parseInt(eventos.get(i).get(9)) == 5) {
					info += " " + eventos.get(i).get(10);
				} else if (Integer.parseInt(eventos.get(i).get(9)) == 4) {                    
					info += " " + eventos.get(i).get(10);				
					Vector<Vector<String>> estudiantes = BBDD.consultarEstudiantesCitaTutores(eventos.get(i).get(0));				
					// Only the first student is shown. With three students, for example, the
					// suffix is " (c1, c2;...)" using that student's columns 1 and 2.
					if(estudiantes.size() > 0)
						info += " (" + estudiantes.get(0).get(1) + ", " + estudiantes.get(0).get(2) + (estudiantes.size() > 1 ? ";..." : "") + ")";
				} else if (Integer.parseInt(eventos.get(i).get(9)) == 6) {
					info += " " + eventos.get(i).get(10);
				}
				listConIdEventos.addElemento(eventos.get(i).get(0), info);
			}
			// Reselection runs after all items are added, so an id missing from the new list
			// leaves nothing selected and the details are cleared.
			listConIdEventos.seleccionarId(idSeleccionado);
			actualizarDatosEvento();
		}
		// Index 0 of the type combo keeps Nuevo disabled; any other entry enables it.
		if (comboTipo.getSelectionIndex() == 0)
			buttonNuevo.setEnabled(false);
		else
			buttonNuevo.setEnabled(true);
	}

	/**
	 * Resets all four type groups, then fills the shared fields and the one group that matches the
	 * selected event's type. Borrar is enabled only while an event is selected.
	 */
	private void actualizarDatosEvento() {
		// Called before any field is cleared or refilled, so it runs while the widgets still hold
		// the previous event's text.
		TextoDemorado.escribeSiHay();
		/* deshabilitamos y borramos todos los campos */
		if (groupEvaluacion.getEnabled()) {
			for (int i = 0; i < groupEvaluacion.getChildren().length; i++) {
				groupEvaluacion.getChildren()[i].setEnabled(false);
				// Children are matched by exact class name, so only plain Text and Combo widgets
				// are blanked.
				if (groupEvaluacion.getChildren()[i].getClass().getName().equals("org.eclipse.swt.widgets.Text"))
					((Text) groupEvaluacion.getChildren()[i]).setText("");
				if (groupEvaluacion.getChildren()[i].getClass().getName().equals("org.eclipse.swt.widgets.Combo"))
					((Combo) groupEvaluacion.getChildren()[i]).setText("");
			}
			groupEvaluacion.setEnabled(false);
		}
		if (groupCitaTutores.getEnabled()) {
			for (int i = 0; i < groupCitaTutores.getChildren().length; i++) {
				groupCitaTutores.getChildren()[i].setEnabled(false);
				if (groupCitaTutores.getChildren()[i].getClass().getName().equals("org.eclipse.swt.widgets.Text"))
					((Text) groupCitaTutores.getChildren()[i]).setText("");
				// List.setSelection(-1) clears the current selection; the index is out of range,
				// so no item is selected.
				if (groupCitaTutores.getChildren()[i].getClass().getName().equals("org.eclipse.swt.widgets.List"))
					((List) groupCitaTutores.getChildren()[i]).setSelection(-1);
			}
			groupCitaTutores.setEnabled(false);
		}
		if (groupCCEscolar.getEnabled()) {
			for (int i = 0; i < groupCCEscolar.getChildren().length; i++) {
				groupCCEscolar.getChildren()[i].setEnabled(false);
				if (groupCCEscolar.getChildren()[i].getClass().getName().equals("org.eclipse.swt.widgets.Button"))
					((Button) groupCCEscolar.getChildren()[i]).setSelection(false);
			}
			groupCCEscolar.setEnabled(false);
		}
		if (groupOtro.getEnabled()) {
			for (int i = 0; i < groupOtro.getChildren().length; i++) {
				groupOtro.getChildren()[i].setEnabled(false);
				if (groupOtro.getChildren()[i].getClass().getName().equals("org.eclipse.swt.widgets.Text"))
					((Text) groupOtro.getChildren()[i]).setText("");
			}
			groupOtro.setEnabled(false);
		}
		// With no event selected, the shared text areas and the date, hour and minute combos are
		// emptied, and all groups stay disabled.
		if (listConIdEventos.idSeleccionado() == null) {
			TextoDemorado.modificaSinActualizar(textAreaSumario, "");
			TextoDemorado.modificaSinActualizar(textAreaPreparativos, "");
			TextoDemorado.modificaSinActualizar(textAreaConclusion, "");
			fechaComboFecha.borrar();
			horaComboHoras.borrar();
			minutoComboMinutos.borrar();
		} else {
			Vector<Vector<String>> evento = BBDD.consultarEvento(listConIdEventos.idSeleccionado());
			
			// Columns 6, 7 and 8 hold summary, preparations and conclusion. They are set through
			// TextoDemorado.modificaSinActualizar, while the group fields below use plain setText.
			TextoDemorado.modificaSinActualizar(textAreaSumario, evento.get(0).get(6));
			TextoDemorado.modificaSinActualizar(textAreaPreparativos, evento.get(0).get(7));
			TextoDemorado.modificaSinActualizar(textAreaConclusion, evento.get(0).get(8));
			
			// Type 6 fills the date combo with rellenarDesdeFecha and the hours with
			// rellenaComboTodas; the other types use the lectivos and laborales fills. The combos
			// are refilled before selecting, so the event's own values are among the items.
			if(Integer.parseInt(evento.get(0).get(9)) == 6) {
				fechaComboFecha.rellenarDesdeFecha(!checkBoxPasado.getSelection() ? Fecha.fechaDeTrabajo : null);
				horaComboHoras.rellenaComboTodas();
			} else {
				fechaComboFecha.rellenarLectivosParcialDesdeFechaMateria(null, !checkBoxPasado.getSelection() ? Fecha.fechaDeTrabajo : null, false);
				horaComboHoras.rellenaComboLaborales();
			}
			fechaComboFecha.seleccionarFecha(Fecha.fecha(evento.get(0).get(1), evento.get(0).get(2), evento.get(0).get(3)));
			horaComboHoras.seleccionarHora(evento.get(0).get(4));

			minutoComboMinutos.rellena();
			minutoComboMinutos.seleccionarMinuto(evento.get(0).get(5));
			
			// One row of type-specific data. Column 1 is the description, flag or relation
			// depending on the type, and column 2 is the class id for type 1.
			Vector<Vector<String>> eventoTipo = BBDD.consultarEventoTipoDatos(evento.get(0).get(0), Integer.parseInt(evento.get(0).get(9)));
			
			/* actualiamos los datos del evento */
			if (Integer.parseInt(evento.get(0).get(9)) == 1) {
				/* evaluacion */
				groupEvaluacion.setEnabled(true);
				textAreaEvaluacionDescripcion.setText(eventoTipo.get(0).get(1));
				comboConIdClase.seleccionarId(eventoTipo.get(0).get(2));
				for (int i = 0; i < groupEvaluacion.getChildren().length; i++)
					groupEvaluacion.getChildren()[i].setEnabled(true);
			} else if (Integer.parseInt(evento.get(0).get(9)) == 2 || Integer.parseInt(evento.get(0).get(9)) == 3) {
				/* claustro o consejo */
				groupCCEscolar.setEnabled(true);
				// The flag is compared with the exact string "TRUE"; any other value selects
				// Extraordinario.
				if (eventoTipo.get(0).get(1).equals("TRUE")) {
					radioButtonCCEOrdinario.setSelection(true);
					radioButtonCCEExtraordinario.setSelection(false);
				} else {
					radioButtonCCEOrdinario.setSelection(false);
					radioButtonCCEExtraordinario.setSelection(true);
				}
				for (int i = 0; i < groupCCEscolar.getChildren().length; i++)
					groupCCEscolar.getChildren()[i].setEnabled(true);
			} else if (Integer.parseInt(evento.get(0).get(9)) == 4) {
				/* cita tutores */
				groupCitaTutores.setEnabled(true);
				textCitaTutoresRelacion.setText(eventoTipo.get(0).get(1));
				// Selects every student stored for the meeting, so the list shows the saved set.
				Vector<String> estudiantesCita = BBDD.consultarIdEstudiantesCitaTutores(evento.get(0).get(0));
				listConIdCitaTutoresEstudiantes.seleccionarIds(estudiantesCita);
				for (int i = 0; i < groupCitaTutores.getChildren().length; i++)
					groupCitaTutores.getChildren()[i].setEnabled(true);
			} else if (Integer.parseInt(evento.get(0).get(9)) == 5) {
				// este tipo no tiene datos propios que mostrar
			} else if (Integer.parseInt(evento.get(0).get(9)) == 6) {
				// otro evento
				groupOtro.setEnabled(true);
				textAreaOtroDescripcion.setText(eventoTipo.get(0).get(1));
				for (int i = 0; i < groupOtro.getChildren().length; i++)
					groupOtro.getChildren()[i].setEnabled(true);
			}
		}
		if (listConIdEventos.idSeleccionado() == null)
			buttonBorrar.setEnabled(false);
		else
			buttonBorrar.setEnabled(true);
	}

	/**
	 * Opens a given event whatever its date or type: Pasado is checked so past events are loaded,
	 * and the type entry with id 0 is selected before the list is rebuilt with idEvento as the
	 * selection.
	 */
	public void seleccionarEvento(String idEvento) {
		checkBoxPasado.setSelection(true);
		comboConIdTipo.seleccionarId(String.valueOf(0));
		actualizarListaEventos(idEvento);
	}
}
