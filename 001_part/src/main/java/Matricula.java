/*
 * Builds and drives an SWT panel for maintaining a school hierarchy stored through BBDD:
 * enseñanzas hold títulos, títulos hold niveles, and each nivel holds clases and materias,
 * alongside the students of the selected clase and those enrolled in the selected materia for it.
 * Every SWT list is wrapped in a ListConId, so selections are read back as ids. Refreshes run
 * top-down: each actualizarX refills its list from the parent's selected id, selects the given id
 * or the working id from MateriaClase, and its actualizarDatosX loads fields, sets button states
 * and refreshes the level below. Clase or materia changes are pushed to
 * MateriaClase.fijarMateriaClase before dependent lists reload.
 */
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
 * All children are created in initialize. The panel sets GridData on itself, so its parent must
 * use a GridLayout for that layout data to apply.
 */
public class Matricula extends Composite {
    private Text txtEnsenanzaRef;
    private Text txtEnsenanza;
    private Text txtTituloRef;
    private Text txtTitulo;
    private Text txtNivelRef;
    private Text txtClaseRef;
    private Text txtMateriaRef;
    private Text txtMateria;
    private Text txtEstudianteNombre;
    private Text txtEstudianteApellidos;
    private Text txtEstudianteDatos;
    private Button btnEnsenanzaNuevo;
    private Button btnEnsenanzaBorrar;
    private Button btnTituloNuevo;
    private Button btnTituloBorrar;
    private Button btnNivelNuevo;
    private Button btnNivelBorrar;
    private Button btnClaseNueva;
    private Button btnClaseBorrar;
    private Button btnMateriaNueva;
    private Button btnMateriaBorrar;
    private Button btnEstudianteNuevo;
    private Button btnEstudianteBorrar;
    private Button btnMatriculadoQuitar;
    private Button btnEstudianteMatricular;
    private Button btnImportarEstudiantes;
    /**
     * Id-aware wrappers around the SWT lists built in initialize. Handlers and refresh methods
     * read selections only through idSeleccionado or idSeleccionados, never through list indexes.
     */
    private ListConId listConIdEnsenanzas;
    private ListConId listConIdTitulos;
    private ListConId listConIdNiveles;
    private ListConId listConIdClases;
    private ListConId listConIdEstudiantes;
    private ListConId listConIdMaterias;
    private ListConId listConIdMatriculados;
    /**
     * Kept as fields because actualizarEstudiantes and actualizarMatriculados rewrite their titles
     * with the current item count.
     */
    private Group grpEstudiantes;
    private Group grpMatriculados;
    /**
     * Wraps the read-only tutor combo so the chosen professor comes back as an id; it is refilled
     * or cleared by actualizarDatosClase.
     */
    private ComboConId comboConIdClaseTutor;
    /**
     * Title prefixes to which the refresh methods append a count, e.g. 12 students gives
     * "Estudiantes de la Clase: 12".
     */
    private final static String TituloEstudiantes = "Estudiantes de la Clase:";
    private final static String TituloMatriculados = "Matriculados Materia:";
    /**
     * Inner row of the students group holding the "Datos:" label and field, spanning all four of
     * that group's columns.
     */
    private Composite composite;
    
    /**
     * The getters below return the live Text widgets, so callers reading or changing them act on
     * what the panel shows.
     */
    public Text getTxtEnsenanzaRef() {
        return txtEnsenanzaRef;
    }
    
    public Text getTxtEnsenanza() {
        return txtEnsenanza;
    }
    
    public Text getTxtTituloRef() {
        return txtTituloRef;
    }
    
    public Text getTxtTitulo() {
        return txtTitulo;
    }
    
    public Text getTxtNivelRef() {
        return txtNivelRef;
    }
    
    public Text getTxtClaseRef() {
        return txtClaseRef;
    }
    
    public Text getTxtMateriaRef() {
        return txtMateriaRef;
    }
    
    public Text getTxtMateria() {
        return txtMateria;
    }
    
    public Text getTxtEstudianteNombre() {
        return txtEstudianteNombre;
    }
    
    public Text getTxtEstudianteApellidos() {
        return txtEstudianteApellidos;
    }
    
    public Text getTxtEstudianteDatos() {
        return txtEstudianteDatos;
    }
    
    /**
     * Create the composite.
     * @param parent
     * @param style
     */
    public Matricula(Composite parent, int style) {
        super(parent, style);
        // Only widgets are built here. No data is loaded, and every list stays empty until
        // actualizar or one of the actualizarX methods runs.
        initialize();
    }
    
    /**
     * Full reload from the working ids held by MateriaClase. The first call already cascades
     * through títulos, niveles, clases, materias, estudiantes and matriculados with null ids,
     * which fall back to those same working ids. The following calls then refill those levels
     * again, explicitly by working id, so they must stay in this parent-before-child order.
     */
    public void actualizar() {
        actualizarEnsenanzas(MateriaClase.getIdEnsenanzaDeTrabajo());
        actualizarTitulos(MateriaClase.getIdTituloDeTrabajo());
        actualizarNiveles(MateriaClase.getIdNivelDeTrabajo());
        actualizarMaterias(MateriaClase.getIdMateriaDeTrabajo());
        actualizarClases(MateriaClase.getIdClaseDeTrabajo());
    }
    
    /**
     * Initialize the composite.
     */
    private void initialize() {
        
        // Four outer columns. With the spans set below, Enseñanzas (two rows), Niveles, Clases
        // (two rows) and Materias (two rows) fill row one. In row two only column two is free, so
        // the Importar button lands there. Row three gets Títulos, then Estudiantes across columns
        // two and three, then Matriculados.
        GridLayout gridLayoutMatricula = new GridLayout();
        gridLayoutMatricula.numColumns = 4;
        gridLayoutMatricula.horizontalSpacing = 2;
        gridLayoutMatricula.verticalSpacing = 2;
        gridLayoutMatricula.marginWidth = 2;
        gridLayoutMatricula.marginHeight = 2;
        // Makes the panel fill its parent's cell in both directions and take any spare space.
        GridData gridDataMatricula = new GridData();
        gridDataMatricula.grabExcessHorizontalSpace = true;
        gridDataMatricula.grabExcessVerticalSpace = true;
        gridDataMatricula.horizontalAlignment = GridData.FILL;
        gridDataMatricula.verticalAlignment = GridData.FILL;
        this.setLayoutData(gridDataMatricula);
        this.setLayout(gridLayoutMatricula);
        
        setSize(new Point(685, 340));
        
        Group grpEnsenanzas = new Group(this, SWT.NONE);
        grpEnsenanzas.setText("Enseñanzas:");
        GridLayout gl_grpEnsenanzas = new GridLayout(2, false);
        gl_grpEnsenanzas.verticalSpacing = 2;
        gl_grpEnsenanzas.marginWidth = 2;
        gl_grpEnsenanzas.marginHeight = 2;
        gl_grpEnsenanzas.horizontalSpacing = 2;
        grpEnsenanzas.setLayout(gl_grpEnsenanzas);
        // Spans two outer rows, so column one of row two stays occupied and Títulos is pushed down
        // to row three beneath it.
        GridData gd_grpEnsenanzas = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2);
        gd_grpEnsenanzas.heightHint = 125;
        grpEnsenanzas.setLayoutData(gd_grpEnsenanzas);
        
        List listEnsenanzas = new List(grpEnsenanzas, SWT.BORDER | SWT.V_SCROLL);
        listEnsenanzas.setToolTipText("Lista de las enseñanzas tratadas por el programa. Por ejemplo: ESO, Bachillerato, CFGM, CFGS.");
        // Selecting an enseñanza reloads its fields and, through actualizarDatosEnsenanza, every
        // list below it down to the matriculados.
        listEnsenanzas.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                actualizarDatosEnsenanza();
            }
        });
        // Spans three rows of the group's two-column grid, so the Ref. row and the button column
        // sit to its right.
        GridData gd_listEnsenanzas = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3);
        gd_listEnsenanzas.widthHint = 60;
        gd_listEnsenanzas.heightHint = 55;
        listEnsenanzas.setLayoutData(gd_listEnsenanzas);
        listConIdEnsenanzas = new ListConId(listEnsenanzas);
        
        Label lblEnsenanzaRef = new Label(grpEnsenanzas, SWT.NONE);
        lblEnsenanzaRef.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblEnsenanzaRef.setText("Ref.:");
        
        txtEnsenanzaRef = new Text(grpEnsenanzas, SWT.BORDER);
        txtEnsenanzaRef.setToolTipText("Referencia corta de la enseñanza seleccionada. Por ejemplo: Bach.");
        // Placeholder only. The first refresh replaces it with the stored reference, or clears it
        // when nothing is selected.
        txtEnsenanzaRef.setText("XXXXX");
        GridData gd_textEnsenanzaRef = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_textEnsenanzaRef.widthHint = 55;
        txtEnsenanzaRef.setLayoutData(gd_textEnsenanzaRef);
        // Registers the field with TextoDemorado against the enseñanzas list. After that, the
        // shown code fills it only through TextoDemorado.modificaSinActualizar, or with
        // setText("") when no enseñanza is selected.
        TextoDemorado.add(txtEnsenanzaRef, false, 5, null, null, false, listConIdEnsenanzas, null);
        
        Composite compositeEnsenanzasNuevoBorrar = new Composite(grpEnsenanzas, SWT.NONE);
        compositeEnsenanzasNuevoBorrar.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
        GridLayout gl_compositeEnsenanzasNuevoBorrar = new GridLayout(1, false);
        gl_compositeEnsenanzasNuevoBorrar.verticalSpacing = 2;
        gl_compositeEnsenanzasNuevoBorrar.marginWidth = 2;
        gl_compositeEnsenanzasNuevoBorrar.marginHeight = 2;
        gl_compositeEnsenanzasNuevoBorrar.horizontalSpacing = 2;
        compositeEnsenanzasNuevoBorrar.setLayout(gl_compositeEnsenanzasNuevoBorrar);
        
        btnEnsenanzaNuevo = new Button(compositeEnsenanzasNuevoBorrar, 0);
        btnEnsenanzaNuevo.setToolTipText("Para crear una nueva enseñanza. Por ejemplo: CFGS.");
        btnEnsenanzaNuevo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Inserts with reference "Nueva" and an empty long name. The returned id is then
                // selected, and the Ref. field gets focus with its text selected, so typing
                // overwrites the placeholder.
                String id = BBDD.insertarEnsenanza("Nueva", "");
                actualizarEnsenanzas(id);
                txtEnsenanzaRef.setFocus();
                txtEnsenanzaRef.selectAll();
            }
        });
        btnEnsenanzaNuevo.setText("Nueva");
        
        btnEnsenanzaBorrar = new Button(compositeEnsenanzasNuevoBorrar, 0);
        btnEnsenanzaBorrar.setToolTipText("Para borrar la enseñanza seleccionada (ésta debe estar vacía, o sea, no debe contener ningún título).");
        btnEnsenanzaBorrar.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // An enseñanza may be deleted only when it has no títulos. If the query returns
                // null, neither the message nor the delete happens and the click has no effect.
                Vector<Vector<String>> titulos = 
                    BBDD.consultarTitulo(listConIdEnsenanzas.idSeleccionado(), null);
                if (titulos != null) {
                    if (titulos.size() > 0) {
                        String m =
                            "Soló podrá borrar una enseñanza cuando no contenga ningún título."+
                            " Por favor borre los títulos de esta enseñanza"+
                            " antes de borrarla.";
                        PCuaderno.MiPCuaderno.informacion(m);
                    } else {
                        BBDD.borrarEnsenanza(listConIdEnsenanzas.idSeleccionado());
                        // With null the reselection falls back to the working enseñanza id from
                        // MateriaClase, and the cascade refreshes every lower level.
                        actualizarEnsenanzas(null);
                    }
                }
            }
        });
        btnEnsenanzaBorrar.setText("Borrar");
        
        txtEnsenanza = new Text(grpEnsenanzas, SWT.BORDER);
        txtEnsenanza.setToolTipText("Nombre largo de la enseñanza seleccionada. Por ejemplo: Bachillerato.");
        // Spans both group columns. Column two of the third row is the only free cell next to the
        // list, so GridLayout puts this field on its own full-width row below.
        txtEnsenanza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // Registered the same way as the Ref. field, with different constant arguments.
        TextoDemorado.add(txtEnsenanza, false, 1024, null, null, true, listConIdEnsenanzas, null);
        
        Group grpNiveles = new Group(this, SWT.NONE);
        // One outer row only, so the cell below it in column two is left for the Importar button.
        grpNiveles.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        grpNiveles.setText("Niveles del título:");
        GridLayout gl_grpNiveles = new GridLayout(2, false);
        gl_grpNiveles.horizontalSpacing = 2;
        gl_grpNiveles.marginHeight = 2;
        gl_grpNiveles.marginWidth = 2;
        gl_grpNiveles.verticalSpacing = 2;
        grpNiveles.setLayout(gl_grpNiveles);
        
        List listNiveles = new List(grpNiveles, SWT.BORDER | SWT.V_SCROLL);
        listNiveles.setToolTipText("Lista de los niveles tratados por el programa para ese título. Por ejemplo: 1, 2, 3, 4.");
        // Selecting a nivel reloads clases, materias, the working materia-clase pair, students and
        // matriculados via actualizarDatosNivel.
        listNiveles.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                actualizarDatosNivel();
            }
        });
        GridData gd_listNiveles = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3);
        gd_listNiveles.widthHint = 50;
        gd_listNiveles.heightHint = 40;
        listNiveles.setLayoutData(gd_listNiveles);
        listConIdNiveles = new ListConId(listNiveles);
        
        Label lblNivelRef = new Label(grpNiveles, SWT.NONE);
        lblNivelRef.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblNivelRef.setText("Ref.:");
        
        txtNivelRef = new Text(grpNiveles, SWT.BORDER);
        txtNivelRef.setToolTipText("Nombre corto del nivel seleccionado. Por ejemplo: 3.");
        // Placeholder, replaced or cleared by actualizarDatosNivel on the first refresh.
        txtNivelRef.setText("XXX");
        GridData gd_txtNivel = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_txtNivel.widthHint = 40;
        txtNivelRef.setLayoutData(gd_txtNivel);
        TextoDemorado.add(txtNivelRef, false, 3, null, null, false, listConIdNiveles, null);
        
        Composite compositeNivelNuevoBorrar = new Composite(grpNiveles, SWT.NONE);
        compositeNivelNuevoBorrar.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
        GridLayout gl_compositeNivelNuevoBorrar = new GridLayout(1, false);
        gl_compositeNivelNuevoBorrar.verticalSpacing = 2;
        gl_compositeNivelNuevoBorrar.marginWidth = 2;
        gl_compositeNivelNuevoBorrar.marginHeight = 2;
        gl_compositeNivelNuevoBorrar.horizontalSpacing = 2;
        compositeNivelNuevoBorrar.setLayout(gl_compositeNivelNuevoBorrar);
        
        btnNivelNuevo = new Button(compositeNivelNuevoBorrar, 0);
        btnNivelNuevo.setToolTipText("Para crear un nuevo nivel. Por ejemplo: 1, 2.");
        btnNivelNuevo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Creates a nivel under the selected título with the placeholder reference "999",
                // then selects it and focuses its Ref. field with the text selected for
                // overwriting.
                String id = BBDD.insertarNivel(listConIdTitulos.idSeleccionado(), "999");
                actualizarNiveles(id);
                txtNivelRef.setFocus();
                txtNivelRef.selectAll();
            }
        });
        btnNivelNuevo.setText("Nuevo");
        
        btnNivelBorrar = new Button(compositeNivelNuevoBorrar, 0);
        btnNivelBorrar.setToolTipText("Para borrar el nivel seleccionado (éste debe estar vacío, o sea, no debe contener ninguna clase ni ninguna materia).");
        btnNivelBorrar.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Both queries run before any check. Clases are tested first, so when clases exist
                // only that message is shown. The delete needs both results non-null and empty; a
                // null from either query skips it silently.
                Vector<Vector<String>> clases = BBDD.consultarClase(listConIdNiveles.idSeleccionado(), null);
                Vector<Vector<String>> materias = BBDD.consultarMateria(listConIdNiveles.idSeleccionado(), null);
                if (clases != null) {
                    if (clases.size() > 0) {
                        String m =
                            "Soló podrá borrar un Nivel cuando no contenga ninguna clase."+
                            " Por favor borre las clases de este nivel"+
                            " antes de borrarlo.";
                        PCuaderno.MiPCuaderno.informacion(m);
                    } else if (materias != null) {
                        if (materias.size() > 0) {
                            String m =
                                "Soló podrá borrar un Nivel cuando no contenga ninguna materia."+
                                " Por favor borre las materias de este nivel"+
                                " antes de borrarlo.";
                            PCuaderno.MiPCuaderno.informacion(m);
                        } else {
                            BBDD.borrarNivel(listConIdNiveles.idSeleccionado());
                            // Reselects by working nivel id and cascades into clases, materias,
                            // students and matriculados.
                            actualizarNiveles(null);
                        }
                    }
                }
            }
        });
        btnNivelBorrar.setText("Borrar");
        
        Group grpClases = new Group(this, SWT.NONE);
        // Spans two outer rows, keeping column three of row two occupied.
        GridData gd_grpClases = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
        gd_grpClases.heightHint = 125;
        grpClases.setLayoutData(gd_grpClases);
        grpClases.setText("Clases del nivel:");
        // Three columns: list, Ref. label, Ref. field. The button block and the Tutor label each
        // span columns two and three, and the combo spans all three, so it sits on its own row
        // under the list.
        GridLayout gl_grpClases = new GridLayout(3, false);
        gl_grpClases.verticalSpacing = 2;
        gl_grpClases.marginWidth = 2;
        gl_grpClases.marginHeight = 2;
        gl_grpClases.horizontalSpacing = 2;
        grpClases.setLayout(gl_grpClases);
        
        List listClases = new List(grpClases, SWT.BORDER | SWT.V_SCROLL);
        listClases.setToolTipText("Lista de las clases tratadas por el programa para ese nivel. Por ejemplo: A, B, C.");
        // The working materia-clase pair must follow the new clase before the students and
        // matriculados lists reload. The Matricular and DesMatricular handlers act on that pair,
        // not on the list selections directly.
        listClases.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                actualizarDatosClase();
                MateriaClase.fijarMateriaClase(listConIdMaterias.idSeleccionado(), listConIdClases.idSeleccionado());
                actualizarEstudiantes(null);
                actualizarMatriculados(null);
            }
        });
        GridData gd_listClases = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3);
        gd_listClases.heightHint = 55;
        gd_listClases.widthHint = 60;
        listClases.setLayoutData(gd_listClases);
        listConIdClases = new ListConId(listClases);
        
        Label lblClaseRef = new Label(grpClases, SWT.NONE);
        lblClaseRef.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblClaseRef.setText("Ref.:");
        
        txtClaseRef = new Text(grpClases, SWT.BORDER);
        txtClaseRef.setToolTipText("Nombre de la clase seleccionada. Por ejemplo: D.");
        txtClaseRef.setText("XXXXX");
        GridData gd_txtClaseRef = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_txtClaseRef.widthHint = 55;
        txtClaseRef.setLayoutData(gd_txtClaseRef);
        TextoDemorado.add(txtClaseRef, false, 5, null, null, false, listConIdClases, null);
        
        Composite compositeClaseNuevoBorrar = new Composite(grpClases, SWT.NONE);
        compositeClaseNuevoBorrar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
        GridLayout gl_compositeClaseNuevoBorrar = new GridLayout(1, false);
        gl_compositeClaseNuevoBorrar.verticalSpacing = 2;
        gl_compositeClaseNuevoBorrar.marginWidth = 2;
        gl_compositeClaseNuevoBorrar.marginHeight = 2;
        gl_compositeClaseNuevoBorrar.horizontalSpacing = 2;
        compositeClaseNuevoBorrar.setLayout(gl_compositeClaseNuevoBorrar);
        
        btnClaseNueva = new Button(compositeClaseNuevoBorrar, 0);
        btnClaseNueva.setToolTipText("Para crear una nueva clase. Por ejemplo: B, D.");
        btnClaseNueva.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Inserts a clase under the selected nivel with the placeholder reference "X".
                String id = BBDD.insertarClase(listConIdNiveles.idSeleccionado(), "X");
                // Success means a non-null id that parses as an integer of zero or more. A null or
                // negative id shows the error dialog instead. A non-numeric id would make
                // Integer.valueOf throw NumberFormatException.
                if ((id != null) && (Integer.valueOf(id) >= 0)) {
                    actualizarClases(id);
                    txtClaseRef.setFocus();
                    txtClaseRef.selectAll();
                } else {
                    String m = "No se a podido añadir la clase." +
                               " Probablemente sea por que no hay ningún profesor." +
                               " Si es así añada primero un profesor.";
                    PCuaderno.MiPCuaderno.error(m);
                }
            }
        });
        btnClaseNueva.setText("Nueva");
        
        btnClaseBorrar = new Button(compositeClaseNuevoBorrar, 0);
        btnClaseBorrar.setToolTipText("Para borrar la clase seleccionada (ésta debe estar vacía, o sea, no debe contener ningun estudiante, y no referida en el horario).");
        btnClaseBorrar.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Cleared by the student check below. A null query result counts as empty here,
                // unlike the enseñanza, título and nivel deletes.
                boolean vacia = true;
                Vector<Vector<String>> estudiantes = 
                    BBDD.consultarEstudiantesClase(listConIdClases.idSeleccionado(), null);
                if (estudiantes != null && estudiantes.size() > 0) {
                    String m =
                        "Soló podrá borrar una clase cuando no contenga ningún estudiante."+
                        " Por favor borre los estudiantes de esta clase"+
                        " antes de borrarla.";
                    PCuaderno.MiPCuaderno.informacion(m);
                    vacia = false;
                }
                // TODO: puede que se pueda borrar una clase que no tenga estudiantes y esté en el horario.
                if (vacia) {
                    String m = "Se borrará la clase seleccionada, sus evaluaciones," +
                        " su distribución temporal para cada materia," +
                        " los dias no lectivos especificos de esta y" +
                        " se quitará del horario." +
                        " ¿Desea borrarla?";
                    // Only SWT.OK from the confirmation dialog proceeds. Any other answer leaves
                    // the clase untouched.
                    int buttonID = PCuaderno.MiPCuaderno.pregunta(m);
                    if (buttonID == SWT.OK) {
                        BBDD.borrarClase(listConIdClases.idSeleccionado());
                        // Refills the clases with the working id, then pushes the resulting
                        // materia-clase pair and reloads the students of whatever clase is now
                        // selected.
                        actualizarClases(null);
                        MateriaClase.fijarMateriaClase(listConIdMaterias.idSeleccionado(), listConIdClases.idSeleccionado());
                        actualizarEstudiantes(null);
                    }
                }
            }
        });
        btnClaseBorrar.setText("Borrar");
        
        Label lblClaseTutor = new Label(grpClases, SWT.NONE);
        lblClaseTutor.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false, 2, 1));
        lblClaseTutor.setText("Tutor:");
        
        // Read-only, so the user can only choose among the professors loaded by
        // rellenarProfesores.
        Combo comboClaseTutor = new Combo(grpClases, SWT.READ_ONLY);
        comboClaseTutor.setToolTipText("Seleccione aqui el profesor tutor de la clase seleccionada.");
        GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
        gd_combo.widthHint = 150;
        comboClaseTutor.setLayoutData(gd_combo);
        comboConIdClaseTutor = new ComboConId(comboClaseTutor);
        // Each pick is written to BBDD at once for the selected clase. There is no separate save
        // step.
        comboClaseTutor.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                BBDD.modificarClaseTutor(listConIdClases.idSeleccionado(), comboConIdClaseTutor.idSeleccionado());
            }
        });
        
        Group grpMaterias = new Group(this, SWT.NONE);
        // Three columns. The list spans two rows, the button block spans columns two and three,
        // and the long-name field spans all three, below the list.
        GridLayout gl_grpMaterias = new GridLayout(3, false);
        gl_grpMaterias.verticalSpacing = 2;
        gl_grpMaterias.marginWidth = 2;
        gl_grpMaterias.marginHeight = 2;
        gl_grpMaterias.horizontalSpacing = 2;
        grpMaterias.setLayout(gl_grpMaterias);
        // Spans two outer rows, filling column four of row two.
        GridData gd_grpMaterias = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2);
        gd_grpMaterias.heightHint = 125;
        grpMaterias.setLayoutData(gd_grpMaterias);
        grpMaterias.setText("Materias del nivel:");
        
        List listMaterias = new List(grpMaterias, SWT.BORDER | SWT.V_SCROLL);
        listMaterias.setToolTipText("Lista de las materias tratadas por el programa para ese nivel. Por ejemplo: Lenguaje,Informática.");
        listMaterias.addSelectionListener(new SelectionAdapter() {
            // Students depend only on the clase, so a materia change reloads just the
            // matriculados, after the working pair is updated.
            public void widgetSelected(SelectionEvent e) {
                actualizarDatosMateria();
                MateriaClase.fijarMateriaClase(listConIdMaterias.idSeleccionado(), listConIdClases.idSeleccionado());
                actualizarMatriculados(null);
            }
        });
        GridData gd_listMaterias = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
        gd_listMaterias.widthHint = 60;
        gd_listMaterias.heightHint = 55;
        listMaterias.setLayoutData(gd_listMaterias);
        listConIdMaterias = new ListConId(listMaterias);
        
        Label lblMateriaRef = new Label(grpMaterias, SWT.NONE);
        lblMateriaRef.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblMateriaRef.setText("Ref.:");
        
        txtMateriaRef = new Text(grpMaterias, SWT.BORDER);
        txtMateriaRef.setToolTipText("Referencia corta de la materia seleccionada. Por ejemplo: Len, Inf.");
        txtMateriaRef.setText("XXXXX");
        GridData gd_txtMateriaRef = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_txtMateriaRef.widthHint = 55;
        txtMateriaRef.setLayoutData(gd_txtMateriaRef);
        TextoDemorado.add(txtMateriaRef, false, 5, null, null, false, listConIdMaterias, null);
        
        Composite compositeMateriaNuevoBorrar = new Composite(grpMaterias, SWT.NONE);
        compositeMateriaNuevoBorrar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
        GridLayout gl_compositeMateriaNuevoBorrar = new GridLayout(1, false);
        gl_compositeMateriaNuevoBorrar.verticalSpacing = 2;
        gl_compositeMateriaNuevoBorrar.marginWidth = 2;
        gl_compositeMateriaNuevoBorrar.marginHeight = 2;
        gl_compositeMateriaNuevoBorrar.horizontalSpacing = 2;
        compositeMateriaNuevoBorrar.setLayout(gl_compositeMateriaNuevoBorrar);
        
        btnMateriaNueva = new Button(compositeMateriaNuevoBorrar, SWT.NONE);
        btnMateriaNueva.setToolTipText("Para crear una nueva materia. Por ejemplo: Lenguaje, Informática.");
        btnMateriaNueva.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Inserts a materia under the selected nivel with reference "Nuevo" and an empty
                // long name.
                String id = BBDD.insertarMateria(listConIdNiveles.idSeleccionado(), "Nuevo", "");
                actualizarMaterias(id);
                MateriaClase.fijarMateriaClase(listConIdMaterias.idSeleccionado(), listConIdClases.idSeleccionado());
                // Re-evaluates the student buttons. Matricular is enabled only while a materia is
                // selected, and one now is.
                actualizarDatosEstudiante();
                txtMateriaRef.setFocus();
                txtMateriaRef.selectAll();
            }
        });
        btnMateriaNueva.setText("Nueva");
        
        btnMateriaBorrar = new Button(compositeMateriaNuevoBorrar, SWT.NONE);
        btnMateriaBorrar.setToolTipText("Para borrar la clase seleccionada (ésta debe estar vacía, o sea, no debe contener ningun estudiante matriculado, y no referida en el horario).");
        btnMateriaBorrar.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean vacia = true;
                // Both queries run and both checks apply. If students are enrolled and specific
                // evaluable types exist, both messages are shown one after the other and either
                // one blocks the delete. Null results count as empty.
                Vector<Vector<String>> estudiantes = 
                    BBDD.consultarEstudiantesMateria(listConIdMaterias.idSeleccionado(), null);
                Vector<Vector<String>> tiposEvaluables = 
                    BBDD.consultarTiposEvaluablesParaMateria(listConIdMaterias.idSeleccionado());
                if (estudiantes != null && estudiantes.size() > 0) {
                    String m =
                        "Soló podrá borrar una materia cuando no haya matriculado" +
                        " ningún estudiante en ninguna de las clases." +
                        " Por favor desmatricule los estudiantes de todas las clases antes de borrarla.";
                    PCuaderno.MiPCuaderno.informacion(m);
                    vacia = false;
                }
                if (tiposEvaluables != null && tiposEvaluables.size() > 0) {
                    String m =
                        "Soló podrá borrar una materia cuando no haya definido" +
                        " ningún tipo de item evaluable especificamente para esta materia." +
                        " Por favor borre todos los tipos de item evaluable especificos para esta materia antes de borrarla.";
                    PCuaderno.MiPCuaderno.informacion(m);
                    vacia = false;
                }
                if (vacia) {
                    String m = "Se borrará la materia seleccionada, los parciales de esta y" +
                        " su programación." +
                        " ¿Desea borrarla?";
                    int buttonID = PCuaderno.MiPCuaderno.pregunta(m);
                    // Only SWT.OK deletes. Afterwards the materias are reselected by working id,
                    // the pair is pushed again and the students list reloads.
                    if (buttonID == SWT.OK) {
                        BBDD.borrarMateria(listConIdMaterias.idSeleccionado());
                        actualizarMaterias(null);
                        MateriaClase.fijarMateriaClase(listConIdMaterias.idSeleccionado(), listConIdClases.idSeleccionado());
                        actualizarEstudiantes(null);
                    }
                }
            }
        });
        btnMateriaBorrar.setText("Borrar");
        
        txtMateria = new Text(grpMaterias, SWT.BORDER);
        txtMateria.setToolTipText("Nombre largo de la materia seleccionada. Por ejemplo: Lenguaje, Informática.");
        txtMateria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        // Registered like the other long-name fields.
        TextoDemorado.add(txtMateria, false, 256, null, null, true, listConIdMaterias, null);
        
        // Placed directly in the outer grid, where the only free cell in row two is column two.
        btnImportarEstudiantes = new Button(this, SWT.NONE);
        btnImportarEstudiantes.setToolTipText("Importar estudiantes para la clase desde un archivo 'CSV'.");
        btnImportarEstudiantes.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        btnImportarEstudiantes.setText("Importar");
        btnImportarEstudiantes.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String m =
                    "Se importar los datos nombre y apellidos de estudiantes" +
                    " para la clase seleccionada desde un archivo.El formato de cada línea de" +
                    " texto debe ser:\nApellidos,Nombre\nEl programa quitará" +
                    " del archivo los caractéres comillas dobles (\") y simpbles (')\n" +
                    "¿Desea continuar?";
                // Cancelling this first dialog aborts the import.
                int buttonID = PCuaderno.MiPCuaderno.pregunta(m);
                if (buttonID == SWT.OK) {
                    m = "La primera linea puede contener una cabecera (Ej.'Estudiante') o" +
                        " directamente los apellidos y el nombre del primer estudiante." +
                        "\n\n" +
                        "Pulse aceptar o ok para descartar la primera linea o," +
                        " pulse cancelar o cancel para utilizar la primera línea para el primer estudiante.";
                    // The second answer does not cancel anything. OK means the first line is
                    // dropped as a header, any other answer keeps it as a student, and the import
                    // goes ahead either way.
                    buttonID = PCuaderno.MiPCuaderno.pregunta(m);
                    FileDialog fd =
                        new FileDialog(PCuaderno.MiPCuaderno.shellPrincipal, SWT.OPEN);
                    fd.setText("Importar estudiantes desde");
                    // Opens in BBDD.dirBBDD and offers CSV, text and all-files filters, in that
                    // order.
                    fd.setFilterPath(BBDD.dirBBDD);
                    String[] filterExt =
                    { "*.csv", "*.txt", "*.*" };
                    fd.setFilterExtensions(filterExt);
                    // FileDialog.open returns the chosen path, or null when the dialog is
                    // dismissed. The value is passed on unchanged.
                    String nomArchivo = fd.open();
                    // Imports into the working clase from MateriaClase, which the clase-selection
                    // handlers keep equal to the selected clase.
                    BBDD.importarEstudiantes(nomArchivo, MateriaClase.getIdClaseDeTrabajo(), (buttonID == SWT.OK));
                    actualizarEstudiantes(null);
                    // Clearing first and then selecting the last entry leaves exactly one student
                    // selected in the multi-selection list.
                    listConIdEstudiantes.deSeleccionarTodo();
                    listConIdEstudiantes.seleccionarUltimo();
                }
            }
        });
        
        Group grpTitulos = new Group(this, SWT.NONE);
        // Lands in row three, column one, under the two-row Enseñanzas group.
        GridData gd_grpTitulos = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gd_grpTitulos.heightHint = 150;
        grpTitulos.setLayoutData(gd_grpTitulos);
        grpTitulos.setText("Titulos de enseñanza:");
        GridLayout gl_grpTitulos = new GridLayout(2, false);
        gl_grpTitulos.verticalSpacing = 2;
        gl_grpTitulos.marginWidth = 2;
        gl_grpTitulos.marginHeight = 2;
        gl_grpTitulos.horizontalSpacing = 2;
        grpTitulos.setLayout(gl_grpTitulos);
        
        List listTitulos = new List(grpTitulos, SWT.BORDER | SWT.V_SCROLL);
        listTitulos.setToolTipText("Lista de los títulos tratados por el programa para esa enseñanza. Por ejemplo: ESO, Bachillerato Tecnológico, CFGM de Sistemas Microinformáticos en Red.");
        GridData gd_listTitulos = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3);
        gd_listTitulos.heightHint = 55;
        gd_listTitulos.widthHint = 60;
        listTitulos.setLayoutData(gd_listTitulos);
        // Selecting a título reloads its fields and cascades into niveles and everything below.
        listTitulos.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                actualizarDatosTitulo();
            }
        });
        listConIdTitulos = new ListConId(listTitulos);
        
        Label lblTituloRef = new Label(grpTitulos, SWT.NONE);
        lblTituloRef.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblTituloRef.setText("Ref.:");
        
        txtTituloRef = new Text(grpTitulos, SWT.BORDER);
        txtTituloRef.setToolTipText("Referencia corta del título seleccionado. Por ejemplo: BchTe.");
        txtTituloRef.setText("XXXXX");
        GridData gd_textTituloRef = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_textTituloRef.widthHint = 55;
        txtTituloRef.setLayoutData(gd_textTituloRef);
        TextoDemorado.add(txtTituloRef, false, 5, null, null, false, listConIdTitulos, null);
        
        Composite compositeTituloNuevoBorrar = new Composite(grpTitulos, SWT.NONE);
        compositeTituloNuevoBorrar.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
        GridLayout gl_compositeTituloNuevoBorrar = new GridLayout(1, false);
        gl_compositeTituloNuevoBorrar.verticalSpacing = 2;
        gl_compositeTituloNuevoBorrar.marginWidth = 2;
        gl_compositeTituloNuevoBorrar.marginHeight = 2;
        gl_compositeTituloNuevoBorrar.horizontalSpacing = 2;
        compositeTituloNuevoBorrar.setLayout(gl_compositeTituloNuevoBorrar);
        
        btnTituloNuevo = new Button(compositeTituloNuevoBorrar, 0);
        btnTituloNuevo.setToolTipText("Para crear un nuevo título. Por ejemplo: CFGS de Administración de Sistemas Informáticos y Redes, ESO.");
        btnTituloNuevo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Creates a título under the selected enseñanza with reference "Nuevo" and an
                // empty long name. The Nuevo button is enabled only while an enseñanza is
                // selected.
                String id =
                    BBDD.insertarTitulo(listConIdEnsenanzas.idSeleccionado(),
                        "Nuevo", "");
                actualizarTitulos(id);
                txtTituloRef.setFocus();
                txtTituloRef.selectAll();
            }
        });
        btnTituloNuevo.setText("Nuevo");
        
        btnTituloBorrar = new Button(compositeTituloNuevoBorrar, 0);
        btnTituloBorrar.setToolTipText("Para borrar el título seleccionado (éste debe estar vacío, o sea, no debe contener ningún nivel).");
        btnTituloBorrar.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Same rule as for enseñanzas: any nivel blocks the delete, and a null result
                // makes the click do nothing.
                Vector<Vector<String>> niveles = BBDD.consultarNivel(listConIdTitulos.idSeleccionado(),
                        null);
                if (niveles != null) {
                    if (niveles.size() > 0) {
                        String m =
                            "Soló podrá borrar un título cuando no contenga ningún nivel."+
                            " Por favor borre los niveles de este título"+
                            " antes de borrarlo.";
                        PCuaderno.MiPCuaderno.informacion(m);
                    } else {
                        BBDD.borrarTitulo(listConIdTitulos.idSeleccionado());
                        actualizarTitulos(null);
                    }
                }
            }
        });
        btnTituloBorrar.setText("Borrar");
        
        txtTitulo = new Text(grpTitulos, SWT.BORDER);
        txtTitulo.setToolTipText("Nombre largo del título seleccionado. Por ejemplo: Bachillerato Tecnológico.");
        txtTitulo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        TextoDemorado.add(txtTitulo, false, 1024, null, null, true, listConIdTitulos, null);
        
        grpEstudiantes = new Group(this, SWT.NONE);
        GridLayout gl_grpEstudiantes = new GridLayout(4, false);
        gl_grpEstudiantes.verticalSpacing = 2;
        gl_grpEstudiantes.marginWidth = 2;
        gl_grpEstudiantes.marginHeight = 2;
        gl_grpEstudiantes.horizontalSpacing = 2;
        grpEstudiantes.setLayout(gl_grpEstudiantes);
        // Spans outer columns two and three of row three.
        GridData gd_grpEstudiantes = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        gd_grpEstudiantes.heightHint = 150;
        grpEstudiantes.setLayoutData(gd_grpEstudiantes);
        grpEstudiantes.setText(TituloEstudiantes);
        
        // MULTI selection. With more than one student selected, the edit fields are disabled while
        // Borrar and Matricular act on every selected id.
        List listEstudiantes = new List(grpEstudiantes, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
        listEstudiantes.setToolTipText("Lista de los estudiantes tratados por el programa para esa clase.");
        // Takes three of the group's four columns. The button block fills the fourth.
        GridData gd_listEstudiantes = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        gd_listEstudiantes.heightHint = 30;
        gd_listEstudiantes.widthHint = 150;
        listEstudiantes.setLayoutData(gd_listEstudiantes);
        listConIdEstudiantes = new ListConId(listEstudiantes);
        listEstudiantes.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                actualizarDatosEstudiante();
            }
        });
        
        Composite compositeEstudianteNuevoBorrar = new Composite(grpEstudiantes, SWT.NONE);
        compositeEstudianteNuevoBorrar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
        GridLayout gl_compositeEstudianteNuevoBorrar = new GridLayout(1, false);
        gl_compositeEstudianteNuevoBorrar.verticalSpacing = 2;
        gl_compositeEstudianteNuevoBorrar.marginWidth = 2;
        gl_compositeEstudianteNuevoBorrar.marginHeight = 2;
        gl_compositeEstudianteNuevoBorrar.horizontalSpacing = 2;
        compositeEstudianteNuevoBorrar.setLayout(gl_compositeEstudianteNuevoBorrar);
        
        btnEstudianteNuevo = new Button(compositeEstudianteNuevoBorrar, SWT.NONE);
        btnEstudianteNuevo.setToolTipText("Para crear un nuevo estudiante.");
        btnEstudianteNuevo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        btnEstudianteNuevo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Inserts into the working clase from MateriaClase, with "Nombre" and "Apellidos"
                // as placeholders.
                String id =
                    BBDD.insertarEstudiante(MateriaClase.getIdClaseDeTrabajo(),
                        "Nombre", "Apellidos");
                // Clears any multi-selection before the list is refilled and the new id is
                // selected.
                listConIdEstudiantes.deSeleccionarTodo();
                actualizarEstudiantes(id);
                txtEstudianteNombre.setFocus();
                txtEstudianteNombre.selectAll();
            }
        });
        btnEstudianteNuevo.setText("Nuevo");
        
        btnEstudianteBorrar = new Button(compositeEstudianteNuevoBorrar, SWT.NONE);
        btnEstudianteBorrar.setToolTipText("Para borrar el estudiante o estudiantes seleccionados.");
        btnEstudianteBorrar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        btnEstudianteBorrar.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String m = null;
                // The wording depends on the count. For example, three selected ids give "Se va a
                // borrar 3 estudiantes seleccionados…", while one or none falls to the singular
                // message.
                if (listConIdEstudiantes.idSeleccionados().size() > 1) {
                    m =
                        new StringBuilder("Se va a borrar ").append(listConIdEstudiantes.idSeleccionados().size()).
                        append(" estudiantes seleccionados, todas sus evaluaciones y").
                        append(" cita con tutores. ¿Desea borrarlos?").toString();
                } else {
                    m =
                        "Se va a borrar el estudiante seleccionado," +
                        " todas sus evaluaciones y cita con tutores. ¿Desea borrarlo?";
                }
                int buttonID = PCuaderno.MiPCuaderno.pregunta(m);
                if (buttonID == SWT.OK) {
                    // Each selected id is deleted in turn. Both lists are then reloaded, since
                    // deleted students may also have been enrolled.
                    Vector<String> seleccionados = listConIdEstudiantes.idSeleccionados();
                    for (int i=0; i<seleccionados.size(); i++) {
                        BBDD.borrarEstudiante(seleccionados.get(i));
                    }
                    actualizarEstudiantes(null);
                    actualizarMatriculados(null);
                }
            }
        });
        btnEstudianteBorrar.setText("Borrar");
        
        btnEstudianteMatricular = new Button(compositeEstudianteNuevoBorrar, SWT.NONE);
        btnEstudianteMatricular.setToolTipText("Para matricular el estudiante o los estudiantes seleccionados en la materia seleccionada.");
        btnEstudianteMatricular.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        btnEstudianteMatricular.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Enrolls every selected student in the working materia-clase pair. The button is
                // enabled only while a student and a materia are both selected.
                BBDD.insertarEstudiantesMateriaClase(MateriaClase.getIdMateriaClaseDeTrabajo(),
                        listConIdEstudiantes.idSeleccionados());
                actualizarMatriculados(null);
            }
        });
        btnEstudianteMatricular.setText("Matricular");
        
        txtEstudianteNombre = new Text(grpEstudiantes, SWT.BORDER);
        txtEstudianteNombre.setToolTipText("Nombre del estudiante seleccioinado.");
        txtEstudianteNombre.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        // Registered against the students list, so edits relate to the single selected student.
        // With several selected, the field is disabled.
        TextoDemorado.add(txtEstudianteNombre, false, 256, null, null, false, listConIdEstudiantes,null);
        
        Label labelEstudianteComa = new Label(grpEstudiantes, SWT.NONE);
        labelEstudianteComa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        labelEstudianteComa.setText(",");
        
        txtEstudianteApellidos = new Text(grpEstudiantes, SWT.BORDER);
        txtEstudianteApellidos.setToolTipText("Apellidos del estudiante seleccionado.");
        txtEstudianteApellidos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // Spans the group's last two columns, finishing the row opened by the name field and the
        // comma label.
        TextoDemorado.add(txtEstudianteApellidos, false, 256, null, null, true, listConIdEstudiantes, null);
        
        composite = new Composite(grpEstudiantes, SWT.NONE);
        // Spans all four columns, giving the Datos field its own full-width row.
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
        GridLayout gl_composite = new GridLayout(2, false);
        gl_composite.verticalSpacing = 2;
        gl_composite.marginWidth = 2;
        gl_composite.marginHeight = 2;
        gl_composite.horizontalSpacing = 2;
        composite.setLayout(gl_composite);
        
        Label lblEstudianteDatos = new Label(composite, SWT.NONE);
        lblEstudianteDatos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblEstudianteDatos.setText("Datos:");
        
        txtEstudianteDatos = new Text(composite, SWT.BORDER);
        txtEstudianteDatos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        txtEstudianteDatos.setToolTipText("Información del estudiante seleccionado.");
        TextoDemorado.add(txtEstudianteDatos, false, 1024, null, null, true, listConIdEstudiantes, null);
        
        grpMatriculados = new Group(this, SWT.NONE);
        GridData gd_grpMatriculados = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gd_grpMatriculados.heightHint = 150;
        grpMatriculados.setLayoutData(gd_grpMatriculados);
        grpMatriculados.setText(TituloMatriculados);
        GridLayout gl_grpMatriculados = new GridLayout(1, false);
        gl_grpMatriculados.verticalSpacing = 2;
        gl_grpMatriculados.marginWidth = 2;
        gl_grpMatriculados.marginHeight = 2;
        gl_grpMatriculados.horizontalSpacing = 2;
        grpMatriculados.setLayout(gl_grpMatriculados);
        
        // MULTI selection, so DesMatricular can remove several students at once.
        List listMatriculados = new List(grpMatriculados, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
        listMatriculados.setToolTipText("Estudiantes de la clase matriculados en esa materia.");
        GridData gd_listMatriculados = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_listMatriculados.heightHint = 55;
        listMatriculados.setLayoutData(gd_listMatriculados);
        listConIdMatriculados = new ListConId(listMatriculados);
        
        btnMatriculadoQuitar = new Button(grpMatriculados, SWT.NONE);
        btnMatriculadoQuitar.setToolTipText("Desmatricular el estudiante o los estudiantes seleccionados solo de la materia seleccionada." +
                " Con lo que se borrarán las" +
                " evaluaciones que hubiera de ese estudiante/s en esa matricula.");
        btnMatriculadoQuitar.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Removes the selected matriculados from the working materia-clase pair, then
                // reloads the list and its count.
                BBDD.borrarEstudiantesMateriaClase(MateriaClase.getIdMateriaClaseDeTrabajo(),
                        listConIdMatriculados.idSeleccionados());
                actualizarMatriculados(null);
            }
        });
        btnMatriculadoQuitar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        btnMatriculadoQuitar.setText("DesMatricular");
        
    }
    
    /**
     * Refills every enseñanza, then selects idEnsenanza or, when it is null, the working id. The
     * final call loads the fields and cascades through all lower levels.
     */
    public void actualizarEnsenanzas(String idEnsenanza) {
        listConIdEnsenanzas.rellenarEnsenanzas();
        listConIdEnsenanzas.seleccionarId(idEnsenanza!=null?idEnsenanza:MateriaClase.getIdEnsenanzaDeTrabajo());
        actualizarDatosEnsenanza();
    }
    
    /**
     * Each actualizarDatosX method follows the same pattern. With no selection, the fields are
     * cleared and disabled and Borrar is turned off. Otherwise row 0 of the query supplies the
     * field values. A selected id must therefore yield at least one row, or get(0) throws.
     */
    public void actualizarDatosEnsenanza() {
        if (listConIdEnsenanzas.idSeleccionado() == null) {
            txtEnsenanzaRef.setEnabled(false);
            txtEnsenanzaRef.setText("");
            txtEnsenanza.setEnabled(false);
            txtEnsenanza.setText("");
            btnEnsenanzaBorrar.setEnabled(false);
        } else {
            Vector<Vector<String>> ensenanza = 
                BBDD.consultarEnsenanza(listConIdEnsenanzas.idSeleccionado());
            // Column 1 of the row fills the reference and column 2 the long name.
            TextoDemorado.modificaSinActualizar(txtEnsenanzaRef, ensenanza.get(0).get(1));
            TextoDemorado.modificaSinActualizar(txtEnsenanza, ensenanza.get(0).get(2));
            btnEnsenanzaBorrar.setEnabled(true);
        }
        // Runs in both branches, so clearing the enseñanza also empties every list below it.
        actualizarTitulos(null);
    }
    
    public void actualizarTitulos(String idTitulo) {
        // The títulos list is filtered by the selected enseñanza, which must already be set by
        // actualizarEnsenanzas or a selection.
        listConIdTitulos.rellenarTitulos(listConIdEnsenanzas.idSeleccionado());
        listConIdTitulos.seleccionarId(idTitulo!=null?idTitulo:MateriaClase.getIdTituloDeTrabajo());
        actualizarDatosTitulo();
    }
    
    public void actualizarDatosTitulo() {
        if (listConIdTitulos.idSeleccionado() == null) {
            txtTituloRef.setEnabled(false);
            txtTituloRef.setText("");
            txtTitulo.setEnabled(false);
            txtTitulo.setText("");
            btnTituloBorrar.setEnabled(false);
        } else {
            Vector<Vector<String>> titulo =
                BBDD.consultarTitulo(listConIdEnsenanzas.idSeleccionado(),
                        listConIdTitulos.idSeleccionado());
            // Títulos are read from columns 2 and 3, not 1 and 2 as for enseñanzas.
            TextoDemorado.modificaSinActualizar(txtTituloRef, titulo.get(0).get(2));
            TextoDemorado.modificaSinActualizar(txtTitulo, titulo.get(0).get(3));
            btnTituloBorrar.setEnabled(true);
        }
        // A título can only be created under a selected enseñanza.
        if (listConIdEnsenanzas.idSeleccionado() == null) {
            btnTituloNuevo.setEnabled(false);
        } else {
            btnTituloNuevo.setEnabled(true);
        }
        actualizarNiveles(null);
    }
    
    public void actualizarNiveles(String idNivel) {
        // Filled from the selected título, and falls back to the working nivel id when idNivel is
        // null.
        listConIdNiveles.rellenarNiveles(listConIdTitulos.idSeleccionado());
        listConIdNiveles.seleccionarId(idNivel!=null?idNivel:MateriaClase.getIdNivelDeTrabajo());
        actualizarDatosNivel();
    }
    
    public void actualizarDatosNivel() {
        if (listConIdNiveles.idSeleccionado() == null) {
            txtNivelRef.setEnabled(false);
            txtNivelRef.setText("");
            btnNivelBorrar.setEnabled(false);
        } else {
            Vector<Vector<String>> nivel =
                BBDD.consultarNivel(listConIdTitulos.idSeleccionado(),
                        listConIdNiveles.idSeleccionado());
            // The nivel has only a reference field, read from column 2.
            TextoDemorado.modificaSinActualizar(txtNivelRef, nivel.get(0).get(2));
            btnNivelBorrar.setEnabled(true);
        }
        if (listConIdTitulos.idSeleccionado() == null) {
            btnNivelNuevo.setEnabled(false);
        } else {
            btnNivelNuevo.setEnabled(true);
        }
        // Order matters: clases and materias are reselected first, so the pair pushed to
        // fijarMateriaClase and the students and matriculados reloaded afterwards all use the
        // fresh selections.
        actualizarClases(null);
        actualizarMaterias(null);
        MateriaClase.fijarMateriaClase(listConIdMaterias.idSeleccionado(), listConIdClases.idSeleccionado());
        actualizarEstudiantes(null);
        actualizarMatriculados(null);
    }
    
    public void actualizarClases(String idClase) {
        // Does not reload students or matriculados. Callers that change the clase do that
        // themselves after fijarMateriaClase.
        listConIdClases.rellenarClases(listConIdNiveles.idSeleccionado());
        listConIdClases.seleccionarId(idClase!=null?idClase:MateriaClase.getIdClaseDeTrabajo());
        actualizarDatosClase();
    }
    
    public void actualizarDatosClase() {
        if (listConIdClases.idSeleccionado() == null) {
            txtClaseRef.setEnabled(false);
            txtClaseRef.setText("");
            // With no clase selected, the tutor combo is emptied instead of disabled.
            comboConIdClaseTutor.borrar();
            btnClaseBorrar.setEnabled(false);
        } else {
            Vector<Vector<String>> clase =
                BBDD.consultarClase(listConIdNiveles.idSeleccionado(), listConIdClases.idSeleccionado());
            TextoDemorado.modificaSinActualizar(txtClaseRef, clase.get(0).get(2));
            // The professors are refilled before selecting, so the tutor id in column 4 is looked
            // up in the current list.
            comboConIdClaseTutor.rellenarProfesores();
            comboConIdClaseTutor.seleccionarId(clase.get(0).get(4));
            btnClaseBorrar.setEnabled(true);
        }
        // Clases can only be created under a selected nivel.
        if (listConIdNiveles.idSeleccionado() == null) {
            btnClaseNueva.setEnabled(false);
        } else {
            btnClaseNueva.setEnabled(true);
        }
    }
    
    public void actualizarMaterias(String idMateria) {
        // Filled from the selected nivel. Like actualizarClases, it does not touch the students or
        // matriculados lists.
        listConIdMaterias.rellenarMaterias(listConIdNiveles.idSeleccionado());
        listConIdMaterias.seleccionarId(idMateria!=null?idMateria:MateriaClase.getIdMateriaDeTrabajo());
        actualizarDatosMateria();
    }
    
    public void actualizarDatosMateria() {
        if (listConIdMaterias.idSeleccionado() == null) {
            txtMateriaRef.setEnabled(false);
            txtMateriaRef.setText("");
            txtMateria.setEnabled(false);
            txtMateria.setText("");
            btnMateriaBorrar.setEnabled(false);
        } else {
            Vector<Vector<String>> clase =
                BBDD.consultarMateria(listConIdNiveles.idSeleccionado(),
                        listConIdMaterias.idSeleccionado());
            // Materia rows give the reference in column 1 and the long name in column 2.
            TextoDemorado.modificaSinActualizar(txtMateriaRef, clase.get(0).get(1));
            TextoDemorado.modificaSinActualizar(txtMateria, clase.get(0).get(2));
            btnMateriaBorrar.setEnabled(true);
        }
        if (listConIdNiveles.idSeleccionado() == null) {
            btnMateriaNueva.setEnabled(false);
        } else {
            btnMateriaNueva.setEnabled(true);
        }
    }
    
    public void actualizarEstudiantes(String idEstudiante) {
        // Lists the students of the selected clase, then rewrites the group title with the count,
        // e.g. "Estudiantes de la Clase: 25".
        listConIdEstudiantes.rellenarEstudiantes(listConIdClases.idSeleccionado());
        grpEstudiantes.setText(new StringBuilder(TituloEstudiantes).append(" ").
                append(listConIdEstudiantes.numeroElementos()).toString());
        // Unlike the other levels there is no working-id fallback: null is passed straight
        // through.
        listConIdEstudiantes.seleccionarId(idEstudiante);
        actualizarDatosEstudiante();
    }
    
    /**
     * Three states. With nothing selected, everything is disabled. With several students selected,
     * the edit fields are blanked and disabled but Borrar stays on. With exactly one, its row is
     * loaded. Nuevo and Importar then depend only on whether a clase is selected.
     */
    public void actualizarDatosEstudiante() {
        if (listConIdEstudiantes.idSeleccionado() == null) {
            txtEstudianteNombre.setEnabled(false);
            txtEstudianteNombre.setText("");
            txtEstudianteApellidos.setEnabled(false);
            txtEstudianteApellidos.setText("");
            txtEstudianteDatos.setEnabled(false);
            txtEstudianteDatos.setText("");
            btnEstudianteBorrar.setEnabled(false);
            btnEstudianteMatricular.setEnabled(false);
        } else {
            if (listConIdEstudiantes.idSeleccionados().size()>1) {
                txtEstudianteNombre.setEnabled(false);
                txtEstudianteNombre.setText("");
                txtEstudianteApellidos.setEnabled(false);
                txtEstudianteApellidos.setText("");
                txtEstudianteDatos.setEnabled(false);
                txtEstudianteDatos.setText("");
            } else {
                // Row 0 supplies the name from column 2, the surnames from column 1 and the extra
                // data from column 3, with null shown as an empty string.
                Vector<Vector<String>> clase =
                    BBDD.consultarEstudiantesClase(listConIdClases.idSeleccionado(), listConIdEstudiantes.idSeleccionado());
                TextoDemorado.modificaSinActualizar(txtEstudianteNombre, clase.get(0).get(2));
                TextoDemorado.modificaSinActualizar(txtEstudianteApellidos, clase.get(0).get(1));
                TextoDemorado.modificaSinActualizar(txtEstudianteDatos, clase.get(0).get(3)!=null?clase.get(0).get(3):"");
            }
            btnEstudianteBorrar.setEnabled(true);
            // Enrolling needs a target materia as well as selected students.
            if (listConIdMaterias.idSeleccionado() != null) {
                btnEstudianteMatricular.setEnabled(true);
            } else {
                btnEstudianteMatricular.setEnabled(false);
            }
        }
        if (listConIdClases.idSeleccionado() == null) {
            btnEstudianteNuevo.setEnabled(false);
            btnImportarEstudiantes.setEnabled(false);
        } else {
            btnEstudianteNuevo.setEnabled(true);
            btnImportarEstudiantes.setEnabled(true);
        }
    }
    
    public void actualizarMatriculados(String idEstudiante) {
        // Lists the students of the selected clase enrolled in the selected materia, and shows
        // their count in the group title.
        listConIdMatriculados.rellenarMatriculados(listConIdMaterias.idSeleccionado(), listConIdClases.idSeleccionado());
        grpMatriculados
            .setText(new StringBuilder(TituloMatriculados).append(" ").
                    append(listConIdMatriculados.numeroElementos()).toString());
        listConIdMatriculados.seleccionarId(idEstudiante);
        actualizarDatosMatriculado();
    }
    
    public void actualizarDatosMatriculado() {
        // Enabled by the number of items, not by selection, so DesMatricular can be clicked with
        // nothing selected.
        if (listConIdMatriculados.numeroElementos() == 0) {
            btnMatriculadoQuitar.setEnabled(false);
        } else {
            btnMatriculadoQuitar.setEnabled(true);
        }
    }
    
}
