/*
 * A Tisch for a named customer. It keeps its own running list alle, which getAllePositionen
 * returns and positionenEntfernen reduces.
 */
package data;

public class Kunde extends Tisch
{
    static final long serialVersionUID = 1L;
    public Positionen alle = new Positionen();

    public Kunde(String name)
    {
        super(name);
    }

    @Override
    public Positionen getAllePositionen()
    {
        return alle;
    }
    
    @Override
    public void positionenEntfernen(Positionen p)
    {
        alle.removeAll(p);
    }
    
    @Override
    public String getFullName()
    {
        return "Kunde: " + getName();
    }
}
