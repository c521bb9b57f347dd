/**
 * Combo de minutos, de 5 en 5, con la opcion de comprobar si es valido o no.
 */
public class MinutoCombo extends HoraCombo
{
	public MinutoCombo (org.eclipse.swt.widgets.Combo combo)
	{
		super(combo);
	}

	public void rellena ()
	{
		rellenaCombo(2, 0, 55, 5);
	}

	public String minutoSeleccionada ()
	{
		return horaSeleccionada();
	}

	/** Selects the first minute greater than or equal to the given one, like seleccionarHora. */
	public void seleccionarMinuto (String minuto)
	{
		seleccionarHora(minuto);
	}
}
