import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Crea un Tree con id: cada nodo lleva el id de su fila de PROGRAMACION_NODO, su enunciado y su
 * duracion para una clase, y muestra "enunciado (duracion)".
 */
public class TreeConId
{
	private static final String id = "id", enunciado = "enunciado", duracion = "duracion";
	private Tree objetoTree = null;

	public TreeConId (Tree arbol)
	{
		objetoTree = arbol;
	}

	public Tree getObjetoTree ()
	{
		return objetoTree;
	}

	/** Rellena con los nodos de la materia, con las duraciones de la clase, y los expande. */
	public void rellenar (String idMateria, String idClase)
	{
		objetoTree.removeAll();
		if (idMateria != null)
		{
			rellenarHijos(null, BBDD.consultarProgramacionNodoHijos(null, idMateria), idClase);
			for (TreeItem item : nodos())
			{
				item.setExpanded(true);
			}
		}
	}

	private void rellenarHijos (TreeItem padre, Vector<Vector<String>> nodos, String idClase)
	{
		if (nodos != null)
		{
			for (Vector<String> nodo : nodos)
			{
				TreeItem item = (padre == null) ? new TreeItem(objetoTree, SWT.NONE) : new TreeItem(padre, SWT.NONE);
				item.setData(id, nodo.get(0));
				item.setData(enunciado, nodo.get(4));
				Vector<Vector<String>> temporal = BBDD.consultarProgramacionDuracionNodo(nodo.get(0), idClase);
				actualizaDuracion(item, (temporal != null && temporal.size() > 0) ? Integer.valueOf(temporal.get(0).get(2)) : null);
				rellenarHijos(item, BBDD.consultarProgramacionNodoHijos(nodo.get(0), null), idClase);
			}
		}
	}

	/** Fija la duracion del nodo (null o 0 es sin duracion) y rehace su texto. */
	public void actualizaDuracion (TreeItem nodo, Integer duracionNodo)
	{
		if (nodo != null)
		{
			nodo.setData(duracion, duracionNodo != null ? duracionNodo : 0);
			nodo.setText(nodo.getData(enunciado) + (getDuracion(nodo) > 0 ? " (" + getDuracion(nodo) + ")" : ""));
		}
	}

	public void actualizaEnunciado (TreeItem nodo, String enunciadoNodo)
	{
		nodo.setData(enunciado, enunciadoNodo);
		actualizaDuracion(nodo, getDuracion(nodo));
	}

	public static String getId (TreeItem nodo)
	{
		return (nodo != null) ? (String) nodo.getData(id) : null;
	}

	public static String getEnunciado (TreeItem nodo)
	{
		return (String) nodo.getData(enunciado);
	}

	public static int getDuracion (TreeItem nodo)
	{
		return (Integer) nodo.getData(duracion);
	}

	/** Los nodos en el orden del indice: cada uno seguido de sus hijos. */
	public Vector<TreeItem> nodos ()
	{
		Vector<TreeItem> lista = new Vector<TreeItem>();
		anadirNodos(objetoTree.getItems(), lista);
		return lista;
	}

	private void anadirNodos (TreeItem[] items, Vector<TreeItem> lista)
	{
		for (TreeItem item : items)
		{
			lista.add(item);
			anadirNodos(item.getItems(), lista);
		}
	}

	public TreeItem getNodo (String idNodo)
	{
		for (TreeItem item : nodos())
		{
			if (item.getData(id).equals(idNodo))
			{
				return item;
			}
		}
		return null;
	}

	public TreeItem nodoSeleccionado ()
	{
		return objetoTree.getSelectionCount() > 0 ? objetoTree.getSelection()[0] : null;
	}

	public String idSeleccionado ()
	{
		return getId(nodoSeleccionado());
	}

	/** Selecciona el nodo del id, o el primero si no esta. */
	public void seleccionarId (String idNodo)
	{
		TreeItem item = (idNodo != null) ? getNodo(idNodo) : null;
		if (item == null && objetoTree.getItemCount() > 0)
		{
			item = objetoTree.getItem(0);
		}
		if (item != null)
		{
			objetoTree.setSelection(item);
		}
		else
		{
			objetoTree.deselectAll();
		}
	}

	/** Los hermanos del nodo, el mismo incluido, en orden. */
	public TreeItem[] hermanos (TreeItem nodo)
	{
		return (nodo.getParentItem() != null) ? nodo.getParentItem().getItems() : objetoTree.getItems();
	}
}
