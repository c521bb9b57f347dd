/*
 * Drives the events tab and the calendar through Cuaderno's UI helpers and checks the results with
 * BBDD queries. The first test creates one event of each of six types and fills each type's own
 * fields. It then checks the stored rows, clicks a calendar day that opens the event, adds a
 * non-lecture day and deletes an event. The second test places one event on a working day and one
 * the day after the course ends. After refreshing the calendar twice, it checks that the day's
 * label lists its event once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TabFolder;
import org.junit.Test;

public class EventoCalendarioTest {

	/**
	 * First event of the type. As used below, columns 1 to 3 give day, month and year, 4 and 5
	 * hour and minute, and 6 the summary.
	 */
	private static Vector<String> evento(int tipo) {
		return BBDD.consultarEventosTipoDesdeFecha(String.valueOf(tipo), null).get(0);
	}

	/**
	 * Column 1 of the type-specific row: the description for types 1 and 6, the ordinary flag for
	 * types 2 and 3, the relation for type 4.
	 */
	private static String datos(int tipo) {
		return BBDD.consultarEventoTipoDatos(evento(tipo).get(0), tipo).get(0).get(1);
	}

	@Test
	public void creaEventosDeCadaTipoQueElCalendarioMuestraYAbre() throws Exception {
		PCuaderno app = Cuaderno.abrir();
		Cuaderno.materiaClase();
		Cuaderno.estudiante("Ana", "Garcia");
		Cuaderno.estudiante("Luis", "Perez");
		Cuaderno.ficha(app.tituloEventos);
		Evento ev = app.evento;
		Combo tipo = Cuaderno.ayuda(ev, Combo.class, "Si elije un tipo");
		// Each pass picks the type by its shown name, adds an event and writes its summary. The "
		// de prueba" checks below depend on these summaries.
		for (String t : new String[] { "Evaluaci\u00f3n", "Claustro", "Consejo Escolar", "Cita con Tutores", "ETCP", "Otro tipo" }) {
			Cuaderno.elegir(tipo, tipo.indexOf(t));
			Cuaderno.pulsar(Cuaderno.ayuda(ev, Button.class, "Se a\u00f1adir"));
			Cuaderno.escribir(ev.getTextAreaSumario(), t + " de prueba");
		}
		// Datos de cada tipo, sobre el evento seleccionado
		Cuaderno.elegir(tipo, 0);
		// Each list item's text tells which type-specific fields to fill for the event selected at
		// that index.
		List lista = Cuaderno.ayuda(ev, List.class, "Seleccione un evento");
		for (int i = 0; i < lista.getItemCount(); i++) {
			Cuaderno.elegir(lista, i);
			String texto = lista.getItem(i);
			if (texto.contains("Evaluaci")) {
				Cuaderno.escribir(ev.getTextAreaEvaluacionDescripcion(), "Primera");
			} else if (texto.contains("Claustro")) { // el usuario pulsa Extraordinario
				Button ordinario = Cuaderno.buscar(ev, Button.class, b -> b.getText().equals("Ordinario"));
				// The Ordinario button is unchecked and Selection fired in place of choosing
				// Extraordinario. So type 2 stores FALSE, while type 3, left alone, keeps TRUE.
				ordinario.setSelection(false);
				Cuaderno.avisar(ordinario, SWT.Selection);
			} else if (texto.contains("Cita")) {
				Cuaderno.elegir(Cuaderno.ayuda(ev, List.class, "Elija los estudiantes citados"), 0, 1);
				Cuaderno.escribir(ev.getTextCitaTutoresRelacion(), "Madres");
			} else if (texto.contains("Otro")) {
				Cuaderno.escribir(ev.getTextAreaOtroDescripcion(), "Museo");
				// The assertion below expects these hour, minute and date indexes to give 10:30 on
				// the day after the working date.
				Cuaderno.elegir(Cuaderno.ayuda(ev, Combo.class, "Esta es la hora"), 10);
				Cuaderno.elegir(Cuaderno.ayuda(ev, Combo.class, "Este es el minuto"), 6);
				Cuaderno.elegir(Cuaderno.ayuda(ev, Combo.class, "Esta es la fecha"), 1);
			}
		}
		// Drains pending UI events before the database is read.
		Cuaderno.procesar();
		for (int t = 1; t <= 6; t++) {
			assertTrue(evento(t).get(6).endsWith(" de prueba"));
		}
		assertEquals("Primera", datos(1));
		assertEquals(MateriaClase.getIdClaseDeTrabajo(), BBDD.consultarEventoTipoDatos(evento(1).get(0), 1).get(0).get(2));
		assertEquals("extraordinario", "FALSE", datos(2));
		assertEquals("ordinario", "TRUE", datos(3));
		assertEquals("Madres", datos(4));
		// Both students selected at indexes 0 and 1 are stored as cited.
		assertEquals(2, BBDD.consultarIdEstudiantesCitaTutores(evento(4).get(0)).size());
		assertEquals("Museo", datos(6));
		Calendar dia = Fecha.fecha(evento(1).get(1), evento(1).get(2), evento(1).get(3));
		Calendar otro = Fecha.fecha(evento(6).get(1), evento(6).get(2), evento(6).get(3));
		// Subtracting day-of-year values gives the day gap only while both dates fall in the same
		// year.
		assertEquals("el otro pasa al dia siguiente a las 10:30", "1 10 30",
				(otro.get(Calendar.DAY_OF_YEAR) - Fecha.fechaDeTrabajo.get(Calendar.DAY_OF_YEAR)) + " " + evento(6).get(4) + " " + evento(6).get(5));

		// El calendario muestra el dia con sus eventos y al pulsarlo abre el evento
		Cuaderno.ficha(app.tituloCalendario);
		// The day label is found by its tooltip, which lists that day's events with their type and
		// relation.
		Label etiqueta = Cuaderno.buscar(app.calendario, Label.class,
				l -> l.getToolTipText() != null && l.getToolTipText().contains("Cita con Tutores (Madres)"));
		assertTrue(etiqueta.getToolTipText().startsWith("El dia " + Fecha.formaFechaDia(dia)));
		// MouseUp stands for the click. The events tab must then be selected, with a list entry
		// starting with that day's date.
		Cuaderno.avisar(etiqueta, SWT.MouseUp);
		assertEquals(app.tituloEventos, Cuaderno.buscar(app.shellPrincipal, TabFolder.class, f -> true).getSelection()[0].getText());
		assertTrue(lista.getSelection()[0].startsWith(Fecha.formaFechaDia(dia)));

		// y los dias no lectivos
		Calendar fiesta = Fecha.diaLaboralOSiguiente(Fecha.inicioCurso, false);
		// The insert goes straight to the database, so the calendar must be refreshed before its
		// labels show the day.
		BBDD.insertarDiaNoLectivo(fiesta, null, "Fiesta local");
		app.calendario.actualizarCalendario();
		assertTrue(Cuaderno.buscar(app.calendario, Label.class, l -> ("El dia " + Fecha.formaFechaDia(fiesta) + ":\nNo Lectivo: Fiesta local").equals(l.getToolTipText())) != null);

		// Borrar el evento seleccionado
		Cuaderno.pulsar(Cuaderno.ayuda(ev, Button.class, "Se borrar"));
		// The delete acts on the event left selected by the calendar click, leaving five of the
		// six.
		assertEquals(5, BBDD.consultarEventosTipoDesdeFecha(null, null).size());
		Cuaderno.cerrar();
	}

	@Test
	public void elCalendarioSeRefrescaSinRepetirEventosAunqueHayaUnoTrasElCurso() throws Exception {
		PCuaderno app = Cuaderno.abrir();
		Calendar dia = Fecha.diaLaboralOSiguiente(Fecha.inicioCurso, false);
		// The claustro one day past finCurso lies outside the course, and the refresh must cope
		// with it.
		BBDD.insertarEvento(BBDD.idTipoETCP, dia);
		Calendar julio = (Calendar) Fecha.finCurso.clone();
		julio.add(Calendar.DATE, 1);
		BBDD.insertarEvento(BBDD.idTipoClaustro, julio);
		app.calendario.actualizarCalendario();
		app.calendario.actualizarCalendario();
		Label etiqueta = Cuaderno.buscar(app.calendario, Label.class,
				l -> l.getToolTipText() != null && l.getToolTipText().startsWith("El dia " + Fecha.formaFechaDia(dia)));
		// Splitting on "+ a las" and subtracting one counts how many event entries the tooltip
		// lists. Exactly one means the second refresh did not repeat the event.
		assertEquals(1, etiqueta.getToolTipText().split("\\+ a las").length - 1);
		Cuaderno.cerrar();
	}
}
