import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Campos de texto que se guardan solos: tras un cambio valido del usuario en el campo (con el foco
 * en el) se espera un momento (o a que el campo pierda el foco, o a escribeSiHay) y se escribe con
 * BBDD.ejecutaSqlUpdateTextDemorado(), que elige la sentencia segun el campo (clase.ctrl) y los
 * identificadores sqlId1 y sqlId2, tomados de lo seleccionado en las listas del campo al cambiarlo.
 * Un campo sin listas deja sqlId1 y sqlId2 como los fije su panel.
 */
public class TextoDemorado {

	/** Campo con un cambio que espera a escribirse, y sus identificadores. */
	public static TextoDemorado clase = null;
	public static String sqlId1 = null;
	public static String sqlId2 = null;

	public Text ctrl;

	private static final int demora = 1000; // ms
	private static boolean pendiente = false;
	private static boolean sinActualizar = false;
	private static final Runnable escritura = new Runnable() {
		public void run() {
			escribeSiHay();
		}
	};

	private final boolean numerico;
	private final Integer decimales;
	private final Double maximo;
	private final boolean vacio;
	private final ListConId lista1;
	private final ListConId lista2;
	private final Color color;

	private TextoDemorado(Text ctrl, boolean numerico, Integer decimales, Double maximo, boolean vacio,
			ListConId lista1, ListConId lista2) {
		this.ctrl = ctrl;
		this.numerico = numerico;
		this.decimales = decimales;
		this.maximo = maximo;
		this.vacio = vacio;
		this.lista1 = lista1;
		this.lista2 = lista2;
		this.color = ctrl.getForeground();
	}

	/**
	 * @param ctrl campo
	 * @param numerico si es un numero: entero, o decimal si hay decimales
	 * @param longitud caracteres del texto o cifras enteras del numero
	 * @param decimales cifras decimales, o null
	 * @param maximo valor maximo del numero decimal, o null
	 * @param vacio si puede quedar vacio
	 * @param lista1 lista cuyo seleccionado da sqlId1
	 * @param lista2 lista cuyo seleccionado da sqlId2, o null
	 */
	public static void add(Text ctrl, boolean numerico, Integer longitud, Integer decimales, Double maximo,
			boolean vacio, ListConId lista1, ListConId lista2) {
		final TextoDemorado texto = new TextoDemorado(ctrl, numerico, decimales, maximo, vacio, lista1, lista2);
		if (longitud != null) {
			ctrl.setTextLimit(longitud + (decimales != null ? decimales + 1 : 0));
		}
		ctrl.setData(TextoDemorado.class.getName(), texto);
		ctrl.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				texto.modificado();
			}
		});
		ctrl.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event e) {
				escribeSiHay();
			}
		});
	}

	// Solo cuenta lo que cambia el usuario en el campo: no lo que se pone con setText desde fuera
	// mientras el foco esta en otro control (al cambiar de seleccion, por ejemplo).
	private void modificado() {
		if (sinActualizar || !ctrl.isFocusControl()) {
			return;
		}
		if (clase != this) {
			escribeSiHay();
		}
		clase = this;
		if (lista1 != null) {
			sqlId1 = lista1.idSeleccionado();
			sqlId2 = (lista2 != null) ? lista2.idSeleccionado() : null;
		}
		pendiente = valido();
		ctrl.setForeground(pendiente ? color : ctrl.getDisplay().getSystemColor(SWT.COLOR_RED));
		ctrl.getDisplay().timerExec(pendiente ? demora : -1, escritura);
	}

	private boolean valido() {
		String texto = ctrl.getText();
		if (texto.trim().isEmpty()) {
			return vacio;
		}
		if (!numerico) {
			return true;
		}
		return (decimales != null ? Numero.validarNumeroDecimal(texto, maximo, false)
				: Numero.validarNumeroEntero(texto, null, false)) != null;
	}

	/** Escribe el cambio que espera, si lo hay. */
	public static void escribeSiHay() {
		if (pendiente && clase != null && !clase.ctrl.isDisposed()) {
			pendiente = false;
			Display.getCurrent().timerExec(-1, escritura);
			BBDD.ejecutaSqlUpdateTextDemorado();
		}
	}

	/** Pone el texto (null es vacio) sin que cuente como cambio, y habilita el campo. */
	public static void modificaSinActualizar(Text ctrl, String texto) {
		if (clase != null && clase.ctrl == ctrl) {
			escribeSiHay();
		}
		TextoDemorado campo = (TextoDemorado) ctrl.getData(TextoDemorado.class.getName());
		if (campo != null) {
			ctrl.setForeground(campo.color);
		}
		sinActualizar = true;
		ctrl.setText(texto != null ? texto : "");
		sinActualizar = false;
		ctrl.setEnabled(true);
	}
}
