import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;

/**
 * Wraps an SWT Combo and keeps a parallel list of identifiers, so the item at index i always
 * belongs to the identifier at index i. Only addElemento and borrar change either list, and each
 * changes both.
 */
public class ComboConId{


/**
 * Display.getCurrent() returns null off the UI thread, so this class must first be loaded on the
 * UI thread.
 */
private static final Color colorNoValido=Display.getCurrent().getSystemColor(SWT.COLOR_RED);
private Color color=null;

private Vector<String> identificadores=new Vector<String>();
private Combo objetoCombo=null;

public ComboConId(Combo Combo){
  objetoCombo=Combo;
  // Keeps the original text colour so valido(true) can restore it.
  color=Combo.getForeground();
}

/** Borra todo el Combo */
public void borrar(){
  objetoCombo.removeAll();
  identificadores.clear();
}

/** Cambia color letra y representa si el Combo es valido*/
public void valido(boolean valor){
  objetoCombo.setForeground(valor?color:colorNoValido);
}

/** Selecciona un elemento por su identificador */
public void seleccionarId(String id){
  // indexOf gives -1 for an unknown id, and SWT ignores an out-of-range select. A null or empty id
  // leaves the current selection as it is.
  if((id!=null)&&(!id.isEmpty())) objetoCombo.select(identificadores.indexOf(id));
  // Falls back to the first item whenever nothing ends up selected and the combo is not empty.
  if((objetoCombo.getSelectionIndex()<0)&&(objetoCombo.getItemCount()>0)) objetoCombo.select(0);
}

/** Recupera el identificador seleccionado */
public String idSeleccionado(){
  String id=null;
  if(objetoCombo.getSelectionIndex()>=0){
    // Relies on the index pairing between combo items and identificadores.
    id=identificadores.get(objetoCombo.getSelectionIndex());
  }
  return id;
}

/** Recupera el item seleccionado */
public String eSeleccionado(){
  String elemento=null;
  if(objetoCombo.getSelectionIndex()>=0){
    elemento=objetoCombo.getItem(objetoCombo.getSelectionIndex());
  }
  return elemento;
}

/** Añade un elemento */
public void addElemento(String id, String elemento){
  objetoCombo.add(elemento);
  identificadores.add(id);
}

/** Deshabilita Combo */
public void deshabilitar(){
  objetoCombo.setEnabled(false);
}
/** Habilita Combo */
public void habilitar(){
  objetoCombo.setEnabled(true);
}

/** Devuelve númerode elementos */
public Integer numeroElementos(){
  return objetoCombo.getItemCount();
}
/** Devuelve el primer identificador */
public String primerId(){
  // Returns null when the combo is empty.
  return identificadores.size()>0?identificadores.firstElement():null;
}

/** Rellena el combo con los elementos no seleccionados de una lista con identificadores */
public void rellenarConListaSalvoSeleccionado(ListConId lista){
  Vector<Vector<String>> elementos=null;

  if(objetoCombo!=null){
    // Read before borrar(), which clears the identifiers needed to restore the selection.
    String idAntiguo=idSeleccionado();

    // Borrar todos los elementos
    borrar();

    if(lista!=null){
      elementos=lista.elementosNoSeleccionados();
      if(elementos!=null && elementos.size()>0){
        // A blank first entry with id "" is added only when there are rows. seleccionarId skips
        // empty ids, so it is reached only through the index-0 fallback.
        addElemento("", "");
        for(int i=0;i<elementos.size();i++){
          // Each row holds the id at position 0 and the visible text at position 1.
          addElemento(elementos.get(i).get(0), elementos.get(i).get(1));
        }

        if(objetoCombo.getItemCount()>0) objetoCombo.select(0);
      }
    }

    if(objetoCombo.getItemCount()>0){
      if(idAntiguo!=null) seleccionarId(idAntiguo);
      if(objetoCombo.getSelectionIndex()<0) objetoCombo.select(0);
    }
  }
}

/** Rellena el combo de tipos evento */
public void rellenarTipoEvento(){

  if(objetoCombo!=null){
    String idAntiguo=idSeleccionado();

    // Borrar todos los elementos
    borrar();

    // Añadir el tipo de evento por defecto que representa a todos
    addElemento(String.valueOf(0),"Todos");

    // Consultar en la B.B.D.D.
    Vector<Vector<String>> tipos=BBDD.consultarTiposEvento();
    for(int i=0;i<tipos.size();i++){
      addElemento(tipos.get(i).get(0),tipos.get(i).get(1));
    }

    if(objetoCombo.getItemCount()>0){
      if(idAntiguo!=null) seleccionarId(idAntiguo);
      if(objetoCombo.getSelectionIndex()<0) objetoCombo.select(0);
    }
  }
}

/** Rellena el combo de tipos evaluable */
public void rellenarTipoEvaluable(String idMateria){

  if(objetoCombo!=null){

    String idAntiguo=idSeleccionado();

    // Borrar todos los elementos
    borrar();

    // Consultar en la B.B.D.D. y añadir los tipos genéricos
    Vector<Vector<String>> tiposGenericos=BBDD.consultarTiposEvaluablesParaMateria(null);
    if(tiposGenericos!=null && tiposGenericos.size()>0){
      for(int fila=0;fila<tiposGenericos.size();fila++){
        addElemento(tiposGenericos.get(fila).get(0),tiposGenericos.get(fila).get(1));
      }
    }

    // Consultar en la B.B.D.D. y añadir los tipos de la materia si es distinto de null
    if(idMateria!=null){
      Vector<Vector<String>> tiposEspecificos=BBDD.consultarTiposEvaluablesParaMateria(idMateria);
      if(tiposEspecificos!=null && tiposEspecificos.size()>0){
        for(int fila=0;fila<tiposEspecificos.size();fila++){
          addElemento(tiposEspecificos.get(fila).get(0),tiposEspecificos.get(fila).get(1));
        }
      }
    }

    if(objetoCombo.getItemCount()>0){
      if(idAntiguo!=null) seleccionarId(idAntiguo);
      if(objetoCombo.getSelectionIndex()<0) objetoCombo.select(0);
    }
  }
}


/** Rellena el combo de profesores */
public void rellenarProfesores(){

  if(objetoCombo!=null){
    String idAntiguo=idSeleccionado();

    // Borrar todos los elementos
    borrar();

    // Consultar en la B.B.D.D.
    Vector<Vector<String>> profesores=BBDD.consultarProfesor(null);
    if(profesores!=null){
      for(int fila=0;fila<profesores.size();fila++){
        // Shown as "col1,col2", for example "A,B" for a row of id, "A", "B".
        addElemento(profesores.get(fila).get(0),profesores.get(fila).get(1)+","+profesores.get(fila).get(2));
      }
    }

    if(objetoCombo.getItemCount()>0){
      if(idAntiguo!=null) seleccionarId(idAntiguo);
      if(objetoCombo.getSelectionIndex()<0) objetoCombo.select(0);
    }

  }
}

/** Rellena el combo de materia clase y con la opción "Todos" */
public void rellenarMateriaClase(boolean todos){

  if(objetoCombo!=null){

    // Recordar el identificador antiguo
    String idAntiguo=idSeleccionado();

    // Borrar todos los elementos
    borrar();

    // Añadir opcion de todos
    if(todos) addElemento(null,"Todos");

    // Consultar base de datos y rellenar lista
    Vector<Vector<String>> tabla=BBDD.consultarMateriaClase();
    if(tabla!=null){
      for(int fila=0;fila<tabla.size();fila++){
        // For a row id, "1", "B", "C", "D", "E", this builds "1ºB C (D) E".
        String nombre=tabla.get(fila).get(1)+
                      "º"+tabla.get(fila).get(2)+" "+tabla.get(fila).get(3)+
                      " ("+tabla.get(fila).get(4)+") "+tabla.get(fila).get(5);
        addElemento(tabla.get(fila).get(0),nombre);
      }
    }

    // Seleccionar elemento al terminar
    if(objetoCombo.getItemCount()>0){
      if(idAntiguo!=null) seleccionarId(idAntiguo);
      if(objetoCombo.getSelectionIndex()<0) objetoCombo.select(0);
    }

  }
}

/** Rellena el combo de materias con la opción "Todas" */
public void rellenarMaterias(boolean todas){

  if(objetoCombo!=null){

    // Recordar el identificador antiguo
    String idAntiguo=idSeleccionado();

    // Borrar todos los elementos
    borrar();

    // Añadir opcion de todos
    if(todas) addElemento("#Todos","Todas");

    // Consultar base de datos y rellenar lista
    Vector<Vector<String>> tabla=BBDD.consultarMateria(null);
    if(tabla!=null){
      for(int fila=0;fila<tabla.size();fila++){
        // For columns c1..c6 this builds "(c1 c4ºc5-c6) c2".
        String nombre="("+tabla.get(fila).get(1)+" "+tabla.get(fila).get(4)+"º"+tabla.get(fila).get(5)+"-"+tabla.get(fila).get(6)+") "+
                       tabla.get(fila).get(2);
        addElemento(tabla.get(fila).get(0),nombre);
      }
    }

    // Seleccionar elemento al terminar
    if(objetoCombo.getItemCount()>0){
      if(idAntiguo!=null) seleccionarId(idAntiguo);
      if(objetoCombo.getSelectionIndex()<0) objetoCombo.select(0);
    }
  }
}

/** Rellena el combo de clases, opcionalmente precedidas por un identificador con un elemento */
public void rellenarClases(String idMateria, String idElemento, String elemento){

  if(objetoCombo!=null){

    // Recordar el identificador anterior
    String idAntiguo=idSeleccionado();

    // Borrar todos los elementos
    borrar();

    // Añadir elemento
    if((idElemento!=null)&&(elemento!=null)) addElemento(idElemento,elemento);

    // Consultar base de datos y rellenar lista
    Vector<Vector<String>> tabla=null;
    if(idMateria!=null){
      tabla=BBDD.consultarClasesParaMateria(idMateria);
    }else{
      tabla=BBDD.consultarClase(null,null);
    }
    if(tabla!=null){
      for(int fila=0;fila<tabla.size();fila++){
        // For columns c1..c6 this builds "c1ºc2 c3 (c6, c5)".
        String nombre=tabla.get(fila).get(1)+"º"+tabla.get(fila).get(2)+" "+tabla.get(fila).get(3)+" ("+tabla.get(fila).get(6)+", "+tabla.get(fila).get(5)+")";
        addElemento(tabla.get(fila).get(0),nombre);
      }
    }

    // Seleccionar el elemento anterior
    if(objetoCombo.getItemCount()>0){
      if(idAntiguo!=null) seleccionarId(idAntiguo);
      if(objetoCombo.getSelectionIndex()<0) objetoCombo.select(0);
    }
  }
}

/** Rellena el combo con los días laborables de la semana */
public void rellenarDiasSemana(){

  if(objetoCombo!=null){
    String idAntiguo=idSeleccionado();

    // Borrar todos los elementos
    borrar();

    // Crear todos los elementos
    for(int i=Fecha.PrimerDiaSemanaLaboral;i!=Fecha.PrimerDiaSemanaFestivo;i=(i+1)%Fecha.NDiasSemana){
      Calendar fecha=Calendar.getInstance();
      fecha.set(Calendar.DAY_OF_WEEK,i);
      Integer valor=i;
      // The id is the Calendar day-of-week number as text, and the label is the day's full name in
      // the default locale.
      addElemento(valor.toString(),fecha.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.LONG,Locale.getDefault()));
    }

    // Seleccionar
    if(objetoCombo.getItemCount()>0){
      if(idAntiguo!=null) seleccionarId(idAntiguo);
      if(objetoCombo.getSelectionIndex()<0) objetoCombo.select(0);
    }
  }
}

}
