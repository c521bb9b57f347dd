import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Para las pruebas: abre el cuaderno sobre una base de datos nueva en la carpeta de trabajo de
 * las pruebas (target/pruebas, una JVM por clase de prueba) como lo hace PCuaderno.main, salvo el
 * dialogo de la clave y el bucle de eventos, y maneja sus controles como lo haria el usuario. Los
 * mensajes al usuario se guardan en mensajes; a las preguntas se contesta respuesta y a las
 * entradas de texto, entrada.
 */
class Cuaderno {

	static final String clave = "clave de prueba";
	static PCuaderno app;
	static final java.util.List<String> mensajes = new ArrayList<String>();
	static int respuesta = SWT.OK;
	static String entrada = clave;

	/** Borra la base de datos y las copias de seguridad de la carpeta de trabajo. */
	static void borrarDatos() {
		File carpeta = new File("pCuaderno_bbdd");
		File[] archivos = carpeta.listFiles();
		for (File archivo : archivos != null ? archivos : new File[0]) {
			archivo.delete();
		}
		carpeta.delete();
		for (File archivo : new File(".").listFiles((d, n) -> n.endsWith(".zip"))) {
			archivo.delete();
		}
	}

	/** Primer arranque con la clave: crea la base de datos y abre la ventana con sus fichas. */
	static PCuaderno abrir() throws Exception {
		borrarDatos();
		mensajes.clear();
		app = new PCuaderno() {
			public void informacion(String mensaje) {
				mensajes.add(mensaje);
			}

			public void error(String mensaje) {
				mensajes.add(mensaje);
			}

			public int pregunta(String mensaje) {
				mensajes.add(mensaje);
				return respuesta;
			}

			public int aviso(String mensaje) {
				return pregunta(mensaje);
			}

			public String entrada(String campo, String texto, boolean clave) {
				return entrada;
			}
		};
		PCuaderno.MiPCuaderno = app;
		app.display = Display.getDefault();
		invocar("createSShellPricipal");
		BBDD.acceso(app.md5(clave));
		BBDD.crear();
		BBDD.valoresIniciales();
		app.iniciar();
		invocar("createTabFolderPrincipal");
		app.shellPrincipal.open();
		app.shellPrincipal.forceActive();
		procesar();
		return app;
	}

	private static void invocar(String metodo) throws Exception {
		Method m = PCuaderno.class.getDeclaredMethod(metodo);
		m.setAccessible(true);
		m.invoke(app);
	}

	static void cerrar() {
		TextoDemorado.escribeSiHay();
		BBDD.cerrarBBDD();
		app.shellPrincipal.dispose();
	}

	/** Pasa a la ficha como al pulsarla. */
	static void ficha(String titulo) {
		TabFolder fichas = buscar(app.shellPrincipal, TabFolder.class, f -> true);
		for (TabItem item : fichas.getItems()) {
			if (item.getText().equals(titulo)) {
				fichas.setSelection(item);
				Event evento = new Event();
				evento.item = item;
				fichas.notifyListeners(SWT.Selection, evento);
				procesar();
			}
		}
	}

	/** Una materia (MAT) de una clase (A) de 1º de ESO, con su materia-clase de trabajo. */
	static String materiaClase() {
		String ensenanza = BBDD.insertarEnsenanza("ESO", "Secundaria");
		String nivel = BBDD.insertarNivel(BBDD.insertarTitulo(ensenanza, "LOE", "Graduado"), "1");
		String clase = BBDD.insertarClase(nivel, "A");
		MateriaClase.fijarMateriaClase(BBDD.insertarMateria(nivel, "MAT", "Matematicas"), clase);
		return MateriaClase.getIdMateriaClaseDeTrabajo();
	}

	/** Un estudiante de la clase de trabajo, matriculado en la materia-clase de trabajo. */
	static String estudiante(String nombre, String apellidos) {
		String id = BBDD.insertarEstudiante(MateriaClase.getIdClaseDeTrabajo(), nombre, apellidos);
		BBDD.insertarEstudiantesMateriaClase(MateriaClase.getIdMateriaClaseDeTrabajo(), new Vector<String>(java.util.List.of(id)));
		return id;
	}

	static void procesar() {
		while (app.display.readAndDispatch()) {
		}
	}

	/** El primer control del tipo que cumple la condicion, dentro de raiz. */
	static <T extends Control> T buscar(Composite raiz, Class<T> tipo, Predicate<T> condicion) {
		for (Control hijo : raiz.getChildren()) {
			if (tipo.isInstance(hijo) && condicion.test(tipo.cast(hijo))) {
				return tipo.cast(hijo);
			}
			T encontrado = (hijo instanceof Composite) ? buscar((Composite) hijo, tipo, condicion) : null;
			if (encontrado != null) {
				return encontrado;
			}
		}
		return null;
	}

	/** El control del tipo cuya ayuda empieza por el texto. */
	static <T extends Control> T ayuda(Composite raiz, Class<T> tipo, String inicio) {
		return buscar(raiz, tipo, c -> c.getToolTipText() != null && c.getToolTipText().startsWith(inicio));
	}

	static void avisar(Widget control, int evento) {
		control.notifyListeners(evento, new Event());
		procesar();
	}

	static void pulsar(Button boton) {
		avisar(boton, SWT.Selection);
	}

	static void elegir(Combo combo, int indice) {
		combo.select(indice);
		avisar(combo, SWT.Selection);
	}

	static void elegir(List lista, int... indices) {
		lista.deselectAll();
		lista.select(indices);
		avisar(lista, SWT.Selection);
	}

	/** Escribe en el campo como el usuario (con el foco en el) y deja que se guarde. */
	static void escribir(Text campo, String texto) {
		campo.setFocus();
		campo.setText(texto);
		TextoDemorado.escribeSiHay();
		procesar();
	}
}
