/*
 * Wraps an SWT List and keeps a parallel vector of ids, so the item at index i has the id at index
 * i; addElemento is the only place that appends and borrar clears both together. Most rellenar
 * methods follow the same order: remember the selected id, clear, run a BBDD query, add each row
 * with column 0 as id and other columns as label, then reselect the old id. Reselecting falls back
 * to the first item when the old id is gone. The remaining methods select by position, read
 * selections back as ids or labels, or move the selection.
 */
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import org.eclipse.swt.widgets.List;

/**
 * Crea un List con id e introduce funcionalidad.
 */
public class ListConId
{
	/**
	 * Must stay the same length and order as the List's items; every lookup indexes it with a List
	 * index.
	 */
	private Vector<String> identificadores=new Vector<String>();
	private List objetoList=null;

	public ListConId (List lista)
	{
		objetoList=lista;
	}

	public void borrar ()
	{
		objetoList.removeAll();
		identificadores.clear();
	}

	public void deSeleccionarTodo ()
	{
		objetoList.deselectAll();
	}

	public void deshabilitar ()
	{
		objetoList.setEnabled(false);
	}

	public void habilitar ()
	{
		objetoList.setEnabled(true);
	}

	public void fijarFoco ()
	{
		objetoList.setFocus();
	}

	public Integer numeroElementos ()
	{
		return objetoList.getItemCount();
	}

	/**
	 * On an empty list the index is -1, which SWT ignores.
	 */
	public void seleccionarUltimo ()
	{
		int i=objetoList.getItemCount()-1;
		objetoList.select(i);
		objetoList.setTopIndex(i);
	}
	
	/**
	 * Each entry is a pair: the id first, then the visible label.
	 */
	public Vector<Vector<String>> elementosNoSeleccionados ()
	{
		Vector<Vector<String>> elementos = new Vector<Vector<String>>();
		for (int i=0; i<objetoList.getItemCount(); i++)
		{
			if (!objetoList.isSelected(i))
			{
				Vector<String> elemento = new Vector<String>();
				elemento.add(identificadores.get(i));
				elemento.add(objetoList.getItem(i));
				elementos.add(elemento);
			}
		}
		return elementos;
	}

	/**
	 * With several rows selected, returns the id of the first selected index; with none, null.
	 */
	public String idSeleccionado ()
	{
		String id=null;
		if (objetoList.getSelectionCount()==1)
		{
			id=identificadores.get(objetoList.getSelectionIndex());
		}
		else if (objetoList.getSelectionCount()>1)
		{
			id=identificadores.get(objetoList.getSelectionIndices()[0]);
		}
		return id;
	}

	public Vector<String> idSeleccionados ()
	{
		Vector<String> seleccionados = new Vector<String>();
		if (objetoList.getSelectionIndices()!=null)
		{
			for (int i=0; i<objetoList.getSelectionCount(); i++)
			{
				seleccionados.add(identificadores.get(objetoList.getSelectionIndices()[i]));
			}
			return seleccionados;
		}
		else
		{
			return seleccionados;
		}
	}

	/**
	 * An id that is not present gives index -1, which select ignores, so the check below then
	 * selects the first item.
	 */
	public void seleccionarId (String id)
	{
		if (id!=null)
		{
			objetoList.deselectAll();
			objetoList.select(identificadores.indexOf(id));
			objetoList.setTopIndex(identificadores.indexOf(id));
		}
		if (objetoList.getSelectionIndex()<0 && objetoList.getItemCount()>0)
		{
			objetoList.select(0);
		}
	}

	/**
	 * Missing ids become -1 in the array and are ignored by select; if nothing ends up selected,
	 * the first item is chosen.
	 */
	public void seleccionarIds (Vector<String> ids)
	{
		if (ids!=null && ids.size()>0)
		{
			objetoList.deselectAll();
			int indices[]=new int[ids.size()];
			for (int i=0; i<ids.size(); i++)
			{
				indices[i]=identificadores.indexOf(ids.get(i));
			}
			objetoList.select(indices);
		}
		if (objetoList.getSelectionCount()==0)
		{
			objetoList.select(0);
		}
	}

	public String elementoSeleccionado ()
	{
		String elemento=null;
		if (objetoList.getSelectionIndex()>=0)
		{
			elemento=objetoList.getItem(objetoList.getSelectionIndex());
		}
		return elemento;
	}

	/**
	 * Moves down one row, or up one when already on the last; with three rows and row 2 selected
	 * it selects row 1. With no selection the index is -1, so row 0 is chosen.
	 */
	public void seleccionarSiguienteOAnterior ()
	{
		if (objetoList!=null && objetoList.getItemCount()>1)
		{
			if (objetoList.getSelectionIndex()<objetoList.getItemCount()-1)
			{
				objetoList.select(objetoList.getSelectionIndex()+1);
			}
			else
			{
				objetoList.select(objetoList.getSelectionIndex()-1);
			}
		}
	}

	public void addElemento (String id, String elemento)
	{
		objetoList.add(elemento);
		identificadores.add(id);
	}


	/**
	 * An empty idEvalEvaluable runs a different query; either way the label is column 2, a comma,
	 * then column 1.
	 */
	public void rellenarEstudiantesGrupoEval (String idEvaluable,String idEvalEvaluable)
	{
		String idAntiguo = idSeleccionado();
		borrar();
		Vector<Vector<String>> estudiantes;
		if (idEvalEvaluable.equals(""))
		{
			estudiantes = BBDD.consultarEstudiantesEvalSinGrupoOEvalEvaluable(idEvaluable);
		}
		else
		{
			estudiantes = BBDD.consultarEstudiantesEvalEvaluable(idEvalEvaluable);
		}
		if (estudiantes!=null)
		{
			for (int i=0; i<estudiantes.size(); i++)
			{
				addElemento(estudiantes.get(i).get(0),estudiantes.get(i).get(2)+", "+estudiantes.get(i).get(1));
			}
		}
		seleccionarId(idAntiguo);

	}

	
	/**
	 * Does not call borrar, so the "Sin grupo" row with an empty id is appended after any existing
	 * items; select(0) picks whatever item is first.
	 */
	public void rellenarGrupoEvalEvaluable (String idEvaluable)
	{
		addElemento("","Sin grupo");
		objetoList.select(0);
		Vector<Vector<String>> grupos = BBDD.consultarEvaluacionesEvaluableGrupos(idEvaluable);
		if (grupos!=null)
		{
			for (int i=0; i<grupos.size(); i++)
			{
				addElemento(grupos.get(i).get(0),grupos.get(i).get(4));
			}
		}
	}

	
	/**
	 * Labels are numbered from 1, followed by two dates built from columns 2-4 and 5-7.
	 */
	public void rellenarParciales (String idMateria)
	{
		String idAntiguo = idSeleccionado();
		borrar();
		Vector<Vector<String>> parciales = BBDD.consultarParcial(idMateria, null);
		if (parciales!=null)
		{
			for (int i=0; i<parciales.size(); i++)
			{
				addElemento(parciales.get(i).get(0),
							(i+1)+": "+
							Fecha.formaFechaDia(parciales.get(i).get(2), parciales.get(i).get(3), parciales.get(i).get(4))+" - "+
							Fecha.formaFechaDia(parciales.get(i).get(5), parciales.get(i).get(6), parciales.get(i).get(7)));
			}
		}
		seleccionarId(idAntiguo);
	}


	public void rellenarEvaluables (String idMateriaClase,Integer parcial)
	{

		// Columns 1-5 are passed to Fecha.fechaHora in the order 3, 2, 1, 4, 5; the label adds
		// columns 10 and 6.
		Vector<Vector<String>> tabla=null;
		String idAntiguo = idSeleccionado();
		borrar();
		tabla=BBDD.consultarEvaluablesMateriaClaseParcial(idMateriaClase, parcial);
		if (tabla!=null)
		{
			for (int i=0; i<tabla.size(); i++)
			{
				Calendar fecha=Fecha.fechaHora(tabla.get(i).get(3), tabla.get(i).get(2), tabla.get(i).get(1), tabla.get(i).get(4), tabla.get(i).get(5));
				addElemento(tabla.get(i).get(0),
							Fecha.formaFechaDiaHora(fecha)+" "+ tabla.get(i).get(10)+" "+tabla.get(i).get(6));
			}
		}
		seleccionarId(idAntiguo);
	}

	
	/**
	 * The "(Usuario) " prefix appears only when column 4 equals "TRUE" exactly, case included.
	 */
	public void rellenarProfesores ()
	{
		String idAntiguo = idSeleccionado();
		borrar();
		Vector<Vector<String>> profesores = BBDD.consultarProfesor(null);
		if (profesores!=null)
		{
			for (int i=0; i<profesores.size(); i++)
			{
				addElemento(profesores.get(i).get(0),
							(profesores.get(i).get(4).equals("TRUE") ? "(Usuario) " :"")+
								profesores.get(i).get(2)+", "+
								profesores.get(i).get(1));
			}
		}
		seleccionarId(idAntiguo);
	}

	public void rellenarTiposEvaluables (String idMateria)
	{
		String idAntiguo = idSeleccionado();
		borrar();
		Vector<Vector<String>> tiposEvaluables = BBDD.consultarTiposEvaluablesParaMateria(idMateria);
		if (tiposEvaluables!=null)
		{
			for (int i=0; i<tiposEvaluables.size(); i++)
			{
				addElemento(tiposEvaluables.get(i).get(0),
							tiposEvaluables.get(i).get(1)+" ("+tiposEvaluables.get(i).get(3)+")");
			}
		}
		seleccionarId(idAntiguo);
	}

	public void rellenarEnsenanzas ()
	{
		String idAntiguo = idSeleccionado();
		borrar();
		Vector<Vector<String>> ensenanzas = BBDD.consultarEnsenanza(null);
		if (ensenanzas!=null)
		{
			for (int i=0; i<ensenanzas.size(); i++)
			{
				addElemento(ensenanzas.get(i).get(0),ensenanzas.get(i).get(1));
			}
		}
		seleccionarId(idAntiguo);
	}

	
	/**
	 * A null idEnsenanza leaves the list empty and skips reselection; the next four methods handle
	 * a null parent id the same way.
	 */
	public void rellenarTitulos (String idEnsenanza)
	{
		String idAntiguo = idSeleccionado();
		borrar();
		if (idEnsenanza!=null)
		{
			Vector<Vector<String>> titulos = BBDD.consultarTitulo(idEnsenanza, null);
			if (titulos!=null)
			{
				for (int i=0; i<titulos.size(); i++)
				{
					addElemento(titulos.get(i).get(0),titulos.get(i).get(2));
				}
			}
			seleccionarId(idAntiguo);
		}
	}

	
	public void rellenarNiveles (String idTitulo)
	{
		String idAntiguo = idSeleccionado();
		borrar();
		if (idTitulo!=null)
		{
			Vector<Vector<String>> niveles = BBDD.consultarNivel(idTitulo, null);
			if (niveles!=null)
			{
				for (int i=0; i<niveles.size(); i++)
				{
					addElemento(niveles.get(i).get(0),niveles.get(i).get(2));
				}
			}
			seleccionarId(idAntiguo);
		}
	}

	
	public void rellenarClases (String idNivel)
	{
		String idAntiguo = idSeleccionado();
		borrar();
		if (idNivel!=null)
		{
			Vector<Vector<String>> clases = BBDD.consultarClase(idNivel, null);
			if (clases!=null)
			{
				for (int i=0; i<clases.size(); i++)
				{
					addElemento(clases.get(i).get(0),clases.get(i).get(2));
				}
			}
			seleccionarId(idAntiguo);
		}
	}

	
	public void rellenarMaterias (String idNivel)
	{
		String idAntiguo = idSeleccionado();
		borrar();
		if (idNivel!=null)
		{
			Vector<Vector<String>> materias = BBDD.consultarMateria(idNivel, null);
			if (materias!=null)
			{
				for (int i=0; i<materias.size(); i++)
				{
					addElemento(materias.get(i).get(0),materias.get(i).get(1));
				}
			}
			seleccionarId(idAntiguo);
		}
	}

	
	public void rellenarEstudiantes (String idClase)
	{
		String idAntiguo = idSeleccionado();
		borrar();
		if (idClase!=null)
		{
			Vector<Vector<String>> estudiantes = BBDD.consultarEstudiantesClase(idClase, null);
			if (estudiantes!=null)
			{
				for (int i=0; i<estudiantes.size(); i++)
				{
					addElemento(estudiantes.get(i).get(0),estudiantes.get(i).get(1)+", "+estudiantes.get(i).get(2));
				}
			}
			seleccionarId(idAntiguo);
		}
	}

	
	/**
	 * The id passed to the query comes from MateriaClase; when it is null the list stays empty
	 * with no selection.
	 */
	public void rellenarMatriculados (String idMateria, String idClase)
	{
		String idAntiguo = idSeleccionado();
		borrar();
		String idMateriaClase=MateriaClase.getIdMateriaClase(idMateria, idClase);
		if (idMateriaClase!=null)
		{
			Vector<Vector<String>> matriculados = BBDD.consultarEstudiantesMateriaClase(idMateriaClase, null);
			if (matriculados!=null)
			{
				for (int i=0; i<matriculados.size(); i++)
				{
					addElemento(matriculados.get(i).get(0),matriculados.get(i).get(1)+" ,"+matriculados.get(i).get(2));
				}
			}
			seleccionarId(idAntiguo);
		}
	}

	
	public void rellenarDiasNoLectivos ()
	{
		String idAntiguo = idSeleccionado();
		borrar();
		Vector<Vector<String>> diasNoLectivos = BBDD.consultarDiasNoLectivos();
		if (diasNoLectivos!=null)
		{
			for (int i=0; i<diasNoLectivos.size(); i++)
			{
				addElemento(
					diasNoLectivos.get(i).get(0),
					Fecha.formaFechaDia(
						Fecha.fecha(diasNoLectivos.get(i).get(2),
									diasNoLectivos.get(i).get(3),
									diasNoLectivos.get(i).get(4)))+
							" "+diasNoLectivos.get(i).get(5)
				);
			}
		}
		seleccionarId(idAntiguo);
	}

	/**
	 * Column 2 sets the day of week, shown by its short name in the default locale; the times are
	 * zero-padded, so 9 and 5 give "09:05".
	 */
	public void rellenarUHs ()
	{
		String idAntiguo = idSeleccionado();
		borrar();
		Vector<Vector<String>> uhs = BBDD.consultarUH(null, null, true);
		if (uhs!=null)
		{
			for (int i=0; i<uhs.size(); i++)
			{
				Calendar fecha = Calendar.getInstance();
				fecha.set(Calendar.DAY_OF_WEEK , Integer.parseInt(uhs.get(i).get(2)));
				addElemento(uhs.get(i).get(0),
							fecha.getDisplayName(Calendar.DAY_OF_WEEK , Calendar.SHORT , Locale.getDefault())+" "+
							String.format("%02d", Integer.parseInt(uhs.get(i).get(3)))+":"+
							String.format("%02d", Integer.parseInt(uhs.get(i).get(4)))+"-"+
							String.format("%02d", Integer.parseInt(uhs.get(i).get(5)))+":"+
							String.format("%02d", Integer.parseInt(uhs.get(i).get(6)))+" "+
							uhs.get(i).get(7)+" "+
							uhs.get(i).get(8)+"\u00ba"+
							uhs.get(i).get(9)+" "+
							uhs.get(i).get(10)+"("+
							uhs.get(i).get(11)+")"
							);
			}
		}
		seleccionarId(idAntiguo);
	}
	
	/**
	 * Unlike the other fill methods it does not restore the previous selection, so the list ends
	 * with nothing selected.
	 */
	public void rellenaListConIdTutoria ()
	{
		borrar();
		Vector<Vector<String>> estudiantes = BBDD.consultarEstudiantesTutoriaProfesor(BBDD.consultarIdPropio());
		if (estudiantes!=null)
		{
			for (int i=0; i<estudiantes.size(); i++)
			{
				addElemento(estudiantes.get(i).get(0),estudiantes.get(i).get(2)+", "+estudiantes.get(i).get(1));	
			}
		}
	}

}
