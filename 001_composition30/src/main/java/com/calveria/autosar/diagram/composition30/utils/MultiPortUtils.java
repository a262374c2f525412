/*
 * Value key that pairs a category, which may be null, with an in/out flag. Both equals and
 * hashCode use only these two fields, so equal instances hash alike and work as set or map keys.
 */
package com.calveria.autosar.diagram.composition30.utils;

public class MultiPortUtils {
	private final String categorie;
	private final boolean inout; 

	public MultiPortUtils(String categorie, boolean inout) {
		this.categorie = categorie;
		this.inout = inout;
	}

	public boolean equals(Object obj) {
		if (obj instanceof MultiPortUtils) {
			MultiPortUtils multiPortUtils = (MultiPortUtils) obj;
			boolean sameCategorie = categorie == null ? multiPortUtils.getCategorie() == null : categorie.equals(multiPortUtils.getCategorie());
			if (sameCategorie && multiPortUtils.isInout() == inout) {
				return true;
			}
			return false;
		}
		return super.equals(obj);
	}

	public String getCategorie() {
		return categorie;
	}

	public boolean isInout() {
		return inout;
	}
	
	public int hashCode(){
		// A null category adds 0, and the flag adds the hash of "true" or "false".
		return (getCategorie() == null ? 0 : getCategorie().hashCode())+ String.valueOf(isInout()).hashCode();
	}

}
