/*
 * Starts the application, asks for the access key and opens the main window with one tab per work
 * area. `main` keeps the single instance in `MiPCuaderno`, creates the shell, and asks for a key
 * whose MD5 hex is passed to `BBDD.acceso`. When access is granted, it creates the database if no
 * script file existed, initialises `Fecha`, `MateriaClase` and `Parcial`, and builds the tabs. It
 * then runs the SWT event loop until the shell is closed. The dialog helpers and `notificar` read
 * `MiPCuaderno`, so they work only after `main` has assigned it and, for dialogs, created
 * `shellPrincipal`.
 */
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class PCuaderno {
	/**
	 * Single shared instance, set by `main` before anything else; the dialog helpers and
	 * `notificar(String)` go through it rather than `this`.
	 */
	public static PCuaderno MiPCuaderno = null;
							
	public Display display = null;
	public Shell shellPrincipal = null;
	public String titulo = "pCuaderno";
	public String descripcion = "Herramienta de apoyo para el profesor/a de enseñanzas presenciales";
	public String usando = "Usando librerías graficas SWT\nUsando librerías gestor bases de datos HSQLDB";
	public String version = "0.1";	
	

	private TabFolder tabFolderClasificador = null;
	private TabItem tabItemClase;
	public final String tituloClase = "Clase";
	private TabItem tabItemHorario;
	public final String tituloHorario = "Horario";
	private TabItem tabItemCalendario;
	public final String tituloCalendario = "Calendario";
	private TabItem tabItemEventos;
	public final String tituloEventos = "Eventos";
	private TabItem tabItemEvaluables;
	public final String tituloEvaluables = "Evaluables";
	private TabItem tabItemProgramacion;
	public final String tituloProgramacion = "Programación";
	private TabItem tabItemMantenimiento;
	public final String tituloMantenimiento = "Mantenimiento";
	private TabItem tabItemMatricula;
	public final String tituloMatricula = "Matrícula";
	
	public GrupoClase grupoClase = null;
	public Horario horario = null;
	public Calendario calendario = null;
	public Evento evento = null;
	public Evaluable evaluable = null;
	public Programacion programacion = null;
	public Mantenimiento mantenimiento = null;
	public Matricula matricula = null;

	/**
	 * Nesting counter moved by `notificar(texto, visible)`: down on true, up on false.
	 * `notificar(texto)` prints only while it is 0.
	 */
	private Integer nivelNotificable = 0;
	public static final boolean noti = false;
	
	/**
	 * Prints a trace line with the caller's class and method (stack frame 2, the frame after
	 * `getStackTrace` and this method), indented by one step per frame beyond 3. It prints the
	 * counter value after moving it, so a false call followed by a true call prints 1 then 0.
	 */
	public void notificar(String texto, boolean visible) {
		String clase = Thread.currentThread().getStackTrace()[2].getClassName();
		String metodo = Thread.currentThread().getStackTrace()[2].getMethodName();
		String tabulador = (metodo.equals("widgetSelected") == true)?"--":"  ";
		String sangria = "";
		
			for (int i = Thread.currentThread().getStackTrace().length; i > 3; i--) {
				sangria = sangria + tabulador;
			}
			if (visible == true) {
				nivelNotificable --;
			} else {
				nivelNotificable ++;
			}
			System.out.println(sangria + nivelNotificable + ": " + clase + "." + metodo + ": " + texto);
	}
		
	public void notificar(String texto) {
		// Uses the shared instance's counter, not this object's, so output is muted whenever any
		// unmatched `notificar(texto, false)` is still open.
		if(MiPCuaderno.nivelNotificable.equals((Integer)0)) {
			String clase = Thread.currentThread().getStackTrace()[2].getClassName();
			String metodo = Thread.currentThread().getStackTrace()[2].getMethodName();
			String tabulador = (metodo.equals("widgetSelected") == true)?"--":"  ";
			String sangria = "";
			
				for (int i = Thread.currentThread().getStackTrace().length; i > 3; i--) {
					sangria = sangria + tabulador;
				}
				System.out.println(sangria + clase + "." + metodo + ": " + texto);
		}
	}	
	
	public void informacion(String mensaje) {
		MessageBox messageBox = new MessageBox(MiPCuaderno.shellPrincipal, SWT.ICON_INFORMATION | SWT.OK);
		messageBox.setText(titulo + " - Información");
		messageBox.setMessage(mensaje);
		messageBox.open();
	}
	/**
	 * Returns what `MessageBox.open` gives back, which is `SWT.OK` or `SWT.CANCEL` for these
	 * buttons.
	 */
	public int pregunta(String mensaje) {
		MessageBox messageBox = new MessageBox(MiPCuaderno.shellPrincipal, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
		messageBox.setText(titulo + " - Pregunta");
		messageBox.setMessage(mensaje);
		
		return messageBox.open();
	}

	public void error(String mensaje) {
		MessageBox messageBox = new MessageBox(MiPCuaderno.shellPrincipal, SWT.ICON_ERROR | SWT.OK);
		messageBox.setText(titulo + " - Error");
		messageBox.setMessage(mensaje);
		messageBox.open();
	}

	/**
	 * Same as `pregunta` but with a warning icon; the caller compares the result with `SWT.OK` or
	 * `SWT.CANCEL`.
	 */
	public int aviso(String mensaje) {
		MessageBox messageBox = new MessageBox(MiPCuaderno.shellPrincipal, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
		messageBox.setText(titulo + " - Aviso");
		messageBox.setMessage(mensaje);
		return messageBox.open();
	}
	
	/**
	 * Opens an `Entrada` dialog on the main shell and returns its result unchanged; `clave` is
	 * passed through with the field label and prompt text.
	 */
	public String entrada(String campo, String texto, boolean clave) {
		Entrada entrada = new Entrada(MiPCuaderno.shellPrincipal, campo, texto, clave);
		return entrada.open();
	}

	/**
	 * Returns the MD5 of the text as 32 lowercase hex digits, or null for null input, which lets
	 * `main` treat a null key as no key.
	 */
	public String md5(String cadena) {
		String md5Cadena = null;

		if (cadena != null) {
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			md.reset();
			// `getBytes()` uses the platform default charset, so the hash of non-ASCII keys
			// depends on that encoding.
			byte[] md5Digest = md.digest(cadena.getBytes());
			// Sign 1 makes the 16 bytes a non-negative number. `toString(16)` drops leading zeros,
			// so a digest whose first byte is 0x0a gives 31 digits.
			BigInteger md5Numero = new BigInteger(1, md5Digest);
			md5Cadena = md5Numero.toString(16);
			// Pads on the left to 32 characters and turns the pad spaces into zeros, so the
			// 31-digit case above gets its leading '0' back.
			md5Cadena = String.format("%32s", md5Cadena).replace(' ', '0');
		}

		return md5Cadena;
	}

	/**
	 * Builds the tab folder inside the main shell so it fills both directions. For each tab, it
	 * creates the panel with the folder as parent and then attaches it. The folder must therefore
	 * exist before any `create*` call, or the panels would get a null parent.
	 */
	private void createTabFolderPrincipal() {
		GridData gridDataClasificador = new org.eclipse.swt.layout.GridData();
		gridDataClasificador.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridDataClasificador.grabExcessHorizontalSpace = true;
		gridDataClasificador.grabExcessVerticalSpace = true;
		gridDataClasificador.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
		tabFolderClasificador = new TabFolder(shellPrincipal, SWT.BORDER);
		tabFolderClasificador.setLayoutData(gridDataClasificador);

		// tab Clase
		tabItemClase = new TabItem(tabFolderClasificador, SWT.NONE);
		tabItemClase.setText(tituloClase);
		createClase();
		tabItemClase.setControl(grupoClase);
		// tab Horario
		tabItemHorario = new TabItem(tabFolderClasificador, SWT.NONE);
		tabItemHorario.setText(tituloHorario);
		tabItemHorario.setToolTipText("Ver horario semanal.");
		createHorario();
		tabItemHorario.setControl(horario);
		// tab Calendario
		tabItemCalendario = new TabItem(tabFolderClasificador, SWT.NONE);
		tabItemCalendario.setText(tituloCalendario);
		tabItemCalendario.setToolTipText("Ver horario semanal.");
		createCalendario();
		tabItemCalendario.setControl(calendario);
		// tab Eventos
		tabItemEventos = new TabItem(tabFolderClasificador, SWT.NONE);
		tabItemEventos.setText(tituloEventos);
		tabItemEventos.setToolTipText("Ver eventos.");
		createEvento();
		tabItemEventos.setControl(evento);
		// tab Evaluable
		tabItemEvaluables = new TabItem(tabFolderClasificador, SWT.NONE);
		tabItemEvaluables.setText(tituloEvaluables);
		tabItemEvaluables.setToolTipText("Ver elementos evaluables.");
		createEvaluable();
		tabItemEvaluables.setControl(evaluable);
		// tab Programación
		tabItemProgramacion = new TabItem(tabFolderClasificador, SWT.NONE);
		tabItemProgramacion.setText(tituloProgramacion);
		tabItemProgramacion.setToolTipText("Gestión de la programación.");
		createProgramacion();
		tabItemProgramacion.setControl(programacion);
		// tab Mantenimiento
		tabItemMantenimiento = new TabItem(tabFolderClasificador, SWT.NONE);
		tabItemMantenimiento.setText(tituloMantenimiento);
		tabItemMantenimiento.setToolTipText("Dias no laborables, parciales, tipos de evaluables y profesores.");
		createMantener();
		tabItemMantenimiento.setControl(mantenimiento);
		// tab Matrícula
		tabItemMatricula = new TabItem(tabFolderClasificador, SWT.NONE);
		tabItemMatricula.setText(tituloMatricula);
		tabItemMatricula.setToolTipText("Estudiantes, clases, matrículas...");
		createMatricula();
		tabItemMatricula.setControl(matricula);

		// On every tab change, the panel whose tab text matches is told to `actualizar`, so it
		// reloads its data when shown. Matching is by text, so the tab titles and the `titulo*`
		// constants must stay equal.
		tabFolderClasificador.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if ((((TabItem) e.item).getText()).equals(tituloClase)) {
					grupoClase.actualizar();
				} else if ((((TabItem) e.item).getText()).equals(tituloHorario)) {
					horario.actualizar();
				} else if ((((TabItem) e.item).getText()).equals(tituloCalendario)) {
					calendario.actualizar();
				} else if (((TabItem) e.item).getText().equals(tituloEventos)) {
					evento.actualizar();
				} else if (((TabItem) e.item).getText().equals(tituloEvaluables)) {
					evaluable.actualizar();
				} else if (((TabItem) e.item).getText().equals(tituloProgramacion)) {
					programacion.actualizar();
				} else if (((TabItem) e.item).getText().equals(tituloMantenimiento)) {
					mantenimiento.actualizar();
				} else if (((TabItem) e.item).getText().equals(tituloMatricula)) {
					matricula.actualizar();
				}
			}
		});
	}

	public void createClase() {
		grupoClase = new GrupoClase(tabFolderClasificador, SWT.NONE);
	}
	
	public void createHorario() {
		horario = new Horario(tabFolderClasificador, SWT.NONE);
	}

	public void createCalendario() {
		calendario = new Calendario(tabFolderClasificador, SWT.NONE);
	}

	public void createEvento() {
		evento = new Evento(tabFolderClasificador, SWT.NONE);
	}

	public void createEvaluable() {
		evaluable = new Evaluable(tabFolderClasificador, SWT.NONE);
	}

	public void createProgramacion() {
		programacion = new Programacion(tabFolderClasificador, SWT.NONE);
	}
	
	public void createMantener() {
		mantenimiento = new Mantenimiento(tabFolderClasificador, SWT.NONE);
	}
	
	public void createMatricula() {
		matricula = new Matricula(tabFolderClasificador, SWT.NONE);
	}	
	
	/**
	 * Static setup needed before the tabs are built; it must run after the database is open.
	 * `Parcial.inicializar` has an empty body, so the partial periods are loaded later through
	 * `defParciales`.
	 */
	public void iniciar() {
		Fecha.inicializar();
		MateriaClase.inicializar();
		Parcial.inicializar();
	}

	public static void main(String[] args) {
		System.out.println("Iniciando programa...");		
		System.out.println("Creando clase " + PCuaderno.class.getSimpleName() + "...");
		final PCuaderno aplicacion = new PCuaderno();
		// Must be set before any dialog or `notificar(String)` call, since those dereference
		// `MiPCuaderno`.
		MiPCuaderno = aplicacion;
		aplicacion.display = Display.getDefault();
		// The shell has to exist before asking for the key, because the key dialog uses it as
		// parent.
		aplicacion.createSShellPricipal();
		// A missing database script file is taken to mean there is no stored data yet, which picks
		// both the prompt text and whether the database gets created.
		boolean vacio = (new File(BBDD.archivoSCRIPT)).exists() == false;

		System.out.println("Preguntando contraseña...");
		// `+` binds tighter than `?:`, so all the concatenated text after the colon belongs to the
		// second message. The licence line below is then added to both messages.
		String mensaje = (vacio == true) ? "El programa esta sin información. Esto puede ser por que es la primera vez que entra o por que se han borrado los archivos que contienen la informaic\u00f3n."
				+ "\n\n"
				+ "La clave no se puede recuperar de ninguna forma, si la olvida perderá toda la información. Introduzca la clave que utilizará a partir de ahora para acceder al programa.": 
					"Introduzca la clave para acceder al programa."
				+ "\n\n"
				+ "Si olvidó la clave, no podrá recuperar los datos. Solo podrá quitar los archivos de la carpeta '"
				+ MiPCuaderno.titulo + "_bbdd" + "' de donde este ubicado el programa y así le dejará empezar "
				+ "de nuevo con una clave nueva.";
		    mensaje = mensaje
				+ "\n\n"
				+ "Licencia EUPLv1.1 Copyright 2012";
				
		    // The typed key is never kept as text; only its MD5 hex is passed on. A null result
		    // from the dialog gives a null hash and skips straight to disposal.
		    String acceso = aplicacion.md5(aplicacion.entrada("Clave", mensaje, true));
		
		if(acceso != null) {
			if (BBDD.acceso(acceso) == true) {
				// Drops the reference to the hash once it has been used.
				acceso = null;
				System.out.println("Quitando bloqueo de la base de datos si existe.");
				// Removes the lock file left by an earlier run that did not close the database, so
				// the open session is not blocked.
				BBDD.borrarArchivo(BBDD.archivoLCK);
				if (vacio == true) {
					// Only on first use: creates the structure and then loads the starting values,
					// in that order.
					BBDD.crear();
					BBDD.valoresIniciales();
				}
				
				aplicacion.iniciar();
				
				// The tabs are built after `iniciar`, so panels constructed here can rely on the
				// static data it prepared.
				aplicacion.createTabFolderPrincipal();
							
				
				/* Ponemos en el centro de la pantalla */
				Monitor primary = aplicacion.display.getPrimaryMonitor();
				Rectangle bounds = primary.getBounds();
				Rectangle rect = aplicacion.shellPrincipal.getBounds();
				// Centres the shell on the primary monitor. For a 1920×1080 monitor at origin 0,0
				// and the 700×400 shell, x = (1920−700)/2 = 610 and y = (1080−400)/2 = 340.
				int x = bounds.x + (bounds.width - rect.width) / 2;
	    	    int y = bounds.y + (bounds.height - rect.height) / 2;
	    	    aplicacion.shellPrincipal.setLocation(x, y);

				aplicacion.shellPrincipal.open();

				// Runs until the user closes the main shell. When no event is pending, it sleeps
				// until one arrives.
				while (aplicacion.shellPrincipal.isDisposed() == false) {
					if (aplicacion.display.readAndDispatch() == false) {
						aplicacion.display.sleep();
						aplicacion.display.readAndDispatch();
					}
				}
				
				// After the window closes, any deferred text is written and then the database is
				// closed.
				TextoDemorado.escribeSiHay();
				BBDD.cerrarBBDD();
			}
			else {
				mensaje = "No pudo conectar con la base de datos, probablemente sea por que la clave introducida no es correcta. El programa se cerrará.";
				aplicacion.informacion(mensaje);
			}
			acceso = null;
		}
		
		// Reached on every path, including a cancelled key or failed access, so the shell and
		// display are always released.
		aplicacion.shellPrincipal.dispose();
		aplicacion.display.dispose();
		
	}

	/**
	 * Creates the main shell with a grid layout of 2-pixel margins and spacing and an initial size
	 * of 700×400. `main` later centres it using that size.
	 */
	private void createSShellPricipal() {
		GridLayout gridLayout = new org.eclipse.swt.layout.GridLayout();
		gridLayout.horizontalSpacing = 2;
		gridLayout.marginWidth = 2;
		gridLayout.marginHeight = 2;
		gridLayout.verticalSpacing = 2;
		GridData gridData = new org.eclipse.swt.layout.GridData();
		gridData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		
		shellPrincipal = new Shell(display);
		shellPrincipal.setText(titulo);
		shellPrincipal.setLayout(gridLayout);
		shellPrincipal.setSize(new org.eclipse.swt.graphics.Point(700, 400));
	}

	/**
	 * Selects the tab whose title equals the argument; a title that matches no constant leaves the
	 * selection unchanged.
	 */
	public void seleccionarFicha(String titulo) {
		if(titulo.equals(tituloClase)) {
			tabFolderClasificador.setSelection(tabItemClase);
		} else if(titulo.equals(tituloHorario)) {
			tabFolderClasificador.setSelection(tabItemHorario);
		} else if(titulo.equals(tituloCalendario)) {
			tabFolderClasificador.setSelection(tabItemCalendario);
		} else if(titulo.equals(tituloEventos)) {
			tabFolderClasificador.setSelection(tabItemEventos);
		} else if(titulo.equals(tituloEvaluables)) {
			tabFolderClasificador.setSelection(tabItemEvaluables);
		} else if(titulo.equals(tituloProgramacion)) {
			tabFolderClasificador.setSelection(tabItemProgramacion);
		} else if(titulo.equals(tituloMantenimiento)) {
			tabFolderClasificador.setSelection(tabItemMantenimiento);
		} else if(titulo.equals(tituloMatricula)) {
			tabFolderClasificador.setSelection(tabItemMatricula);
		}
	}

}
