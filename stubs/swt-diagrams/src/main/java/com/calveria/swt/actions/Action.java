/* Stand-in for the maker's SWT diagram library (com.calveria.swt): a diagram action shown in menus and toolbars. */
package com.calveria.swt.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * Style bits: 1 context menu, 2 editor menu, 4 toolbar, 8 default (double click), 16 allowed on a multiple
 * selection, 32 check box, 64 sub-menu (getActions), 128 separator. Visibility: 1 enabled, 2 and 3 disabled,
 * 4 hidden. Execution model: 0 run as is, 1 run in a transaction.
 */
public interface Action {
	int MENU = 1, EDITOR_MENU = 2, TOOLBAR = 4, DEFAULT = 8, MULTIPLE = 16, CHECK = 32, SUBMENU = 64, SEPARATOR = 128;

	String getLabel();

	Image getImage();

	String getToolTip();

	int getStyle();

	int getVisibility();

	int getExecutionModel();

	boolean getBooleanState();

	List<Action> getActions();

	void run();

	class Stub implements Action {
		protected String label;
		protected Image image;
		protected int style;

		public Stub() {
			this(null, null, MENU | EDITOR_MENU);
		}

		public Stub(int style) {
			this(null, null, style);
		}

		public Stub(String label) {
			this(label, null, MENU | EDITOR_MENU);
		}

		public Stub(String label, Image image) {
			this(label, image, MENU | EDITOR_MENU);
		}

		public Stub(String label, Image image, int style) {
			this.label = label;
			this.image = image;
			this.style = style;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public Image getImage() {
			return image;
		}

		public String getToolTip() {
			return getLabel();
		}

		public int getStyle() {
			return style;
		}

		public void setStyle(int style) {
			this.style = style;
		}

		public boolean hasStyle(int mask) {
			return (getStyle() & mask) != 0;
		}

		public int getVisibility() {
			return 1;
		}

		public int getExecutionModel() {
			return 1;
		}

		public boolean getBooleanState() {
			return false;
		}

		public List<Action> getActions() {
			return new ArrayList<Action>();
		}

		public void run() {
		}
	}
}
