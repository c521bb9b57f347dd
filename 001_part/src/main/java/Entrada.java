/*
 * Shows a modal input dialog with a read-only message, one labelled text field and
 * Cancelar/Aceptar buttons, and returns the typed text. open() builds the widgets through
 * createContents(), centres the shell on the primary monitor and runs an event loop until the
 * shell is disposed. Pressing Enter in the field or clicking Aceptar copies the text into
 * resultado before disposing. Cancelar disposes without setting it, so open() then returns null.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

    /* ***********************************************************************/
    /** RELLENAR CAMPO                                                       */
    /* ***********************************************************************/


public
class Entrada extends Dialog{

    /**
     * campo becomes both the field label and the window-title suffix, texto fills the message
     * area, and clave switches the field to password masking.
     */
    String campo=null;
    String texto=null;
    boolean clave=false;

    /** Creación del diálogo */
    public Entrada(final Shell parent, String _campo, String _texto, boolean _clave){
      super(parent,SWT.BORDER|SWT.TITLE|SWT.APPLICATION_MODAL);

      // Creación de la ventana de diálogo
      setText("Dialogo de entrada");

      // Inicializar campo
      campo=_campo;
      texto=_texto;
      clave=_clave;
    }

    /** Apertura del diálogo */
    public String open(){
      // Crear el shell y los widgets
      createContents();

      // Abrir la ventana
      Display display=getParent().getDisplay();
      Monitor primary=display.getPrimaryMonitor();
      Rectangle bounds=primary.getBounds();
      Rectangle rect=shellEntrada.getBounds();
      // Centres the shell on the monitor; for a 1920-wide monitor at x=0 and the 450-wide shell, x
      // = 0 + (1920 - 450) / 2 = 735.
      int x=bounds.x+(bounds.width-rect.width)/2;
      int y=bounds.y+(bounds.height-rect.height)/2;
      shellEntrada.setLocation(x,y);
      shellEntrada.open();
      shellEntrada.layout();
      // Focus goes to the field so Enter can be pressed at once.
      textCampo.setFocus();

      // Bucle
      while(!shellEntrada.isDisposed()){
        // Keeps open() blocked until a handler disposes shellEntrada; readAndDispatch returns
        // false when no event is pending, and the thread then sleeps until one arrives.
        if(!display.readAndDispatch()) display.sleep();
      }

      // Stays null unless Enter or Aceptar ran, since only those two handlers assign resultado.
      return resultado;
    }

    /** Crear el shell y los widgets. */
    protected Shell shellEntrada;
    /**
     * Must run before open() reads shellEntrada's bounds, because the centring uses the 450x300
     * size set here.
     */
    private void createContents(){
      shellEntrada=new Shell(getParent(),SWT.BORDER|SWT.TITLE|SWT.RESIZE|SWT.APPLICATION_MODAL);
      shellEntrada.setSize(450, 300);
      shellEntrada.setLayout(new GridLayout(1, false));
      shellEntrada.setText(PCuaderno.MiPCuaderno.titulo+" - "+campo);

      // Texto de presentación
      Text textMensaje = new Text(shellEntrada, SWT.CENTER|SWT.BORDER|SWT.V_SCROLL|SWT.WRAP|SWT.READ_ONLY|SWT.MULTI);
      textMensaje.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
      textMensaje.setText(texto);
      textMensaje.pack();

      // Composite campo
      Composite cmpCampo=new Composite(shellEntrada,SWT.NONE);
      cmpCampo.setLayoutData(new GridData(SWT.CENTER,SWT.FILL,false,false,1,1));
      cmpCampo.setLayout(new GridLayout(2,false));

      // Etiqueta
      Label lblCampo=new Label(cmpCampo,SWT.NONE);
      lblCampo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lblCampo.setText(campo+": ");

      // Texto del campo
      textCampo=new Text(cmpCampo,(clave?SWT.BORDER|SWT.PASSWORD:SWT.BORDER));
      textCampo.addTraverseListener(new TraverseListener(){
        @Override
        public void keyTraversed(TraverseEvent event){
          // Only Enter counts as accepting; other traversal keys such as Tab are left to the
          // default handling.
          if(event.keyCode==SWT.CR){
            resultado=textCampo.getText();
            // Widgets are disabled before the shell is disposed, in the same order used by both
            // buttons.
            textCampo.setEnabled(false);
            btnCancelar.setEnabled(false);
            btnAceptar.setEnabled(false);
            shellEntrada.dispose();
          }
        }
      });
      GridData gd_textCampo=new GridData(SWT.FILL,SWT.CENTER,false,false,1,1);
      // The grid cell does not grab extra width, so this hint fixes the field at 150 pixels.
      gd_textCampo.widthHint = 150;
      textCampo.setLayoutData(gd_textCampo);
      textCampo.setText("");

      // Composite botones
      Composite cmpBotones=new Composite(shellEntrada,SWT.NONE);
      cmpBotones.setLayout(new GridLayout(2,false));
      cmpBotones.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));

      // Botón cancelar
      btnCancelar=new Button(cmpBotones,SWT.NONE);
      btnCancelar.addSelectionListener(new SelectionAdapter(){
        @Override
        public void widgetSelected(SelectionEvent e) {
          // Cancel path never touches resultado, which is what makes open() return null.
          textCampo.setEnabled(false);
          btnCancelar.setEnabled(false);
          btnAceptar.setEnabled(false);
          shellEntrada.dispose();
        }
      });
      btnCancelar.setText("Cancelar");

      // Botón aceptar
      btnAceptar=new Button(cmpBotones,SWT.NONE);
      btnAceptar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
      btnAceptar.setText("Aceptar");
      btnAceptar.addSelectionListener(new SelectionAdapter(){
        @Override
        public void widgetSelected(SelectionEvent e) {
          // Same effect as pressing Enter in the field: store the text, then close.
          resultado=textCampo.getText();
          textCampo.setEnabled(false);
          btnCancelar.setEnabled(false);
          btnAceptar.setEnabled(false);
          shellEntrada.dispose();
        }
      });
    }

    /* ***********************************************************************/
    /** WIDGETS Y VARIABLES                                                  */
    /* ***********************************************************************/
    private String resultado=null;
    private Text textCampo;
    private Button btnAceptar;
    private Button btnCancelar;

 }
