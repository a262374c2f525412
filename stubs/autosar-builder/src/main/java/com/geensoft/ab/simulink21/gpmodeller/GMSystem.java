/* Stand-in for the maker's Simulink modeler (not to be had): a Simulink model or one of its sub-systems. The .mdl file is
 * not read: a sub-system is the one a block path names, shown in its parent as one block. */
package com.geensoft.ab.simulink21.gpmodeller;

public class GMSystem implements GMModel {
	private final String name;
	private final GMSystem parent;

	public GMSystem(String name, GMSystem parent) {
		this.name = name;
		this.parent = parent;
	}

	@Override
	public String getName() {
		return name;
	}

	/** The sub-system at the path of block names below this one ("Model/Sub/SubSub", this one's own name first or left out). */
	@Override
	public GMObject findGMelement(String path) {
		String[] names = path.split("/");
		GMSystem found = this;
		for (int i = names[0].equals(name) ? 1 : 0; i < names.length; i++) {
			found = new GMSystem(names[i], found);
		}
		return found;
	}

	/** The block showing this sub-system in its parent; none for the model itself. */
	@Override
	public GMInstance getUniqInstance() {
		return parent == null ? null : new GMInstance() {
			@Override
			public GMModel getGmmodel() {
				return parent;
			}

			@Override
			public String toString() {
				return GMSystem.this.toString();
			}
		};
	}

	/** The model or sub-system this one's block is in. */
	@Override
	public GMModel getTopModel() {
		return parent;
	}

	/** The block path, from the model's name. */
	@Override
	public String toString() {
		return parent == null ? name : parent + "/" + name;
	}
}
