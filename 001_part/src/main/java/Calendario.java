import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class Calendario extends Composite {

	// identificacion dia = posicion de etiqueta en vector
	private Vector<Label> etiquetas = new Vector<Label>(); // etiquetas de los dias del calendario
	private Vector<Integer> fechas = new Vector<Integer>(); // fechas de las etiquetas
	private Vector<String> idsEvento = new Vector<String>(); // {idEvento}
	private Calendar fechaHoyCalendario = null; // fecha hoy de las etiquetas


	public Calendario(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	// actualiza el calendario
	public void actualizar() {
		// Non-teaching days are refreshed before today's label so today's highlight is painted
		// last.
		actualizarDiasNoLectivosClase();
		actualizarEtiquetaDiaHoy();
	}

	private void initialize() {
        GridLayout gridLayoutCalendario = new GridLayout();
        gridLayoutCalendario.horizontalSpacing = 2;
        gridLayoutCalendario.verticalSpacing = 2;
        gridLayoutCalendario.marginWidth = 2;
        gridLayoutCalendario.marginHeight = 2;
        gridLayoutCalendario.numColumns = 5; // 5 columnas de meses

        GridData gridDataCalendario = new GridData();
        gridDataCalendario.grabExcessHorizontalSpace = true;
        gridDataCalendario.grabExcessVerticalSpace = true;
        gridDataCalendario.horizontalAlignment = GridData.FILL;
        gridDataCalendario.verticalAlignment = GridData.FILL;
        setLayoutData(gridDataCalendario);
        setLayout(gridLayoutCalendario);
        setSize(new Point(685, 340));

        // Works on a copy so the course start date shared through Fecha is not advanced by the
        // loop below.
        Calendar fecha = (Calendar) Fecha.inicioCurso.clone();
        for(int i = 0; i < 10; i++) { // 10 meses
        	GridData gridDataCalendarioMes = new GridData();
        	gridDataCalendarioMes.grabExcessHorizontalSpace = true;
        	gridDataCalendarioMes.grabExcessVerticalSpace = true;
        	gridDataCalendarioMes.horizontalAlignment = GridData.FILL;
        	gridDataCalendarioMes.verticalAlignment = GridData.FILL;
        	GridLayout gridLayoutCalendarioMes = new GridLayout();
        	gridLayoutCalendarioMes.numColumns = Fecha.NDiasSemana; // dias de la semana (hasta 7)
        	gridLayoutCalendarioMes.horizontalSpacing = 1;
        	gridLayoutCalendarioMes.verticalSpacing = 1;
        	gridLayoutCalendarioMes.marginWidth = 0;
        	gridLayoutCalendarioMes.marginHeight = 0;
        	Composite compositeCalendarioMes = new Composite(this, SWT.BORDER);
        	compositeCalendarioMes.setLayout(gridLayoutCalendarioMes);
        	compositeCalendarioMes.setLayoutData(gridDataCalendarioMes);
        	compositeCalendarioMes.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));

        	Label labelCalendarioMes = new Label(compositeCalendarioMes, SWT.CENTER | SWT.SHADOW_OUT);
        	GridData gridDataLabelCalendarioMes = new GridData(GridData.FILL_HORIZONTAL);
        	gridDataLabelCalendarioMes.horizontalSpan = Fecha.NDiasSemana;
        	labelCalendarioMes.setLayoutData(gridDataLabelCalendarioMes);
        	labelCalendarioMes.setText(fecha.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())+" "+fecha.get(Calendar.YEAR));
        	labelCalendarioMes.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
        	labelCalendarioMes.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));

        	boolean preRelleno = true;
        	boolean postRelleno = false;
        	// 42 cells cover any month: a 31-day month starting in the last column still ends
        	// within the sixth row (6 + 31 = 37 cells).
        	for(int j = 0; j < 42; j++) { // 42 dias mes: 7 dias/semana * 6 semanas/mes
        		GridData gridDataLabelDiaCalendario = new GridData();
        		gridDataLabelDiaCalendario.grabExcessHorizontalSpace = true;
        		gridDataLabelDiaCalendario.grabExcessVerticalSpace = true;
        		gridDataLabelDiaCalendario.horizontalAlignment = GridData.FILL;
        		gridDataLabelDiaCalendario.verticalAlignment = GridData.FILL;
        		Label labelDiaCalendario = new Label(compositeCalendarioMes, SWT.CENTER);
        		labelDiaCalendario.setLayoutData(gridDataLabelDiaCalendario);
        		int columnaEtiqueta = j % Fecha.NDiasSemana; // columna etiqueta
        		// Maps grid column to a Calendar.DAY_OF_WEEK value (1 = Sunday .. 7 = Saturday)
        		// starting at PrimerDiaSemanaLaboral. Example with 7 days and first day 2
        		// (Monday): column 0 gives 2, column 5 gives 7, column 6 gives 6-(7-2) = 1
        		// (Sunday).
        		int diaSemanaEtiqueta = (columnaEtiqueta+Fecha.PrimerDiaSemanaLaboral <= Fecha.NDiasSemana ? columnaEtiqueta+Fecha.PrimerDiaSemanaLaboral : columnaEtiqueta-(Fecha.NDiasSemana-Fecha.PrimerDiaSemanaLaboral));
        		// Padding before the month lasts until the first column whose weekday matches the
        		// first day of the month; after that the flag never turns back on for this month.
        		if (preRelleno && fecha.get(Calendar.DAY_OF_WEEK) == diaSemanaEtiqueta)
        			preRelleno = false;
        		if (preRelleno || postRelleno) {
        			labelDiaCalendario.setText(""); // relleno
        			if (Fecha.diaSemanaFestivo(diaSemanaEtiqueta))
        				labelDiaCalendario.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
        			else
        				labelDiaCalendario.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
        		}
        		else {
        			labelDiaCalendario.setText(Integer.toString(fecha.get(Calendar.DAY_OF_MONTH))); // numero dia del mes
        			// The three vectors are appended together so one index identifies the same day
        			// in labels, dates and event ids; every lookup below depends on them staying
        			// parallel.
        			etiquetas.add(labelDiaCalendario); // agregar etiqueta
        			fechas.add(Fecha.formaFechaInt(fecha)); // agregar fecha
        			idsEvento.add(""); // id evento vacio
        			if (Fecha.diaSemanaFestivo(fecha.get(Calendar.DAY_OF_WEEK))) {
        				labelDiaCalendario.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
        				labelDiaCalendario.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
        			}
        			else {
        				labelDiaCalendario.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        				labelDiaCalendario.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
        			}
        			// The index is captured at creation time; the listener reads the current event
        			// id at that index when clicked, so later changes to idsEvento are picked up.
        			final String idEvento = String.valueOf(etiquetas.size()-1);
        			labelDiaCalendario.addMouseListener(new MouseAdapter() {
        				@Override
        				public void mouseUp(MouseEvent e) {
        					// An empty id means the day has no event and a click does nothing.
        					if (!idsEvento.get(Integer.parseInt(idEvento)).equals("")) {
        						PCuaderno.MiPCuaderno.seleccionarFicha(PCuaderno.MiPCuaderno.tituloEventos);
        						PCuaderno.MiPCuaderno.evento.seleccionarEvento(idsEvento.get(Integer.parseInt(idEvento)));
        					}
        				}
        			});

        			// Only real days advance the date, so after a month ends the shared date
        			// already points at the 1st of the next month, which the next iteration of the
        			// outer loop uses for its header and cells.
        			fecha.add(Calendar.DATE, 1); // siguiente dia
        			// Reaching day 1 means the month is done; the rest of the 42 cells become
        			// padding.
        			if (fecha.get(Calendar.DAY_OF_MONTH) == 1) // nuevo mes
        				postRelleno = true;
        		}
	        }
	    }

        ponerDiasNoLectivos(); // poner los dias no lectivos en el calendario
        ponerEventosCalendario(); // poner los eventos en el calendario
        actualizarEtiquetaDiaHoy(); // actualiza etiqueta de hoy
	}

    // actualiza el calendario completo
	public void actualizarCalendario() {
		Calendar fecha = (Calendar) Fecha.inicioCurso.clone();
		// Walks every course day and resets colours and event ids before the steps below paint
		// them again; indexOf returns -1 for a date with no label, which makes get throw.
		while (fecha.compareTo(Fecha.finCurso) <= 0) {
        	// Time is cleared before formaFechaInt so the date key matches the one stored when the
        	// label was built.
        	fecha = Fecha.fechaHoraCero(fecha);
		    int indice = fechas.indexOf(Fecha.formaFechaInt(fecha)); // identificador etiqueta
		    Label labelDiaCalendario = etiquetas.get(indice); // etiqueta dia
		    idsEvento.set(indice, ""); // id evento, por defecto, vacio
		    labelDiaCalendario.setToolTipText(null); // sin texto emergente
	        if (Fecha.diaSemanaFestivo(fecha.get(Calendar.DAY_OF_WEEK))) {
	            labelDiaCalendario.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
	            labelDiaCalendario.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
	        }
	        else {
	            labelDiaCalendario.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	            labelDiaCalendario.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	        }
        	fecha.add(Calendar.DATE, 1); // avanza dia
		}

        // Order matters: general non-teaching days first, then events, which overwrite foreground
        // colour and append tooltips, then the working class's days, which repaint their labels
        // and reload their own events, and finally today's highlight on top.
        ponerDiasNoLectivos(); // poner los dias no lectivos en el calendario
        ponerEventosCalendario(); // poner los eventos en el calendario
        actualizarDiasNoLectivosClase(); // actualiza los no lectivos de la clase de trabajo
        // Clearing the stored date makes actualizarEtiquetaDiaHoy treat this as a first update and
        // repaint today even if the date did not change.
        fechaHoyCalendario = null; // fecha hoy: forzar actualizacion (en actualizarEtiquetaDiaHoy)
        actualizarEtiquetaDiaHoy(); // actualiza etiqueta de hoy
	}

	// actualiza etiqueta de fecha hoy del calendario
	public void actualizarEtiquetaDiaHoy() {
		int indice = 0; // identificador etiqueta
		// On first call only today's date is stored; there is no previous label to restore.
		if (fechaHoyCalendario == null) { // primera actualizacion
			fechaHoyCalendario = Calendar.getInstance(); // fecha hoy actual
			fechaHoyCalendario = Fecha.fechaHoraCero(fechaHoyCalendario);
		}
		else {
			Calendar fechaHoy = Calendar.getInstance(); // fecha hoy actual
			fechaHoy = Fecha.fechaHoraCero(fechaHoy);
			// When the day has changed, the old label is repainted as a normal day before today's
			// highlight moves to the new label.
			if (fechaHoy.compareTo(fechaHoyCalendario) != 0) { // fechaHoy cambia
				if (fechas.indexOf(Fecha.formaFechaInt(fechaHoyCalendario)) >= 0)
					actualizarEtiquetaDia(fechaHoyCalendario); // quitar fecha hoy de etiqueta antigua
				fechaHoyCalendario = fechaHoy;
			}
		}

		// Today lies outside the course in July and August: then there is no label to mark.
		indice = fechas.indexOf(Fecha.formaFechaInt(fechaHoyCalendario)); // identificador etiqueta
		if (indice < 0)
			return;
		Label etiqueta = etiquetas.get(indice); // etiqueta del dia hoy en el calendario
		// A day with an event keeps the event colour as foreground; only the background is
		// switched to white.
		if (idsEvento.get(indice).equals("")) { // si no tiene evento
			if (!Fecha.diaLaboral(fechaHoyCalendario, true)) // dia no lectivo
			    etiqueta.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		    else // dia de clase
		    	etiqueta.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		}
    	etiqueta.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	}

	// actualiza etiqueta del calendario para una fecha
    public void actualizarEtiquetaDia(Calendar fecha) {
    	fecha = Fecha.fechaHoraCero(fecha);
	    int indice = fechas.indexOf(Fecha.formaFechaInt(fecha)); // identificador etiqueta
	    Label etiqueta = etiquetas.get(indice); // etiqueta del dia en el calendario
	    // Tooltip is cleared first because the non-teaching and event text below is appended from
	    // empty.
	    etiqueta.setToolTipText(""); // sin texto emergente

	    boolean lectivo = true; // por defecto, lectivo
	    if (Fecha.diaSemanaFestivo(fecha.get(Calendar.DAY_OF_WEEK))) { // dia no lectivo
		    etiqueta.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		    etiqueta.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
	    }
	    else { // busca si hay un dia no lectivo que marque un periodo
	        Vector<Vector<String>> diaNoLectivo = BBDD.consultarDiaNoLectivo(fecha);
	        if (diaNoLectivo != null && diaNoLectivo.size() > 0) {
	        	String claseNoLectivo = null;
	        	String clase = null; // texto clase no lectivo
	        	String emergente = ""; // texto emergente
	        	for (int i = 0; i < diaNoLectivo.size(); i++) {
	        		// A null class means the non-teaching day applies to every class; it is turned
	        		// into the text "NULL" so the comparison below covers both cases.
	        		if (diaNoLectivo.get(i).get(1) == null) {
	        			claseNoLectivo = "NULL";
	        			clase = null;
	        		}
	        		else {
	        			claseNoLectivo = diaNoLectivo.get(i).get(1);
	        			clase = MateriaClase.formaClase(MateriaClase.getIdClaseDeTrabajo()); // texto clase pertinente
	        		}
		        	// Only entries for all classes or the working class mark the day as
		        	// non-teaching; entries for other classes are ignored here.
		        	if (claseNoLectivo.equals("NULL") || claseNoLectivo.equals(MateriaClase.getIdClaseDeTrabajo())) {
					    etiqueta.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
					    etiqueta.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY)); // no lectivo
				    	// The heading is written once, then each matching entry adds its own line.
				    	if (emergente.isEmpty())
				    		emergente = "El dia "+Fecha.formaFechaDia(fecha)+":";
			        	emergente += "\nNo Lectivo: "+(clase != null ? "("+clase+") " : "")+diaNoLectivo.get(i).get(5);
				    	lectivo = false; // hay algun no lectivo
		        	}
			    }
		    	if (!emergente.isEmpty())
		    		etiqueta.setToolTipText(emergente); // texto emergente
	        }
		    if (lectivo) {
		    	etiqueta.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		    	etiqueta.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)); // lectivo
		    }
	    }
	    // Clearing the event id lets actualizarEvento assign the first event of the day again.
	    idsEvento.set(indice, ""); // id evento, por defecto, vacio
        // poner los eventos del dia (no desde dia hasta final)
        Vector<Vector<String>> eventos = BBDD.consultarEventosTipoDia(null,  fecha);
        for (int i = 0; i < eventos.size(); i++)
        	actualizarEvento(eventos.get(i)); // actualizar evento en etiqueta
    }

    public void ponerEventosCalendario() {
    	// busca todos los eventos desde el inicio del curso y los pone en el calendario
        Vector<Vector<String>> eventos = BBDD.consultarEventosTipoDesdeFecha(null,  Fecha.inicioCurso);
        for (int i = 0; i < eventos.size(); i++)
        	actualizarEvento(eventos.get(i)); // actualizar evento en etiqueta
    }

    public void actualizarEvento(Vector<String> evento) {
        Calendar fecha = Fecha.fecha(evento.get(1), evento.get(2), evento.get(3));
	    int indice = fechas.indexOf(Fecha.formaFechaInt(fecha)); // indice la etiqueta (en las mismas posiciones)
	    Label etiqueta = (indice >= 0 ? etiquetas.get(indice) : null); // etiqueta correspondiente en el calendario
	    // A date with no label in the calendar, or a stored null label, is skipped.
	    if (etiqueta != null) {
	    	// The first event found keeps the id and the colour; later events on the same day add
	    	// only tooltip lines.
	    	if (idsEvento.get(indice).equals("")) { // solo si no tiene evento
		        String idEvento = evento.get(0);
		        idsEvento.set(indice, idEvento); // identificador del evento de la etiqueta
		        // Index 11 holds an SWT system colour constant used as the foreground.
		        etiqueta.setForeground(Display.getCurrent().getSystemColor(Integer.parseInt(evento.get(11)))); // color del evento
	    	}
    		// siempre se actualiza tooltip, ya que si hay mas de un evento el dia se añade info en cada uno
			String info = "+ a las "+Fecha.formaHora(evento.get(4), evento.get(5));
			// Index 9 is the event type; it selects which extra detail lines are built below.
			Vector<Vector<String>> eventoTipo = BBDD.consultarEventoTipoDatos(evento.get(0), Integer.parseInt(evento.get(9)));
			switch (Integer.parseInt(evento.get(9))) {
			case 1:
				// Index 0 of the detail row is used directly, so the type query must return at
				// least one row.
				info += " "+evento.get(10)+" "+eventoTipo.get(0).get(3)+"\u00ba"+eventoTipo.get(0).get(4)+" "+eventoTipo.get(0).get(5);
				break;
			case 2: // ordinario ? "Ordinario" : "Extraordinario"
				info += " "+evento.get(10)+" "+(eventoTipo.get(0).get(1).equals("TRUE") ? "Ordinario" : "Extraordinario");
				break;
			case 3: // ordinario ? "Ordinario" : "Extraordinario"
				info += " "+evento.get(10)+" "+(eventoTipo.get(0).get(1).equals("TRUE") ? "Ordinario" : "Extraordinario");
				break;
			case 4:
				// estudiantes citados
				info += " "+evento.get(10)+" ("+eventoTipo.get(0).get(1)+"):";
		        Vector<Vector<String>> estudiantes = BBDD.consultarEstudiantesCitaTutores(evento.get(0)); // {idEstudiante, apellidos, nombre}
		        for (int j = 0; j < estudiantes.size(); j++)
		        	info += "\n  -"+estudiantes.get(j).get(2)+", "+estudiantes.get(j).get(1);
			    break;
			case 5:
				info += " "+evento.get(10);
				break;
			case 6:
				info += " "+evento.get(10);
				break;
			default:
				break;
			}
	        // A null or empty tooltip starts with the date heading; any other text, for example
	        // from a non-teaching day, gets the event line appended.
	        if (etiqueta.getToolTipText() == null) // sin texto emergente
	        	etiqueta.setToolTipText("El dia "+Fecha.formaFechaDia(Fecha.fecha(evento.get(1), evento.get(2), evento.get(3)))+":\n"+info);
	        else if (etiqueta.getToolTipText().equals("")) // sin texto emergente
	        	etiqueta.setToolTipText("El dia "+Fecha.formaFechaDia(Fecha.fecha(evento.get(1), evento.get(2), evento.get(3)))+":\n"+info);
	        else // ya hay texto emergente
	        	etiqueta.setToolTipText(etiqueta.getToolTipText()+"\n"+info);
        }
    }

    // pone los dias no lectivos para todas las clases
    public void ponerDiasNoLectivos() {
        Vector<Vector<String>> dias = BBDD.consultarDiasNoLectivosDiaCompletoYClase(null); // todas las clases // {idClase, diaCompleto, año, mes, dia, descripcion}
        for (int i = 0; i < dias.size(); i++) {
	        // Dates outside the course give -1 and are only logged.
	        int indice = fechas.indexOf(Fecha.formaFechaInt(Fecha.fecha(dias.get(i).get(2), dias.get(i).get(3), dias.get(i).get(4)))); // indice etiqueta
	        if (indice >= 0) {
		        Label etiquetaDia = etiquetas.get(indice); // etiqueta
		        if (etiquetaDia != null) {
		            // Only the background is changed here, so the day number keeps the colour
		            // given when the label was built; the tooltip replaces any text already there.
		            etiquetaDia.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
			        etiquetaDia.setToolTipText("El dia "+Fecha.formaFechaDia(Fecha.fecha(dias.get(i).get(2), dias.get(i).get(3), dias.get(i).get(4)))+":\nNo Lectivo: "+dias.get(i).get(5)); // texto emergente
		        }
		        else
		        	System.out.println("Calendario.ponerDiasNoLectivos - etiqueta nula ("+Fecha.formaFecha(dias.get(i).get(2), dias.get(i).get(3), dias.get(i).get(4))+")");
	        }
	        else
	        	System.out.println("Calendario.ponerDiasNoLectivos - no encontrada fecha en calendario curso actual ("+Fecha.formaFecha(dias.get(i).get(2), dias.get(i).get(3), dias.get(i).get(4))+")");
        }
    }

    // pone los dias no lectivos para la clase de trabajo
    public void actualizarDiasNoLectivosClase() {
        // Each found date is fully repainted by actualizarEtiquetaDia, which also reloads that
        // day's events.
        Vector<Vector<String>> dias = BBDD.consultarDiasNoLectivosClase(null); // clase de trabajo // {idClase, diaCompleto, año, mes, dia, horaIni, horaFin, descripcion}
        for (int i = 0; i < dias.size(); i++) {
	        int indice = fechas.indexOf(Fecha.formaFechaInt(Fecha.fecha(dias.get(i).get(2), dias.get(i).get(3), dias.get(i).get(4)))); // indice etiqueta
	        if (indice >= 0) {
		        Label etiquetaDia = etiquetas.get(indice); // etiqueta
		        if (etiquetaDia != null) {
			        Calendar fecha = Fecha.fecha(dias.get(i).get(2), dias.get(i).get(3), dias.get(i).get(4));
			        actualizarEtiquetaDia(fecha); // actualiza la etiqueta

		        }
		        else
		        	System.out.println("Calendario.actualizarDiasNoLectivosClase - etiqueta nula ("+Fecha.formaFecha(dias.get(i).get(2), dias.get(i).get(3), dias.get(i).get(4))+")");
	        }
	        else
	        	System.out.println("Calendario.actualizarDiasNoLectivosClase - no encontrada fecha en calendario curso actual ("+Fecha.formaFecha(dias.get(i).get(2), dias.get(i).get(3), dias.get(i).get(4))+")");
        }
    }

}
