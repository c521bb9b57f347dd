/*
 * Runs the real entry point PCuaderno.main on an emptied data folder and answers its key dialog
 * from queued UI tasks, then checks the encrypted database that the first start created. The outer
 * asyncExec answers the dialog. The inner one is queued from inside it, so it runs later and finds
 * the main window built. It counts the tabs and disposes the main shell, so the test goes on past
 * main to the assertions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class ArranqueTest {

	/** Contesta el dialogo de la clave de PCuaderno.main con la clave, como el usuario. */
	private static void contestarClave(Display display, String clave) {
		// The dialog is matched among all open shells by a title ending in "Clave". Its
		// password-style field gets the key, and Selection on Aceptar acts as the click.
		for (Shell dialogo : display.getShells()) {
			if (dialogo.getText().endsWith("Clave")) {
				Cuaderno.buscar(dialogo, Text.class, t -> (t.getStyle() & SWT.PASSWORD) != 0).setText(clave);
				Cuaderno.buscar(dialogo, Button.class, b -> b.getText().equals("Aceptar")).notifyListeners(SWT.Selection, null);
			}
		}
	}

	@Test
	public void elPrimerArranqueCreaLaBaseCifradaConLaClaveYAbreLaVentana() {
		Cuaderno.borrarDatos();
		Display display = Display.getDefault();
		// A one-element array lets the lambda hand the tab count back, since lambdas can only
		// capture effectively final locals.
		int[] fichas = { 0 };
		display.asyncExec(() -> {
			contestarClave(display, "mi clave");
			display.asyncExec(() -> {
				fichas[0] = Cuaderno.buscar(PCuaderno.MiPCuaderno.shellPrincipal, TabFolder.class, f -> true).getItemCount();
				PCuaderno.MiPCuaderno.shellPrincipal.dispose();
			});
		});
		PCuaderno.main(new String[0]);

		assertEquals(8, fichas[0]);
		assertTrue(new File(BBDD.archivoSCRIPT).exists());
		PCuaderno app = PCuaderno.MiPCuaderno;
		// Only the digest of the key typed at first start opens the base.
		assertFalse("otra clave no abre la base", BBDD.acceso(app.md5("otra clave")));
		assertTrue(BBDD.acceso(app.md5("mi clave")));
		assertEquals("la crea con el profesor usuario", 1, BBDD.consultarProfesor(null).size());
		assertEquals("la clave AES tiene siempre 32 cifras", "005b6a619ff215f615d67ac2641704bd", app.md5("clave265"));
		BBDD.cerrarBBDD();
	}
}
