/*
 * Holds an int value beside a text label; toString returns only the label for display.
 */
package velmedex.pekatres;

final class LabeledValue
{
    private String label;

    int            value;

    public LabeledValue(String label, int value)
    {
        this.label = label;
        this.value = value;
    }

    @Override
    public final String toString()
    {
        return label;
    }
}
