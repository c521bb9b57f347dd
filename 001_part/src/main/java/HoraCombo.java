/*
 * Wraps an SWT Combo that lists hour or minute values as two-digit text, with a parallel vector
 * holding each item's integer so an index maps to its number. The fill methods rebuild the items
 * only when the requested range differs from the last one, then restore the previous choice by
 * picking the nearest value that is not smaller. The text turns red when marked invalid and
 * returns to its original colour when marked valid.
 */
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;

/**
 * Crea un combo e introduce la opcion de comprobar si es valido o no.
 */
public class HoraCombo
{
	/**
	 * Read once when the class loads, so the class must first be used on a thread that has a
	 * current Display.
	 */
	private static final Color colorNoValido = Display.getCurrent().getSystemColor (SWT.COLOR_RED);
	/**
	 * Foreground captured at construction so valido(true) can restore it after a red marking.
	 */
	private Color color=null;
	private Combo objetoCombo=null;
	private Vector<Integer> valores=new Vector<Integer>();
	// -1: sin rellenar, 0: todas las horas, 1: horas laborales, 2: minutos
	private Integer ultimoLaboral=-1;

	public HoraCombo (Combo combo)
	{
		objetoCombo=combo;
		color=objetoCombo.getForeground();
	}

	public void borrar ()
	{
		objetoCombo.removeAll();
		valores.clear();
		this.ultimoLaboral=-1;
	}

	public void valido(boolean valor)
	{
		objetoCombo.setForeground(valor ? color : colorNoValido);
	}

	public void deshabilitar ()
	{
		objetoCombo.setEnabled(false);
	}

	public void habilitar ()
	{
		objetoCombo.setEnabled(true);
	}
	
	public String horaSeleccionada ()
	{
		// Returns the number without padding: the item "08" gives "8".
		return objetoCombo.getSelectionIndex()>=0 ? String.valueOf(valores.get(objetoCombo.getSelectionIndex())) : null;
	}

	/**
	 * Picks the first value not smaller than hora, clamped at both ends; with laborales (8..22),
	 * "05" selects 08, "10" selects 10 and "23" selects 22.
	 */
	public void seleccionarHora (String hora)
	{
		if (hora!=null)
		{
			Integer vHora=Integer.parseInt(hora);
			int indUltHora=valores.size()-1;
			if (indUltHora>=0)
			{
				if (indUltHora==0)
				{
					objetoCombo.select(0);
				}
				else
				{
					if (vHora<=valores.get(0))
					{
						objetoCombo.select(0);
					}
					else if (vHora<valores.get(indUltHora))
					{
						for (int i=0; i<indUltHora; i++)
						{
							if (vHora<=valores.get(i))
							{
								objetoCombo.select(i);
								break;
							}
						}
					}
					else
					{
						objetoCombo.select(indUltHora);
					}
				}
			}
		}
		// Covers a null hora or an unmatched value by falling back to the first item.
		if (objetoCombo.getSelectionIndex()<0 && objetoCombo.getItemCount()>0)
		{
			objetoCombo.select(0);
		}
	}

	
	public void rellenaComboLaborales ()
	{
		rellenaCombo(1, 8, 22, 1);
	}

	
	public void rellenaComboTodas ()
	{
		rellenaCombo(0, 0, 23, 1);
	}

	/**
	 * Fills the combo with the values from desde to hasta every paso; rango names the filling
	 * (-1: sin rellenar, 0: todas las horas, 1: horas laborales, 2: minutos).
	 */
	protected void rellenaCombo (int rango, int desde, int hasta, int paso)
	{
		// A refill with the same range is skipped, so repeated calls keep the user's current
		// choice.
		if (objetoCombo!=null && ultimoLaboral!=rango)
		{
			// Read before borrar, which empties valores and would lose the mapping.
			String valorAntiguo = objetoCombo.getSelectionIndex()>=0 ? String.valueOf(valores.get(objetoCombo.getSelectionIndex())) : null;
			borrar();
			ultimoLaboral=rango;
			for (int i=desde; i<=hasta; i+=paso)
			{
				objetoCombo.add(String.format("%02d", i));
				valores.add(i);
			}
			if (valorAntiguo!=null)
			{
				seleccionarHora(valorAntiguo);
			}
			else
			{
				objetoCombo.select(0);
			}
		}
	}
}
