/*
 * Owner of an Abrechnung, told through abrechnungFertig() when the session ends.
 */
package model.sub;

public interface AbrechnungHolder{
	
	public Abrechnung getAbrechnung();
	
	public void abrechnungFertig();
}
