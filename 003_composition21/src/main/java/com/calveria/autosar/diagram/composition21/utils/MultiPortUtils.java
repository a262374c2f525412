/*
 * Holds an immutable pairing of a category string and an in/out flag, with equality and hashing
 * over both values so instances can serve as keys in hash-based collections.
 */
package com.calveria.autosar.diagram.composition21.utils;

public class MultiPortUtils {
		
	private final String  categorie;
	
	private final  boolean inout;
	
	public MultiPortUtils(String categorie, boolean inout) {
		super();
		this.categorie = categorie;
		this.inout = inout;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof MultiPortUtils){
			MultiPortUtils multiPortUtils =(MultiPortUtils) obj;
			String otherCategorie = multiPortUtils.getCategorie();
			// Categories match when both are null or equal, and the flags must also match.
			if((otherCategorie == null ? categorie == null : otherCategorie.equals(categorie))
			   && multiPortUtils.isInout() == inout){
				return true;
			}else{
				return false;
			}
		}
		// Objects of other types reach Object.equals, which compares identity and so gives false.
		return super.equals(obj);
	}
	
	public String getCategorie() {
		return categorie;
	}
	
	public boolean isInout() {
		return inout;
	}

	@Override
	public int hashCode() {
		// Equal objects give equal sums; for example a null category with inout true hashes to
		// "true".hashCode().
		return (getCategorie() == null ? 0 : getCategorie().hashCode()) + String.valueOf(isInout()).hashCode();
	}
}
